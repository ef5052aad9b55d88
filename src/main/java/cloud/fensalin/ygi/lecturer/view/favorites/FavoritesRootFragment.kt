/*
 * Favourites tab: the signed-in user's favourite lectures, listed with their descriptions.
 */
package cloud.fensalin.ygi.lecturer.view.favorites

import cloud.fensalin.ygi.lecturer.view.common.LecturesFragment

class FavoritesRootFragment : LecturesFragment() {
    override fun load() = show(component.repository().getFavouritesLectures(user))
}
