package cloud.fensalin.ygi.lecturer.model.vo

/**
 * A label of R.array.speed_item, such as "1.5x", and the speed it stands for.
 */
data class PlaybackSpeedVO(val label: String, val speed: Float)
