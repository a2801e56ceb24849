/*
 * Shows the user's SIM number, PIN and PUK, and offers a dialog that opens the phone dialer with a
 * number filled in. onActivityCreated wires the block button, puts the loading view into its
 * loading state with a retry handler, then starts the first sync. syncSIM runs StorageSyncV3's SIM
 * sync in the view's lifecycle scope and then reads the first stored SimInfo from ObjectBox into
 * the three text views. On failure the error goes to the activity's logout handling and the
 * loading view shows a generic error whose retry calls syncSIM again.
 */
package no.mellalin.mxlib.sim

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import io.objectbox.kotlin.boxFor
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import no.mellalin.mxlib.R
import no.mellalin.mxlib.dashboard.handleErrorForLogout
import no.mellalin.mxlib.services.StorageSyncV3
import no.fennerel.ocmc.common.ErrorViewStyle
import no.fennerel.ocmc.common.LoadingView
import no.fennerel.ocmc.mycall.ObjectBox
import no.fennerel.ocmc.mycall.models.SimInfo
import no.fennerel.ocmc.mycall.support.MainFragment

class SimFragment : MainFragment(true, R.string.sim_title, View.VISIBLE, true) {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sim, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().findViewById<Button>(R.id.blockSimButton).setOnClickListener {
            showBlockSIMAlert()
        }

        // The retry handler reruns syncSIM, which completes or fails this same loading view again,
        // so a retry can be repeated any number of times.
        requireView().findViewById<LoadingView>(R.id.errorView).startLoading(style = ErrorViewStyle.WHITE, tryAgainHandler = { syncSIM() })
        syncSIM()
    }

    private fun syncSIM() {
        // Using the view's lifecycle scope cancels the coroutine when the view is destroyed, so
        // requireView is not reached after that.
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                StorageSyncV3().syncUserSIM()
                requireView().findViewById<LoadingView>(R.id.errorView).complete()

                // Only the first stored SimInfo is shown; if the box is empty the loading view is
                // already completed and the text views keep what the layout gives them.
                ObjectBox.boxStore.boxFor<SimInfo>().all.getOrNull(0)?.let {
                    requireView().findViewById<TextView>(R.id.simTextView)?.text = it.sim
                    requireView().findViewById<TextView>(R.id.pinTextView)?.text = it.pin
                    requireView().findViewById<TextView>(R.id.pukTextView)?.text = it.puk
                }
            } catch (e: CancellationException) {
                // The view is destroyed: nothing failed, and there is no view to show an error on.
                throw e
            } catch (e: Throwable) {
                activity?.let {
                    // Errors that mean the session has ended are handled by the activity before
                    // the generic error is shown.
                    it.handleErrorForLogout(e)
                }
                requireView().findViewById<LoadingView>(R.id.errorView)?.completeWithError(R.string.error_generic)
            }
        }
    }

    private fun showBlockSIMAlert() {
        // The positive button only opens the dialer with the number filled in; ACTION_DIAL does
        // not place the call, so the user still confirms it there.
        MaterialAlertDialogBuilder(requireContext(), R.style.DefaultAlertDialog)
                .setTitle(context?.getString(R.string.alert_block_sim_title))
                .setMessage("${context?.getString(R.string.block_sim_message)} 12345678")
                .setPositiveButton(context?.getString(R.string.block_sim_ok)) { dialog, which ->
                    val dialIntent = Intent(Intent.ACTION_DIAL)
                    dialIntent.data = Uri.parse("tel:12345678")
                    startActivity(dialIntent)
                }
                .setNegativeButton(android.R.string.no, null)
                .show()
    }

    companion object {
        /**
         * Takes no arguments, so the fragment needs nothing passed in to be built.
         */
        fun newInstance(): SimFragment {
            return SimFragment()
        }
    }
}
