/*
 * Lists the most recently uploaded lectures, with row.labelAdded in place of the description as
 * the subtitle.
 */
package cloud.fensalin.ygi.lecturer.view.favorites.pages.recent

import cloud.fensalin.ygi.lecturer.model.vo.LectureItem
import cloud.fensalin.ygi.lecturer.view.common.LecturesFragment

class LatestFragment : LecturesFragment() {
    override fun load() = show(component.repository().getLastUploaded(user))

    override fun subtitle(row: LectureItem) = row.labelAdded()
}
