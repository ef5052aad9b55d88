/*
 * Shows one calendar day's lectures, passed in whole through the DAY argument instead of fetched.
 */
package cloud.fensalin.ygi.lecturer.view.calendar.lectures

import cloud.fensalin.ygi.lecturer.common.mvp.IHistory
import cloud.fensalin.ygi.lecturer.model.vo.CalendarVO
import cloud.fensalin.ygi.lecturer.view.common.LecturesFragment
import cloud.fensalin.ygi.lecturer.view.main.MainActivity
import io.reactivex.Single

/**
 * The lectures of the calendar day in its arguments; back returns to the calendar.
 */
class CalendarLecturesFragment : LecturesFragment(), IHistory {

    /**
     * No network call is made; the argument must hold a CalendarVO under DAY, set by whoever opens
     * this fragment.
     */
    override fun load() = show(Single.just((requireArguments().getSerializable(DAY) as CalendarVO).lectures))

    override fun hasHistory() = true

    override fun handleBackPress() = (requireActivity() as MainActivity).showCalendar()

    companion object {
        const val DAY = "day"
    }
}
