/*
 * What the details screen calls on its presenter: lifecycle hooks and one method per user action.
 * onViewResumed and onViewPaused bracket the presenter's polling.
 */
package cloud.fensalin.ygi.lecturer.view.details

interface IDetailsPresenter {
    fun dropView()
    fun onViewResumed(view: IDetailsView)
    fun onViewPaused(view: IDetailsView)
    fun onTogglePlayFromUI()
    fun onUserSeek(fraction: Float)
    fun onPrevSeek()
    fun onNextSeek()
    fun onFavoritesClick()
    fun onResumePlay()
    fun onPlaybackSpeedChanged(which: Int)
    fun onDownloadClick()
    fun onRemoveClick()
    fun handleBackPress()
}
