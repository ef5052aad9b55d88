/*
 * Kinds of notification; NEWS is the only one.
 */
package cloud.fensalin.ygi.lecturer.model.vo

enum class NotificationTopic {
    NEWS
}
