package cloud.fensalin.ygi.lecturer.model.vo

/**
 * Progress is a 0..1 fraction; current and total are in seconds.
 */
data class LectureProgress(val id: String, val progress: Double, val current: Double, val total: Double)
