/*
 * Holds one lecture entry, either a folder or a playable file, together with its playback,
 * favourite, download and calendar state. Equality and hashing rest on the id alone. Playback
 * positions and durations are stored in milliseconds and are turned into a progress fraction and
 * seconds on demand.
 */
package cloud.fensalin.ygi.lecturer.model.vo

import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import cloud.fensalin.ygi.lecturer.Constants
import cloud.fensalin.ygi.lecturer.utils.DateUtils
import java.io.Serializable

data class LectureItem(
    val id: String,
    var description: String,
    val name: String,
    var parent: String,
    val type: FileType,
    val iconURL: String?,
    val path: String? = null,
    val link: String? = null,
    val size: Long = 0,
    var isFavorite: Boolean = false,
    var isPlaying: Boolean = false,
    var uriString: String? = null,
    var sort: String? = null,
    private var playingPosition: Int = 0,
    var totalDuration: Int = 0,
    var calendarDate: CalendarDateVO? = null,
    var status: LectureStatus = LectureStatus.NONE,
    var filesCount: Int = 0,
    var dateAdded: Long = 0,
    var resumePosition: Int = 0,
    var totalTime: String = "",
) : Serializable {
    /**
     * Declared outside the constructor, so copy() and toString() do not include it.
     */
    var isDownloading = false

    fun setPlayingPosition(position: Int) {
        playingPosition = position
    }

    fun getPlayingPosition(): Int {
        return playingPosition
    }

    /**
     * Only the id is compared, so two items that differ in position or status still count as
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        return if (other == null) {
            // There is no equality with null
            false
        } else if (this === other) {
            // An object is trivially equal to itself
            true
        } else if (other is LectureItem) {
            // Two instances of LectureItem are equal iff their IDs match
            other.id == this.id
        } else {
            // If the other object is of a different type, return false
            false
        }
    }

    /**
     * Uses the same id as equals, so sets and maps keep one entry per id.
     */
    override fun hashCode(): Int = id.hashCode()

    /**
     * The file name is the id plus the extension read from link, placed inside the downloads
     * folder.
     */
    fun getLocalPath(context: Context): Uri {
        val fileExtension = MimeTypeMap.getFileExtensionFromUrl(link)
        return Uri.withAppendedPath(
            Constants.getDownloadsFolder(context), "$id.$fileExtension"
        )

    }

    /**
     * The position is in milliseconds, so the threshold is 30000 ms, which is 30 seconds.
     */
    fun isLongPlayed(): Boolean { // more than half a minute
        return playingPosition > 30 * 1000
    }

    fun isFolder(): Boolean {
        return type == FileType.FOLDER
    }

    fun labelAdded(): String {
        return DateUtils.getCountOfDays(dateAdded)
    }

    /**
     * A zero duration gives 0.0 instead of dividing by zero. For example, a position of 45000 with
     * a duration of 90000 gives 0.5, 45.0 and 90.0.
     */
    fun getProgress(): LectureProgress {
        val progress = if (totalDuration == 0)
            0.0
        else
            (playingPosition.toDouble()
                    / totalDuration.toDouble())

        return LectureProgress(
            id,
            progress,
            playingPosition / 1000.0,
            totalDuration / 1000.0
        )
    }
}
