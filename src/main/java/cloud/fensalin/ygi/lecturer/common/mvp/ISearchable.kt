/*
 * A screen that can show search results for a query and return to its normal contents on cancel.
 */
package cloud.fensalin.ygi.lecturer.common.mvp

interface ISearchable {
    fun search(query: String)
    fun cancelSearch()
}
