/*
 * Runs a password-change screen whose current, new and confirm fields are typed on a secure keypad
 * that yields encrypted text instead of plain values. onCreate builds the binding, reads the
 * CertOperation, fills the certificate card and picks which fields show through
 * runIntegrityChecks, then attaches the keypad and observes the view model's result. Each press of
 * the next button runs validateInputs, which checks lengths and sends each shown field that still
 * lacks a result to the server once. It returns false until the needed result fields are all
 * non-empty and the new and confirm results match. The requested flags stop a field being sent
 * twice, and showing its keypad again or editing its text lets it be sent again.
 */
package com.fendetra.ccia.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.widget.doAfterTextChanged
import app.auth.LikeyViewModel
import app.callback.FinishActivityListener
import app.callback.FocusFieldListener
import app.callback.ObserverDelegate
import app.callback.PasscodeActivity2
import app.callback.ResultHandler
import app.crypto.FileRegistry
import keypad.Likey
import app.crypto.FileIo
import com.fendetra.ccia.R
import com.fendetra.ccia.model.data.LikeyOperation
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.card.MaterialCardView
import keyboard.OnFullKeyboardSelectionListener
import app.crypto.DataEntry
import app.ui.binding.PasswordIdBinding
import model.CertOperation
import app.picker.PickerTheme
import app.fido.util.AppUtils
import java.util.Date

class PasswordChangeActivity : PasscodeActivity2() {

    companion object {
        const val REQUEST_CODE = 0
        private const val LIKEY_URL = "https://mob-key.example:8080/likey_server/likey_process2.jsp"
    }

    lateinit var binding: PasswordIdBinding
    private lateinit var operation: CertOperation
    private val likeyViewModel: LikeyViewModel by viewModels()

    lateinit var likeyKeyboard: Likey

    @JvmField
    var oldPasswordRequested = false
    @JvmField
    var passwordRequested = false
    @JvmField
    var passwordConfirmRequested = false

    /**
     * Values for the three fields that come back after sending; empty means no usable reply yet,
     * and each is cleared whenever its field's text changes.
     */
    @JvmField
    var resultData: String = ""
    @JvmField
    var resultPassword: String = ""
    @JvmField
    var resultPasswordConfirm: String = ""
    /**
     * Last encrypted text taken from each field's keypad; an empty string is treated as a keypad
     * failure.
     */
    @JvmField
    var encryptedOldPassword: String = ""
    @JvmField
    var encryptedPassword: String = ""
    @JvmField
    var encryptedPasswordConfirm: String = ""

    fun bindLikeyField(target: EditText) {
        this.likeyKeyboard.bind(target)
    }

