/*
 * Reads and writes one lecturer's subtree of a Firebase Realtime Database and per-user favourites,
 * and exposes the results as RxJava Singles and Completables. Lecturer paths start at
 * database.reference under "lecturer" plus a fixed child key. Favourites live under
 * "userData/<uid>". Folder and calendar children are parsed into LectureItem objects and zipped
 * with the user's favourite id list, so each item's isFavorite flag can be set from that list.
 * Most reads go through RepositoryBase's scheduler transformers, while pushTime and addDeviceOS
 * write without returning anything and report a failure only as a Toast.
 */
package cloud.fensalin.ygi.lecturer.service.storage

import android.content.Context
import android.widget.Toast

import cloud.fensalin.ygi.lecturer.extensions.fileType
import cloud.fensalin.ygi.lecturer.model.vo.CalendarDateVO
import cloud.fensalin.ygi.lecturer.model.vo.FileType
import cloud.fensalin.ygi.lecturer.model.vo.LectureItem
import cloud.fensalin.ygi.lecturer.model.vo.LectureTime
import cloud.fensalin.ygi.lecturer.model.vo.LecturerSettings
import cloud.fensalin.ygi.lecturer.model.vo.UserData
import cloud.fensalin.ygi.lecturer.service.rest.repository.RepositoryBase
import cloud.fensalin.ygi.lecturer.service.rest.repository.SearchApiService

import com.androidhuman.rxfirebase2.database.RxFirebaseDatabase
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.functions.Function3
import io.reactivex.rxkotlin.zipWith

import javax.inject.Inject

