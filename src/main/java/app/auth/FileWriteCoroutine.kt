/*
 * Re-encrypts an entry's stored slots with a password pair through CertStore and writes them as
 * files in the entry's directory. Each failure is turned into describeError text and logged. That
 * text is handed to SetTitleStatusJob on the main thread, and it stays null on success.
 */
package app.auth

import android.text.TextUtils
import app.crypto.CertStore
import app.crypto.DataEntry
import app.crypto.FileIo
import errors.CryptoException
import app.fido.log.Logger
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Encrypts the entry's data slots with the two given passwords and writes them to the entry's
 * directory (or the default directory), including the second slot when present.
 */
private suspend fun fileWriteCoroutine(entry: DataEntry, password: String, newPassword: String, cryptoViewModel: CertViewModel) {
    var result: String? = null
    val certStore = CertStore.getInstance()

    try {
        val path = entry.path
        // A null or empty path falls back to CertStore.defaultDir.
        val directory = if (TextUtils.isEmpty(path)) CertStore.defaultDir else path
        val payload = entry.readPreview()

        // The preview slot is encrypted first, so if that fails no file is written.
        val encryptedPayload = try {
            certStore.crypto.encrypt(password.toByteArray(), newPassword.toByteArray(), payload)
        } catch (ex: NullPointerException) {
            throw ex
        } catch (ex: Exception) {
            throw CryptoException(certStore.crypto.describeError(ex))
        }
        val fallbackCover = entry.readCover()
        // The cover slot is optional; without it only one file is written.
        if (fallbackCover != null) {
            val encryptedFallback = try {
                certStore.crypto.encrypt(password.toByteArray(), newPassword.toByteArray(), fallbackCover)
            } catch (ex: NullPointerException) {
                throw ex
            } catch (ex: Exception) {
                throw CryptoException(certStore.crypto.describeError(ex))
            }
            // The cover file is written before the payload file, so a failure in the second write
            // leaves only the first one replaced.
            FileIo.writeBytes(File(directory, CertStore.decodeString(14851, -17155)), encryptedFallback)
        }
        FileIo.writeBytes(File(directory, CertStore.decodeString(14901, -9924)), encryptedPayload)
    } catch (ex: NullPointerException) {
        Logger.print(CertStore.decodeString(14860, -22562), ex.toString())
        result = certStore.crypto.describeError(ex)
    } catch (ex: Exception) {
        Logger.print(CertStore.decodeString(14860, -22562), ex.toString())
        result = certStore.crypto.describeError(ex)
    }

    withContext(Dispatchers.Main) {
        SetTitleStatusJob(null, cryptoViewModel, result).invokeSuspend(Unit)
    }
}

/** The change-password job as CertManageActivity's caller launches it. */
class FileWriteCoroutine(
    private val entry: DataEntry,
    private val password: String,
    private val newPassword: String,
    private val viewModel: CertViewModel,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = fileWriteCoroutine(entry, password, newPassword, viewModel)
}
