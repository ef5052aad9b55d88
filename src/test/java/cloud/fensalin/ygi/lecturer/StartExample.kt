/*
 * Runs the app's start as a test. It launches signed out, follows to the login screen, signs in
 * with the test phone number and code, and prints the visible texts of each screen, asserting
 * nothing.
 */
package cloud.fensalin.ygi.lecturer

import android.app.Activity
import kotlinx.android.synthetic.main.activity_login_sms.*
import cloud.fensalin.ygi.lecturer.view.loginSms.LoginSmsActivity
import org.junit.Test

/**
 * The app's start (README): launches the launcher activity on the stand-ins, signs in with the seed
 * phone number and prints each screen it reaches.
 */
class StartExample : AppTest() {
    @Test
    fun start() {
        val main = launch<Activity>()
        println("== Main screen, signed out: ${texts(main.get())}")
        val login = follow<LoginSmsActivity>(main.get()).get()
        println("== Login: ${texts(login)}")
        login.phoneEditText.setText("+1 555 000 1111")
        login.codeEditText.setText("123456")
        login.signInButton.performClick()
        // Resuming the main screen after login picks up the new sign-in.
        main.pause().resume()
        idle()
        println("== Main screen, signed in: ${texts(main.get())}")
    }
}
