/*
 * Shows the signed-in user's name, email and phone once the repository's getUserData emits, and
 * logs out from a button. The subscription lives in disposable from onViewCreated until
 * onDestroyView disposes it, so no result reaches views that are gone. Logging out runs in a fixed
 * order on the hosting MainActivity: it stops the player, signs out, then goes to the start
 * screen.
 */
package cloud.fensalin.ygi.lecturer.view.more

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import cloud.fensalin.ygi.lecturer.LecturerApp
import cloud.fensalin.ygi.lecturer.R
import cloud.fensalin.ygi.lecturer.view.main.MainActivity
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_more.*
import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * The signed-in user's name, email and phone, and log out.
 */
class MoreRootFragment : Fragment() {
    private var disposable: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_more, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val component = (requireActivity().application as LecturerApp).appComponent
        val auth = component.auth()
        disposable = component.repository().getUserData(auth.currentUser!!).subscribe({
            nameText.text = it.name
            emailText.text = it.email
            phoneText.text = it.phone
        }, { Toast.makeText(requireContext(), it.message, Toast.LENGTH_SHORT).show() })
        logoutButton.onClick {
            // The host must be MainActivity, or this cast throws.
            val main = requireActivity() as MainActivity
            main.stopPlayer()
            auth.signOut()
            main.navigateToStartScreen()
        }
    }

    override fun onDestroyView() {
        disposable?.dispose()
        super.onDestroyView()
    }
}
