/*
 * Supplies app-wide dependencies: the application as Context, the database and auth instances, and
 * the repository binding.
 */
package cloud.fensalin.ygi.lecturer.common.di

import android.app.Application
import android.content.Context
import cloud.fensalin.ygi.lecturer.service.storage.FirebaseStorageRepository
import cloud.fensalin.ygi.lecturer.service.storage.IFirebaseStorageRepository
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class AppModule(private val application: Application) {

    @Provides
    fun context(): Context = application

    @Provides
    fun database(): FirebaseDatabase = FirebaseDatabase.getInstance()

    @Provides
    fun auth(): FirebaseAuth = FirebaseAuth.getInstance()

    /**
     * Bound as a singleton, so every screen and the player share one repository instance; the
     * database and auth providers are unscoped and just return the library's default instances.
     */
    @Provides
    @Singleton
    fun repository(repository: FirebaseStorageRepository): IFirebaseStorageRepository = repository
}
