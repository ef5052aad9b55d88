/*
 * Tests playback through the UI and the shared player from appComponent: the player bar in
 * MainActivity, the DetailsActivity controls, resume positions, favourite and listening-time
 * writes, and downloads with and without storage permission. AppTest makes every lecture 60 s
 * long, which fixes the numbers here. A seek bar value of 500 lands at 30000 ms, a skip moves
 * 15000 ms, and idle time counts as playback time.
 */
package cloud.fensalin.ygi.lecturer

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import cloud.fensalin.ygi.lecturer.view.details.DetailsActivity
import cloud.fensalin.ygi.lecturer.view.main.MainActivity
import kotlinx.android.synthetic.main.activity_details.*
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import androidx.appcompat.app.AlertDialog
import java.io.File

class PlaybackTest : AppTest() {
    private val player get() = app.appComponent.player()

    /** The player screen of a lecture tapped in the given folder. */
    private fun details(folder: String, lecture: String): DetailsActivity {
        val main = main().get()
        clickRow(main, folder)
        clickRow(main, lecture)
        // Takes the DetailsActivity intent that the lecture row started, and creates that
        // activity.
        return follow<DetailsActivity>(main).get().also { idle() }
    }

    @Test
    fun aTappedLectureShowsInThePlayerBar() {
        val main = main()
        clickRow(main.get(), "Torah")
        clickRow(main.get(), "Genesis")
        assertEquals(DetailsActivity::class.java.name, shadowOf(main.get()).nextStartedActivity.component!!.className)
        // Resuming MainActivity makes the player bar appear for the lecture that is playing.
        main.pause().resume()
        // 10.5 s out of 60 s: the regex accepts 0:09 to 0:19, and scaleX near 10.5/60 ≈ 0.175 is
        // above 0.1.
        idle(10500)
        val bar = main.get()
        assertEquals(View.VISIBLE to "Genesis", bar.swipeLayout.visibility to bar.labelTextView.text)
        assertTrue(bar.timingsTextView.text.matches(Regex("0:(09|1\\d)/1:00")) && bar.progressPlaying.scaleX > 0.1f)
        // After the first tap the play/pause button is activated, and after the second the player
        // is playing.
        bar.rightClickableView.performClick()
        assertTrue(bar.playPauseButton.isActivated)
        bar.rightClickableView.performClick()
        assertTrue(player.current!!.isPlaying)
        // A finished swipe pauses playback and hides the bar.
        bar.swipeLayout.open()
        assertFalse(player.current!!.isPlaying)
        assertEquals(View.GONE, bar.swipeLayout.visibility)
        bar.leftClickableView.performClick()
        assertEquals(DetailsActivity::class.java.name, shadowOf(bar).nextStartedActivity.component!!.className)
    }

    /** The position once the seek has completed. */
    private fun position() = idle().let { player.updatePosition() }

    @Test
    fun playerScreenTogglesSeeksSkipsWithinBoundsAndSetsTheSpeed() {
        val details = details("Torah", "Exodus")
        assertEquals("Exodus" to "Leaving Egypt", details.fileName.text to details.description.text)
        details.togglePlayBtn.performClick()
        assertTrue(details.togglePlayBtn.isActivated)
        // 500 on the bar, over 60 s, gives 30000 ms.
        shadowOf(details.seekBar).onSeekBarChangeListener.onProgressChanged(details.seekBar, 500, true)
        assertEquals(30000, position())
        details.prevBtn.performClick()
        assertEquals(15000, position())
        // Skipping back from 15000 gives 0, not -15000, because the position is clamped at the
        // start.
        details.prevBtn.performClick()
        assertEquals(0, position())
        // 900 gives 54000 ms, and the 15000 ms skip forward is clamped to the 60000 ms end.
        shadowOf(details.seekBar).onSeekBarChangeListener.onProgressChanged(details.seekBar, 900, true)
        idle()
        details.nextBtn.performClick()
        assertEquals(60000, position())
        details.playbackSpeedButton.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 3, 0)
        assertEquals("1.5x" to 1.5f, details.playbackSpeedButton.text to player.speed)
        details.togglePlayBtn.performClick()
        assertFalse(details.togglePlayBtn.isActivated)
    }

    @Test
    fun aLectureResumesWhereItStoppedAndCanStartOver() {
        val main = main().get()
        clickRow(main, "Torah")
        clickRow(main, "Genesis")
        idle(40000)
        clickRow(main, "Genesis")
        // Drops the DetailsActivity intent from the first tap, so follow opens the second one.
        shadowOf(main).nextStartedActivity
        val details = follow<DetailsActivity>(main).get().also { idle(1000) }
        // The resume point is the 40 s played, plus up to the 1 s idled in follow.
        assertTrue(player.current!!.resumePosition in 40000..41000)
        assertEquals(View.VISIBLE, details.resumeButton.visibility)
        details.resumeButton.performClick()
        assertTrue(position() < 1000)
    }

    @Test
    fun favouriteAndListeningTimeAreWritten() {
        val details = details("Torah", "Genesis")
        details.favoritesButton.performClick()
        idle()
        assertTrue(database.getReference("userData/15550001111/favourites").snapshot().hasChild("a1"))
        // Full alpha (0xFF) on the left drawable marks a favourite.
        assertEquals(0xFF, details.favoritesButton.compoundDrawables[0].alpha)
        // 5 s of idle is 5 s of listening. Pausing writes one analytics entry with a duration
        // between 5000 and 5500 ms.
        idle(5000)
        details.togglePlayBtn.performClick()
        val times = database.getReference("lecturer/hfPSh4bWb2dHZs8ltbWhUFXzMyJ3/analytics").snapshot().children.single()
        assertEquals("a1", times.child("lectureId").value)
        assertTrue(times.child("duration").value as Long in 5000L..5500L)
    }

    @Test
    fun downloadWithPermissionThenRemove() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val details = details("Torah", "Genesis")
        // The path is resolved before downloading, so the same file can be checked after the
        // download and after the removal.
        val file = File(player.current!!.getLocalPath(app).path!!)
        details.downloadsButton.performClick()
        idle()
        assertEquals("REMOVE" to "ID3-lecture", details.downloadsButton.text to file.readText())
        details.downloadsButton.performClick()
        assertEquals("DOWNLOAD" to false, details.downloadsButton.text to file.exists())
    }

    @Test
    fun aFailedDownloadSaysSoAndLeavesNoFile() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val details = details("Holidays", "Passover")
        details.downloadsButton.performClick()
        idle()
        assertEquals("DOWNLOAD" to false, details.downloadsButton.text to File(player.current!!.getLocalPath(app).path!!).exists())
    }

    @Test
    fun deniedPermissionShowsTheSnackbar() {
        val details = details("Torah", "Genesis")
        details.downloadsButton.performClick()
        val permissions = shadowOf(details).lastRequestedPermission.requestedPermissions
        // Answers the activity's permission request (code 1000) with every permission denied.
        details.onRequestPermissionsResult(1000, permissions, IntArray(permissions.size) { PackageManager.PERMISSION_DENIED })
        idle()
        assertTrue(texts(details).contains("Storage permission isn't granted"))
    }
}