    /**
     * Returns true only when every shown field passes its checks and all needed results are
     * present; otherwise it focuses the first failing field, sets its error and returns false.
     * Layouts set to View.GONE are skipped, so with the old and confirm fields hidden only the new
     * password is checked and sent.
     */
    fun validateInputs(): Boolean {
        val oldPassword = binding.currentPasswordInput.text.toString().trim()
        val password = binding.newPasswordInput.text.toString().trim()
        val confirm = binding.confirmPasswordInput.text.toString().trim()
        val oldShown = binding.oldPasswordLayout.visibility != View.GONE
        val confirmShown = binding.confirmLayout.visibility != View.GONE
        if (oldShown && oldPassword.isEmpty()) {
            binding.currentPasswordInput.requestFocus()
            binding.currentPasswordInput.error = getString(R.string.err_password)
            return false
        } else if (oldShown && oldPassword.length < 4) {
            binding.currentPasswordInput.requestFocus()
            binding.currentPasswordInput.error = getString(R.string.err_password_len)
            return false
        }

        if (password.isEmpty()) {
            binding.newPasswordInput.requestFocus()
            binding.newPasswordInput.error = getString(R.string.err_password)
            return false
        } else if (password.length < 10 || password.length > 20) {
            binding.newPasswordInput.requestFocus()
            binding.newPasswordInput.error = getString(R.string.err_password_len)
            return false
        }

        if (confirmShown && confirm.isEmpty()) {
            binding.confirmPasswordInput.requestFocus()
            binding.confirmPasswordInput.error = getString(R.string.cm_confirm_pass_msg)
            return false
        }

        // Only lengths are compared on the typed text; content is compared later on the results,
        // so "abcdefghij" and "abcdefghik" pass here. The keypad is rebound to the field before it
        // is cleared, and setText also fires the field's text listener.
        if (confirmShown && password.length != confirm.length) {
            bindLikeyField(binding.confirmPasswordInput)
            binding.confirmPasswordInput.setText("")
            binding.confirmPasswordInput.requestFocus()
            binding.confirmPasswordInput.error = getString(R.string.err_equal_password)
            return false
        }

        // Encrypt each field that has no result yet and send it to the server
        if ((oldShown && this.resultData.isEmpty()) || this.resultPassword.isEmpty() || (confirmShown && this.resultPasswordConfirm.isEmpty())) {
            // A field is sent only while its result is empty and its requested flag is false. Old,
            // new and confirm are tried in that order within one press.
            if (oldShown && this.resultData.isEmpty() && !oldPasswordRequested) {
                encryptedOldPassword = likeyKeyboard.getEncryptedData(binding.currentPasswordInput)
                // An empty encrypted value shows the err_likey dialog and returns before the flag
                // is set, so a later press tries this field again; the new and confirm branches
                // below follow the same rule.
                if (encryptedOldPassword.isEmpty()) {
                    showResourceDialog(this, R.string.operation, R.string.err_likey, FinishActivityListener(this, 2), null, null, 116)
                    return false
                }
                oldPasswordRequested = true
                likeyViewModel.requestLikey(
                    LIKEY_URL,
                    encryptedOldPassword,
                    LikeyOperation.PASSWORD_OLD
                )

                // Restore old password field text after request
                binding.currentPasswordInput.setText(oldPassword)
            }

            if (this.resultPassword.isEmpty() && !passwordRequested) {
                encryptedPassword = likeyKeyboard.getEncryptedData(binding.newPasswordInput)
                if (encryptedPassword.isEmpty()) {
                    showResourceDialog(this, R.string.operation, R.string.err_likey, FinishActivityListener(this, 3), null, null, 116)
                    return false
                }
                passwordRequested = true
                likeyViewModel.requestLikey(
                    LIKEY_URL,
                    encryptedPassword,
                    LikeyOperation.PASSWORD
                )

                // Restore password field text after request
                binding.newPasswordInput.setText(password)
            }
            if (confirmShown && this.resultPasswordConfirm.isEmpty() && !passwordConfirmRequested) {
                encryptedPasswordConfirm = likeyKeyboard.getEncryptedData(binding.confirmPasswordInput)
                if (encryptedPasswordConfirm.isEmpty()) {
                    showResourceDialog(this, R.string.operation, R.string.err_likey, FinishActivityListener(this, 4), null, null, 116)
                    return false
                }

                passwordConfirmRequested = true
                likeyViewModel.requestLikey(
                    LIKEY_URL,
                    encryptedPasswordConfirm,
                    LikeyOperation.PASSWORD_CONFIRM
                )

                // Restore confirm field text after request
                binding.confirmPasswordInput.setText(confirm)
            }

            // Also reached when every missing field was already sent, so presses made while
            // replies are pending send nothing. After any send, at least one more press is needed
            // once the replies arrive.
            return false
        }

        // When the new and confirm results differ, both results are cleared, both keypads rebound
        // and both fields emptied, so the user types both again. Resetting their requested flags
        // is left to the keypad listener.
        if (confirmShown && this.resultPassword != this.resultPasswordConfirm) {
            this.resultPassword = ""
            this.resultPasswordConfirm = ""
            bindLikeyField(binding.newPasswordInput)
            bindLikeyField(binding.confirmPasswordInput)
            binding.newPasswordInput.setText("")
            binding.confirmPasswordInput.setText("")
            binding.confirmPasswordInput.requestFocus()
            binding.confirmPasswordInput.error = getString(R.string.err_equal_password)
            return false
        }

        return true
    }

