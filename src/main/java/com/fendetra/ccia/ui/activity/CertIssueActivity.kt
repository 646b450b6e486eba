/*
 * Collects a certificate PIN, a user name and a password typed twice on a secure keypad, then
 * starts certificate issuance through CertViewModel. Each password is encrypted by the Dispatcher
 * and sent through LikeyViewModel; the decrypted reply comes back asynchronously in the result
 * observer, which fills password and passwordConfirm. Because of that round trip, the OK button
 * has to be pressed again after the replies arrive before validateInput returns true and
 * submitIssue runs. The sent flags stop a second request for the same field while one is pending.
 */
package com.fendetra.ccia.ui.activity

import android.os.Bundle
import android.view.HapticFeedbackConstants
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.activity.viewModels
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.viewModelScope
import app.callback.CertIssueDismissListener
import app.callback.PasscodeActivity2
import com.fendetra.ccia.R
import com.fendetra.ccia.model.data.LikeyOperation
import app.strings.ConstantStrings
import app.ui.binding.CertIssueBinding
import keypad.Likey
import app.callback.CertIssueFieldClickListener
import app.callback.CertIssueResultHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import model.CertOperation
import app.picker.PickerTheme
import app.fido.util.AppUtils
import app.auth.CertViewModel
import app.auth.LikeyViewModel

class CertIssueActivity : PasscodeActivity2() {

    lateinit var binding: CertIssueBinding
    lateinit var mLikey: Likey
    lateinit var mOperation: CertOperation

    val viewModel by viewModels<CertViewModel>()
    private val certViewModel by viewModels<LikeyViewModel>()

    companion object {
        const val DEFAULT_STATE = 0b00000000
    }

    /**
     * True once an encrypted password has been sent and no usable reply has come back; the result
     * observer clears it only when decryption yields an empty string.
     */
    @JvmField
    var passwordSent: Boolean = false
    @JvmField
    var passwordConfirmSent: Boolean = false
    /**
     * Decrypted text from the server reply, not the field's text; submitIssue sends this value.
     */
    @JvmField
    var password: String = ""
    @JvmField
    var passwordConfirm: String = ""
    @JvmField
    var encryptedPassword: String = ""
    @JvmField
    var encryptedPasswordConfirm: String = ""

