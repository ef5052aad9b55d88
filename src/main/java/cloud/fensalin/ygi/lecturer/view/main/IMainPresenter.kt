/*
 * What the main screen calls on its presenter: attaching and detaching the view, lifecycle hooks,
 * and tab, player bar and notification events.
 */
package cloud.fensalin.ygi.lecturer.view.main

import cloud.fensalin.ygi.lecturer.model.vo.NotificationVO

interface IMainPresenter {
    fun takeView(view: IMainView)
    fun dropView()
    fun onActivityResume()
    fun onActivityPause()
    fun onActivityDestroy()
    fun onTabClicked(tab: MainActivity.TabItem)
    fun onTogglePlayClickFromBar()
    fun onOpenDetailsFromBar()
    fun stopPlayaudioFile()
    fun onClearStatsClick()
    fun onGetNewsNotification(notification: NotificationVO)
}
