/*
 * Launcher screen that shows a full-window, center-cropped image from the repository's splash URL,
 * then opens MainActivity and finishes. A loaded URL delays the switch by SPLASH_MILLIS (1500 ms),
 * and a failed lookup opens the main screen at once.
 */
package cloud.fensalin.ygi.lecturer.view.start

import android.os.Bundle
import android.os.Handler
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import cloud.fensalin.ygi.lecturer.LecturerApp
import cloud.fensalin.ygi.lecturer.utils.loadImage
import cloud.fensalin.ygi.lecturer.view.main.MainActivity
import io.reactivex.disposables.Disposable
import org.jetbrains.anko.startActivity

/**
 * The launcher: shows the lecturer's splash image for a moment, then the main screen.
 */
class StartActivity : AppCompatActivity() {
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val splash = ImageView(this).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
        setContentView(splash)
        disposable = (application as LecturerApp).appComponent.repository().getSplashScreenUrl()
            .subscribe({ splash.loadImage(it); openMain(SPLASH_MILLIS) }, { openMain(0) })
    }

    /**
     * The task is posted to the main looper, so even a 0 delay runs after the current callback.
     * finish() keeps the launcher off the back stack.
     */
    private fun openMain(delay: Long) = Handler(mainLooper).postDelayed({
        startActivity<MainActivity>()
        finish()
    }, delay)

    override fun onDestroy() {
        disposable?.dispose()
        super.onDestroy()
    }

    companion object {
        private const val SPLASH_MILLIS = 1500L
    }
}
