/*
 * Calendar tab. Lectures are grouped by their calendar date string in first-seen order, and a
 * tapped day is handed to the main activity to list.
 */
package cloud.fensalin.ygi.lecturer.view.calendar

import cloud.fensalin.ygi.lecturer.model.vo.CalendarVO
import cloud.fensalin.ygi.lecturer.view.common.RowsFragment
import cloud.fensalin.ygi.lecturer.view.main.MainActivity

/**
 * One row a day of the calendar lectures; a tap lists that day's lectures.
 */
class CalendarFragment : RowsFragment<CalendarVO>() {

    /**
     * Each lecture must carry a calendarDate; three lectures on two dates give two rows, one of
     * them subtitled 2 lectures.
     */
    override fun load() = show(component.repository().getCalendarLectures(user).map { lectures ->
        lectures.groupBy { it.calendarDate!!.date }.map { (date, items) -> CalendarVO(date, items) }
    })

    override fun title(row: CalendarVO) = row.date

    override fun subtitle(row: CalendarVO) = "${row.lectures.size} lectures"

    override fun onRowClick(row: CalendarVO) = (requireActivity() as MainActivity).showLecturesFromCalendar(row)
}