class FirebaseStorageRepository @Inject constructor(
        private val database: FirebaseDatabase,
        private val context: Context)
    : RepositoryBase(), IFirebaseStorageRepository {

    /**
     * Built on first use and then reused by every searchQuery call.
     */
    private val searchService: SearchApiService by lazy { SearchApiService.create() }

    /**
     * Picks the direction from the item's current isFavorite flag, not from the database. False
     * writes favourites/<itemId>/isFavorite = true, and true removes the whole <itemId> node.
     * item.isFavorite itself is not changed here.
     */
    override fun toggleFavorite(user: FirebaseUser, item: LectureItem): Completable {
        val favoriteReference = getUserFavouritesReference(user)
                ?.child(item.id)

        return if (favoriteReference != null) {
            if (!item.isFavorite) {
                // getFavourites collects child keys only, so the existence of this <itemId> node
                // is what marks the item as favourited; the stored true is never read back there.
                RxFirebaseDatabase.setValue(favoriteReference.child("isFavorite"), true)
                        .compose(applySchedulersForCompleteableTransformer())
            } else {
                // Removing the node, rather than writing false, is what drops the id from
                // getFavourites' key list.
                RxFirebaseDatabase.removeValue(favoriteReference)
                        .compose(applySchedulersForCompleteableTransformer())
            }
        } else {
            Completable.error(Exception("Favorite reference is empty"))
        }
    }


    /**
     * push() creates a new unique child key under analytics, so each call appends a separate
     * LectureTime record instead of overwriting one. In the failure listener the lambda parameter
     * is the exception, and its message is shown.
     */
    override fun pushTime(userId: String, deviceId: String, lectureId: String, duration:Long) {
        getAnalyticsReference()?.push()?.setValue(
                LectureTime(
                        userId,
                        deviceId,
                        lectureId,
                        duration
                )
        )?.addOnFailureListener { task ->
            Toast.makeText(context, task.message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Overwrites users/<userId>/deviceOS under the lecturer node with a constant, so repeated
     * calls leave the same value.
     */
    override fun addDeviceOS(userId: String) {
        getUsersSettingsReference()?.child(userId)
                ?.child("deviceOS")
                ?.setValue("android")?.addOnFailureListener {task ->
                    Toast.makeText(context, task.message, Toast.LENGTH_SHORT).show()
                }

    }

    /**
     * The zipped Single emits only after all three reads succeed, and any single error fails it.
     * Example: favourites [a, c], folder items [a, b] and calendar items [c] give [a, c], both
     * flagged. An id present in both lists appears twice. getCalendarLectures reads favourites
     * again on its own.
     */
    override fun getFavouritesLectures(user: FirebaseUser): Single<List<LectureItem>> {
        val favouritesObservable = getFavourites(user)
        val lecturesObservable = getLectures()
        val calendarObservable = getCalendarLectures(user)

        return Single.zip(
                favouritesObservable,
                lecturesObservable,
                calendarObservable,
                Function3<List<String>, List<LectureItem>, List<LectureItem>, List<LectureItem>> { favourites, lectures, calendar ->
                    val result = (lectures + calendar).filter { favourites.contains(it.id) }
                    // Folder items from lectureFromDataSnapshot carry only the isFavorite stored
                    // on the folder node, so the flag is forced here for the matched items.
                    result.forEach { it.isFavorite = true }
                    result
                }
        )
    }

    /**
     * Turns every child of package/folders into a LectureItem, folders and files alike, in key
     * order. Favourites are not applied.
     */
    private fun getLectures(): Single<List<LectureItem>> {
        val foldersQuery = getLecturerFoldersReference()?.orderByKey()

        return if (foldersQuery != null) {
            RxFirebaseDatabase.data(foldersQuery)
                    .map { snapshot ->
                        snapshot.children
                                .map { item -> lectureFromDataSnapshot(item) }
                    }
                    .compose(applySchedulersForSingleTransformer())
        } else {
            Single.error(Exception("Query is empty"))
        }
    }

    /**
     * Reads one folder node and returns its "sort" child, or "" when it is absent. A non-string
     * value fails the cast inside map and errors the Single.
     */
    override fun getSortFolderLectures(id: String): Single<String> {
        val sortQuery = getSortFolderReference(id)?.orderByKey()

        return if (sortQuery != null) {
            RxFirebaseDatabase.data(sortQuery)
                    .map { snapshot -> snapshot.child("sort").value as String? ?: "" }
                    .compose(applySchedulersForSingleTransformer())
        } else {
            Single.error(Exception("Query is empty"))
        }
    }

    /**
     * Searches folder items before calendar items, so on a duplicate id the folder entry wins. If
     * nothing matches, first throws NoSuchElementException and the Single errors.
     */
    override fun getLecture(user: FirebaseUser, id: String): Single<LectureItem> {
        val lecturesObservable = getLectures()
        val calendarObservable = getCalendarLectures(user)

        return lecturesObservable.zipWith(calendarObservable) { lectures, calendar ->
            (lectures + calendar).first { it.id == id }
        }
    }

    /**
     * Reads the top-level users/<uid> node, not the one under the lecturer node. A missing node
     * maps to null, and the !! turns that into an error.
     */
    override fun getUserData(user: FirebaseUser): Single<UserData> {
        val query = database.getReference(USERS).child(user.uid)
                .orderByKey()

        return RxFirebaseDatabase.data(query)
                .map { snapshot -> snapshot.getValue(UserData::class.java)!! }
                .compose(applySchedulersForSingleTransformer())
    }

    /**
     * Writes the four fields under lecturer users/<uid> with separate setValue calls. It returns
     * complete at once without waiting for them, so completion does not mean the writes reached
     * the server.
     */
    override fun lastLoginDate(user: FirebaseUser, timestamp: Long, userData: UserData): Completable {
        val reference = getLecturerRootReference()?.child(USERS)?.child(user.uid)
        if(reference != null) {
            reference.child("lastLoginDate").setValue(timestamp)
            reference.child("email").setValue(userData.email)
            reference.child("name").setValue(userData.name)
            reference.child("phone").setValue(userData.phone)
            return Completable.complete()
        }else{
            return Completable.error(Exception("Node is empty"))
        }
    }

    /**
     * Maps the whole lecturer settings node, whose individual children the URL and calendar-flag
     * readers below fetch one at a time. An absent node makes !! fail the Single.
     */
    override fun lecturerSettings(user: FirebaseUser): Single<LecturerSettings> {
        val reference = getLecturerRootReference()?.child(SETTINGS)

        if(reference != null){
            val query = reference.orderByKey()
            return RxFirebaseDatabase.data(query)
                    .map { snapshot -> snapshot.getValue(LecturerSettings::class.java)!! }
                    .compose(applySchedulersForSingleTransformer())
        }else{
            return Single.error(Exception("Settings aren't found"))
        }
    }

    /**
     * An absent calendarPackage value gives false. A value that is not a Boolean fails the cast
     * and errors the Single.
     */
    override fun hasCalendarTab(): Single<Boolean> {

        return RxFirebaseDatabase.data(getHasCalendarReference()!!)
                .map { snapshot -> snapshot.value as Boolean? ?: false }
                .compose(applySchedulersForSingleTransformer())
    }

    /**
     * Reads folders/<fileId>/imageURL. urlFromDataSnapshot requires a non-null string, so a
     * missing value errors the Single.
     */
    override fun getFileImageUrl(fileId: String): Single<String> {
        return RxFirebaseDatabase.data(getFolderImageURLReference(fileId)!!)
                .map { urlFromDataSnapshot(it) }
                .compose(applySchedulersForSingleTransformer())
    }

    /**
     * Reads settings/defaultImageURL, under the same non-null string rule as getFileImageUrl.
     */
    override fun getDefaultImageUrl(): Single<String> {
        return RxFirebaseDatabase.data(getUserDefaultImageURLReference()!!)
                .map { urlFromDataSnapshot(it) }
                .compose(applySchedulersForSingleTransformer())
    }

    /**
     * Reads settings/splashScreenURL, under the same non-null string rule as getFileImageUrl.
     */
    override fun getSplashScreenUrl(): Single<String> {
        return RxFirebaseDatabase.data(getSplashScreenURLReference()!!)
                .map { urlFromDataSnapshot(it) }
                .compose(applySchedulersForSingleTransformer())
    }

    /**
     * Every folder and file node lives flat under this one path and is linked to its container by
     * its "parent" child.
     */
    private fun getLecturerFoldersReference(): DatabaseReference? {
        return getLecturerRootReference()?.child(PACKAGE)?.child(FOLDERS)
    }

    /**
     * Points at a single folder node; getSortFolderLectures reads its sort child.
     */
    private fun getSortFolderReference(id: String): DatabaseReference? {
        return getLecturerRootReference()?.child(PACKAGE)?.child(FOLDERS)?.child(id)
    }

    private fun getLecturerCalendarReference(): DatabaseReference? {
        return getLecturerRootReference()?.child(PACKAGE)?.child(CALENDAR)
    }

    /**
     * Every lecturer path here repeats "lecturer" plus this fixed key, and searchQuery sends the
     * same key. Changing it means changing each helper.
     */
    private fun getLecturerRootReference(): DatabaseReference {
        return database.reference
                .child(LECTURER)
                .child("hfPSh4bWb2dHZs8ltbWhUFXzMyJ3")
    }

    private fun getAnalyticsReference(): DatabaseReference {
        return database.reference
                .child(LECTURER)
                .child("hfPSh4bWb2dHZs8ltbWhUFXzMyJ3").child(ANALYTICS)
    }

    /**
     * Used by addDeviceOS. lastLoginDate reaches the same node through getLecturerRootReference.
     */
    private fun getUsersSettingsReference(): DatabaseReference {
        return database.reference
                .child(LECTURER)
                .child("hfPSh4bWb2dHZs8ltbWhUFXzMyJ3").child(USERS)
    }

    private fun getUserDefaultImageURLReference(): DatabaseReference {
        return database.reference
                .child(LECTURER)
                .child("hfPSh4bWb2dHZs8ltbWhUFXzMyJ3").child(SETTINGS).child(DEFAULT_IMAGE_URL)
    }

    private fun getSplashScreenURLReference(): DatabaseReference {
        return database.reference
                .child(LECTURER)
                .child("hfPSh4bWb2dHZs8ltbWhUFXzMyJ3").child(SETTINGS).child(SPLASH_SCREEN_URL)
    }

    private fun getFolderImageURLReference(folderId: String): DatabaseReference {
        return database.reference
                .child(LECTURER)
                .child("hfPSh4bWb2dHZs8ltbWhUFXzMyJ3").child(PACKAGE).child(FOLDERS).child(folderId).child(IMAGE_URL)
    }

    private fun getHasCalendarReference(): DatabaseReference {
        return database.reference
                .child(LECTURER)
                .child("hfPSh4bWb2dHZs8ltbWhUFXzMyJ3").child(SETTINGS).child(CALENDAR_PACKAGE)
    }

    /**
     * Each child key under this node is a lecture id.
     */
    private fun getUserFavouritesReference(user: FirebaseUser): DatabaseReference? {
        return getUserDataReference(user)?.child(FAVOURITES)
    }

    /**
     * Per-user data sits outside the lecturer node and is keyed by the Firebase uid.
     */
    private fun getUserDataReference(user: FirebaseUser): DatabaseReference {
        return database.reference
                .child(USER_DATA)
                .child(user.uid)
    }


    /**
     * Emits the favourites' child keys in key order, with values ignored. A missing or empty node
     * gives an empty list.
     */
    override fun getFavourites(user: FirebaseUser): Single<List<String>> {
        val favouritesQuery = getUserFavouritesReference(user)?.orderByKey()

        return if (favouritesQuery != null) {
            RxFirebaseDatabase.data(favouritesQuery)
                    .map { snapshot -> snapshot.children.mapNotNull { it.key } }
                    .compose(applySchedulersForSingleTransformer())
        } else {
            Single.error(Exception("Favourites getting error"))
        }
    }

    /**
     * Keeps only audio, PDF and video items with a positive dateAdded, newest first, at most 10.
     * Folders drop out because of their type. Example: 12 qualifying items give the 10 with the
     * largest dateAdded. Favourites are not applied.
     */
    override fun getLastUploaded(user: FirebaseUser): Single<List<LectureItem>> {
        val foldersQuery = getLecturerFoldersReference()?.orderByKey()

        return if (foldersQuery != null) {
            RxFirebaseDatabase.data(foldersQuery)
                    .map { snapshot ->
                        snapshot.children
                                .map { item -> lectureFromDataSnapshot(item) }
                                .filter {
                                    (it.type == FileType.AUDIO_FILE || it.type == FileType.PDF_FILE || it.type == FileType.VIDEO_FILE) && it.dateAdded > 0L
                                }
                                .sortedByDescending { it.dateAdded }
                                .take(10)
                    }
                    .compose(applySchedulersForSingleTransformer())
        } else {
            Single.error(Exception("Query is empty"))
        }

    }

    /**
     * Lists the nodes whose "parent" child equals rootFolderId. Nodes without a parent compare as
     * "none", so passing "none" lists the top level. With a null user, the flags stay as stored on
     * each node.
     */
    override fun getLectures(user: FirebaseUser?, rootFolderId: String): Single<List<LectureItem>> {
        val favouritesObservable = user?.let { getFavourites(it) }
        val allLecturesQuery = getLecturerFoldersReference()?.orderByKey()

        val commonSingle: Single<List<LectureItem>> = if (allLecturesQuery != null) {
            RxFirebaseDatabase.data(allLecturesQuery)
                    .map { snapshot ->
                        snapshot.children
                                .filter { filterByParent(it, rootFolderId) }
                                .map { lectureFromDataSnapshot(it) }
                    }
                    .compose(applySchedulersForSingleTransformer())
        } else {
            Single.error(Exception("Query is empty"))
        }

        return if (favouritesObservable != null) {
            // onEach mutates the items and returns the same list, both setting and clearing flags.
            favouritesObservable.zipWith(commonSingle) { favourites, lectures ->
                lectures.onEach { it.isFavorite = favourites.contains(it.id) }
            }
        } else {
            commonSingle
        }
    }

    /**
     * Returns the children of notificationId. If it has none, it returns that node itself, and if
     * the node is absent too, an empty list.
     */
    override fun getLecturesFromNotification(user: FirebaseUser, notificationId: String): Single<List<LectureItem>> {
        val favouritesObservable = getFavourites(user)
        val allLecturesQuery = getLecturerFoldersReference()?.orderByKey()

        val commonSingle: Single<List<LectureItem>> = if (allLecturesQuery != null) {
            RxFirebaseDatabase.data(allLecturesQuery)
                    .map { snapshot ->
                        var lectures = snapshot.children
                                .filter { filterByParent(it, notificationId) }
                                .map { lectureFromDataSnapshot(it) }

                        // No child lectures: fall back to the notified item itself
                        if (lectures.isEmpty()) {
                            lectures = snapshot.children
                                    .filter { it.key == notificationId }
                                    .map { lectureFromDataSnapshot(it) }
                            // Overwrites the fallback item's stored parent, which marks it apart
                            // from real children, whose parent is notificationId.
                            lectures.forEach { it.parent = "TOP" }
                        }

                        lectures

                    }
                    .compose(applySchedulersForSingleTransformer())
        } else {
            Single.error(Exception("Query is empty"))
        }

        return favouritesObservable.zipWith(commonSingle) { favourites, lectures ->
            lectures.onEach { it.isFavorite = favourites.contains(it.id) }
        }

    }

    /**
     * Keeps the folder-listing items whose id the search service returned. The order follows the
     * listing's key order, not the search result order. Calendar items are never returned, and
     * favourites are not applied.
     */
    override fun searchLectures(query: String): Single<List<LectureItem>> {
        return searchQuery(query)
                .zipWith(getLectures()) { ids, lectures -> lectures.filter { ids.contains(it.id) } }
                .compose(applySchedulersForSingleTransformer())
    }

    /**
     * Sends the same fixed lecturer key used in the database paths, together with the query text.
     */
    private fun searchQuery(query: String): Single<List<String>> {
        return searchService.searchLectures("hfPSh4bWb2dHZs8ltbWhUFXzMyJ3", query)
    }

    /**
     * Uses getRawCalendarLectures, so favourites are read once and applied to both the folder
     * files and the calendar items. Folder nodes are dropped, and calendar items are all kept.
     */
    override fun getAllNonFolderLectures(user: FirebaseUser): Single<List<LectureItem>> {
        val favouritesSingle = getFavourites(user)
        val lecturesSingle = getLectures()
        val calendarSingle = getRawCalendarLectures()

        return Single.zip(
                favouritesSingle,
                lecturesSingle,
                calendarSingle,
                Function3<List<String>, List<LectureItem>, List<LectureItem>, List<LectureItem>> { favourites, lectures, calendar ->
                    (lectures.filter { it.type != FileType.FOLDER } + calendar).onEach {
                        it.isFavorite = favourites.contains(it.id)
                    }
                }
        )
    }

    private fun filterByFile(snapshot: DataSnapshot): Boolean {
        return snapshot.child("type").value == null
    }

    /**
     * A missing parent compares as "none". A non-string parent fails this cast and errors the
     * enclosing Single.
     */
    private fun filterByParent(snapshot: DataSnapshot, parentName: String): Boolean {
        val parent = snapshot.child("parent").value as String? ?: "none"
        return parent == parentName
    }

    private fun filterByFavourite(snapshot: DataSnapshot): Boolean {
        return snapshot.child("isFavorite").value as Boolean? ?: false
    }

    /**
     * Fills each missing field with a default. A node with a "link" child is classified by
     * fileType(path), while a node without one is a FOLDER even if it has a path. Only audio and
     * PDF items read "size"; all others read "filesCount" instead. Example: a folder node with
     * filesCount 7 gives size 0 and filesCount 7.
     */
    private fun lectureFromDataSnapshot(dataSnapshot: DataSnapshot, parentDefault: String = ""): LectureItem {
        val id = dataSnapshot.key ?: "invalid_key"
        val description = dataSnapshot.child("description").value as String? ?: ""
        val name = dataSnapshot.child("name").value as String? ?: "none"
        val iconURL = dataSnapshot.child("iconURL").value as String?
        val parent = dataSnapshot.child("parent").value as? String ?: parentDefault
        val link = wrapString(dataSnapshot.child("link").value as String?)
        val path = wrapString(dataSnapshot.child("path").value as String?)
        val sort = wrapString(dataSnapshot.child("sort").value as String?)


        val type = if (dataSnapshot.child("link").value != null) {
            fileType(path)
        } else {
            FileType.FOLDER
        }

        val size: Long
        val count: Long

        if (type == FileType.AUDIO_FILE || type == FileType.PDF_FILE) {
            // Whole numbers come back from the database as Long, so a fractional or string size
            // fails this cast.
            size = dataSnapshot.child("size").value as Long? ?: 0L
            count = 0L
        } else {
            size = 0L
            // as? turns a missing or non-Long count into 0 rather than failing.
            count = dataSnapshot.child("filesCount").value as? Long ?: 0L
        }

        val isFavorite = dataSnapshot.child("isFavorite").value as Boolean? ?: false

        val item = LectureItem(
                id,
                description,
                name,
                isFavorite = isFavorite,
                parent = parent,
                type = type,
                path = path,
                link = link,
                size = size,
                iconURL = iconURL,
                sort = sort
        )

        // A missing dateAdded becomes 0, which getLastUploaded then excludes.
        if (dataSnapshot.hasChild("dateAdded")) {
            val dateAdded = dataSnapshot.child("dateAdded").value as Long?
            item.dateAdded = dateAdded ?: 0L
        } else {
            item.dateAdded = 0L
        }

        // toInt keeps only the low 32 bits, so counts above Int.MAX_VALUE wrap.
        item.filesCount = count.toInt()

        return item
    }

    /**
     * The non-null cast throws on a missing or non-string value, and the exception errors the
     * calling Single.
     */
    private fun urlFromDataSnapshot(dataSnapshot: DataSnapshot): String {
        return dataSnapshot.value as String
    }

    private fun wrapString(value: String?, default: String = ""): String {
        return value ?: default
    }

    /**
     * Sets each calendar item's flag from the favourites list, clearing any stored flag that is
     * not in it.
     */
    override fun getCalendarLectures(user: FirebaseUser): Single<List<LectureItem>> {
        return getFavourites(user).zipWith(getRawCalendarLectures()) { favourites, calendar ->
            calendar.onEach { it.isFavorite = favourites.contains(it.id) }
        }
    }

    /**
     * path, yearMonthDay, name, link, size, year, yearMonth and yearWeek are cast non-null, so one
     * malformed entry fails the whole list. description holds the yearMonthDay string, and parent
     * is set to "CALENDAR".
     */
    private fun getRawCalendarLectures(): Single<List<LectureItem>> {
        val calendarQuery = getLecturerCalendarReference()?.orderByKey()

        return if (calendarQuery != null) {
            RxFirebaseDatabase.data(calendarQuery)
                    .map { snapshot ->
                        snapshot.children
                                .map { item ->
                                    val path = item.child("path").value as String
                                    val yearMonthDay = item.child("yearMonthDay").value as String
                                    LectureItem(
                                            id = item.key ?: "invalid_key",
                                            description = yearMonthDay,
                                            name = item.child("name").value as String,
                                            parent = "CALENDAR",
                                            link = item.child("link").value as String,
                                            path = path,
                                            iconURL = item.child("iconURL").value as String?,
                                            size = item.child("size").value as Long,
                                            isFavorite = item.child("isFavorite").value as Boolean?
                                                    ?: false,
                                            type = fileType(path),
                                            calendarDate = CalendarDateVO(
                                                    year = item.child("year").value as Long,
                                                    month = item.child("yearMonth").value as String,
                                                    date = yearMonthDay,
                                                    week = item.child("yearWeek").value as String
                                            ),
                                            sort = item.child("sort").value as String?
                                    )
                                }
                    }
        } else {
            Single.error(Exception("Query is empty"))
        }
    }

    /**
     * Node names of the database tree. Renaming one changes every path built from it, for both
     * reads and writes.
     */
    companion object {
        private const val USER_DATA = "userData"
        private const val FAVOURITES = "favourites"
        private const val LECTURER = "lecturer"
        private const val USERS = "users"
        private const val PACKAGE = "package"
        private const val FOLDERS = "folders"
        private const val CALENDAR = "calendar"
        private const val ANALYTICS = "analytics"
        private const val SETTINGS = "settings"
        private const val DEFAULT_IMAGE_URL = "defaultImageURL"
        private const val SPLASH_SCREEN_URL = "splashScreenURL"
        private const val IMAGE_URL = "imageURL"
        private const val CALENDAR_PACKAGE = "calendarPackage"
    }

}