    fun attachEditText(view: EditText) {
        mLikey.bind(view);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which focuses that field and
     * shows its error; true is returned only after both server replies have arrived and match.
     */
    fun validateInput(): Boolean {
        val pinText = binding.pinInput.text.toString().trim()
        val userText = binding.usernameInput.text.toString().trim()
        val passwordText = binding.passwordInput.text.toString().trim()
        val confirmText = binding.confirmInput.text.toString().trim()

        when {
            pinText.isEmpty() -> {
                binding.pinInput.requestFocus()
                binding.pinInput.error = getString(R.string.err_empty_cert_pin)
                return false
            }

            userText.isEmpty() -> {
                binding.usernameInput.requestFocus()
                binding.usernameInput.error = getString(R.string.err_empty_name)
                return false
            }

            passwordText.isEmpty() -> {
                binding.passwordInput.requestFocus()
                binding.passwordInput.error = getString(R.string.err_empty_password)
                return false
            }

            // The range is inclusive: 10 or 20 characters pass, 9 or 21 fail.
            passwordText.length < 10 || passwordText.length > 20 -> {
                binding.passwordInput.requestFocus()
                binding.passwordInput.error = getString(R.string.err_password_length)
                return false
            }

            confirmText.isEmpty() -> {
                binding.confirmInput.requestFocus()
                binding.confirmInput.error = getString(R.string.err_empty_password_confirm)
                return false
            }

            // Only lengths are compared here; a 12-character password with a 12-character
            // confirmation passes on to the server round trip, and the real comparison waits for
            // the decrypted values.
            passwordText.length != confirmText.length -> {
                attachEditText(binding.confirmInput)
                binding.confirmInput.setText("")
                binding.confirmInput.requestFocus()
                binding.confirmInput.error = getString(R.string.err_different_password)
                return false
            }

            (password.isEmpty() || passwordConfirm.isEmpty()) -> {
                // Sends the password only if no reply is held and no request is pending; an empty
                // encryption result shows an error dialog and stops before the confirmation is
                // sent.
                if (password.isEmpty() && !passwordSent) {

                    encryptedPassword = mLikey.getEncryptedData(binding.passwordInput)
                    if (encryptedPassword.isEmpty()) {
                        showResourceDialog(this, R.string.title_error, R.string.err_try_later, CertIssueDismissListener(this, 1), null, null, 116);
                        return false
                    }

                    passwordSent = true;
                    certViewModel.requestLikey("https://likey.vendor.example:8080/likey_server/likey_process2.jsp", encryptedPassword, LikeyOperation.PASSWORD);
                    // Writes the trimmed text back into the field after the request has been sent.
                    binding.passwordInput.setText(passwordText)
                }

                // Unlike the password branch, an encryption failure here shows the dialog but does
                // not return early; the method still ends with false below.
                if (passwordConfirm.isEmpty() && !passwordConfirmSent) {
                    encryptedPasswordConfirm = mLikey.getEncryptedData(binding.confirmInput)
                    if (encryptedPasswordConfirm.isEmpty()) {
                        showResourceDialog(this, R.string.title_error, R.string.err_try_later, CertIssueDismissListener(this, 2), null, null, 116);
                    } else {
                        passwordConfirmSent = true;
                        certViewModel.requestLikey("https://likey.vendor.example:8080/likey_server/likey_process2.jsp", encryptedPasswordConfirm, LikeyOperation.PASSWORD_CONFIRM);
                        binding.confirmInput.setText(confirmText)
                    }
                }
                // Always false, because the replies are asynchronous; the user presses OK again
                // once the observer has filled both values.
                return false
            }

            // On a mismatch both decrypted values are cleared, so the next OK press sends both
            // fields again.
            password != passwordConfirm -> {
                password = ""
                passwordConfirm = ""

                attachEditText(binding.passwordInput)
                attachEditText(binding.confirmInput)
                binding.passwordInput.setText("")
                binding.confirmInput.setText("");
                binding.confirmInput.requestFocus()
                binding.confirmInput.error = getString(R.string.err_different_password)
                return false
            }

            else -> return true
        }
    }

    /**
     * The message dialog is shown before the request is checked, so it appears even when
     * canRequest refuses.
     */
    fun submitIssue() {
        showMessageDialog(mOperation.title, getString(R.string.desc_issue))

        val url = ConstantStrings.primaryText;
        val dataPath = AppUtils.getDataDir(this)
        val pin = binding.pinInput.text.toString()
        val username = binding.usernameInput.text.toString()
        val pw = password
        // The !! throws a NullPointerException if primaryText is null, before any request starts.
        val issueUrl = url!!

        // The progress value is reset before the coroutine starts; issuance runs on the IO
        // dispatcher, and failures go to the view model's exception handler.
        if (viewModel.canRequest()) {
            viewModel.progress.value = 0
            AppUtils.logSelectItem("FUNCTION", CertOperation.ISSUE.title, "UNISIGN")
            viewModel.viewModelScope.launch(Dispatchers.IO + viewModel.exceptionHandler) {
                viewModel.issueCertificate(issueUrl, dataPath, pin, username, pw)
            }
        }
    }

    fun btnClick(view: View) {
        when (view.id) {
            R.id.buttonOK -> {
                if (validateInput())
                    submitIssue()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CertIssueBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The cast throws if the extra is missing or is not a CertOperation.
        mOperation =
            intent.getSerializableExtra("CERT_OPERATION") as CertOperation
        setSupportActionBar(binding.contentBinding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true);
        supportActionBar?.setTitle(mOperation.title)
        AppUtils.logScreenView(mOperation.title, logTag);

        // The issue outcome (isVisible 1 = error, 0 = done) hides the message dialog and shows the
        // result (CertIssueResultHandler kind 0).
        val issueResultHandler = CertIssueResultHandler(this, 0)
        viewModel.isVisible.observe(this) {
            issueResultHandler.invoke(it)
        }

        runIntegrityChecks();

        // Only PASSWORD and PASSWORD_CONFIRM replies change state (CertIssueResultHandler).
        val likeyResultHandler = CertIssueResultHandler(this, 1)
        certViewModel.result.observe(this) { likeyResultHandler.invoke(it) }

        // If the keypad cannot be built, the screen is closed before the picker theme, the input
        // setup and the end-icon listeners are set.
        try {
            mLikey = Likey(this, binding.keyboardView).apply {
                delegate = {
                    window.decorView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
                }
            }
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            finish()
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

        // Both password fields use the same theme and the same first argument, so they behave
        // alike.
        mLikey.attach(4, binding.passwordInput, theme);
        mLikey.attach(4, binding.confirmInput, theme);
        // A decrypted reply stands for the text that was sent: once the field changes, the next OK sends it again.
        binding.passwordInput.doAfterTextChanged { password = "" }
        binding.confirmInput.doAfterTextChanged { passwordConfirm = "" }

        certViewModel.requestWithPassword()

        binding.inputLayout1.setEndIconOnClickListener(CertIssueFieldClickListener(this, 0))

        binding.inputLayout2.setEndIconOnClickListener(CertIssueFieldClickListener(this, 1))
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressedDispatcher.onBackPressed()
        return true
    }

    override fun runIntegrityChecks() {
        super.runIntegrityChecks()

        // Returning false lets the platform's default editor-action handling run as well; NEXT
        // skips the user name field when it is disabled.
        binding.pinInput.setOnEditorActionListener { _, keyCode, _ ->
            if (keyCode == EditorInfo.IME_ACTION_NEXT) {
                if (binding.usernameInput.isEnabled)
                    binding.usernameInput.requestFocus()
                else
                    binding.passwordInput.requestFocus()
            } else if (keyCode == EditorInfo.IME_ACTION_DONE) {
                AppUtils.hideKeyboard(this)
            }
            false
        }

        binding.usernameInput.setOnEditorActionListener { _, keyCode, _ ->
            if (keyCode == EditorInfo.IME_ACTION_NEXT)
                binding.passwordInput.requestFocus()
            else if (keyCode == EditorInfo.IME_ACTION_DONE) {
                AppUtils.hideKeyboard(this)
            }
            false
        }
    }
}
