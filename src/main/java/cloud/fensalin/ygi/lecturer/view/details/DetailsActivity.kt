/*
 * Shows one lecture's details and player controls, sends every user action to an injected
 * IDetailsPresenter, and carries out the IDetailsView callbacks that the presenter makes to redraw
 * the screen. The presenter is given this activity in onResume, is told again in onPause, and has
 * dropView called in beforeStop. The download path runs from the downloads button to
 * checkPermissions. On Android M and up that may lead to a runtime request with code 1000,
 * answered in onRequestPermissionsResult. A denial shows a snackbar that opens app settings, and
 * the return from settings, under the same code, runs the check again.
 */
package cloud.fensalin.ygi.lecturer.view.details

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.View
import android.widget.SeekBar
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import cloud.fensalin.ygi.lecturer.R
import cloud.fensalin.ygi.lecturer.common.isAndroidM
import cloud.fensalin.ygi.lecturer.common.di.AppComponent
import cloud.fensalin.ygi.lecturer.common.mvp.MvpActivity
import cloud.fensalin.ygi.lecturer.model.vo.LectureItem
import cloud.fensalin.ygi.lecturer.model.vo.PlaybackSpeedVO
import cloud.fensalin.ygi.lecturer.utils.DateUtils
import cloud.fensalin.ygi.lecturer.utils.loadImage

import com.google.android.material.snackbar.Snackbar

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_details.*

import org.jetbrains.anko.sdk25.coroutines.onClick

class DetailsActivity : MvpActivity(), IDetailsView {

    @Inject
    lateinit var presenter: IDetailsPresenter

    /**
     * Both storage permissions are requested together under code 1000, but checkPermissions tests
     * only the write permission before asking.
     */
    private val downloadPermissions = arrayOf(
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE")

    override fun resolveDependencies(appComponent: AppComponent) {
        // Builds a component from the app-wide one plus a DetailsModule bound to this activity,
        // then fills the presenter field; using presenter before inject runs throws
        // UninitializedPropertyAccessException.
        DaggerDetailsComponent.builder()
                .appComponent(appComponent)
                .detailsModule(DetailsModule(this))
                .build()
                .inject(this)
    }

    override fun beforeStop() {
        presenter.dropView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_details)
        initView()
    }

    private fun initView() {
        togglePlayBtn.onClick {
            presenter.onTogglePlayFromUI()
        }

        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if(fromUser) {
                    // Turns the thumb position into a fraction of the bar, e.g. progress 250 with
                    // max 1000 gives 0.25. Only user drags are forwarded, so progress set by
                    // updateTimings is not sent back as a seek.
                    val userSelectedPosition = progress.toFloat() / seekBar!!.max
                    presenter.onUserSeek(userSelectedPosition)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })

        nextBtn.isActivated = true
        prevBtn.isActivated = true

        prevBtn.onClick {
            presenter.onPrevSeek()
        }

        nextBtn.onClick {
            presenter.onNextSeek()
        }

        favoritesButton.onClick {
            presenter.onFavoritesClick()
        }

        resumeButton.onClick {
            presenter.onResumePlay()
            // Hidden after one tap so the restart can't be triggered twice.
            resumeButton.visibility = View.GONE
        }

