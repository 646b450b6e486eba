/*
 * Computes a SHA-256 digest of a fresh UUID, then turns that digest into two hex strings: one from
 * CertStore's crypto `hash` over the entry's slots and one from `derive`. Any failure is logged
 * and its message is kept. The outcome is then handed to setTwoFieldStatusJob on the main thread.
 */
package app.auth

import app.crypto.CertStore
import app.crypto.DataEntry
import errors.CryptoException
import app.fido.log.Logger
import app.fido.util.AppUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.security.MessageDigest

/**
 * Hashes a freshly generated UUID with SHA-256 and derives two hex values from that digest:
 * one via `hash` over the entry's slots and one via `derive`.
 */
private suspend fun digestCoroutine(fileEntry: DataEntry, cryptoViewModel: CertViewModel) {
    // All three stay null until set, so a failure in derive leaves result filled and token null.
    var result: String? = null
    var token: String? = null
    var error: String? = null

    try {
        val random = AppUtils.generateUuid()
        val digest = MessageDigest.getInstance("SHA-256")
        val nonce = digest.digest(random.toByteArray())
        CertStore.getInstance().crypto.encodeHex(nonce)
        val certStore = CertStore.getInstance()
        // A NullPointerException passes through unchanged; any other failure becomes a
        // CryptoException carrying describeError's text.
        val transformedNonce = try {
            certStore.crypto.hash(nonce, fileEntry.payload, fileEntry.readPreview(), fileEntry.signature, fileEntry.readCover())
        } catch (ex: NullPointerException) {
            throw ex
        } catch (ex: Exception) {
            throw CryptoException(certStore.crypto.describeError(ex))
        }
        result = CertStore.getInstance().crypto.encodeHex(transformedNonce)

        // derive takes the raw 32-byte digest, not the hashed value, so both outputs start from
        // the same nonce.
        val derivedToken = CertStore.getInstance().derive(nonce)
        token = CertStore.getInstance().crypto.encodeHex(derivedToken)
    } catch (ex: Exception) {
        error = ex.message
        Logger.print(cryptoViewModel.simpleName, ex.toString())
        ex.printStackTrace()
    }

    // The main dispatcher receives error, result and token together, whether or not the work
    // succeeded.
    withContext(Dispatchers.Main) {
        setTwoFieldStatusJob(cryptoViewModel, error, result, token)
    }
}
