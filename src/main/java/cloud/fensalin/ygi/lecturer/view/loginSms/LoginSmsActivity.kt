/*
 * Takes a phone number and a code and signs in. A blank number is refused before any call, and
 * success finishes the screen so the main screen's next resume sees the user.
 */
package cloud.fensalin.ygi.lecturer.view.loginSms

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import cloud.fensalin.ygi.lecturer.LecturerApp
import cloud.fensalin.ygi.lecturer.R
import kotlinx.android.synthetic.main.activity_login_sms.*
import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * Signs in with a phone number and its SMS code, then goes back to the main screen.
 */
class LoginSmsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_sms)
        signInButton.onClick { signIn() }
    }

    private fun signIn() {
        val phone = phoneEditText.text.toString()
        if (phone.isBlank()) {
            Toast.makeText(this, "Enter your phone number", Toast.LENGTH_SHORT).show()
            return
        }
        try {
            (application as LecturerApp).appComponent.auth().signInWithPhoneNumber(phone, codeEditText.text.toString())
            finish()
        } catch (e: IllegalArgumentException) {
            Toast.makeText(this, e.message, Toast.LENGTH_SHORT).show()
        }
    }
}
