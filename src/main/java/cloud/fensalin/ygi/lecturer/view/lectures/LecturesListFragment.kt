/*
 * Lectures tab. It browses the folder tree by pushing folder ids onto a stack, and a search
 * replaces the current folder's rows until it is cancelled.
 */
package cloud.fensalin.ygi.lecturer.view.lectures

import cloud.fensalin.ygi.lecturer.common.mvp.IHistory
import cloud.fensalin.ygi.lecturer.common.mvp.ISearchable
import cloud.fensalin.ygi.lecturer.model.vo.LectureItem
import cloud.fensalin.ygi.lecturer.view.common.LecturesFragment

/**
 * The folder tree from the top level down; back returns to the parent folder.
 */
class LecturesListFragment : LecturesFragment(), ISearchable, IHistory {
    /**
     * Stack of folder ids from the root. TOP is the root, and it stays in place as long as back
     * presses are guarded by hasHistory.
     */
    private val folders = mutableListOf("TOP")

    override fun load() = show(component.repository().getLectures(user, folders.last()))

    override fun onRowClick(row: LectureItem) {
        if (!row.isFolder()) return super.onRowClick(row)
        folders += row.id
        load()
    }

    override fun search(query: String) = show(component.repository().searchLectures(query))

    /**
     * Cancelling reloads the folder at the top of the stack.
     */
    override fun cancelSearch() = load()

    override fun hasHistory() = folders.size > 1

    override fun handleBackPress() {
        folders.removeAt(folders.lastIndex)
        load()
    }
}
