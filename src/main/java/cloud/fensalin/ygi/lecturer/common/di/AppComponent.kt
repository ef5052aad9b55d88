/*
 * The app-wide singleton component built from AppModule. Screen components depend on it and get
 * the context, storage repository, auth and the shared player through it.
 */
package cloud.fensalin.ygi.lecturer.common.di

import android.content.Context
import cloud.fensalin.ygi.lecturer.service.player.LecturePlayer
import cloud.fensalin.ygi.lecturer.service.storage.IFirebaseStorageRepository
import com.google.firebase.auth.FirebaseAuth
import dagger.Component
import javax.inject.Singleton

@Singleton
@Component(modules = [AppModule::class])
interface AppComponent {
    fun context(): Context
    fun repository(): IFirebaseStorageRepository
    fun auth(): FirebaseAuth
    fun player(): LecturePlayer
}
