/*
 * Hosts fragments in one container and implements the fragment-facing callbacks that change the
 * toolbar, bottom navigation, settings button and soft keyboard. onCreate sets the layout through
 * the overridable setLayout before it looks up the toolbar, so the toolbar is only found if that
 * layout holds R.id.toolbar. The navigation and settingsButton fields start as null, and their
 * setters do nothing until the fields are assigned.
 */
package no.fennerel.ocmc.mycall.voucher

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageButton

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.google.android.material.bottomnavigation.BottomNavigationView

import no.fennerel.ocmc.mycall.R
import no.fennerel.ocmc.mycall.terms.BaseFragmentInteractionListener

open class BaseActivity : AppCompatActivity(), BaseFragmentInteractionListener {

    protected var toolbar : Toolbar? = null
    protected var navigation : BottomNavigationView? = null
    protected var settingsButton : ImageButton? = null

    private fun switchFragment(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.fragment_container, fragment)
        transaction.commit()
    }

    /**
     * setLayout has to run first, because the toolbar view only exists after setContentView has
     * inflated the layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayout()
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    protected open fun setLayout() {
        setContentView(R.layout.activity_base)
    }

    /**
     * replace removes the fragments now in the container, and no back stack entry is recorded, so
     * Back will not return to them.
     */
    override fun startFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit()
    }

    /**
     * The back stack entry lets navigateBack, onBackPressed and the up arrow restore the fragment
     * that was replaced.
     */
    override fun startFragmentAddtoBackStack(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit()
    }

    /**
     * GONE takes the toolbar out of the layout, so the content takes its space; INVISIBLE would
     * keep that space.
     */
    override fun setToolbarVisibility(visible: Boolean) {
        if(visible) {
            toolbar?.visibility = View.VISIBLE
        } else {
            toolbar?.visibility = View.GONE
        }
    }

    override fun setToolbarNavigationEnabled(enabled: Boolean) {
        supportActionBar?.setDisplayHomeAsUpEnabled(enabled)
    }

    override fun setToolbarTitle(stringResId: Int) {
        toolbar?.setTitle(stringResId)
    }

    override fun setToolbarTitle(title: String) {
        toolbar?.title = title
    }

    override fun navigateBack() {
        onBackPressed()
    }

    override fun hideSoftKeyboard(containingView: View) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(containingView.windowToken, 0)
    }

    /**
     * currentFocus is null when no view has focus, and then nothing is hidden.
     */
    override fun hideSoftKeyboard() {
        val focusView = currentFocus
        if (focusView != null) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(focusView.windowToken, 0)
        }
    }

    /**
     * The up arrow acts like Back, and returning true marks the event as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun enableCloseIndicator(isEnabled: Boolean) {
        // A resource id of 0 restores the theme's default up indicator.
        supportActionBar?.setHomeAsUpIndicator(if (isEnabled) R.drawable.close else 0)
    }

    override fun setNavigationVisibility(visibility: Int) {
        navigation?.visibility = visibility
    }

    /**
     * The listener is set before the visibility changes, and passing null clears any earlier
     * listener.
     */
    override fun setSettingsVisibility(visibility: Int, onClickListener: View.OnClickListener?) {
        settingsButton?.setOnClickListener(onClickListener)
        settingsButton?.visibility = visibility
    }

    override fun setSelectedItem(itemId: Int) {
        navigation?.selectedItemId = itemId
    }

    /**
     * Returns 0 while navigation is null.
     */
    override fun getSelectedNavigationItem() : Int {
        return navigation?.selectedItemId ?: 0
    }
}
