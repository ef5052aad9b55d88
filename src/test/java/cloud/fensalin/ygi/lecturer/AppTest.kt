/*
 * Base for the app's Robolectric tests. Before each test it runs RxJava io work on the trampoline,
 * reloads the database, signs out, starts LocalServer and gives every shadowed media file 60 s.
 * After each test it resets the RxJava plugins. Its helpers drive the UI as a user would: launch
 * follows the activity that StartActivity opens, and main signs in before it launches and taps a
 * tab. rows, clickRow and texts read what is shown and act on it. Each helper idles the main
 * looper, so posted work has run before a test asserts.
 */
package cloud.fensalin.ygi.lecturer

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import cloud.fensalin.ygi.lecturer.view.main.MainActivity
import cloud.fensalin.ygi.lecturer.view.start.StartActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import server.LocalServer
import java.time.Duration

/**
 * The host's part: the stand-ins with the seed data, io work run in place, every lecture 60 s long,
 * and activities started the way the app starts them.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val auth: FirebaseAuth get() = FirebaseAuth.getInstance()
    val database: FirebaseDatabase get() = FirebaseDatabase.getInstance()
    val app get() = org.robolectric.RuntimeEnvironment.getApplication() as LecturerApp

    @Before
    fun startStandIns() {
        // The trampoline runs io-scheduled work on the calling thread, so repository calls finish
        // inside a test's idle() and not on a background pool.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        FirebaseDatabase.reload()
        auth.signOut()
        LocalServer.start()
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60000, 0) }
    }

    @After
    fun resetRx() = RxJavaPlugins.reset()

    /**
     * Advances Robolectric's paused main looper by millis and runs every task due by then; 0 runs
     * only what is already due.
     */
    fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** The activity that [from] started, created and resumed. */
    fun <T : Activity> follow(from: Activity): ActivityController<T> {
        // This reads and removes the next started intent, so a test that needs a later intent must
        // first drain the earlier ones.
        val intent = shadowOf(from).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(type, intent).setup().also { idle() }
    }

    /** Launches the app and waits out the splash screen. */
    fun <T : Activity> launch(): ActivityController<T> =
        follow(Robolectric.buildActivity(StartActivity::class.java).setup().get().also { idle(2000) })

    fun signIn() = auth.signInWithPhoneNumber("+1 555 000 1111", "123456")

    /** Signed in, the main screen on the given tab. */
    fun main(tab: Int = R.id.tab_lectures): ActivityController<MainActivity> = signIn().let {
        // Sign-in comes before launch, so MainActivity starts signed in.
        launch<MainActivity>().also { it.get().findViewById<View>(tab)!!.performClick(); idle() }
    }

    /** The first lines of the rows that the current tab lists. */
    fun rows(activity: FragmentActivity): List<String> {
        val list = activity.supportFragmentManager.findFragmentById(R.id.contentContainer)!!.view as ListView
        // Each adapter item must be a Map holding a String under "title", or the casts throw.
        return (0 until list.adapter.count).map { (list.adapter.getItem(it) as Map<*, *>)["title"] as String }
    }

    fun clickRow(activity: FragmentActivity, title: String) {
        val list = activity.supportFragmentManager.findFragmentById(R.id.contentContainer)!!.view as ListView
        // A title that is not listed gives position -1.
        list.performItemClick(null, rows(activity).indexOf(title), 0)
        idle()
    }

    /** Every text the activity shows, in layout order. */
    fun texts(activity: Activity): List<String> = texts(activity.window.decorView)

    private fun texts(view: View): List<String> = when {
        // A hidden or gone view adds nothing, and neither do its children. The walk is
        // depth-first, so the order follows the view tree.
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotEmpty() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
