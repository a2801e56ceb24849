/*
 * Builds the sign-up dialog content. It picks the title, image and subtitle variants from a remote
 * config flag, then wires the sign-up, login and close actions. Each action first calls the
 * caller's close callback; sign-up and login then start the matching onboarding flow for the
 * activity.
 */
package no.mellalin.mxlib.modals

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import no.mellalin.mxlib.AppData
import no.mellalin.mxlib.R
import no.fennerel.ocmc.onboarding.ui.Onboarding

object SignUpContent {

    fun create(activity: Activity, closeDialog: () -> Unit): View {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val root = activity.findViewById<ViewGroup>(android.R.id.content)
        val view = LayoutInflater.from(activity).inflate(R.layout.sign_up_modal, root, false)
        // One flag drives three choices: when it is true, the opening-offer title, the slide 5
        // image and the opening-offer subtitle are used, and otherwise the alternate strings and
        // slide 1 are used.
        val newCustomer = remoteConfig.getBoolean("opening_offer_enabled")

        view.findViewById<TextView>(R.id.titleTextView).text =
            activity.getString(if (newCustomer) R.string.open_app_modal_title else R.string.open_app_modal_title_alt)
        view.findViewById<ImageView>(R.id.modalImageView).setImageDrawable(ContextCompat.getDrawable(activity,
            if (newCustomer) R.drawable.intro_slide_5 else R.drawable.intro_slide_1))
        view.findViewById<TextView>(R.id.subtitleTextView).text =
            activity.getString(if (newCustomer) R.string.open_app_modal_subtitle else R.string.open_app_modal_subtitle_alt)
        view.findViewById<TextView>(R.id.loginInfoText).text =
            activity.getString(R.string.open_app_modal_login_description)
        view.findViewById<TextView>(R.id.loginButton).text =
            activity.getString(R.string.open_app_modal_login_button)
        view.findViewById<Button>(R.id.signUpButton).text =
            activity.getString(R.string.open_app_modal_signup_button)

        // The dialog is closed before onboarding starts, so it does not remain on screen behind
        // the new flow.
        view.findViewById<Button>(R.id.signUpButton).setOnClickListener {
            closeDialog()
            Onboarding.startRegisterFor(activity)
        }
        // The whole login layout is the click target, not only the login text view whose text is
        // set above.
        view.findViewById<ConstraintLayout>(R.id.loginConstraintLayout).setOnClickListener {
            closeDialog()
            // Login receives the phone number read from AppData, while registration is started
            // without one.
            Onboarding.startLoginFor(activity, AppData(activity).cellPhone())
        }
        view.findViewById<ImageButton>(R.id.closeButton).setOnClickListener {
            closeDialog()
        }
        return view
    }
}
