/*
 * Shows the certificate picked in FileRegistry and collects a password, plus an ID in one
 * operation, through the Likey secure keypad, then returns the server's replies to the caller.
 * onCreate reads the CertOperation, lays out the screen through runIntegrityChecks, observes the
 * view model, builds the keypad and attaches it to both fields. Each OK tap runs validateInputs,
 * which checks the plain text, encrypts each field and sends it through the view model. It reports
 * success only after resultData, and userId when needed, have been filled from the replies. The
 * submitted flags stop repeat sends until the keypad for that field is opened again.
 */
package com.fendetra.ccia.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import com.fendetra.ccia.R
import app.ui.binding.PasswordIdBinding
import app.callback.ObserverDelegate
import app.callback.ResultHandler
import model.CertOperation
import com.fendetra.ccia.model.data.LikeyOperation
import app.auth.LikeyViewModel
import app.callback.PasscodeActivity2
import app.callback.PasswordIdDismissListener
import app.callback.PasswordIdFieldClickListener
import app.crypto.FileIo
import app.crypto.FileRegistry
import app.fido.util.AppUtils
import keypad.Likey
import keyboard.OnFullKeyboardSelectionListener
import app.picker.PickerTheme
import java.util.Date

class PasswordIdActivity : PasscodeActivity2() {

    companion object {
        const val DEFAULT_FLAG = 0
    }

    lateinit var binding: PasswordIdBinding
    /**
     * True from the moment the encrypted password is sent until the keypad listener resets it, so
     * repeated OK taps while a reply is pending send nothing.
     */
    @JvmField
    var passwordSubmitted = false
    @JvmField
    var idSubmitted = false

    val viewModel: LikeyViewModel by viewModels()
    private lateinit var operation: CertOperation
    lateinit var likey: Likey

    /**
     * Both stay empty until a reply arrives, and validateInputs returns true only once they are
     * filled (userId only when the ID field is visible).
     */
    @JvmField
    var resultData: String = ""
    @JvmField
    var userId: String = ""

    @JvmField
    var encryptedPassword: String = ""
    @JvmField
    var encryptedId: String = ""

    /**
     * 입력값 검증
     */
    fun validateInputs(): Boolean {
        // Fields are checked in order (password empty, password short, ID empty, ID short), and
        // only the first failure gets focus and an error message.
        val pwdSrc = binding.passwordInput.text.toString().trim()
        val idSrc = binding.idInput.text.toString().trim()
        val needsId = binding.idLayout.visibility == View.VISIBLE

        if (pwdSrc.isEmpty()) {
            with(binding.passwordInput) {
                requestFocus(); error = getString(R.string.input_error_no_password)
            }
            return false
        }

        // Each visible field needs at least 4 characters after trimming, so "abc " is rejected.
        if (pwdSrc.length < 4) {
            with(binding.passwordInput) {
                requestFocus(); error = getString(R.string.input_error_short_password)
            }
            return false
        }

        if (needsId && idSrc.isEmpty()) {
            with(binding.idInput) {
                requestFocus(); error = getString(R.string.input_error_no_userid)
            }
            return false
        }

        if (needsId && idSrc.length < 4) {
            with(binding.idInput) {
                requestFocus(); error = getString(R.string.input_error_short_userid)
            }
            return false
        }

        // Both requests can go out in one call, and the method still returns false after sending
        // them, so the user must tap OK again once the replies arrive; for example, with only the
        // password shown, the first tap sends it and returns false, and a tap after the reply
        // returns true.
        if (resultData.isEmpty() || (needsId && userId.isEmpty())) {
            if (resultData.isEmpty() && !passwordSubmitted) {
                encryptedPassword = likey.getEncryptedData(binding.passwordInput)
                // An empty ciphertext shows the dialog and leaves passwordSubmitted false, so the
                // next tap tries again.
                if (encryptedPassword.isEmpty()) {
                    showResourceDialog(
                        this, R.string.error_dialog_title,
                        R.string.error_dialog_no_input,
                        PasswordIdDismissListener(
                            this@PasswordIdActivity,
                            0
                        ), null, null, 116
                    )
                    return false
                }
                passwordSubmitted = true
                viewModel.requestLikey(
                    "https://keyserver.example:8080/likey_server/likey_process2.jsp",
                    encryptedPassword,
                    LikeyOperation.PASSWORD
                )
                // Writes the trimmed text back into the field once the request has gone out.
                binding.passwordInput.setText(pwdSrc)
            }
            if (needsId && userId.isEmpty() && !idSubmitted) {
                encryptedId = likey.getEncryptedData(binding.idInput)
                if (encryptedId.isEmpty()) {
                    showResourceDialog(
                        this, R.string.error_dialog_title,
                        R.string.error_dialog_no_input,
                        PasswordIdDismissListener(
                            this@PasswordIdActivity,
                            1
                        ), null, null, 116
                    )
                    return false
                }
                idSubmitted = true
                viewModel.requestLikey(
                    "https://keyserver.example:8080/likey_server/likey_process2.jsp",
                    encryptedId,
                    LikeyOperation.IDENTIFICATION
                )
                binding.idInput.setText(idSrc)
            }
            // Also reached when both requests were already sent and only the replies are still
            // awaited.
            return false
        }
        return true
    }

