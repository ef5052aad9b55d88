/*
 * Kinds of entries; fileType yields every kind except FOLDER.
 */
package cloud.fensalin.ygi.lecturer.model.vo

enum class FileType {
    FOLDER, AUDIO_FILE, PDF_FILE, VIDEO_FILE, UNKNOWN
}
