/*
 * Base for screens that pull their dependencies from the app component and need a hook before they
 * stop.
 */
package cloud.fensalin.ygi.lecturer.common.mvp

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import cloud.fensalin.ygi.lecturer.LecturerApp
import cloud.fensalin.ygi.lecturer.common.di.AppComponent

/**
 * Injects the screen before it is created and lets it detach from its presenter when it stops.
 */
abstract class MvpActivity : AppCompatActivity() {

    abstract fun resolveDependencies(appComponent: AppComponent)

    abstract fun beforeStop()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so fields are set before the superclass restores
        // fragments that may use them.
        resolveDependencies((application as LecturerApp).appComponent)
        super.onCreate(savedInstanceState)
    }

    override fun onStop() {
        beforeStop()
        super.onStop()
    }
}
