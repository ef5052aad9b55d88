package cloud.fensalin.ygi.lecturer.model.vo

/**
 * One listening record under analytics; duration is in milliseconds.
 */
data class LectureTime(val userId: String, val deviceId: String, val lectureId: String, val duration: Long)
