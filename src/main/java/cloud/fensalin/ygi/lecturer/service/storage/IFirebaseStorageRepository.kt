/*
 * The app's data access covers favourites, lecture lists and lookups, the user profile and login
 * records, lecturer settings, images and listening-time records. Reads return Singles and writes
 * return Completables. pushTime and addDeviceOS return nothing, so callers cannot see their
 * failure.
 */
package cloud.fensalin.ygi.lecturer.service.storage

import cloud.fensalin.ygi.lecturer.model.vo.LectureItem
import cloud.fensalin.ygi.lecturer.model.vo.LecturerSettings
import cloud.fensalin.ygi.lecturer.model.vo.UserData
import com.google.firebase.auth.FirebaseUser
import io.reactivex.Completable
import io.reactivex.Single

interface IFirebaseStorageRepository {
    fun toggleFavorite(user: FirebaseUser, item: LectureItem): Completable
    /**
     * Duration is in milliseconds; LecturePlayer calls this on each pause with the time listened.
     */
    fun pushTime(userId: String, deviceId: String, lectureId: String, duration: Long)
    fun addDeviceOS(userId: String)
    fun getFavouritesLectures(user: FirebaseUser): Single<List<LectureItem>>
    fun getSortFolderLectures(id: String): Single<String>
    fun getLecture(user: FirebaseUser, id: String): Single<LectureItem>
    fun getUserData(user: FirebaseUser): Single<UserData>
    fun lastLoginDate(user: FirebaseUser, timestamp: Long, userData: UserData): Completable
    fun lecturerSettings(user: FirebaseUser): Single<LecturerSettings>
    fun hasCalendarTab(): Single<Boolean>
    fun getFileImageUrl(fileId: String): Single<String>
    fun getDefaultImageUrl(): Single<String>
    fun getSplashScreenUrl(): Single<String>
    fun getFavourites(user: FirebaseUser): Single<List<String>>
    fun getLastUploaded(user: FirebaseUser): Single<List<LectureItem>>
    /**
     * Unlike the other user reads, user may be null here; rootFolderId is a folder id, and the
     * list screen starts at TOP.
     */
    fun getLectures(user: FirebaseUser?, rootFolderId: String): Single<List<LectureItem>>
    fun getLecturesFromNotification(user: FirebaseUser, notificationId: String): Single<List<LectureItem>>
    fun searchLectures(query: String): Single<List<LectureItem>>
    fun getAllNonFolderLectures(user: FirebaseUser): Single<List<LectureItem>>
    fun getCalendarLectures(user: FirebaseUser): Single<List<LectureItem>>
}
