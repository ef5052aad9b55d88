/*
 * Runs the main screen: a bottom tab bar that swaps one cached fragment per tab into the content
 * container, a search action shown only on the lectures tab, and a swipeable player bar with
 * progress and timing. The injected presenter gets this view in onResume and loses it in
 * beforeStop. Tab clicks, player bar taps, lifecycle events and news ids from intents go to the
 * presenter, and the overridden view methods such as start, updateTabs and updateProgress redraw
 * the screen. Search, cancel and back press go to whichever fragment is in the container, if it
 * implements ISearchable or IHistory.
 */
package cloud.fensalin.ygi.lecturer.view.main

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment

import cloud.fensalin.ygi.lecturer.R
import cloud.fensalin.ygi.lecturer.common.isAndroidO
import cloud.fensalin.ygi.lecturer.common.di.AppComponent
import cloud.fensalin.ygi.lecturer.common.mvp.IHistory
import cloud.fensalin.ygi.lecturer.common.mvp.ISearchable
import cloud.fensalin.ygi.lecturer.common.mvp.MvpActivity
import cloud.fensalin.ygi.lecturer.extensions.getNewsId
import cloud.fensalin.ygi.lecturer.extensions.close
import cloud.fensalin.ygi.lecturer.model.vo.CalendarVO
import cloud.fensalin.ygi.lecturer.model.vo.LectureItem
import cloud.fensalin.ygi.lecturer.model.vo.LecturerSettings
import cloud.fensalin.ygi.lecturer.model.vo.NotificationTopic
import cloud.fensalin.ygi.lecturer.model.vo.NotificationVO
import cloud.fensalin.ygi.lecturer.utils.DateUtils
import cloud.fensalin.ygi.lecturer.view.calendar.CalendarFragment
import cloud.fensalin.ygi.lecturer.view.calendar.lectures.CalendarLecturesFragment
import cloud.fensalin.ygi.lecturer.view.favorites.FavoritesRootFragment
import cloud.fensalin.ygi.lecturer.view.favorites.pages.recent.LatestFragment
import cloud.fensalin.ygi.lecturer.view.lectures.LecturesListFragment
import cloud.fensalin.ygi.lecturer.view.loginSms.LoginSmsActivity
import cloud.fensalin.ygi.lecturer.view.more.MoreRootFragment
import cloud.fensalin.ygi.lecturer.view.start.StartActivity

import com.daimajia.swipe.SwipeLayout

import java.util.LinkedHashMap

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_main.*

import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textResource

class MainActivity : MvpActivity(), IMainView {
    companion object {
        /**
         * Static, so it outlives this activity; it holds the resolved label text set in
         * navigateTab and stays empty until the first tab is shown.
         */
        var currentTabName: String = ""
        val currentTab get() = currentTabName
    }

    enum class TabItem(val itemId: Int, val labelResId: Int) {

        LECTURES(R.id.tab_lectures, R.string.tab_lectures),
        CALENDAR(R.id.tab_calendar, R.string.tab_calendar),
        FAVORITES(R.id.tab_favorites, R.string.tab_favorites),
        LATEST(R.id.tab_latest, R.string.tab_latest),
        MORE(R.id.tab_more, R.string.tab_more);

        companion object {
            /**
             * Any id that matches no tab falls back to LECTURES instead of failing.
             */
            fun fromRaw(value: Int): TabItem = when (value) {
                LECTURES.itemId -> LECTURES
                CALENDAR.itemId -> CALENDAR
                FAVORITES.itemId -> FAVORITES
                LATEST.itemId -> LATEST
                MORE.itemId -> MORE
                else -> LECTURES
            }
        }
    }

    /**
     * True from the start of a swipe-open until the bar closes again; while true, updatePlayerUI
     * stops rewriting the timing text.
     */
    private var isPlayerSwiped: Boolean = false
    private var lastTab: TabItem? = null
    /**
     * The last reported position and duration are kept so updatePlayerUI can redraw from them.
     */
    private var playerCurrentPosition: Int = 0
    private var playerTotalDuration: Int = 0

