/*
 * Base fragment that drives the host activity's toolbar, bottom navigation, close indicator and
 * settings button through a BaseFragmentInteractionListener. The constructors only store choices
 * in fields, and onCreate pushes them to the host. onAttach runs before onCreate and requires the
 * host to be the listener. Every helper is a null-safe call, so it does nothing after onDetach
 * clears the listener.
 */
package no.fennerel.ocmc.mycall.support

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import no.fennerel.ocmc.mycall.R
import no.fennerel.ocmc.mycall.terms.BaseFragmentInteractionListener

open class BaseFragment : Fragment {

    private var showToolbar: Boolean = false
    private var toolBarTitleResId: Int = R.string.app_name
    private var toolBarTitle: String = ""
    private var toolbarNavigationEnabled: Boolean = true

    protected var fragmentListener: BaseFragmentInteractionListener? = null

    /**
     * Titles the toolbar from a string resource and keeps toolbar navigation enabled.
     */
    protected constructor(showToolbar: Boolean, toolBarTitleResId: Int) {
        this.showToolbar = showToolbar
        this.toolBarTitle = ""
        this.toolBarTitleResId = toolBarTitleResId
        this.toolbarNavigationEnabled = true
    }

    protected constructor(
        showToolbar: Boolean,
        toolBarTitleResId: Int,
        toolbarNavigationEnabled: Boolean
    ) {
        this.showToolbar = showToolbar
        this.toolBarTitle = ""
        this.toolBarTitleResId = toolBarTitleResId
        this.toolbarNavigationEnabled = toolbarNavigationEnabled
    }

    /**
     * Setting the resource id to 0 is what makes onCreate use the string title.
     */
    protected constructor(showToolbar: Boolean, toolBarTitle: String) {
        this.showToolbar = showToolbar
        this.toolBarTitleResId = 0
        this.toolBarTitle = toolBarTitle
        this.toolbarNavigationEnabled = true
    }

    /**
     * Defaults: the toolbar is hidden, the title is the app name and navigation is enabled.
     */
    constructor() {
        this.showToolbar = false
        this.toolBarTitleResId = R.string.app_name
        this.toolBarTitle = ""
        this.toolbarNavigationEnabled = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarVisibility(showToolbar)

        // A resource id of 0 selects the string title. For example, (true, "Help") stores id 0, so
        // "Help" is shown.
        if (this.toolBarTitleResId != 0) {
            setToolbarTitle(this.toolBarTitleResId)
        } else {
            setToolbarTitle(this.toolBarTitle)
        }

        setToolbarNavigationEnabled(this.toolbarNavigationEnabled)
        // The close indicator is switched off on every create; subclasses turn it on through
        // enableCloseIndicator.
        fragmentListener?.enableCloseIndicator(false)
        // Reads the value that subclass constructors set before onCreate runs; it stays GONE if
        // none set it.
        setNavigationVisibility(bottomNavigationViewVisibility)
        // The settings button is hidden and its click listener cleared each time a fragment is
        // created.
        setSettingsVisibility(View.GONE, null)
    }

    /**
     * Protected so that MainFragment constructors can overwrite the GONE default after this
     * initializer runs.
     */
    protected var bottomNavigationViewVisibility: Int = View.GONE

    protected fun enableCloseIndicator(isEnabled: Boolean) {
        fragmentListener?.enableCloseIndicator(isEnabled)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails fast with a RuntimeException when the host does not implement the listener.
        if (context is BaseFragmentInteractionListener) {
            fragmentListener = context
        } else {
            throw RuntimeException("$context must implement BaseFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // After this, every helper below silently does nothing.
        fragmentListener = null
    }

    protected fun startFragment(fragment: Fragment) {
        fragmentListener?.startFragment(fragment)
    }

    protected fun startFragmentAddtoBackStack(fragment: Fragment) {
        fragmentListener?.startFragmentAddtoBackStack(fragment)
    }

    protected fun setToolbarVisibility(visible: Boolean) {
        fragmentListener?.setToolbarVisibility(visible)
    }

    protected fun setToolbarNavigationEnabled(enabled: Boolean) {
        fragmentListener?.setToolbarNavigationEnabled(enabled)
    }

    protected fun setToolbarTitle(stringResId: Int) {
        fragmentListener?.setToolbarTitle(stringResId)
    }

    protected fun setToolbarTitle(title: String) {
        fragmentListener?.setToolbarTitle(title)
    }

    protected fun navigateBack() {
        fragmentListener?.navigateBack()
    }

    protected fun hideSoftKeyboard(containingView: View) {
        fragmentListener?.hideSoftKeyboard(containingView)
    }

    protected fun hideSoftKeyboard() {
        fragmentListener?.hideSoftKeyboard()
    }

    protected fun setNavigationVisibility(visibility: Int) {
        fragmentListener?.setNavigationVisibility(visibility)
    }

    protected fun setSelectedNavigationItem(id: Int) {
        fragmentListener?.setSelectedItem(id)
    }

    protected fun setSettingsVisibility(visibility: Int, onClickListener: View.OnClickListener?) {
        fragmentListener?.setSettingsVisibility(visibility, onClickListener)
    }

    protected fun getSelectedNavigationItem(): Int {
        // Returns 0 when no listener is attached.
        return fragmentListener?.getSelectedNavigationItem() ?: 0
    }
}
