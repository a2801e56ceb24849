/*
 * Shows a freshly activated promo code in a bottom sheet and lets the user copy or share it. Once
 * the activity is created, it fills in the code text, sizes the text to the code's length, wires
 * up the buttons, and plays the Lottie animation with a haptic tap after a short delay. Tapping
 * the code card copies it to the clipboard and runs a MotionLayout expand-then-collapse transition
 * alongside a fade of a copy-effect label. Each delayed step checks that the view still exists
 * before it touches it.
 */
package no.mellalin.mxlib.promo

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.motion.widget.MotionLayout

import com.airbnb.lottie.LottieAnimationView

import no.mellalin.mxlib.R
import no.fennerel.ocmc.common.AutoSizeBottomSheetDialogFragment
import no.fennerel.ocmc.common.Delayer
import no.fennerel.ocmc.onboarding.orderflow.PromoResponse

/**
 * Shows the activated code from result. A null result leaves the code text empty, and sharing then
 * does nothing. The result is kept in the arguments, so the sheet the system re-creates (through the
 * constructor without arguments, e.g. after a rotation) shows the same code.
 */
class PromoBottomSheet(result: PromoResponse? = null, dismissCallback: (() -> Unit)? = null) :
    AutoSizeBottomSheetDialogFragment(dismissCallback) {
    init {
        arguments = Bundle().apply { putParcelable("result", result) }
    }

    /**
     * Read from the arguments on every access rather than cached, and null when no result was
     * stored.
     */
    val result: PromoResponse?
        get() = arguments?.getParcelable("result")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run here, before the dialog is created, or the custom theme is not
        // applied.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottom_sheet_promo_success, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setupClickListeners()
        requireView().findViewById<TextView>(R.id.promoCodeTextView).text = result?.activePromoCode

        // Shrink the text for longer promo codes
        val characters = (requireView().findViewById<TextView>(R.id.promoCodeTextView).text?.length ?: 0)
        // Longer codes get smaller text: 16 or more characters get 16sp, 13–15 get 18sp, and 10–12
        // get 20sp. Codes of 9 or fewer keep the layout's size, and a null code counts as 0. For
        // example, a 14-character code fails the first test and gets 18sp.
        if (characters > 15)
            requireView().findViewById<TextView>(R.id.promoCodeTextView).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        else if (characters > 12)
            requireView().findViewById<TextView>(R.id.promoCodeTextView).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        else if (characters > 9)
            requireView().findViewById<TextView>(R.id.promoCodeTextView).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)

        Delayer.delay(0.5) {
            // The sheet may have been closed before the delay ends; its view is gone then.
            view ?: return@delay
            requireView().findViewById<LottieAnimationView>(R.id.lottieAnimationView).playAnimation()
            // FLAG_IGNORE_GLOBAL_SETTING makes the tap play even when the system's haptic-feedback
            // setting is off.
            requireView().findViewById<LottieAnimationView>(R.id.lottieAnimationView).performHapticFeedback(
                HapticFeedbackConstants.KEYBOARD_TAP, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING
            )
        }
    }

    private fun setupClickListeners() {
        requireView().findViewById<ImageButton>(R.id.closeButton).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<Button>(R.id.shareButton).setOnClickListener {
            // Sharing needs a Context, so the tap does nothing while the fragment is detached. A
            // missing offer id is passed as "-1", and a null code makes openShareSheet show
            // nothing.
            val c = context
            if (c != null) {
                PromoCodeHelper.openShareSheet(result?.activePromoCode, result?.offerId ?: "-1", this, c)
            }
        }

        requireView().findViewById<CardView>(R.id.promoCodeWrapperView).setOnClickListener {
            // Copies the text shown at tap time, so a null code copies an empty string.
            copyToClipboard(requireView().findViewById<TextView>(R.id.promoCodeTextView).text)
            runCopyAnimation()
        }
    }

    /**
     * Fetched again on every copy; it stays null when the sheet has no activity, and then nothing
     * is copied.
     */
    private var myClipboard: ClipboardManager? = null

    private fun copyToClipboard(text: CharSequence) {
        myClipboard = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        myClipboard?.setPrimaryClip(ClipData.newPlainText("text", text))
    }

    private fun runCopyAnimation() {
        // First phase: a 150 ms expansion from copyStart to copyExpandToRight.
        requireView().findViewById<MotionLayout>(R.id.rootWrapper).setTransition(R.id.copyStart, R.id.copyExpandToRight)
        requireView().findViewById<MotionLayout>(R.id.rootWrapper).setTransitionDuration(150)
        requireView().findViewById<MotionLayout>(R.id.rootWrapper).transitionToEnd()

        // The listener is replaced on each tap. When the expansion ends at copyExpandToRight, it
        // waits 1.26 through Delayer and then runs copyExpandToRight to copyCollapseToRight. The
        // collapse ends at a different id, so the chain stops there.
        requireView().findViewById<MotionLayout>(R.id.rootWrapper)
            .setTransitionListener(object : MotionLayout.TransitionListener {
                override fun onTransitionCompleted(motionLayout: MotionLayout?, currentId: Int) {
                    if (currentId == R.id.copyExpandToRight) {
                        Delayer.delay(1.26) {
                            // The sheet may have been closed in the meantime; its view is gone then.
                            view ?: return@delay
                            requireView().findViewById<MotionLayout>(R.id.rootWrapper)
                                .setTransition(R.id.copyExpandToRight, R.id.copyCollapseToRight)
                            requireView().findViewById<MotionLayout>(R.id.rootWrapper).transitionToEnd()
                        }
                    }
                }

                override fun onTransitionStarted(motionLayout: MotionLayout?, startId: Int, endId: Int) {}

                override fun onTransitionChange(motionLayout: MotionLayout?, startId: Int, endId: Int, progress: Float) {}

                override fun onTransitionTrigger(motionLayout: MotionLayout?, triggerId: Int, positive: Boolean, progress: Float) {}
            })

        // The label fades in over 100 ms after a 100 ms wait, then fades out over 100 ms after a
        // further 1050 ms. The end action can run after dismissal, hence the view check.
        requireView().findViewById<TextView>(R.id.copyEffectTextView).animate().alpha(1f).setDuration(100)
            .setStartDelay(100).withEndAction {
                view ?: return@withEndAction
                requireView().findViewById<TextView>(R.id.copyEffectTextView).animate().alpha(0f).setDuration(100)
                    .setStartDelay(1050)
            }
    }
}
