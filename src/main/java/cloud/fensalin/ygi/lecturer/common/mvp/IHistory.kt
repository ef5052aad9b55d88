/*
 * Implementers step back without checking, so call handleBackPress only while hasHistory returns
 * true.
 */
package cloud.fensalin.ygi.lecturer.common.mvp

/**
 * A screen that consumes back presses while it has somewhere to go back to.
 */
interface IHistory {
    fun hasHistory(): Boolean
    fun handleBackPress()
}
