/*
 * What the main presenter drives on its screen: enabling and starting it, building tabs from
 * lecturer settings and the last tab, calendar navigation, login and the player bar.
 */
package cloud.fensalin.ygi.lecturer.view.main

import cloud.fensalin.ygi.lecturer.model.vo.CalendarVO
import cloud.fensalin.ygi.lecturer.model.vo.LectureItem
import cloud.fensalin.ygi.lecturer.model.vo.LecturerSettings

interface IMainView {
    fun showedCalendar(isShowed: Boolean)
    fun removeNotifications()
    fun setViewEnabled(value: Boolean)
    fun start()
    fun navigateToStartScreen()
    fun updateTabs(value: LecturerSettings, lastTab: MainActivity.TabItem)
    fun navigateTab(tab: MainActivity.TabItem)
    fun showLecturesFromCalendar(day: CalendarVO)
    fun showCalendar()
    fun close()
    fun navigateToLogin()
    fun updatePlayStatus(item: LectureItem)
    /**
     * Milliseconds, polled once a second while the screen is resumed.
     */
    fun updateProgress(currentPosition: Int, totalDuration: Int)
    fun setPlayerVisibility(value: Boolean)
}
