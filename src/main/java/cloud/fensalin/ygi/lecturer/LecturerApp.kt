/*
 * Builds the app-wide dependency component once at startup. Screens read it through appComponent,
 * so it must exist before any activity injects from it in onCreate.
 */
package cloud.fensalin.ygi.lecturer

import android.app.Application
import cloud.fensalin.ygi.lecturer.common.di.AppComponent
import cloud.fensalin.ygi.lecturer.common.di.AppModule
import cloud.fensalin.ygi.lecturer.common.di.DaggerAppComponent

class LecturerApp : Application() {
    lateinit var appComponent: AppComponent

    override fun onCreate() {
        super.onCreate()
        appComponent = DaggerAppComponent.builder().appModule(AppModule(this)).build()
    }
}
