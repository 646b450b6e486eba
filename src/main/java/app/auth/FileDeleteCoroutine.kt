/*
 * Deletes a DataEntry from FileRegistry's certificate lists and, for FILES entries, from disk. It
 * first removes the entry from disk and from the user list by handle. It then removes it from the
 * list picked by its mode and kind, matched with matches. Any exception stops the remaining steps
 * and its message becomes the result. That result is passed to SetInputStatusJob on the main
 * thread.
 */
package app.auth

import app.crypto.DataEntry
import app.crypto.FileRegistry
import app.crypto.LoadMode
import app.fido.log.Logger
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException

/**
 * Removes the selected entry from `FileRegistry`; a single entry also has its directory deleted on disk.
 */
private suspend fun fileDeleteCoroutine(entry: DataEntry, cryptoViewModel: CertViewModel) {
    var result: String? = null

    try {
        val registry = FileRegistry.getInstance()
        val kind = entry.mode
        val entries = registry.userCertificates
        // Only the first entry with the same handle is handled. It is removed, the registry
        // selection is cleared, and its directory is emptied and deleted.
        if (LoadMode.FILES == kind) {
            val handle = entry.handle
            val iterator = entries.iterator()
            while (iterator.hasNext()) {
                val current = iterator.next() as DataEntry
                if (current.handle == handle) {
                    entries.remove(current)
                    registry.selected = null
                    val directory = File(current.path)
                    // listFiles returns null when the path is not a readable directory, so
                    // deletion stops with the path as the message.
                    val files = directory.listFiles() ?: throw IOException(directory.path)
                    for (file in files) {
                        // A file that cannot be deleted aborts at once; files already deleted stay
                        // gone and the directory is kept.
                        if (!file.delete()) {
                            throw IOException(FileRegistry.decodeString(32070, 25748))
                        }
                    }
                    // File.delete only removes an empty directory, so it runs after the loop has
                    // cleared every file.
                    if (!directory.delete()) {
                        throw IOException(FileRegistry.decodeString(32066, -21307))
                    }
                    // Leaving right after the removal means the iterator never advances over the
                    // changed list.
                    break
                }
            }
        }
        val currentKind = entry.mode
        // MEMORY entries sit in the batch list; FILES entries are also taken out of their kind's
        // list below.
        if (LoadMode.MEMORY == currentKind) {
            val batchEntries = registry.otherCertificates
            for (candidate in batchEntries) {
                if ((candidate as DataEntry).matches(entry)) {
                    batchEntries.removeElement(candidate)
                    break
                }
            }
        } else {
            // Kind 1 uses the root list, 2 the CA list and 3 the user list; any other kind removes
            // nothing here.
            when (entry.kind) {
                1 -> {
                    val primaryEntries = registry.rootCertificates
                    for (candidate in primaryEntries) {
                        if ((candidate as DataEntry).matches(entry)) {
                            primaryEntries.removeElement(candidate)
                            break
                        }
                    }
                }
                2 -> {
                    val secondaryEntries = registry.caCertificates
                    for (candidate in secondaryEntries) {
                        if ((candidate as DataEntry).matches(entry)) {
                            secondaryEntries.removeElement(candidate)
                            break
                        }
                    }
                }
                3 -> {
                    try {
                        // A failure in removeMissing is ignored so that the matching entry is
                        // still taken out of the user list.
                        registry.removeMissing()
                    } catch (ignored: Exception) {
                    }
                    for (candidate in entries) {
                        if ((candidate as DataEntry).matches(entry)) {
                            entries.removeElement(candidate)
                            break
                        }
                    }
                }
            }
        }
    } catch (ex: Exception) {
        // result stays null on success, so a non-null value signals failure to the status job.
        result = ex.message
        Logger.print(cryptoViewModel.simpleName, ex.toString())
        ex.printStackTrace()
    }

    withContext(Dispatchers.Main) {
        SetInputStatusJob(cryptoViewModel, objectRef(result), null).invokeSuspend(Unit)
    }
}

/** The delete job as CertViewModel.deleteCert launches it. */
class FileDeleteCoroutine(
    private val entry: DataEntry,
    private val viewModel: CertViewModel,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = fileDeleteCoroutine(entry, viewModel)
}
