/*
 * Status values for a lecture; NONE is the only one.
 */
package cloud.fensalin.ygi.lecturer.model.vo

enum class LectureStatus {
    NONE
}
