/*
 * Drives the player screen for whatever lecture the shared LecturePlayer holds. onViewResumed
 * attaches the view, fills in speeds, download state and cover, and starts a one-second poll that
 * mirrors the player; onViewPaused clears all of that. User actions go to the player and then
 * refresh the view at once instead of waiting for the next tick. Downloads copy the link to the
 * lecture's local path, which the player prefers on its next load.
 */
package cloud.fensalin.ygi.lecturer.view.details

import android.app.Activity
import android.widget.Toast
import cloud.fensalin.ygi.lecturer.R
import cloud.fensalin.ygi.lecturer.model.vo.LectureItem
import cloud.fensalin.ygi.lecturer.model.vo.PlaybackSpeedVO
import cloud.fensalin.ygi.lecturer.service.player.LecturePlayer
import cloud.fensalin.ygi.lecturer.service.storage.IFirebaseStorageRepository
import com.google.firebase.auth.FirebaseAuth
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.net.URL
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class DetailsPresenter @Inject constructor(
    private val activity: Activity,
    private val repository: IFirebaseStorageRepository,
    private val auth: FirebaseAuth,
    private val player: LecturePlayer
) : IDetailsPresenter {
    private var view: IDetailsView? = null
    /**
     * The resume prompt is offered once per presenter, on the first tick after preparation ends.
     */
    private var resumeShown = false
    private val disposables = CompositeDisposable()
    /**
     * Each label must be a number followed by x: 1.5x gives 1.5, and a label that does not parse
     * throws when the presenter is built.
     */
    private val speeds = activity.resources.getStringArray(R.array.speed_item)
        .map { PlaybackSpeedVO(it, it.removeSuffix("x").toFloat()) }.toTypedArray()

    override fun dropView() {
        view = null
    }

    override fun onViewResumed(view: IDetailsView) {
        this.view = view
        val item = player.current ?: return
        view.setPlaybackSpeeds(speeds)
        // Falls back to the first label when the player's speed matches none.
        view.setCurrentPlaybackSpeed(speeds.firstOrNull { it.speed == player.speed } ?: speeds[0])
        view.showIconDownloaded(localFile(item).exists())
        // The lecture's own icon, else its folder's image, else the lecturer's default image.
        val cover = item.iconURL?.takeIf { it.isNotEmpty() }?.let { Single.just(it) }
            ?: repository.getFileImageUrl(item.parent).onErrorResumeNext(repository.getDefaultImageUrl())
        // A failed cover lookup leaves the image as it is.
        disposables += cover.subscribe({ this.view?.showCoverImage(it) }, {})
        // The first tick fires at once, so the view fills without a one-second wait.
        disposables += Observable.interval(0, 1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .subscribe { update() }
    }

    private fun update() {
        val item = player.current ?: return
        val view = view ?: return
        view.setProgressVisibility(player.isPreparing)
        view.setEnablePlayer(!player.isPreparing)
        // While preparing, position and duration are not yet known, so only the spinner and the
        // disabled controls are shown.
        if (player.isPreparing) return
        if (!resumeShown) view.showResumeButton(item.resumePosition)
        resumeShown = true
        view.updatePlayStatus(item)
        view.updateProgress(player.updatePosition(), item.totalDuration)
    }

    override fun onViewPaused(view: IDetailsView) = disposables.clear()

    override fun onTogglePlayFromUI() {
        player.toggle()
        update()
    }

    /**
     * 0.25 of a 600000 ms lecture seeks to 150000; with nothing playing the call does nothing.
     */
    override fun onUserSeek(fraction: Float) = seekTo((fraction * (player.current?.totalDuration ?: 0)).toInt())

    /**
     * From 10000 the target of -5000 is clamped to 0.
     */
    override fun onPrevSeek() = seekTo(player.updatePosition() - SKIP_STEP)

    override fun onNextSeek() = seekTo(player.updatePosition() + SKIP_STEP)

    private fun seekTo(position: Int) {
        val item = player.current ?: return
        // Jumps past either end stop at 0 or at the total duration.
        player.seekTo(position.coerceIn(0, item.totalDuration))
        update()
    }

    override fun onFavoritesClick() {
        val item = player.current ?: return
        val user = auth.currentUser ?: return
        disposables += repository.toggleFavorite(user, item).subscribe({
            // The flag flips only after the repository call succeeds.
            item.isFavorite = !item.isFavorite
            view?.updatePlayStatus(item)
        }, ::showError)
    }

    /** Starts the lecture from the beginning instead of the saved position. */
    override fun onResumePlay() {
        player.current?.resumePosition = 0
        seekTo(0)
    }

    override fun onPlaybackSpeedChanged(which: Int) {
        // which indexes the same speeds array the view was given.
        player.setSpeed(speeds[which].speed)
        view?.setCurrentPlaybackSpeed(speeds[which])
    }

    /** Saves the lecture's link at its local path; a failed download leaves no file behind. */
    override fun onDownloadClick() {
        val item = player.current ?: return
        val file = localFile(item)
        view?.showDownloadingProgress()
        // The copy runs on an io thread outside disposables, so pausing the screen does not cancel
        // it.
        Completable.fromAction { URL(item.link).openStream().use { input -> file.outputStream().use { input.copyTo(it) } } }
            .doOnError { file.delete() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ view?.showIconDownloaded(true) }, {
                showError(Exception("Download failed"))
                view?.showIconDownloaded(false)
            })
    }

    override fun onRemoveClick() {
        // Later loads of this lecture stream from its link again.
        player.current?.let { localFile(it).delete() }
        view?.showIconDownloaded(false)
    }

    /** Leaving the screen keeps playback running. */
    override fun handleBackPress() {}

    private fun localFile(item: LectureItem) = File(item.getLocalPath(activity).path!!)

    private fun showError(error: Throwable) = Toast.makeText(activity, error.message, Toast.LENGTH_SHORT).show()

    companion object {
        private const val SKIP_STEP = 15000
    }
}