    /**
     * 인증서 정보 카드 표시 및 작업별 입력 필드 설정
     */
    override fun runIntegrityChecks() {
        super.runIntegrityChecks()
        val fileRegistry = FileRegistry.getInstance()
        val entry = fileRegistry.selected

        entry.notAfter?.let {
            // Takes the first 10 characters as the yyyy-MM-dd part, so notAfter must be at least
            // 10 characters long or substring throws.
            val expirationDate = it.substring(0, 10)
            val now = AppUtils.formatDate(Date(), "yyyy-MM-dd")

            // This is a plain string comparison of two yyyy-MM-dd dates, so a certificate that
            // expires today still shows as valid.
            if (expirationDate < now) {
                // 만료됨
                val expiredColor = getColor(R.color.expiration_date_expired_background)
                binding.infoBlock.card.setCardBackgroundColor(expiredColor)
            } else {
                // 정상
                val validColor = getColor(R.color.expiration_date_valid_background)
                binding.infoBlock.card.setCardBackgroundColor(validColor)
            }
        }

        // --- 나머지 정보 셋업 ---
        binding.infoBlock.serialText.text = FileIo.formatSerial(entry.policyOid)
        binding.infoBlock.subjectText.text = FileIo.describeDn(entry.issuerDn)
        binding.infoBlock.nameText.text = FileIo.getDnValue(entry.subjectDn, "cn")

        // 날짜 부분만 추출
        entry.notAfter?.let { binding.infoBlock.dateText.text = it.substring(0, 10) }

        // --- CertOperation 별 뷰 가시성 처리 ---
        when (operation) {
            // With the ID layout gone, validateInputs skips the ID checks and accepts an empty
            // userId.
            CertOperation.SIMPLE_IDENTIFY -> {
                binding.passwordLayout.setHint(R.string.pin_code)
                binding.idTitle.setHint(R.string.password_id_label)
                binding.idLayout.visibility = View.GONE
            }

            // This is the only branch that leaves the ID field visible, so both values must come
            // back before OK can succeed.
            CertOperation.BIOMETRIC_PASSWORD -> {
                binding.passwordTitle.visibility = View.GONE
                binding.idTitle.visibility = View.GONE
            }

            else -> {
                binding.passwordTitle.visibility = View.GONE
                binding.idTitle.visibility = View.GONE
                binding.idLayout.visibility = View.GONE
            }
        }
    }

    fun btnClick(view: View) {
        // Only the OK button is handled, and the screen closes only when validateInputs returns
        // true.
        if (view.id == R.id.ok_button && validateInputs()) {
            Intent().also {
                it.putExtra("result", resultData)
                it.putExtra("id", userId)
                setResult(RESULT_OK, it)
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PasswordIdBinding.inflate(layoutInflater, R.layout.activity_password_id, R.id.ok_button)
        setContentView(binding.root)

        // Must run before runIntegrityChecks, whose when reads the lateinit operation; the cast
        // throws if the extra is missing or has another type.
        operation = intent.getSerializableExtra("CERT_OPERATION") as CertOperation

        setSupportActionBar(binding.toolbarLayout.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setTitle(operation.title)
        }
        // Runs before likey exists, which is fine because runIntegrityChecks uses only the binding
        // and FileRegistry.
        runIntegrityChecks()

        // Fills the values that validateInputs waits for.
        viewModel.result.observe(this, ObserverDelegate(ResultHandler(this, 3), 3))

        try {
            val keyboard = binding.keyboard
            likey = Likey(this, keyboard).apply {
                // A field whose keypad is shown again may be sent again (0 password, 1 ID); its
                // value comes only from the keypad server's reply (ResultHandler).
                listener = object : OnFullKeyboardSelectionListener {
                    override fun onFullKeyboardSelected(index: Int) {
                        if (index == 0) passwordSubmitted = false
                        if (index == 1) idSubmitted = false
                    }
                    override fun onCancel() {
                    }
                }
            }
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            // On failure likey stays uninitialized, so the screen is closed.
            finish()
            return
        }

        // Password 필드
        val passwordTheme = PickerTheme(13).apply {
            gravity = 4
            overlayAlpha = 0.3f
            maskChar = "●" // 마스크 문자
            doneColor = "#FF2196F3"
            accentColor = "#FF2196F3"
            indicatorColor = "#BDBDBD"
            dividerColor = "#BDBDBD"
            buttonBorderColor = "#BDBDBD"
        }
        likey.attach(
            4,
            binding.passwordInput,
            passwordTheme
        )

        // ID 필드
        val idTheme = PickerTheme(1).apply {
            gravity = 4
            overlayAlpha = 0.3f
            maskChar = "●" // 마스크 문자
            doneColor = "#FF2196F3"
            accentColor = "#FF2196F3"
            indicatorColor = "#BDBDBD"
            dividerColor = "#BDBDBD"
            buttonBorderColor = "#BDBDBD"
            trackColor = "#FFFFFF"
            titleColor = "#FFFFFF"
            doneTextColor = "#FFFFFF"
        }
        likey.attach(
            1,
            binding.idInput,
            idTheme
        )

        viewModel.requestWithPassword()
        // The 0 and 1 passed here use the same field numbering as the dismiss listeners and the
        // keyboard listener: 0 for the password, 1 for the ID.
        binding.passwordLayout.setEndIconOnClickListener(
            PasswordIdFieldClickListener(
                this,
                0
            )
        )
        binding.idLayout.setEndIconOnClickListener(
            PasswordIdFieldClickListener(
                this,
                1
            )
        )
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressedDispatcher.onBackPressed()
        return true
    }
}
