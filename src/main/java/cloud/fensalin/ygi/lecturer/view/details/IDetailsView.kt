/*
 * What the details presenter updates on its screen: loading state, playback status and progress,
 * speeds, cover and download state.
 */
package cloud.fensalin.ygi.lecturer.view.details

import android.app.Activity
import cloud.fensalin.ygi.lecturer.model.vo.LectureItem
import cloud.fensalin.ygi.lecturer.model.vo.PlaybackSpeedVO

interface IDetailsView {
    fun setProgressVisibility(isVisible: Boolean)
    /**
     * The position, in milliseconds, where playback will resume.
     */
    fun showResumeButton(resumePosition: Int)
    fun setPlaybackSpeeds(value: Array<PlaybackSpeedVO>)
    fun setCurrentPlaybackSpeed(value: PlaybackSpeedVO)
    fun reset()
    fun updatePlayStatus(item: LectureItem)
    /**
     * Both values are in milliseconds, as read from the player.
     */
    fun updateProgress(playingPosition: Int, totalDuration: Int)
    fun setEnablePlayer(value: Boolean)
    fun showCoverImage(image: String)
    fun showIconDownloaded(isDownloaded: Boolean)
    fun setFolderName(name: String)
    fun showDownloadingProgress()
    fun getActivity(): Activity
}
