/*
 * Host-activity contract that fragments call for navigation, back stack, keyboard, toolbar and
 * navigation-bar control; TermDetailFragment reaches it by a safe cast, so a host without it
 * simply skips those calls.
 */
package no.fennerel.ocmc.mycall.terms

import android.view.View

import androidx.fragment.app.Fragment

interface BaseFragmentInteractionListener {
    fun startFragment(fragment: Fragment)
    fun startFragmentAddtoBackStack(fragment: Fragment)
    fun hideSoftKeyboard()
    fun hideSoftKeyboard(view: View)
    fun enableCloseIndicator(isEnabled: Boolean)
    fun navigateBack()
    fun setToolbarTitle(title: String)
    fun setToolbarTitle(stringResId: Int)
    fun setToolbarVisibility(visible: Boolean)
    fun setToolbarNavigationEnabled(enabled : Boolean)
    fun setNavigationVisibility(visibility: Int)
    fun setSettingsVisibility(visibility: Int, onClickListener: View.OnClickListener?)
    fun setSelectedItem(id: Int)
    fun getSelectedNavigationItem(): Int
}
