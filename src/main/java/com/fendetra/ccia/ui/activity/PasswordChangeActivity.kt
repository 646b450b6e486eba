package com.fendetra.ccia.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.activity.viewModels
import app.auth.LikeyViewModel
import app.callback.FinishActivityListener
import app.callback.FocusFieldListener
import app.callback.ObserverDelegate
import app.callback.PasscodeActivity2
import app.callback.ResultHandler
import cert.CertInfo
import cert.CertStore
import app.crypto.FileIo
import com.fendetra.ccia.R
import com.fendetra.ccia.model.data.LikeyOperation
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.card.MaterialCardView
import coroutine.SaveResultCoroutine
import app.crypto.DataEntry
import databinding.PasswordIdBinding
import model.CertOperation
import app.picker.PickerTheme
import util.DateUtils
import java.util.Date

class PasswordChangeActivity : PasscodeActivity2() {

    companion object {
        const val REQUEST_CODE = 0
        private const val LIKEY_URL = "https://mob-key.example:8080/likey_server/likey_process2.jsp"
    }

    private lateinit var binding: PasswordIdBinding
    private lateinit var operation: CertOperation
    private val likeyViewModel: LikeyViewModel by viewModels()

    private lateinit var likey: DataEntry

    private var oldPasswordRequested = false
    private var passwordRequested = false
    private var passwordConfirmRequested = false

    private var result: String = ""
    private var password: String = ""
    private var passwordConfirm: String = ""
    private var encryptedOldPassword: String = ""
    private var encryptedPassword: String = ""
    private var encryptedPasswordConfirm: String = ""

    private fun bindLikeyField(target: EditText) {
        this.likey.bind(target)
    }

    private fun validateInputs(): Boolean {
        val oldPassword = binding.oldPasswordField.text.toString().trim()
        val password = binding.passwordField.text.toString().trim()
        val confirm = binding.confirmField.text.toString().trim()
        if (oldPassword.isEmpty()) {
            binding.oldPasswordField.requestFocus()
            binding.oldPasswordField.error = getString(R.string.err_password)
            return false
        } else if (oldPassword.length < 4) {
            binding.oldPasswordField.requestFocus()
            binding.oldPasswordField.error = getString(R.string.err_password_len)
            return false
        }

        if (password.isEmpty()) {
            binding.passwordField.requestFocus()
            binding.passwordField.error = getString(R.string.err_password)
            return false
        } else if (password.length < 10 || password.length > 20) {
            binding.passwordField.requestFocus()
            binding.passwordField.error = getString(R.string.err_password_len)
            return false
        }

        if (confirm.isEmpty()) {
            binding.confirmField.requestFocus()
            binding.confirmField.error = getString(R.string.cm_confirm_pass_msg)
            return false
        }

        // Only the lengths of the plain field texts are compared here. Whether the contents are
        // equal is checked later, on the stored results.
        if (password.length != confirm.length) {
            // The confirm field is re-bound to the keypad before it is cleared, so the next entry
            // starts fresh.
            bindLikeyField(binding.confirmField)
            binding.confirmField.setText("")
            binding.confirmField.requestFocus()
            binding.confirmField.error = getString(R.string.err_equal_password)
            return false
        }

        // Encrypt each field that has no result yet and send it to the server
        if (this.result.isEmpty() || this.password.isEmpty() || this.passwordConfirm.isEmpty()) {
            // The requested flag keeps repeated clicks from sending the same field twice while a
            // reply is still pending.
            if (this.result.isEmpty() && !oldPasswordRequested) {
                encryptedOldPassword = likey.encrypt(binding.oldPasswordField)
                // An empty ciphertext is treated as an encryption failure. The listener is given a
                // distinct code per field: 2 for the old password, 3 for the new and 4 for the
                // confirmation.
                if (encryptedOldPassword.isEmpty()) {
                    showResourceDialog(R.string.operation, R.string.err_likey, listener = FinishActivityListener(this, 2))
                    return false
                }
                oldPasswordRequested = true
                likeyViewModel.requestLikey(
                    LIKEY_URL,
                    encryptedOldPassword,
                    LikeyOperation.PASSWORD_OLD
                )

                // Restore old password field text after request
                binding.oldPasswordField.setText(oldPassword)
            }

            if (this.password.isEmpty() && !passwordRequested) {
                encryptedPassword = likey.encrypt(binding.passwordField)
                if (encryptedPassword.isEmpty()) {
                    showResourceDialog(R.string.operation, R.string.err_likey, listener = FinishActivityListener(this, 3))
                    return false
                }
                passwordRequested = true
                likeyViewModel.requestLikey(
                    LIKEY_URL,
                    encryptedPassword,
                    LikeyOperation.PASSWORD
                )

                // Restore password field text after request
                binding.passwordField.setText(password)
            }
            if (this.passwordConfirm.isEmpty() && !passwordConfirmRequested) {
                encryptedPasswordConfirm = likey.encrypt(binding.confirmField)
                if (encryptedPasswordConfirm.isEmpty()) {
                    showResourceDialog(R.string.operation, R.string.err_likey, listener = FinishActivityListener(this, 4))
                    return false
                }

                passwordConfirmRequested = true
                likeyViewModel.requestLikey(
                    LIKEY_URL,
                    encryptedPasswordConfirm,
                    LikeyOperation.PASSWORD_CONFIRM
                )

                // Restore confirm field text after request
                binding.confirmField.setText(confirm)
            }

            return false
        }

        // When the stored values differ, both are reset and both fields are re-bound and cleared.
        // Because they are now empty, the next validation sends both fields to the server again.
        if (this.password != this.passwordConfirm) {
            this.password = ""
            this.passwordConfirm = ""
            bindLikeyField(binding.passwordField)
            bindLikeyField(binding.confirmField)
            binding.passwordField.setText("")
            binding.confirmField.setText("")
            binding.confirmField.requestFocus()
            binding.confirmField.error = getString(R.string.err_equal_password)
            return false
        }

        return true
    }

