/*
 * Base fragment for onboarding input screens: each subclass supplies a layout id, and all screens
 * in one activity share an InputViewModel that chooses navigation targets. Text fields are checked
 * live by a TextWatcher that enables a follow-up view when a predicate passes. Errors become
 * localized messages with an input-error flag. Long tasks block touches on the window until they
 * are stopped.
 */
package no.fennerel.ocmc.onboarding.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.textfield.TextInputLayout
import java.net.UnknownHostException
import no.fennerel.ocmc.network.util.AuthException
import no.fennerel.ocmc.network.util.ResponseException
import no.fennerel.ocmc.onboarding.R
import no.fennerel.ocmc.onboarding.orderflow.PromoResponse

abstract class InputScreen(val layoutResId: Int) : Fragment() {

    protected lateinit var viewModel: InputViewModel
    protected lateinit var mainView: View // Top level view of screen

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so all screens hosted there share one InputViewModel and its
        // state; a fragment with no activity throws instead.
        viewModel = activity?.let{
            ViewModelProviders.of(it).get(InputViewModel::class.java)
        } ?: throw Exception("Invalid Activity")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mainView = inflater.inflate(layoutResId, container, false)
        return mainView
    }

    protected fun showKeyboard() {
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }

    protected fun getFirstDestinationResId(): Int {
        // Passing null asks the view model for the flow's starting destination, while passing this
        // asks for the one that follows the current screen.
        return viewModel.nextTargetResId(null)
    }

    protected fun getNextTargetResId(): Int {
        return viewModel.nextTargetResId(this)
    }

    protected val nextTargetResId: Int
        /**
         * The JvmName avoids a JVM signature clash between this getter and the getNextTargetResId
         * function.
         */
        @JvmName("nextTargetResIdValue") get() = getNextTargetResId()

    protected fun hideKeyboard(fragment: Fragment = this) {
        // The safe cast and null-safe calls make this a no-op when the fragment has no context or
        // no view.
        val imm = fragment.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(fragment.view?.windowToken, 0)
    }

    fun setIntentResultForOnboarding(result:OnboardingResult) {
        val resultIntent = Intent()
        resultIntent.putExtra(IntentResult.ONBOARDING_RESULT, result)
        // Each of these setters replaces any result set before it, so only the last call reaches
        // the launching activity.
        this.activity?.setResult(Activity.RESULT_OK, resultIntent)
    }

    fun setIntentResultForPromo(result:PromoResponse) {
        val resultIntent = Intent()
        resultIntent.putExtra(IntentResult.PROMO_RESULT, result)
        this.activity?.setResult(Activity.RESULT_OK, resultIntent)
    }

    fun handleError(error: Throwable) : UIError {
        // Credential failures and BadRequest are flagged as input errors so they can be shown on
        // the field; anything else, such as UnknownHostException, takes its text from
        // prettyErrorTitle with the flag false.
        return if (error is AuthException.WrongOnetimeOrPassword) {
            UIError (getString(R.string.error_login_onetime),true)
        } else if (error is AuthException.WrongUsernameOrPassword || error is ResponseException.BadRequest) {
            UIError (getString(R.string.error_login),true)
        } else {
            UIError(prettyErrorTitle(error),false)
        }
    }
    fun prettyErrorTitle(error: Throwable): String {
        // Checked from top to bottom; CannotParse, Conflict, Unauthorized and any throwable not
        // listed all map to the unspecified message.
        if (error is AuthException.WrongOnetimeOrPassword) {
            return getString(R.string.error_login_onetime)
        } else if (error is AuthException.WrongUsernameOrPassword || error is ResponseException.BadRequest) {
            return getString(R.string.error_login)
        } else if (error is ResponseException.CannotParse) {
            return getString(R.string.error_unspecified_error_message)
        } else if (error is ResponseException.Conflict) {
            return getString(R.string.error_unspecified_error_message)
        } else if (error is ResponseException.ServerError) {
            return getString(R.string.error_server_error_message)
        } else if (error is ResponseException.Unauthorized) {
            return getString(R.string.error_unspecified_error_message)
        } else if (error is UnknownHostException) {
            return getString(R.string.error_network)
        }
        return getString(R.string.error_unspecified_error_message)
    }

    open fun checkInput(input: String?, viewToEnableIfOkInput: View?, inputLayout: TextInputLayout, inputIsOk: (String?) -> Boolean) {
        // A passing check clears the layout's error; a failing one only disables the target view
        // and leaves any error already shown in place.
        if(inputIsOk(input)) {
            viewToEnableIfOkInput?.isEnabled = true
            inputLayout.error = null
        } else {
            viewToEnableIfOkInput?.isEnabled = false
        }
    }

    protected fun checkInputAddListener(textView: TextView?, viewToEnableIfOkInput: View?, inputLayout: TextInputLayout, inputIsOk: (String?) -> Boolean) {
        // Runs once against the current text so the target view starts in the right enabled state
        // before any typing.
        checkInput(textView?.text.toString(), viewToEnableIfOkInput, inputLayout, inputIsOk)
        val textWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                checkInput(s.toString(), viewToEnableIfOkInput, inputLayout, inputIsOk)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        }
        // Each call attaches a new watcher, so calling this twice for one view runs the check
        // twice per edit.
        textView?.addTextChangedListener(textWatcher)
    }

    class UIError(val message:String, val isInputError: Boolean)

    fun startUIProgressTask() {
        /**
         * FLAG_NOT_TOUCHABLE makes the window ignore touches, so every start needs a matching
         * stopUIProgressTask or the screen stays unresponsive.
         */
        activity?.window?.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        (activity as? ProgressIndicatorShowable)?.showProgressIndicator(true)
    }

    fun stopUIProgressTask() {
        // Clears the touch block; the progress indicator is toggled only if the activity
        // implements ProgressIndicatorShowable.
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        (activity as? ProgressIndicatorShowable)?.showProgressIndicator(false)
    }
}
