/*
 * All fields have defaults, so it can be created with no arguments.
 */
package cloud.fensalin.ygi.lecturer.model.vo

data class LecturerSettings(
    val calendarPackage: Boolean = false,
    val defaultImageURL: String? = null,
    val splashScreenURL: String? = null
)
