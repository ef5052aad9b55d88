/*
 * Tests the entry and main-screen flows end to end: the splash delay, sign-in and the user record
 * it writes, tabs chosen by the lecturer settings, logout from More, clearing saved positions and
 * a news intent. Most tests start from main(), which signs in first. The sign-in tests use
 * launch(), so the app starts signed out, and they resume the main controller after login to make
 * MainActivity pick up the new state.
 */
package cloud.fensalin.ygi.lecturer

import android.content.Intent
import android.view.ViewGroup
import android.widget.ImageView
import cloud.fensalin.ygi.lecturer.view.start.StartActivity
import cloud.fensalin.ygi.lecturer.view.details.DetailsActivity
import cloud.fensalin.ygi.lecturer.view.favorites.pages.recent.LatestFragment
import cloud.fensalin.ygi.lecturer.view.loginSms.LoginSmsActivity
import cloud.fensalin.ygi.lecturer.view.main.MainActivity
import kotlinx.android.synthetic.main.activity_login_sms.*
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.fragment_more.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class MainScreenTest : AppTest() {
    /**
     * Ids of the bottom bar's direct children in layout order, compared with the expected tab
     * list.
     */
    private fun tabs(main: MainActivity) = (0 until main.bottomBar.childCount).map { main.bottomBar.getChildAt(it).id }

    @Test
    fun startShowsTheSplashThenOpensTheMainScreen() {
        val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        // A 0 idle delivers the splash URL, so the image is set, but the open posted for 1500 ms
        // is not yet due.
        idle()
        assertNotNull((start.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ImageView).drawable)
        assertNull(shadowOf(start).nextStartedActivity)
        // Exactly SPLASH_MILLIS later, the posted open becomes due.
        idle(1500)
        assertEquals(MainActivity::class.java.name, shadowOf(start).nextStartedActivity.component!!.className)
    }

    @Test
    fun signInFromLaunchRefusesAnEmptyPhone() {
        // No signIn() here, so MainActivity starts the login screen.
        val main = launch<MainActivity>()
        val login = follow<LoginSmsActivity>(main.get()).get()
        login.signInButton.performClick()
        assertEquals("Enter your phone number", ShadowToast.getTextOfLatestToast())
        assertNull(auth.currentUser)
        login.phoneEditText.setText("+1 555 000 1111")
        login.codeEditText.setText("123456")
        login.signInButton.performClick()
        assertTrue(login.isFinishing)
        // Resuming after login shows the five tabs.
        main.pause().resume()
        idle()
        assertEquals(listOf(R.id.tab_lectures, R.id.tab_calendar, R.id.tab_favorites, R.id.tab_latest, R.id.tab_more), tabs(main.get()))
        // The record is keyed by the digits of the sign-in phone number.
        val record = database.getReference("lecturer/hfPSh4bWb2dHZs8ltbWhUFXzMyJ3/users/15550001111").snapshot()
        assertEquals("android" to "Sara Levi", record.child("deviceOS").value to record.child("name").value)
        assertTrue(record.hasChild("lastLoginDate"))
    }

    @Test
    fun leavingLoginSignedOutClosesTheMainScreen() {
        val main = launch<MainActivity>()
        follow<LoginSmsActivity>(main.get())
        main.pause().resume()
        assertTrue(main.get().isFinishing)
    }

    @Test
    fun tabsFollowSettingsAndTheLastTabIsKept() {
        // This is written before main(), so the settings read at start already leave out the
        // calendar tab.
        database.getReference("lecturer/hfPSh4bWb2dHZs8ltbWhUFXzMyJ3/settings/calendarPackage").setValue(false)
        val main = main(R.id.tab_latest)
        assertEquals(listOf(R.id.tab_lectures, R.id.tab_favorites, R.id.tab_latest, R.id.tab_more), tabs(main.get()))
        // A full stop and restart of the same instance; the tab chosen before it must still show
        // after it.
        main.pause().stop().restart().start().resume()
        idle()
        assertTrue(main.get().supportFragmentManager.findFragmentById(R.id.contentContainer) is LatestFragment)
        assertEquals("Latest", main.get().tvTitle.text)
        main.get().findViewById<android.view.View>(R.id.tab_lectures)!!.performClick()
        assertTrue(main.get().findViewById<androidx.appcompat.widget.Toolbar>(R.id.action_bar)!!.menu.findItem(R.id.menu_search).isVisible)
    }

    @Test
    fun moreShowsTheUserAndLogsOutToLogin() {
        val main = main(R.id.tab_more).get()
        assertTrue(texts(main).containsAll(listOf("Sara Levi", "sara@example.com", "+1 555 000 1111")))
        main.logoutButton.performClick()
        assertNull(auth.currentUser)
        val start = follow<android.app.Activity>(main).get().also { idle(2000) }
        val next = follow<MainActivity>(start).get()
        assertTrue(shadowOf(next).nextStartedActivity.component!!.className == LoginSmsActivity::class.java.name)
    }

    @Test
    fun clearStatsForgetsSavedPositions() {
        val main = main().get()
        // Opening Genesis starts playback. 40 s of idle moves the position on before the bar's
        // right button is tapped, and afterwards only a1 has a saved position.
        clickRow(main, "Torah")
        clickRow(main, "Genesis")
        idle(40000)
        main.rightClickableView.performClick()
        val positions = app.getSharedPreferences("positions", 0)
        assertEquals(setOf("a1"), positions.all.keys)
        shadowOf(main).clickMenuItem(R.id.clearStatsOptionsMenu)
        assertTrue(positions.all.isEmpty())
    }

    @Test
    fun newsNotificationPlaysItsFirstLecture() {
        signIn()
        // The NEWS_ID extra sends MainActivity straight to DetailsActivity, with the first lecture
        // of f1 loaded in the player.
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra(Constants.NEWS_ID, "f1")).setup().get()
        idle()
        assertEquals(DetailsActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertEquals("a1", app.appComponent.player().current!!.id)
    }
}
