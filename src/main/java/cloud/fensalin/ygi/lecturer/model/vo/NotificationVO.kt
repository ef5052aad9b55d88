/*
 * A notification's topic and the id the main presenter loads lectures by.
 */
package cloud.fensalin.ygi.lecturer.model.vo

data class NotificationVO(val topic: NotificationTopic, val id: String)
