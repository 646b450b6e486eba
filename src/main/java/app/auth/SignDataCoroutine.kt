/*
 * Signs data with CertStore and forwards its return value to signResult on the main dispatcher;
 * SignDataCoroutine is the launched suspend lambda around it.
 */
package app.auth

import app.crypto.CertStore
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun CertificateViewModel.signData(
    key: ByteArray,
    iv: ByteArray,
    data: ByteArray,
    name: String,
    useDefaultEncoding: Boolean
) {
    // There is no catch here, so an exception from signData ends the job before signResult runs.
    // The returned string fills signResult's error slot.
    val result = CertStore.instance().signData(name, key, iv, data)
    withContext(Dispatchers.Main) {
        signResult(result, useDefaultEncoding)
    }
}

/** The identity check as CloudTaskBiConsumer launches it. */
class SignDataCoroutine(
    private val key: ByteArray,
    private val iv: ByteArray,
    private val data: ByteArray,
    private val name: String,
    private val viewModel: CertificateViewModel,
    private val useDefaultEncoding: Boolean,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = viewModel.signData(key, iv, data, name, useDefaultEncoding)
}
