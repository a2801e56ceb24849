/*
 * Lets the user type a 13-digit voucher code and redeem it through VoucherViewModel, then routes
 * the outcome. An invalid code pushes VoucherFailedFragment, other failures show an alert, and
 * success opens VoucherSuccessActivity, whose result pops or finishes this screen. A global layout
 * listener checks whether the soft keyboard covers the window. When that state changes, the
 * listener moves the icon and spacer up and swaps the explanatory texts for an editing hint, and
 * it undoes this when the keyboard closes. While a redemption runs, an overlay and progress
 * animation replace the activate button, and the success, invalid-code and error handlers hide
 * them again.
 */
package no.fennerel.ocmc.mycall.voucher

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope

import com.airbnb.lottie.LottieAnimationView

import kotlinx.coroutines.launch

import no.mellalin.mclib.main.support.Resource
import no.fennerel.ocmc.common.UIUtil
import no.fennerel.ocmc.mycall.R
import no.fennerel.ocmc.mycall.support.MainFragment

class VoucherFragment : MainFragment(true,R.string.activate_voucher,VISIBLE,true) {
    companion object {
        fun newInstance() = VoucherFragment()
    }

    /**
     * Last keyboard state acted on. The listener changes the layout only when the measured state
     * differs from this flag, so repeated layout passes, including those caused by its own margin
     * changes, do no further work.
     */
    private var isKeyboardShowing = false
    var viewModel: VoucherViewModel? = null

    private val keyboardLayoutListener =
        ViewTreeObserver.OnGlobalLayoutListener {
            // Skips the pass when the icon is not in this view hierarchy.
            if (this.requireView().findViewById<ImageView>(R.id.iconImageView) == null) {
                return@OnGlobalLayoutListener
            }

            if (this.isKeyboardVisible(activity)) {
                if (!isKeyboardShowing) {
                    // Keyboard is being shown!
                    isKeyboardShowing = true

                    // Keyboard open: the icon and spacer top margins become 20dp and 17dp instead
                    // of 50dp and 20dp, the editing hint appears, and both extended info texts are
                    // hidden to make room.
                    requireView().findViewById<ImageView>(R.id.iconImageView)
                        .let { updateMargin(it,20.0f) }

                    requireView().findViewById<View>(R.id.spacer)
                        .let { updateMargin(it,17.0f) }

                    requireView().findViewById<TextView>(R.id.editingTextView).visibility =
                        View.VISIBLE

                    requireView().findViewById<TextView>(R.id.extendedInfoTextView).visibility =
                        View.GONE

                    requireView().findViewById<TextView>(R.id.extendedInfo2TextView).visibility =
                        View.GONE
                }
            } else {
                if (isKeyboardShowing) {
                    // Keyboard is being hidden!
                    isKeyboardShowing = false
                    // Keyboard closed: exactly reverses the values set when it opened.
                    requireView().findViewById<ImageView>(R.id.iconImageView)
                        .let { updateMargin(it,50.0f) }

                    requireView().findViewById<View>(R.id.spacer)
                        .let { updateMargin(it,20.0f) }

                    requireView().findViewById<TextView>(R.id.editingTextView).visibility =
                        View.GONE

                    requireView().findViewById<TextView>(R.id.extendedInfoTextView).visibility =
                        View.VISIBLE

                    requireView().findViewById<TextView>(R.id.extendedInfo2TextView).visibility =
                        View.VISIBLE
                }
            }
        }

    /**
     * Handles a code rejected as invalid. It ends the busy state through removeKeyboardListener,
     * then pushes VoucherFailedFragment on the back stack. That fragment gets the error title, and
     * description is a string resource id resolved here as its message.
     */
    fun voucherShowInvalidInput(description: Int) {
        removeKeyboardListener()

        val title = getString(R.string.voucher_error_title)
        val message = getString(description)
        val argument = BundleUtil.bundleDataFromVoucher(title, message)
        val fragment =
            VoucherFailedFragment()
        fragment.arguments = argument
        this.startFragmentAddtoBackStack(fragment)
    }

