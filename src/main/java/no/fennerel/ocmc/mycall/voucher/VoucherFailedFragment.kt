/*
 * Shows a screen whose title, info text and button label come from the string arguments
 * "receiptTitle", "productSubtitle" and "buttonString"; its close button pops the back stack.
 */
package no.fennerel.ocmc.mycall.voucher

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import no.fennerel.ocmc.mycall.R
import no.fennerel.ocmc.mycall.support.MainFragment

class VoucherFailedFragment : MainFragment(false, R.string.empty_string, View.GONE) {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_voucher_failed, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This pops the top back stack entry; if the fragment was shown without one, nothing is
        // popped.
        requireView().findViewById<Button>(R.id.close).setOnClickListener(View.OnClickListener {
            fragmentManager?.popBackStack()
        })

        // Each missing argument returns early and keeps the layout's default texts. Title and info
        // are set only if both are present, and a missing buttonString leaves the default button
        // label.
        val title = this.arguments?.getString("receiptTitle") ?: return
        val info = this.arguments?.getString("productSubtitle") ?: return
        requireView().findViewById<TextView>(R.id.payment_completed).text = title
        requireView().findViewById<TextView>(R.id.payment_reminder).text = info

        val buttonText = this.arguments?.getString("buttonString") ?: return
        requireView().findViewById<Button>(R.id.close)?.text = buttonText

    }

}
