/*
 * Tests what each tab lists and how navigation inside a tab returns: folders and back, search
 * intents and cancelling a search, calendar days, a failed load, and the favourites and latest
 * tabs.
 */
package cloud.fensalin.ygi.lecturer

import android.app.SearchManager
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Test
import androidx.appcompat.widget.Toolbar
import org.robolectric.shadows.ShadowToast

class TabsTest : AppTest() {

    @Test
    fun foldersOpenAndBackReturnsToTheParent() {
        val main = main().get()
        assertEquals(listOf("Torah", "Holidays"), rows(main))
        clickRow(main, "Torah")
        assertEquals(listOf("Genesis", "Exodus"), rows(main))
        main.onBackPressed()
        idle()
        assertEquals(listOf("Torah", "Holidays"), rows(main))
    }

    @Test
    fun searchShowsMatchesAndCancelRestoresTheFolder() {
        val main = main()
        // A search arrives as a new ACTION_SEARCH intent to the running activity, the way system
        // search delivers it.
        val search = { query: String -> main.newIntent(Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query)); idle() }
        search("pass")
        assertEquals(listOf("Passover", "Passover notes"), rows(main.get()))
        search("nothing like it")
        assertEquals(listOf<String>(), rows(main.get()))
        // Expanding and collapsing the search item cancels the search and restores the top folder.
        main.get().findViewById<Toolbar>(R.id.action_bar)!!.menu.findItem(R.id.menu_search).run { expandActionView(); collapseActionView() }
        idle()
        assertEquals(listOf("Torah", "Holidays"), rows(main.get()))
    }

    @Test
    fun calendarDayListsItsLecturesAndBackReturns() {
        val main = main(R.id.tab_calendar).get()
        assertEquals(listOf("2026-12-10", "2026-12-14"), rows(main))
        clickRow(main, "2026-12-10")
        assertEquals(listOf("Morning class", "Evening class"), rows(main))
        main.onBackPressed()
        idle()
        assertEquals(listOf("2026-12-10", "2026-12-14"), rows(main))
    }

    @Test
    fun aFailedLoadShowsAToastAndAnEmptyList() {
        // Without one item's name the whole calendar load fails, which gives one toast and no
        // rows.
        database.getReference("lecturer/hfPSh4bWb2dHZs8ltbWhUFXzMyJ3/package/calendar/c3/name").removeValue()
        val main = main(R.id.tab_calendar).get()
        assertEquals(listOf<String>(), rows(main))
        assertEquals(1, ShadowToast.shownToastCount())
    }

    @Test
    fun favouritesAndLatestWithLabels() {
        val main = main(R.id.tab_favorites).get()
        assertEquals(listOf("Exodus", "Morning class"), rows(main))
        main.findViewById<android.view.View>(R.id.tab_latest)!!.performClick()
        idle()
        assertEquals(listOf("Exodus", "Genesis", "Passover notes"), rows(main))
        // Whole days since a fixed seed time, by integer division by 86400000 ms per day, as in
        // the row's label.
        val days = (System.currentTimeMillis() - 1765800000000) / 86400000
        assert(texts(main).contains("Added $days days ago"))
    }
}