        // Below Android M the speed button gets no click handler, so the picker never opens.
        if(isAndroidM()) {
            playbackSpeedButton.setOnClickListener { showSpeedPicker() }
        }
    }

    override fun setProgressVisibility(isVisible: Boolean) {
        loadingLayout.visibility = if(isVisible) View.VISIBLE else View.GONE
    }

    override fun showResumeButton(resumePosition: Int) {
        // A position of zero or less means there is nothing to resume, so the button is disabled
        // and made invisible while still keeping its layout space.
        resumeButton.isEnabled = resumePosition > 0

        if(resumePosition <= 0) {
            resumeButton.visibility = View.INVISIBLE
        }
        else {
            resumeButton.text = "Playback resumed from ${DateUtils.formatDuration(resumePosition)}\n" +
                    "Click to start from the beginning."

            resumeButton.visibility = View.VISIBLE

            // Handler() posts to the looper of the calling thread; after 15000 ms the button is
            // hidden and disabled even if the user never tapped it.
            Handler().postDelayed({
                resumeButton.visibility = View.INVISIBLE
                resumeButton.isEnabled = false
            }, 15000)
        }
    }

    private fun showSpeedPicker() {
        val items = resources.getStringArray(R.array.speed_item)
        // Gives -1 when currentSpeed is null or its label is missing from the array, which leaves
        // no item checked. The presenter receives the picked index, not a PlaybackSpeedVO.
        val indexOf = items.indexOf(currentSpeed?.label)

        AlertDialog.Builder(this)
                .setTitle("Choose speed")
                .setSingleChoiceItems(items, indexOf) { dialog, which ->
                    presenter.onPlaybackSpeedChanged(which)
                    dialog.dismiss()
                }
                .show()
    }

    private var speeds: Array<PlaybackSpeedVO>? = null
    private var currentSpeed: PlaybackSpeedVO? = null

    override fun setPlaybackSpeeds(value: Array<PlaybackSpeedVO>) {
        speeds = value

    }

    override fun setCurrentPlaybackSpeed(value: PlaybackSpeedVO) {
        playbackSpeedButton.text = value.label
        currentSpeed = value
    }

    private fun checkPermissions() {
        if(isAndroidM()) {
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                presenter.onDownloadClick()
            } else {
                ActivityCompat.requestPermissions(this, downloadPermissions, 1000)
            }
        } else {
            presenter.onDownloadClick()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // An empty permissions array, as returned when the request is interrupted, is handled like
        // a denial.
        if(permissions.isNullOrEmpty()) {
            showNoStoragePermissionSnackBar()
        } else if(requestCode == 1000) {
            // Denied results are negative, so the sum is zero only when every permission was granted
            if(grantResults.reduce { acc, i -> acc + i } == PackageManager.PERMISSION_GRANTED) {
                presenter.onDownloadClick()
            } else {
                showNoStoragePermissionSnackBar()
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Code 1000 here is the return from the settings screen opened by the snackbar; the check
        // runs again and either downloads or asks once more.
        if (requestCode == 1000) checkPermissions()
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // Tells the presenter first, then closes with finish() rather than calling
        // super.onBackPressed().
        presenter.handleBackPress()
        finish()
    }

    override fun reset() {
        seekBar.progress = 0
        leftTiming.text = ""
        rightTiming.text = ""
    }

    override fun updatePlayStatus(item: LectureItem) {
        // The activated state is the inverse of isPlaying.
        togglePlayBtn.isActivated = !item.isPlaying
        fileName.text = item.name
        description.text = item.description
        updateTimings(item.getPlayingPosition(), item.totalDuration)

        // Marks a favorite through the alpha of the first compound drawable: 0xFF (255) is fully
        // opaque, and 0x55 (85) is about a third. A left drawable has to be set for this index to
        // exist.
        favoritesButton.compoundDrawables[0].alpha = if(item.isFavorite) 0xFF else 0x55
    }

    override fun updateProgress(playingPosition: Int, totalDuration: Int) {
        updateTimings(playingPosition, totalDuration)
    }

    override fun setEnablePlayer(value: Boolean) {
        playerLayout.isClickable = value
        playerLayout.alpha = if(value) 1.0f else 0.5f
    }

    override fun showCoverImage(image: String) {
        ivCover.loadImage(image)
    }

    override fun showIconDownloaded(isDownloaded: Boolean) {
        if(isDownloaded) {
            downloadsButton.text = "REMOVE"
            downloadsButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_delete, 0, 0, 0)
            // Each call replaces the click listener, so the button's action follows the latest
            // state: remove, download through the permission check, or a toast while downloading.
            downloadsButton.onClick { presenter.onRemoveClick() }
        } else {
            downloadsButton.text = "DOWNLOAD"
            downloadsButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_file_download, 0, 0, 0)
            downloadsButton.onClick { checkPermissions() }
        }
    }

    override fun setFolderName(name: String) {
    }

    override fun showDownloadingProgress() {
        downloadsButton.text = "DOWNLOADING..."
        downloadsButton.onClick { Toast.makeText(this@DetailsActivity, "Fensalin is downloading...", Toast.LENGTH_SHORT).show() }
        downloadsButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
    }

    override fun onPause() {
        super.onPause()
        presenter.onViewPaused(this)
    }

    override fun onResume() {
        super.onResume()
        presenter.onViewResumed(this)
    }

    private fun updateTimings(currentPosition: Int, totalDuration: Int) {
        // A position of zero or a non-positive total leaves the labels and the bar unchanged, so
        // clearing them is left to reset. Example: position 30000 of 120000 shows 30000 on the
        // left, 90000 remaining on the right, and sets progress 250 on a bar with max 1000.
        if(currentPosition > 0 && totalDuration > 0) {
            val left = DateUtils.formatDuration(currentPosition)
            val right = DateUtils.formatDuration(totalDuration - currentPosition)
            leftTiming.text = left
            rightTiming.text = right
            // Float division keeps the fraction from truncating to zero before it is scaled by
            // max.
            seekBar.progress = (currentPosition.toFloat() / totalDuration * seekBar.max).toInt()
        }
    }

    private fun showNoStoragePermissionSnackBar() {
        Snackbar.make(rootLayout, "Storage permission isn't granted", Snackbar.LENGTH_LONG).setAction("SETTINGS", {
            // Opens this app's page in system settings; the result comes back to onActivityResult
            // with code 1000.
            val intent = Intent().setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:$packageName"))
            startActivityForResult(intent, 1000)
            Toast.makeText(applicationContext, "Open Permissions and grant the Storage permission", Toast.LENGTH_SHORT).show()
        }).show()
    }

    /**
     * Returns this activity itself to callers of the view interface.
     */
    override fun getActivity() = this
}
