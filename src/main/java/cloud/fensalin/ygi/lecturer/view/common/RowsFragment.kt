/*
 * RowsFragment turns a Single of rows into a ListView of title and subtitle pairs, and subclasses
 * choose what to load and how a row reads; LecturesFragment fills that in for lectures. Loading
 * starts in onViewCreated and subscriptions are cleared when the view is destroyed. The rows kept
 * from the last result map list positions back to items for taps.
 */
package cloud.fensalin.ygi.lecturer.view.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.SimpleAdapter
import android.widget.Toast
import androidx.fragment.app.Fragment
import cloud.fensalin.ygi.lecturer.LecturerApp
import cloud.fensalin.ygi.lecturer.model.vo.LectureItem
import cloud.fensalin.ygi.lecturer.view.details.DetailsActivity
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import org.jetbrains.anko.startActivity

/**
 * The list code of every tab: a list of two-line rows, loaded when the screen shows; a failed load
 * shows a toast and an empty list.
 */
abstract class RowsFragment<T> : Fragment() {
    /**
     * Read through the activity on each access, so these work only while attached; user assumes
     * someone is signed in.
     */
    protected val component get() = (requireActivity().application as LecturerApp).appComponent
    protected val user get() = component.auth().currentUser!!
    private val disposables = CompositeDisposable()
    /**
     * Rows behind the current adapter. Tap positions index into it, so it is replaced together
     * with the adapter.
     */
    private var rows: List<T> = emptyList()

    abstract fun load()
    abstract fun title(row: T): String
    abstract fun subtitle(row: T): String
    abstract fun onRowClick(row: T)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ListView(requireContext()).apply { setOnItemClickListener { _, _, position, _ -> onRowClick(rows[position]) } }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = load()

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    protected fun show(rows: Single<List<T>>) {
        // A failure still replaces the list with an empty one, so rows from the previous load
        // disappear.
        disposables += rows.subscribe(::showRows) {
            Toast.makeText(requireContext(), it.message, Toast.LENGTH_SHORT).show()
            showRows(emptyList())
        }
    }

    private fun showRows(rows: List<T>) {
        this.rows = rows
        val data = rows.map { mapOf("title" to title(it), "subtitle" to subtitle(it)) }
        (view as ListView).adapter = SimpleAdapter(requireContext(), data, android.R.layout.simple_list_item_2,
            arrayOf("title", "subtitle"), intArrayOf(android.R.id.text1, android.R.id.text2))
    }
}

/**
 * Rows of lectures with their description; a tap plays the lecture and opens the player screen.
 */
abstract class LecturesFragment : RowsFragment<LectureItem>() {
    override fun title(row: LectureItem) = row.name

    override fun subtitle(row: LectureItem) = row.description

    override fun onRowClick(row: LectureItem) {
        // The shared player starts loading before the player screen opens, so that screen finds
        // the lecture as current.
        component.player().load(row)
        requireContext().startActivity<DetailsActivity>()
    }
}