    @Inject
    lateinit var presenter: IMainPresenter

    private var searchMenuItem: MenuItem? = null

    /**
     * Makes sure initView runs only once, so repeated start calls don't add the listeners again.
     */
    private var started: Boolean = false
    /**
     * Caches one fragment per tab so that going back to a tab reuses its instance; onDestroy
     * clears it.
     */
    private val fragments = LinkedHashMap<TabItem, Fragment>()

    override fun showedCalendar(isShowed: Boolean) {
        // Loads a different tab layout depending on whether the calendar tab should appear.
        bottomBar.setItems(if (isShowed) R.xml.bottombar_tabs else R.xml.bottombar_tabs_without_calendar)
    }

    override fun removeNotifications() {
        (applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // On Android O and later, notifications need a channel; creating one whose id already
        // exists does not make a duplicate.
        initNotifications()
        handleIncomingIntents(intent)
    }

    private fun initNotifications() {
        if (isAndroidO()) {
            val channelId = getString(R.string.default_notification_channel_id)
            val channelName = getString(R.string.default_notification_channel_name)
            val notificationChannel = NotificationChannel(channelId,
                channelName, NotificationManager.IMPORTANCE_LOW)
            getSystemService(NotificationManager::class.java)?.createNotificationChannel(notificationChannel)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIncomingIntents(intent)
    }

    private fun handleIncomingIntents(intent: Intent?) {
        handleSearchIntent(intent)
        handleNotificationIntent(intent)
    }

    /**
     * Returns true only for an ACTION_SEARCH intent with a non-blank query. A query of only spaces
     * is ignored and leaves the current fragment as it is.
     */
    private fun handleSearchIntent(intent: Intent?): Boolean {
        return intent?.let { currentIntent ->
            if (Intent.ACTION_SEARCH == currentIntent.action) {
                val query = currentIntent.getStringExtra(SearchManager.QUERY)
                if (!query.isNullOrBlank()) {
                    search(query)
                    true
                } else false
            } else false
        } ?: false
    }

    private fun handleNotificationIntent(intent: Intent?) {
        // Only intents for which getNewsId gives a value are passed on, wrapped as a NEWS
        // notification.
        intent?.getNewsId()?.let { newsId ->
            presenter.onGetNewsNotification(NotificationVO(NotificationTopic.NEWS, newsId))
        }
    }

    /**
     * The bottom bar and the progress spinner are never both visible: enabling shows the bar,
     * disabling shows the spinner.
     */
    override fun setViewEnabled(value: Boolean) {
        bottomBar.visibility = if (value) View.VISIBLE else View.GONE
        progressBar.visibility = if (value) View.GONE else View.VISIBLE
    }

    /**
     * The view is re-enabled on every call, but the one-time setup only runs on the first.
     */
    override fun start() {
        setViewEnabled(true)
        if (started) return
        initView()
        started = true
    }

    override fun navigateToStartScreen() {
        // CLEAR_TASK together with NEW_TASK drops this task's activities, so pressing back from
        // the start screen cannot return here.
        val intent = Intent(this, StartActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
        startActivity(intent)
    }

    override fun onPause() {
        super.onPause()
        presenter.onActivityPause()
    }

    override fun onResume() {
        // The view is attached before onActivityResume so that any callback the presenter makes
        // can reach it.
        presenter.takeView(this)
        presenter.onActivityResume()
        isPlayerSwiped = false
        super.onResume()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.main_menu_release, menu)

        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        // The item is kept so tab changes can show or hide it later.
        searchMenuItem = menu?.findItem(R.id.menu_search)
        val searchView = searchMenuItem?.actionView as? SearchView
        searchView?.setSearchableInfo(searchManager.getSearchableInfo(componentName))
        searchView?.setIconifiedByDefault(false)
        searchView?.queryHint = "Search Shiurim"
        searchView?.isSubmitButtonEnabled = true

        // The close button only clears the query text without submitting it.
        val searchCloseButton = searchView?.findViewById<View>(R.id.search_close_btn) as ImageView
        searchCloseButton.setOnClickListener {
            searchView?.setQuery("", false)
        }
        searchMenuItem?.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem) = true

            // Collapsing the search field also cancels the search in the current fragment;
            // returning true lets the collapse go ahead.
            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                cancelSearch()
                return true
            }
        })
        // The menu can be built after updateTabs has run, so visibility is applied again here for
        // the last known tab.
        updateSearchViewVisibility(lastTab)
        return true
    }

    private fun closeSearchUI() {
        // Clears and collapses the field first, then tells the fragment to drop its search
        // results.
        val searchView = searchMenuItem?.actionView as? SearchView
        searchView?.close()
        searchMenuItem?.collapseActionView()
        cancelSearch()
    }

    private fun cancelSearch() {
        // Does nothing if the fragment in the container does not implement ISearchable.
        val searchable = supportFragmentManager.findFragmentById(R.id.contentContainer) as? ISearchable
        searchable?.cancelSearch()
    }

    private fun search(query: String) {
        val searchable = supportFragmentManager.findFragmentById(R.id.contentContainer) as? ISearchable
        searchable?.search(query)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.clearStatsOptionsMenu -> {
                presenter.onClearStatsClick()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun initView() {
        // The presenter learns of the click before the fragment is swapped.
        bottomBar.setOnTabSelectListener { tabId ->
            val item = TabItem.fromRaw(tabId)
            presenter.onTabClicked(item)
            navigateTab(item)
        }
        rightClickableView.onClick {
            presenter.onTogglePlayClickFromBar()
        }
        leftClickableView.onClick {
            presenter.onOpenDetailsFromBar()
        }

        // Both progress bars start at zero width by scaling.
        progressLoading.setScaleX(0F)
        progressPlaying.setScaleX(0F)
        swipeLayout.addSwipeListener(object : SwipeLayout.SwipeListener {
            override fun onStartOpen(layout: SwipeLayout) {
                isPlayerSwiped = true
            }

            override fun onOpen(layout: SwipeLayout) {
                // updatePlayStatus sets activated to the opposite of isPlaying, so a non-activated
                // button means a lecture is playing. A full swipe therefore toggles playback only
                // when a lecture is playing, then hides the bar.
                if(!playPauseButton.isActivated) presenter.onTogglePlayClickFromBar()
                setPlayerVisibility(false)
            }

            override fun onStartClose(layout: SwipeLayout) {
            }

            override fun onClose(layout: SwipeLayout) {
                isPlayerSwiped = false
            }

            override fun onUpdate(layout: SwipeLayout, leftOffset: Int, topOffset: Int) {
            }

            override fun onHandRelease(layout: SwipeLayout, xvel: Float, yvel: Float) {
                //when user's hand released
            }
        })
    }
    fun stopPlayer(){
        presenter.stopPlayaudioFile()
    }

    override fun updateTabs(value: LecturerSettings, lastTab: TabItem) {
        this.lastTab = lastTab
        // Selects the presenter's chosen tab in the bar and updates the search action for it.
        bottomBar.selectTabWithId(lastTab.itemId)
        updateSearchViewVisibility(lastTab)
    }

    private fun updateSearchViewVisibility(tab: TabItem?) {
        // Visible only on LECTURES; a null tab, before updateTabs or after beforeStop, hides it
        // too. When hidden, any open search is closed so its query does not carry over to another
        // tab.
        searchMenuItem?.isVisible = tab == TabItem.LECTURES
        if (searchMenuItem?.isVisible == false) closeSearchUI()
    }

    override fun navigateTab(tab: TabItem) {
        tvTitle.textResource = tab.labelResId
        currentTabName = tvTitle.text.toString()
        // Reuses the cached fragment or creates one and caches it. Going LECTURES, then MORE, then
        // LECTURES shows the same LecturesListFragment instance again.
        val screen = fragments[tab] ?: when (tab) {
            TabItem.LECTURES -> LecturesListFragment()
            TabItem.CALENDAR -> CalendarFragment()
            TabItem.FAVORITES -> FavoritesRootFragment()
            TabItem.LATEST -> LatestFragment()
            TabItem.MORE -> MoreRootFragment()
        }.also { newScreen ->
            fragments[tab] = newScreen
        }
        lastTab = tab
        setTitle(getString(tab.labelResId))
        openFragment(screen)
        updateSearchViewVisibility(tab)
    }

    /**
     * Cancels every notification of the app and drops the cached fragments and menu reference.
     */
    override fun onDestroy() {
        Log.e("", "")
        super.onDestroy()
        presenter.onActivityDestroy()
        removeNotifications()
        fragments.clear()
        lastTab = null
        searchMenuItem = null
    }

    private fun openFragment(fragment: Fragment) {
        // replace keeps exactly one fragment in the container; commit queues the transaction
        // rather than running it at once.
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.contentContainer, fragment).commit()
    }

    override fun showLecturesFromCalendar(day: CalendarVO) {
        // The day screen is not cached in fragments; the chosen day is passed as a serializable
        // argument under CalendarLecturesFragment.DAY.
        openFragment(CalendarLecturesFragment().apply { arguments = Bundle().apply { putSerializable(CalendarLecturesFragment.DAY, day) } })
    }

    override fun showCalendar() {
        openFragment(CalendarFragment())
    }

    override fun close() {
        finish()
    }

    override fun resolveDependencies(appComponent: AppComponent) {
        DaggerMainComponent.builder().appComponent(appComponent).mainModule(MainModule(this)).build().inject(this)
    }

    override fun beforeStop() {
        // Drops the view from the presenter and forgets the last tab, which also makes
        // updateSearchViewVisibility hide search until a tab is set again.
        lastTab = null
        presenter.dropView()
    }

    override fun navigateToLogin() = startActivity<LoginSmsActivity>()

    override fun onBackPressed() {
        // A fragment that reports history handles back itself; otherwise the activity's default
        // back handling runs.
        val currentFragment = supportFragmentManager.findFragmentById(R.id.contentContainer) as? IHistory
        if(currentFragment != null && currentFragment.hasHistory()){
            currentFragment.handleBackPress()
        }else {
            super.onBackPressed()
        }
    }

    override fun updatePlayStatus(item: LectureItem) {
        // Activated means not playing.
        playPauseButton.isActivated = !item.isPlaying
        labelTextView.text = item.name
    }

    @SuppressLint("SetTextI18n")
    override fun updateProgress(currentPosition: Int, totalDuration: Int) {
        playerCurrentPosition = currentPosition
        playerTotalDuration = totalDuration
        updatePlayerUI()
    }

    private fun updatePlayerUI() {
        // A zero duration is divided by 1 instead, giving 0 rather than a division by zero. A
        // position of 30000 in a duration of 120000 gives 0.25, so the playing bar is drawn at a
        // quarter width, growing from its left edge because the pivot is 0.
        val progress: Float = playerCurrentPosition.toFloat() / (if (playerTotalDuration == 0) 1f else playerTotalDuration.toFloat())
        progressLoading.setScaleX(0f)
        progressPlaying.setScaleX(progress)
        progressLoading.setPivotX(0F)
        progressPlaying.setPivotX(0F)
        // While the bar is being swiped away, the timing text keeps its last value.
        if (!isPlayerSwiped) {
            val current = DateUtils.formatDuration(playerCurrentPosition)
            val total = DateUtils.formatDuration(playerTotalDuration)
            timingsTextView.text = "$current/$total"
        }
    }

    override fun setPlayerVisibility(value: Boolean) {
        // GONE also takes the bar out of the layout.
        swipeLayout.visibility = if (value) View.VISIBLE else View.GONE
    }
}
