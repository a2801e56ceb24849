/*
 * Shows a screen whose switch mirrors the stored analytics consent and writes each change back
 * through AnalyticsConsent. onViewCreated binds the views, sets the switch from preferences and
 * only then attaches the change listener.
 */
package no.mellalin.mxlib.consent

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.widget.SwitchCompat

import no.mellalin.mxlib.R
import no.fennerel.ocmc.mycall.support.MainFragment

/**
 * Screen for the user to accept/decline Firebase analytics
 */
internal class PrivacyFragment :
        MainFragment(true, R.string.consent_privacy_title, View.GONE, true) {
    private lateinit var privacySwitch: SwitchCompat
    private lateinit var switchLayout: LinearLayout

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_privacy, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        privacySwitch = view.findViewById(R.id.switchButton)
        switchLayout = view.findViewById(R.id.switchLinearLayout)
        // No choice yet (null) shows as off. Because the listener is not attached yet, this
        // initial value is not saved as a choice.
        privacySwitch.isChecked = AnalyticsConsent.isConsentAccepted(requireActivity()) ?: false
        // Tapping anywhere on the row toggles the switch, which fires the listener below.
        switchLayout.setOnClickListener { privacySwitch.toggle() }
        privacySwitch.setOnCheckedChangeListener { _, isChecked ->
            AnalyticsConsent.updateConsent(requireActivity(), isChecked)
        }
    }
}
