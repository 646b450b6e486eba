/*
 * Asks for a certificate password through the Likey keyboard and returns a result string to the
 * caller. onCreate shows the selected certificate from FileRegistry, observes LikeyViewModel
 * results, builds and themes the keyboard on inputField3, then calls requestWithPassword; the end
 * icon repeats that call. Pressing confirm runs validateInput, which takes the keyboard's
 * getEncryptedData value and sends it with requestLikey. Only once resultData is non-empty does
 * the activity finish, with RESULT_OK and resultData under the result extra. requestSent stops a
 * second request until a keyboard selection or the end icon clears it.
 */
package com.fendetra.ccia.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import app.callback.PasscodeActivity2
import app.crypto.FileIo
import com.fendetra.ccia.R
import model.CertOperation
import com.fendetra.ccia.model.data.LikeyOperation
import app.ui.binding.PasswordIdBinding
import java.util.Date
import keypad.Likey
import keyboard.OnFullKeyboardSelectionListener
import app.callback.ObserverDelegate
import app.callback.ResultHandler
import app.crypto.FileRegistry
import app.picker.PickerTheme
import app.fido.util.AppUtils
import app.auth.LikeyViewModel

class PasswordActivity : PasscodeActivity2() {
    lateinit var binding: PasswordIdBinding
    lateinit var mOperation: CertOperation

    /**
     * Set when a request goes out and cleared by a keyboard selection or an end-icon tap. While it
     * is true, confirm sends nothing.
     */
    @JvmField
    var requestSent = false
    private val viewModel: LikeyViewModel by viewModels()
    lateinit var likeyKeyboard: Likey

    /**
     * Must be non-empty for validateInput to pass. This class starts it empty and does not assign
     * it itself.
     */
    @JvmField
    var resultData = ""
    @JvmField
    var likeyData = ""

    companion object {
        const val DEFAULT_VALUE = 0
    }

    // 비밀번호 검증
    fun validateInput(): Boolean {
        // Returns true only when the trimmed input has at least four characters and resultData is
        // already non-empty. Every other path returns false, including the one that sends the
        // request, so the first confirm never closes the screen. For example, a three-character
        // input shows the too-short error and returns false.
        val input = binding.inputField3.text.toString().trim()
        if (input.isEmpty()) {
            binding.inputField3.requestFocus()
            binding.inputField3.error = getString(R.string.cert_invalid_password)
            return false
        } else if (input.length < 4) {
            binding.inputField3.requestFocus()
            binding.inputField3.error = getString(R.string.cert_too_short_password)
        } else if (resultData.isEmpty()) {
            if (resultData.isEmpty() && !requestSent) {
                // An empty value means the keyboard produced nothing to send, so an error dialog
                // is shown instead of a request.
                likeyData = likeyKeyboard.getEncryptedData(binding.inputField3)
                if (likeyData.isEmpty()) {
                    showResourceDialog(
                        this, R.string.error_title,
                        R.string.no_password,
                        { _, _ -> }, null, null, 116
                    )
                } else {
                    // The flag is raised before the request so repeated taps do not send it again.
                    requestSent = true
                    viewModel.requestLikey(
                        "https://server.example:8080/likey_server/likey_process2.jsp",
                        likeyData,
                        LikeyOperation.PASSWORD
                    )
                    binding.inputField3.setText(input)
                }
            }
        } else {
            return true
        }

        return false
    }

    // 버튼 메소드
    fun btnClick(view: View) {
        val id = view.id
        if (id == R.id.confirm_btn) {
            if (validateInput()) {
                val resultIntent = Intent()
                resultIntent.putExtra("result", resultData)
                setResult(Activity.RESULT_OK, resultIntent)
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // xml layout 생성
        binding = PasswordIdBinding.inflate(layoutInflater)
        setContentView(binding.rootLayout)

        // 페이지 제목 출력
        mOperation = intent.getSerializableExtra("CERT_OPERATION") as CertOperation

        // Toolbar 구성
        setSupportActionBar(binding.toolbarBinding.toolbar)
        getSupportActionBar()?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = mOperation.title

        // 페이지 구성
        runIntegrityChecks()

        // 데이터 수신 결과
        viewModel.result.observe(this, ObserverDelegate(ResultHandler(this, 1), 1))

        // 가상 키보드 생성
        try {
            likeyKeyboard = Likey(this, binding.keyboardView)
            // Choosing a keyboard clears requestSent, which lets the next confirm fetch and send
            // the new input.
            likeyKeyboard.listener = object : OnFullKeyboardSelectionListener {
                override fun onFullKeyboardSelected(index: Int) {
                    requestSent = false
                }
                override fun onCancel() {
                }
            }
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            // Without a keyboard the theme setup, initial request and end-icon listener are all
            // skipped, so the screen is closed.
            finish()
            return
        }

        // 가상 키보드 설정
        PickerTheme(13)
            .apply {
                gravity = 4
                overlayAlpha = 0.3f
                maskChar = "\u25CF"
                doneColor = "#FF2196F3"
                accentColor = "#FF2196F3"
                indicatorColor = "#BDBDBD"
                dividerColor = "#BDBDBD"
                buttonBorderColor = "#BDBDBD"
            }
            .let { theme ->
                likeyKeyboard.attach(4, binding.inputField3, theme)
            }
        // Runs only when the keyboard was created, since the catch above finishes and returns
        // first.
        viewModel.requestWithPassword()

        binding.inputLayout3.setEndIconOnClickListener {
            requestSent = false
            viewModel.requestWithPassword()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressedDispatcher.onBackPressed()
        return true
    }

    override fun runIntegrityChecks() {
        super.runIntegrityChecks()
        // 전자서명 인증서 정보 표시
        val current = FileRegistry.getInstance().selected
        // notAfter must have at least ten characters, because both substring calls take its first
        // ten. When it is null, the card colour and date text are left unchanged.
        current.notAfter?.let {
            // Compares the 10-character date prefix with today's yyyy-MM-dd lexicographically, so a
            // certificate expiring today is still treated as valid.
            if (it.substring(0, 10) < AppUtils.formatDate(Date(), "yyyy-MM-dd")) {
                // An expired certificate, dated before today, gets R.color.selected; any other
                // gets R.color.selected_color.
                binding.contentBinding.card.setCardBackgroundColor(getColor(R.color.selected))
            }
            else {
                binding.contentBinding.card.setCardBackgroundColor(getColor(R.color.selected_color))
            }
        }
        binding.contentBinding.serialText.text = FileIo.formatSerial(current.policyOid)
        binding.contentBinding.subjectText.text = FileIo.describeDn(current.issuerDn)
        binding.contentBinding.nameText.text = FileIo.getDnValue(current.subjectDn, "cn")
        current.notAfter?.let {
            binding.contentBinding.dateText.text = it.substring(0, 10)
        }

        // 사용하지 않는 항목 숨김
        binding.inputLayout1.visibility = View.GONE
        binding.inputLayout2.visibility = View.GONE
        binding.inputLayout4.visibility = View.GONE
    }
}