    /**
     * Only the next button acts. The intent carries resultData under "result" and resultPassword
     * under "password"; the confirm result is not returned.
     */
    fun btnClick(view: View) {
        if (view.id == R.id.next_btn && validateInputs()) {
            val intent = Intent()
            intent.putExtra("result", resultData)
            intent.putExtra("password", resultPassword)
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // binding must be set here, before runIntegrityChecks and the keypad setup, because both
        // read it.
        binding = PasswordIdBinding.inflate(layoutInflater, R.layout.activity_password_change, R.id.next_btn)
        setContentView(binding.root)

        // The cast throws if the extra is missing or of another type. operation must be set before
        // runIntegrityChecks reads its ordinal.
        operation = intent.getSerializableExtra("CERT_OPERATION") as CertOperation

        // Toolbar setup
        setSupportActionBar(binding.appBar.toolbar as MaterialToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(operation.title)

        // Certificate card and field setup
        runIntegrityChecks()

        likeyViewModel.result.observe(this,
            ObserverDelegate(ResultHandler(this, 2), 2
        )
        )

        try {
            // Keyboard setup
            likeyKeyboard = Likey(
                this, binding.keyboardView
            ).apply {
                // A field whose keypad is shown again may be sent again (0 old, 1 new, 2 confirm).
                listener = object : OnFullKeyboardSelectionListener {
                    override fun onFullKeyboardSelected(index: Int) {
                        // Any index other than 0 or 1 resets the confirm flag.
                        when (index) { 0 -> oldPasswordRequested = false; 1 -> passwordRequested = false; else -> passwordConfirmRequested = false }
                    }
                    override fun onCancel() {
                    }
                }
            }
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            // If the keypad cannot be built, likey is never set, so the screen is closed.
            finish()
            return
        }

        // One theme object is shared by all three fields attached below.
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
        likeyKeyboard.attach(4, binding.currentPasswordInput, theme)
        likeyKeyboard.attach(4, binding.newPasswordInput, theme)
        likeyKeyboard.attach(4, binding.confirmPasswordInput, theme)
        // A decrypted reply stands for the text that was sent: once the field changes, the next press sends it again.
        binding.currentPasswordInput.doAfterTextChanged { resultData = "" }
        binding.newPasswordInput.doAfterTextChanged { resultPassword = "" }
        binding.confirmPasswordInput.doAfterTextChanged { resultPasswordConfirm = "" }
        likeyViewModel.requestWithPassword()

        binding.oldPasswordLayout.setEndIconOnClickListener(FocusFieldListener(this, 0))
        binding.passwordLayout.setEndIconOnClickListener(FocusFieldListener(this, 1))
        binding.confirmLayout.setEndIconOnClickListener(FocusFieldListener(this, 2))
    }

    override fun onSupportNavigateUp(): Boolean {
        // The toolbar up arrow acts like the back button, and the event is reported as handled.
        onBackPressedDispatcher.onBackPressed()
        return true
    }

    /**
     * Runs the base check first, then fills the card from the entry selected in FileRegistry and
     * sets field visibility from the operation.
     */
    override fun runIntegrityChecks() {
        super.runIntegrityChecks()
        val info: DataEntry = FileRegistry.getInstance().selected

        info.notAfter?.let {
            // The first 10 characters of notAfter are compared as strings with today's "yyyy-MM-dd", so
            // the card shows as valid through its last day. The substring calls throw if notAfter has
            // fewer than 10 characters.
            if (it.substring(
                    0,
                    10
                ) < AppUtils.formatDate(Date(), "yyyy-MM-dd")
            ) {
                (binding.cardInfo.card as MaterialCardView).setCardBackgroundColor(getColor(R.color.certexpired))
            } else {
                (binding.cardInfo.card as MaterialCardView).setCardBackgroundColor(getColor(R.color.certnotexpired))
            }
        }

        (binding.cardInfo.serialText as TextView).text = FileIo.formatSerial(info.policyOid)
        (binding.cardInfo.subjectText as TextView).text = FileIo.describeDn(info.issuerDn)
        (binding.cardInfo.nameText as TextView).text = FileIo.getDnValue(info.subjectDn, "cn")
        // The expiry date is shown as its first 10 characters; a null notAfter leaves both the
        // date text and the card colour unchanged.
        info.notAfter?.let {
            (binding.cardInfo.dateText as TextView).text = it.substring(0, 10)
        }
        // Ordinal 16 keeps all three fields with PIN hints and hides the hint line. Ordinal 14
        // shows only the new password and the hint, and any other ordinal shows only the new
        // password. With the confirm field hidden, validateInputs skips the confirm checks and the
        // match test.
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
