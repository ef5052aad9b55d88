/*
 * Tests the repository directly against the database seeded for each test, without any screen. The
 * Single and Completable extensions subscribe with test() and idle the main looper. They then take
 * the single value, the single error or the completion, and get() fails the test on any error.
 */
package cloud.fensalin.ygi.lecturer

import android.net.Uri
import cloud.fensalin.ygi.lecturer.model.vo.FileType
import cloud.fensalin.ygi.lecturer.model.vo.LectureItem
import io.reactivex.Completable
import io.reactivex.Single
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class RepositoryTest : AppTest() {
    private val repository get() = app.appComponent.repository()
    private val lecturer = "lecturer/hfPSh4bWb2dHZs8ltbWhUFXzMyJ3"

    /**
     * values().single() throws unless exactly one value arrived.
     */
    private fun <T> Single<T>.get(): T = test().also { idle() }.assertNoErrors().values().single()
    private fun <T> Single<T>.error(): Throwable = test().also { idle() }.errors().single()
    private fun Completable.done() = test().also { idle() }.assertComplete()
    private fun List<LectureItem>.ids() = map { it.id }
    private fun value(path: String) = database.getReference(path).snapshot().value

    @Test
    fun lecturesOfAFolderHaveTheUsersFavouritesMarked() {
        val lectures = repository.getLectures(signIn(), "f1").get()
        // The favourite flags come from the user's favourites. With a null user, TOP still loads.
        assertEquals(listOf("a1" to false, "a2" to true), lectures.map { it.id to it.isFavorite })
        assertEquals(listOf("f1", "f2"), repository.getLectures(null, "TOP").get().ids())
        assertEquals(FileType.FOLDER, repository.getLectures(null, "TOP").get()[0].type)
    }

    @Test
    fun latestKeepsTenDatedFilesNewestFirst() {
        assertEquals(listOf("a2", "a1", "p1"), repository.getLastUploaded(signIn()).get().ids())
        // Eleven dated files, x10 to x20, are added; only the ten newest remain, with x20 first
        // and x10 dropped.
        for (i in 10..20) database.getReference("$lecturer/package/folders/x$i")
            .setValue(mapOf("link" to "l", "path" to "x.mp3", "size" to 1, "dateAdded" to 1765900000000 + i))
        val latest = repository.getLastUploaded(signIn()).get().ids()
        assertEquals((20 downTo 11).map { "x$it" }, latest)
    }

    @Test
    fun favouritesIncludeCalendarItemsAndToggle() {
        val user = signIn()
        assertEquals(listOf("a2", "c1"), repository.getFavouritesLectures(user).get().ids())
        val genesis = repository.getLecture(user, "a1").get()
        repository.toggleFavorite(user, genesis).done()
        assertEquals(listOf("a1", "a2", "c1"), repository.getFavourites(user).get())
        // Toggling acts on isFavorite as passed: false adds the item and true removes it.
        genesis.isFavorite = true
        repository.toggleFavorite(user, genesis).done()
        assertEquals(listOf("a2", "c1"), repository.getFavourites(user).get())
        // A missing id fails with NoSuchElementException, not with an empty result.
        assertTrue(repository.getLecture(user, "nothing").error() is NoSuchElementException)
    }

    @Test
    fun calendarLecturesNeedEveryField() {
        val calendar = repository.getCalendarLectures(signIn()).get()
        // Two lectures share a day, so dates repeat here, while the calendar tab lists each day
        // once.
        assertEquals(listOf("2026-12-10", "2026-12-10", "2026-12-14"), calendar.map { it.calendarDate!!.date })
        assertEquals(listOf(true, false, false), calendar.map { it.isFavorite })
        database.getReference("$lecturer/package/calendar/c2/yearWeek").removeValue()
        // Without one item's yearWeek the whole load fails; the item is not just skipped.
        repository.getCalendarLectures(signIn()).error()
    }

    @Test
    fun searchKeepsFolderOrder() {
        // The match ignores case, and the results keep folder order.
        assertEquals(listOf("a3", "p1"), repository.searchLectures("PASS").get().ids())
        // Calendar items are not searched, so "class" finds nothing.
        assertEquals(listOf<String>(), repository.searchLectures("class").get().ids())
    }

    @Test
    fun notificationLecturesAreChildrenElseTheItemElseNone() {
        val user = signIn()
        assertEquals(listOf("a1", "a2"), repository.getLecturesFromNotification(user, "f1").get().ids())
        // An id of a lecture rather than a folder gives that lecture alone, with its parent.
        val single = repository.getLecturesFromNotification(user, "a3").get().single()
        assertEquals("a3" to "TOP", single.id to single.parent)
        assertEquals(listOf<String>(), repository.getLecturesFromNotification(user, "none").get())
    }

    @Test
    fun writesReadBack() {
        val user = signIn()
        repository.lastLoginDate(user, 42, repository.getUserData(user).get()).done()
        repository.addDeviceOS(user.uid)
        repository.pushTime(user.uid, "device", "a1", 5000)
        val record = mapOf("lastLoginDate" to 42L, "email" to "sara@example.com", "name" to "Sara Levi",
            "phone" to "+1 555 000 1111", "deviceOS" to "android")
        // The record is getUserData's fields plus lastLoginDate and deviceOS.
        assertEquals(record, value("$lecturer/users/${user.uid}"))
        val times = (value("$lecturer/analytics") as Map<*, *>).values.single()
        assertEquals(mapOf("userId" to user.uid, "deviceId" to "device", "lectureId" to "a1", "duration" to 5000L), times)
    }

    @Test
    fun settingsAndImages() {
        val settings = repository.lecturerSettings(signIn()).get()
        assertTrue(settings.calendarPackage && repository.hasCalendarTab().get())
        assertEquals(Constants.SERVER_URL + "files/cover.png", repository.getFileImageUrl("f1").get())
        assertEquals(Constants.SERVER_URL + "files/default.png", repository.getDefaultImageUrl().get())
        assertEquals(settings.splashScreenURL, repository.getSplashScreenUrl().get())
        // f2 gives an error, not the default image URL.
        repository.getFileImageUrl("f2").error()
        database.getReference("$lecturer/settings/calendarPackage").removeValue()
        // A missing calendarPackage counts as false.
        assertEquals(false, repository.hasCalendarTab().get())
        assertEquals("", repository.getSortFolderLectures("f1").get())
        // Folder lectures come first and calendar items after.
        assertEquals(listOf("a1", "a2", "a3", "p1", "c1", "c2", "c3"), repository.getAllNonFolderLectures(signIn()).get().ids())
    }

    @Test
    fun lectureItemRules() {
        val item = LectureItem("42", "", "n", "TOP", FileType.AUDIO_FILE, null, link = "http://h/x.mp3")
        assertEquals(0.0, item.getProgress().progress, 0.0)
        item.setPlayingPosition(30000)
        assertTrue(!item.isLongPlayed())
        item.setPlayingPosition(90000)
        item.totalDuration = 180000
        // 90000 of 180000 ms gives 0.5, shown in seconds as 90 and 180. The item then counts as
        // long played, where 30000 without a duration did not.
        assertEquals(listOf(0.5, 90.0, 180.0), item.getProgress().run { listOf(progress, current, total) })
        assertTrue(item.isLongPlayed())
        // The file name is the id plus the link's extension: 42 and x.mp3 give 42.mp3.
        assertEquals(Uri.withAppendedPath(Constants.getDownloadsFolder(app), "42.mp3"), item.getLocalPath(app))
        // Equality and hashing ignore the name.
        assertEquals(item, item.copy(name = "other"))
        assertTrue(item.copy(name = "other") in hashSetOf(item))
    }
}
