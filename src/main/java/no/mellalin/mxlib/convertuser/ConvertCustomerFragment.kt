/*
 * Shows a become-customer button that hands the action to the hosting activity once the user
 * accepts a confirmation dialog. onViewCreated casts the activity to BecomeCustomerListener and
 * wires the button. The dialog's accept button then calls that listener, and cancel only closes
 * the dialog.
 */
package no.mellalin.mxlib.convertuser

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.Fragment

import no.mellalin.mxlib.R

class ConvertCustomerFragment : Fragment() {
	private lateinit var becomeCustomerListener: BecomeCustomerListener
	
	override fun onCreateView(
			inflater: LayoutInflater,
			container: ViewGroup?,
			savedInstanceState: Bundle?,
	): View {
		return inflater.inflate(R.layout.fragment_convert_customer, container, false)
	}
	
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		
		// Throws ClassCastException if the activity lacks BecomeCustomerListener. This runs before
		// the button is wired, so the listener is set whenever the dialog uses it.
		becomeCustomerListener = requireActivity() as BecomeCustomerListener
		
		requireView().findViewById<Button>(R.id.become_customer).setOnClickListener { showConfirmationAlert() }
	}
	
	private fun showConfirmationAlert() {
		AlertDialog.Builder(requireContext(), R.style.AlertDialogStyle).apply {
			setTitle(resources.getString(R.string.alert_become_mixit_confirm_title))
			setMessage(resources.getString(R.string.alert_become_mixit_confirm_message))
			setPositiveButton(resources.getString(R.string.alert_become_mixit_confirm_accept_button_text)) { _, _ ->
				becomeCustomerListener.handleConvertCustomerClick()
			}
			setNegativeButton(resources.getString(R.string.cancel_txt), null)
		}.show()
	}
}
