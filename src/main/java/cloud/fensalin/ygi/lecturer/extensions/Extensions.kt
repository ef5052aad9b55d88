/*
 * Small helpers: classifying a file path by its extension, reading the news id extra from an
 * intent, and clearing a search view.
 */
package cloud.fensalin.ygi.lecturer.extensions

import android.content.Intent
import android.webkit.MimeTypeMap
import androidx.appcompat.widget.SearchView
import cloud.fensalin.ygi.lecturer.Constants
import cloud.fensalin.ygi.lecturer.model.vo.FileType

/**
 * The type follows the file's extension: mp3/m4a/wav/ogg/aac are audio, pdf is PDF, mp4/mkv/3gp/webm are video.
 */
fun fileType(path: String?): FileType {
    // A null path counts as empty and gives UNKNOWN; case is ignored, so talk.MP3 counts as audio.
    return when (MimeTypeMap.getFileExtensionFromUrl(path ?: "").lowercase()) {
        "mp3", "m4a", "wav", "ogg", "aac" -> FileType.AUDIO_FILE
        "pdf" -> FileType.PDF_FILE
        "mp4", "mkv", "3gp", "webm" -> FileType.VIDEO_FILE
        else -> FileType.UNKNOWN
    }
}

fun Intent.getNewsId(): String? = extras?.getString(Constants.NEWS_ID)

fun SearchView.close() {
    setQuery("", false)
    clearFocus()
}
