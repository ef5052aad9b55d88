/*
 * App-wide constants: the base address of the search service, the extras key for a news id, and
 * the folder that downloaded lecture files go into.
 */
package cloud.fensalin.ygi.lecturer

import android.content.Context
import android.net.Uri
import android.os.Environment
import java.io.File

object Constants {
    /**
     * The search service and the host of lecture files; the setting lecturer.server overrides it.
     */
    val SERVER_URL: String = System.getProperty("lecturer.server", "http://localhost:8089/")

    const val NEWS_ID = "newsId"

    fun getDownloadsFolder(context: Context): Uri {
        // Falls back to an internal folder when external storage is not available.
        val folder = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: File(context.filesDir, "downloads")
        folder.mkdirs()
        return Uri.fromFile(folder)
    }
}