    fun btnClick(view: View) {
        // validateInputs() runs only for the next button, and the activity finishes only once it
        // returns true.
        if (view.id == R.id.next_btn && validateInputs()) {
            val intent = Intent()
            intent.putExtra("result", result)
            intent.putExtra("password", password)
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PasswordIdBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The extra is cast without a null check, so starting this screen without CERT_OPERATION
        // makes the cast throw.
        operation = intent.getSerializableExtra("CERT_OPERATION") as CertOperation

        // Toolbar setup
        setSupportActionBar(binding.appBar.toolbar as MaterialToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(operation.titleRes)

        // Certificate card and field setup
        runIntegrityChecks()

        // Replies from requestLikey arrive through this observer. The validation above relies on
        // them filling result, password and passwordConfirm.
        likeyViewModel.result.observe(this,
            ObserverDelegate(ResultHandler(this, 2), 2
        )
        )

        try {
            // Keyboard setup
            likey = DataEntry(
                this, binding.keyboardView
            ).apply {
                listener = SaveResultCoroutine(19, this@PasswordChangeActivity)
            }
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            // If DataEntry construction fails, onCreate returns early. likey is then never set,
            // and any later use of it throws UninitializedPropertyAccessException.
            return
        }

        val theme = PickerTheme(13).apply {
            gravity = 4
            overlayAlpha = 0.3f
            maskChar = "●"
            doneColor = "#FF2196F3"
            accentColor = "#FF2196F3"
            indicatorColor = "#BDBDBD"
            dividerColor = "#BDBDBD"
            buttonBorderColor = "#BDBDBD"
        }
        likey.attachKeyboard(4, binding.oldPasswordField, theme)
        likey.attachKeyboard(4, binding.passwordField, theme)
        likey.attachKeyboard(4, binding.confirmField, theme)
        // This request is sent only after all three fields have their keypad attached.
        likeyViewModel.requestWithPassword()

        binding.oldPasswordLayout.setEndIconOnClickListener(FocusFieldListener(this, 0))
        binding.passwordLayout.setEndIconOnClickListener(FocusFieldListener(this, 1))
        binding.confirmLayout.setEndIconOnClickListener(FocusFieldListener(this, 2))
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressedDispatcher.onBackPressed()
        return true
    }

    override fun runIntegrityChecks() {
        super.runIntegrityChecks()
        val info: CertInfo = CertStore.getInstance().currentInfo

        info.year?.let {
            // The first 10 characters of year are compared as strings with the current "yyyy-MM-dd
            // HH:mm:ss" text. For a year starting "2024-05-01" the string is shorter than
            // "2024-05-01 09:00:00", so the card shows as expired on its last day too. The
            // substring calls throw if year has fewer than 10 characters.
            if (it.substring(
                    0,
                    10
                ) < DateUtils.formatDate(Date(), "yyyy-MM-dd HH:mm:ss")
            ) {
                (binding.cardInfo.card as MaterialCardView).setCardBackgroundColor(getColor(R.color.certexpired))
            } else {
                (binding.cardInfo.card as MaterialCardView).setCardBackgroundColor(getColor(R.color.certnotexpired))
            }
        }

        (binding.cardInfo.urlText as TextView).text = FileIo.formatUrl(info.url)
        (binding.cardInfo.albumText as TextView).text = FileIo.formatAlbum(info.album)
        (binding.cardInfo.titleText as TextView).text = FileIo.formatTitle(info.title, "cn")
        info.year?.let {
            (binding.cardInfo.yearText as TextView).text = it.substring(0, 10)
        }
        // The branches follow the enum ordinal, so reordering CertOperation changes which layout
        // is shown. Ordinal 16 keeps all three fields, with PIN hints and no hint text. Ordinal 14
        // hides the old and confirm fields. Any other ordinal also hides the hint layout.
        when (operation.ordinal) {
            16 -> {
                binding.passwordLayout.setHint(R.string.cm_new_pin_msg)
                binding.confirmLayout.setHint(R.string.cm_confirm_pin_msg)
                binding.hintLayout.visibility = View.GONE
            }

            14 -> {
                binding.oldPasswordLayout.visibility = View.GONE
                binding.confirmLayout.visibility = View.GONE
            }

            else -> {
                binding.oldPasswordLayout.visibility = View.GONE
                binding.confirmLayout.visibility = View.GONE
                binding.hintLayout.visibility = View.GONE
            }
        }
    }
}
