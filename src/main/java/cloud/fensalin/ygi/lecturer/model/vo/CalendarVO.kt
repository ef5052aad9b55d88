package cloud.fensalin.ygi.lecturer.model.vo

import java.io.Serializable

/**
 * One calendar day (yearMonthDay) with its lectures.
 */
data class CalendarVO(val date: String, val lectures: List<LectureItem>) : Serializable
