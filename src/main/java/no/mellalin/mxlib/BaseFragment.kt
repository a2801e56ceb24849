/*
 * Gives fragments shortcuts to swap the fragment shown in a container and to launch an activity by
 * class, optionally finishing the host activity afterwards.
 */
package no.mellalin.mxlib

import android.content.Intent
import androidx.fragment.app.Fragment

open class BaseFragment : Fragment() {

    protected fun replaceFragment(fragmentContainerLayoutResId: Int, fragment: Fragment) {
        // When fragmentManager is null, every step is skipped and nothing happens.
        val transaction = fragmentManager?.beginTransaction()
        transaction?.replace(fragmentContainerLayoutResId, fragment, null)
        transaction?.commit()
    }

    protected fun replaceFragmentAddToBackstack(fragmentContainerLayoutResId: Int, fragment: Fragment) {
        val transaction = fragmentManager?.beginTransaction()
        transaction?.replace(fragmentContainerLayoutResId, fragment, null)
        // Adding to the back stack lets Back restore the replaced fragment, which replaceFragment
        // does not allow.
        transaction?.addToBackStack(null)
        transaction?.commit()
    }

    protected fun startActivity(startActivityClass: Class<*>) {
        val intent = Intent(context, startActivityClass)
        startActivity(intent)
    }

    protected fun startActivityFinishThis(startActivityClass: Class<*>) {
        startActivity(startActivityClass)
        activity?.finish()
    }
}
