/*
 * Runs the main screen around the signed-in user and the shared player. Each resume checks the
 * user, records a login once per uid, loads lecturer settings with the calendar flag to build
 * tabs, and polls the player each second for the player bar; pause clears all of that. The bar's
 * buttons and news notifications act on the same LecturePlayer that the details screen uses.
 */
package cloud.fensalin.ygi.lecturer.view.main

import android.app.Activity
import android.content.Intent
import android.widget.Toast
import cloud.fensalin.ygi.lecturer.model.vo.NotificationVO
import cloud.fensalin.ygi.lecturer.service.player.LecturePlayer
import cloud.fensalin.ygi.lecturer.service.storage.IFirebaseStorageRepository
import cloud.fensalin.ygi.lecturer.view.details.DetailsActivity
import com.google.firebase.auth.FirebaseAuth
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.zipWith
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class MainPresenter @Inject constructor(
    private val activity: Activity,
    private val repository: IFirebaseStorageRepository,
    private val auth: FirebaseAuth,
    private val player: LecturePlayer
) : IMainPresenter {
    private var view: IMainView? = null
    /**
     * Remembered so that rebuilt tabs reopen the one the user last chose.
     */
    private var lastTab = MainActivity.TabItem.LECTURES
    /**
     * Set after the login screen is opened, so a second signed-out resume closes the screen
     * instead of looping.
     */
    private var loginShown = false
    /**
     * The uid whose login was last recorded; a different user or a new presenter records it again.
     */
    private var recordedUid: String? = null
    private val disposables = CompositeDisposable()

    override fun takeView(view: IMainView) {
        this.view = view
    }

    override fun dropView() {
        view = null
    }

    /**
     * Without a user the login screen opens once; coming back from it still signed out closes the screen.
     */
    override fun onActivityResume() {
        val user = auth.currentUser
        if (user == null) {
            if (loginShown) view?.close() else view?.navigateToLogin()
            loginShown = true
            return
        }
        loginShown = false
        if (recordedUid != user.uid) {
            recordedUid = user.uid
            // Reads the profile first because lastLoginDate needs it, and adds the device OS only
            // after that write succeeds.
            disposables += repository.getUserData(user)
                .flatMapCompletable { repository.lastLoginDate(user, System.currentTimeMillis(), it) }
                .subscribe({ repository.addDeviceOS(user.uid) }, ::showError)
        }
        // The view stays disabled until settings load; only the error path re-enables it here.
        view?.setViewEnabled(false)
        // Both reads must succeed before tabs are built; if either fails, its message is shown.
        disposables += repository.lecturerSettings(user).zipWith(repository.hasCalendarTab())
            .subscribe({ (settings, hasCalendar) ->
                view?.showedCalendar(hasCalendar)
                view?.start()
                view?.updateTabs(settings, lastTab)
            }, {
                showError(it)
                view?.setViewEnabled(true)
            })
        // Hidden when nothing has been loaded into the player.
        view?.setPlayerVisibility(player.current != null)
        disposables += Observable.interval(0, 1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .subscribe { updatePlayer() }
    }

    private fun updatePlayer() {
        val item = player.current ?: return
        val position = player.updatePosition()
        view?.updatePlayStatus(item)
        view?.updateProgress(position, item.totalDuration)
    }

    /**
     * Clearing also stops the poll and any pending reads from the last resume.
     */
    override fun onActivityPause() = disposables.clear()

    override fun onActivityDestroy() = disposables.clear()

    override fun onTabClicked(tab: MainActivity.TabItem) {
        lastTab = tab
    }

    override fun onTogglePlayClickFromBar() {
        player.toggle()
        updatePlayer()
    }

    override fun onOpenDetailsFromBar() = openDetails()

    override fun stopPlayaudioFile() {
        player.stop()
        view?.setPlayerVisibility(false)
    }

    /**
     * Clears saved resume positions only; listening time already sent is not affected.
     */
    override fun onClearStatsClick() = player.clearPositions()

    /**
     * Plays the first lecture of the notified item; an id that matches nothing changes nothing.
     */
    override fun onGetNewsNotification(notification: NotificationVO) {
        val user = auth.currentUser ?: return
        disposables += repository.getLecturesFromNotification(user, notification.id)
            .subscribe({ lectures ->
                lectures.firstOrNull()?.let {
                    player.load(it)
                    openDetails()
                    view?.removeNotifications()
                }
            }, ::showError)
    }

    private fun openDetails() = activity.startActivity(Intent(activity, DetailsActivity::class.java))

    private fun showError(error: Throwable) = Toast.makeText(activity, error.message, Toast.LENGTH_SHORT).show()
}
