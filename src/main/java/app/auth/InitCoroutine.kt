/*
 * Opens a session through CertStore with the given certificate, key and password. On success it
 * reads salt, nonce and the two optional slots into a DataEntry, makes it FileRegistry's current
 * entry, and commits. A zero session id or any exception sets an error message instead. That
 * message, null on success, is handed to setMessageStatusJob on the main thread.
 */
package app.auth

import android.text.TextUtils
import app.crypto.CertStore
import app.crypto.DataEntry
import app.crypto.FileRegistry
import app.fido.log.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun initCoroutine(entryName: String?, title: String?, certData: String?, keyData: String?, password: String, cryptoViewModel: CertViewModel) {
    val certStore = CertStore.getInstance()
    var result: String? = null
    try {
        // A session id of 0 means the open failed, and errorMessage supplies the text.
        certStore.sessionId = certStore.open(entryName, certData, keyData, password.toByteArray())
        if (certStore.sessionId != 0L) {
            val salt = certStore.crypto.readSalt()
            val iv = certStore.crypto.readNonce()
            val preview: ByteArray?
            val cover: ByteArray?
            if (certStore.crypto.readSignature() == null || certStore.crypto.readChecksum() == null) {
                preview = null
                cover = null
            } else {
                preview = certStore.crypto.readSignature()
                cover = certStore.crypto.readChecksum()
            }
            // An empty title falls back to defaultDir. If that is empty too, the entry is built
            // directly and not created through FileRegistry.
            var targetDirectory = title
            if (TextUtils.isEmpty(title)) {
                targetDirectory = CertStore.defaultDir
            }
            val entry = if (TextUtils.isEmpty(targetDirectory)) {
                DataEntry(iv, salt, cover, preview)
            } else {
                FileRegistry.getInstance().create(targetDirectory, iv, salt, cover, preview)
            }
            // The entry becomes current before commit runs, so it stays current even if commit
            // throws.
            FileRegistry.getInstance().currentEntry = entry
            certStore.commit()
        } else {
            result = certStore.errorMessage()
        }
    } catch (ex: NullPointerException) {
        Logger.print(CertStore.decodeString(14860, -22562), ex.toString())
        result = certStore.crypto.describeError(ex)
    } catch (ex: Exception) {
        Logger.print(CertStore.decodeString(14860, -22562), ex.toString())
        result = certStore.crypto.describeError(ex)
    }
    // A fixed copy of result is what the main-thread block receives.
    val finalResult = result
    withContext(Dispatchers.Main) {
        setMessageStatusJob(cryptoViewModel, finalResult)
    }
}
