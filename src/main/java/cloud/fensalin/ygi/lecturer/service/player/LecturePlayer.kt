/*
 * Every screen shares this one MediaPlayer wrapper and polls it each second. load prepares
 * asynchronously and keeps isPreparing true until the media is ready; until then play, seekTo and
 * updatePosition do nothing or give 0. Listened time is summed in milliseconds across seeks and
 * sent as one record per pause, while positions are kept in a private preferences file keyed by
 * lecture id.
 */
package cloud.fensalin.ygi.lecturer.service.player

import android.content.Context
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.provider.Settings
import cloud.fensalin.ygi.lecturer.model.vo.LectureItem
import cloud.fensalin.ygi.lecturer.service.storage.IFirebaseStorageRepository
import com.google.firebase.auth.FirebaseAuth
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The one app-wide player that both screens drive. It keeps each lecture's position once it is long
 * played, resumes there, and reports the time listened when playback pauses, stops or switches lecture.
 */
@Singleton
class LecturePlayer @Inject constructor(
    private val context: Context,
    private val repository: IFirebaseStorageRepository,
    private val auth: FirebaseAuth
) {
    var current: LectureItem? = null
        private set
    var isPreparing = false
        private set
    var speed = 1f
        private set
    private var player: MediaPlayer? = null
    /**
     * Position where the current unbroken stretch of playing began; listened holds the earlier
     * stretches since the last pause.
     */
    private var startedAt = 0
    private var listened = 0
    private val positions = context.getSharedPreferences("positions", Context.MODE_PRIVATE)

    /** Plays the lecture's local copy when there is one, else its link, from its saved position. */
    fun load(item: LectureItem) {
        // Stopping first sends the previous lecture's time, saves its position and releases its
        // player.
        stop()
        current = item
        isPreparing = true
        val local = File(item.getLocalPath(context).path!!)
        player = MediaPlayer().apply {
            setDataSource(if (local.exists()) local.path else item.link)
            setOnPreparedListener {
                isPreparing = false
                item.totalDuration = it.duration
                item.resumePosition = positions.getInt(item.id, 0)
                seekTo(item.resumePosition)
                play()
            }
            setOnCompletionListener {
                // Order matters: pause may save the end position, and removing it afterwards makes
                // the next load start at 0.
                this@LecturePlayer.pause()
                positions.edit().remove(item.id).apply()
            }
            prepareAsync()
        }
    }

    /** The current position, also kept in the lecture. */
    fun updatePosition(): Int {
        val position = player?.takeIf { !isPreparing }?.currentPosition ?: 0
        current?.setPlayingPosition(position)
        return position
    }

    fun play() {
        val item = current ?: return
        val p = player?.takeIf { !isPreparing } ?: return
        p.start()
        // Speed is reapplied on every start, since setSpeed changes only a playing player.
        if (speed != 1f) p.playbackParams = PlaybackParams().setSpeed(speed)
        startedAt = p.currentPosition
        item.isPlaying = true
    }

    fun pause() {
        val item = current?.takeIf { it.isPlaying } ?: return
        val p = player ?: return
        p.pause()
        item.isPlaying = false
        // Started at 10000 and paused at 25000, this adds 15000 ms.
        listened += updatePosition() - startedAt
        // Nothing is sent when signed out or when nothing was listened; the sum resets either way.
        auth.currentUser?.takeIf { listened > 0 }?.let {
            val deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
            repository.pushTime(it.uid, deviceId, item.id, listened.toLong())
        }
        listened = 0
        if (item.isLongPlayed()) positions.edit().putInt(item.id, item.getPlayingPosition()).apply()
    }

    fun toggle() = if (current?.isPlaying == true) pause() else play()

    fun stop() {
        pause()
        player?.release()
        player = null
        current = null
    }

    fun seekTo(position: Int) {
        val p = player?.takeIf { !isPreparing } ?: return
        // Banks the stretch before the jump so skipped time is not counted: playing from 5000 and
        // seeking at 8000 to 60000 adds 3000.
        if (current?.isPlaying == true) listened += p.currentPosition - startedAt
        startedAt = position
        p.seekTo(position)
        current?.setPlayingPosition(position)
    }

    fun setSpeed(value: Float) {
        speed = value
        player?.takeIf { current?.isPlaying == true }?.playbackParams = PlaybackParams().setSpeed(value)
    }

    /** Forgets every saved position. */
    fun clearPositions() = positions.edit().clear().apply()
}
