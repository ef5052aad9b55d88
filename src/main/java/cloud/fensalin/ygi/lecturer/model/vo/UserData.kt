/*
 * Profile fields of a user; all default to empty, so it can be built with no arguments.
 */
package cloud.fensalin.ygi.lecturer.model.vo

data class UserData(val email: String = "", val name: String = "", val phone: String = "")
