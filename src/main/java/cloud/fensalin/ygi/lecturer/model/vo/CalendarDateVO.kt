/*
 * A calendar date split into year, month, day and weekday parts; Serializable so it can be stored
 * in bundles.
 */
package cloud.fensalin.ygi.lecturer.model.vo

import java.io.Serializable

data class CalendarDateVO(val year: Long, val month: String, val date: String, val week: String) : Serializable