    /**
     * Handles a redeemed voucher with the same cleanup, then opens VoucherSuccessActivity with the
     * title and message as extras. Request code 7 lets onActivityResult recognise its return.
     */
    fun voucherShowSuccess(description: Int) {
        removeKeyboardListener()

        val title = getString(R.string.voucher_activated)
        val message = getString(description)
        val bundle = BundleUtil.bundleDataFromVoucher(title, message)
        val intent = Intent(activity, VoucherSuccessActivity::class.java)
        intent.putExtras(bundle)
        startActivityForResult(intent, 7)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // VoucherSuccessActivity reports RESULT_OK however it is closed, so this screen is always
        // left after a success: popped when it is on the back stack, else its host is finished.
        if (requestCode == 7) {
            if (resultCode == Activity.RESULT_OK) {
                // With no fragment manager the count reads as 0, so the host activity is finished.
                if ((fragmentManager?.backStackEntryCount ?: 0) > 0) fragmentManager?.popBackStack() else activity?.finish()
            }
        }
    }

    /**
     * Besides detaching the keyboard listener, this hides the overlay and progress animation, so
     * every caller also ends the busy state.
     */
    fun removeKeyboardListener() {
        this.requireView().findViewById<ImageView>(R.id.overlay).visibility = GONE
        this.requireView().findViewById<LottieAnimationView>(R.id.progress).visibility = GONE

        // removeOnGlobalLayoutListener exists only from API 16. Older devices need the deprecated
        // name. The listener sits on the window's observer, which the decor view gives; in
        // onDestroyView this view has already left the window and gives an empty one of its own.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            activity?.window?.decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(
                keyboardLayoutListener
            )
        } else {
            @Suppress("DEPRECATION")
            activity?.window?.decorView?.viewTreeObserver?.removeGlobalOnLayoutListener(
                keyboardLayoutListener
            )
        }
    }

    /**
     * Ends the busy state and brings the activate button back so the user can try again, then
     * shows a generic alert.
     */
    fun voucherShowError(error: String) {
        this.requireView().findViewById<ImageView>(R.id.overlay).visibility = GONE
        this.requireView().findViewById<LottieAnimationView>(R.id.progress).visibility = GONE
        this.requireView().findViewById<Button>(R.id.activateButton).visibility = VISIBLE
        AlertDialog.Builder(context)
            .setTitle(getString(R.string.alert_title))
            .setMessage(R.string.error_generic)
            .setPositiveButton("Ok"){ _, _ -> }
            .show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fresh VoucherViewModel is made for each fragment instance, and redeemVoucher skips the
        // call while this is still null.
        viewModel = VoucherViewModel()
    }

    override fun onResume() {
        super.onResume()
        setToolbarVisibility(true)
        setNavigationVisibility(GONE)
        enableCloseIndicator(true)
        setToolbarTitle(R.string.activate_voucher)
        // The button is made visible on every resume, so returning to this screen shows it even if
        // it was hidden for a pending request.
        this.requireView().findViewById<Button>(R.id.activateButton).visibility = VISIBLE
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_voucher, container, false)
    }

    override fun onDestroyView() {
        // Leaving with close or back skips the removal the redeem paths make, and the listener
        // would outlive this view on the window's tree observer.
        removeKeyboardListener()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs on each layout pass of this hierarchy, which is where opening and closing of the
        // keyboard is detected.
        view.viewTreeObserver.addOnGlobalLayoutListener(keyboardLayoutListener)
        this.requireView().findViewById<TextView>(R.id.editingTextView).visibility = View.GONE

        this.requireView().findViewById<EditText>(R.id.voucherEditText)
            .addTextChangedListener(textChangedListener())
        isVoucherValid()

        requireView().findViewById<Button>(R.id.activateButton).setOnClickListener {
            // Closes the keyboard, then shows the overlay and progress and hides the button, so a
            // second tap cannot start another redemption while one runs.
            val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(requireView().findViewById<EditText>(R.id.voucherEditText).windowToken, 0)
            this.requireView().findViewById<ImageView>(R.id.overlay).visibility = VISIBLE
            this.requireView().findViewById<LottieAnimationView>(R.id.progress).visibility = VISIBLE
            this.requireView().findViewById<Button>(R.id.activateButton).visibility = GONE
            redeemVoucher()
        }

        // Sets the button's starting enabled state from whatever text the field already holds;
        // after that the text watcher keeps it current.
        enableDisableActivation()
        // Returning false leaves the key event unconsumed, so the EditText still handles Enter
        // itself. Enter submits as the button does, and not while the button is hidden.
        requireView().findViewById<EditText>(R.id.voucherEditText).setOnKeyListener { _, keyCode, event ->
            if (pressedEnter(keyCode, event) && isVoucherValid()
                && requireView().findViewById<Button>(R.id.activateButton).visibility == VISIBLE) {
                requireView().findViewById<Button>(R.id.activateButton).performClick()
            }
            false
        }
    }

    private fun redeemVoucher() {
        // Runs the redeem call in the fragment's lifecycleScope, which is cancelled when the
        // fragment is destroyed. The code is read from the field when the call starts.
        lifecycleScope.launch {
            when (val result = viewModel?.let { it.redeemVoucher(
                    requireView().findViewById<EditText>(R.id.voucherEditText).text.toString()) }) {
                is Resource.Success -> {
                    voucherShowSuccess(result.data)
                }

                is Resource.Failure -> {
                    // Only VoucherError.InvalidCode gets its own screen, built from the
                    // description resource it carries. Any other error falls back to the generic
                    // alert.
                    when (val error = result.error) {
                        is VoucherError.InvalidCode -> voucherShowInvalidInput(error.descriptionId)
                        else -> voucherShowError(error.localizedMessage ?: "")
                    }
                }
                // The result is null only when viewModel is null, and then nothing happens.
                null -> {}
            }
        }
    }

    private fun pressedEnter(keyCode: Int, keyEvent: KeyEvent): Boolean {
        // Only key-down counts, so one press of Enter or the D-pad centre fires once, not again on
        // release.
        return if (keyEvent.action == KeyEvent.ACTION_DOWN) {
            return when (keyCode) {
                KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> true
                else -> false
            }
        } else false
    }

    /**
     * Re-evaluates the button after each edit; the other two callbacks do nothing.
     */
    private fun textChangedListener(): TextWatcher {
        return object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                enableDisableActivation()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        }
    }

    private fun isVoucherValid(): Boolean {
        // Accepts exactly 13 digits and nothing else: "1234567890123" passes, while 12 or 14
        // digits, or a space anywhere, fail.
        val pattern = "^\\d{13}\$".toRegex()
        return pattern.matches(requireView().findViewById<EditText>(R.id.voucherEditText).text)
    }

    private fun enableDisableActivation() {
        // The button is enabled only while the code is valid, so it cannot be tapped with a
        // malformed code.
        requireView().findViewById<Button>(R.id.activateButton).isEnabled = isVoucherValid()
    }

    fun updateMargin(view: View, margin: Float) {
        // The view must sit in a ConstraintLayout, or this cast throws. margin is in dp and is
        // converted to pixels, and assigning layoutParams back requests a new layout.
        val layoutParams = view.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.topMargin = UIUtil.dpToPx(this.requireContext(), margin)
        view.layoutParams = layoutParams
    }

    private fun isKeyboardVisible(activity: Activity?): Boolean {
        context ?: return false
        activity ?: return false

        // The keyboard counts as open when more than 100dp of the root view is covered
        val visibleBounds = Rect()
        // Example: a 2400px root at 3x density gives 2400 - 300 = 2100. A visible frame of 1300px
        // is below 2100, so the keyboard counts as open; a 2200px frame is not.
        val heightDiff =
            getActivityRoot(activity)
                .rootView.height - UIUtil.dpToPx(context!!, 100.0f)
        val activityRoot = getActivityRoot(activity)
        activityRoot.getWindowVisibleDisplayFrame(visibleBounds)
        return heightDiff > visibleBounds.height()
    }

    /**
     * The first child of android.R.id.content, which is the root of the layout the activity set as
     * its content.
     */
    internal fun getActivityRoot(activity: Activity): View {
        return (activity.findViewById<View>(android.R.id.content) as ViewGroup).getChildAt(0)
    }
}
