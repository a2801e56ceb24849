/*
 * Introductory sign-in screen whose proceed button moves on to the sign-in method screen. The
 * layout comes from the superclass, and only the click listener is added here.
 */
package no.fennerel.ocmc.onboarding.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.navigation.Navigation

import no.fennerel.ocmc.onboarding.R

class SignInScreen : InputScreen(R.layout.fragment_sign_in_screen) {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // If the superclass returns no view, no listener is attached and null is returned.
        val root = super.onCreateView(inflater, container, savedInstanceState)

        root?.findViewById<Button>(R.id.proceedButton)?.setOnClickListener {
            // Uses the raw action id, which is the same action that SignInScreenDirections wraps.
            Navigation.findNavController(root).navigate(R.id.action_sign_in_screen_to_sign_in_method_screen)
        }

        return root
    }
}
