/*
 * Entry screen offering sign in or registration. Sign in follows a fixed action, while register
 * navigates to whatever getFirstDestinationResId returns. The view is inflated and its listeners
 * are attached inside onCreateView itself.
 */
package no.fennerel.ocmc.onboarding.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.navigation.Navigation

import no.fennerel.ocmc.onboarding.R

class MainScreen : InputScreen(R.layout.fragment_main_screen) {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_main_screen, container, false).apply {

        findViewById<Button>(R.id.signInButton).setOnClickListener {
            Navigation.findNavController(this).navigate(R.id.action_main_screen_to_sign_in_screen)
        }
        findViewById<Button>(R.id.registerButton).setOnClickListener {
            Navigation.findNavController(this).navigate(getFirstDestinationResId())
        }
    }
}
