/*
 * Runs the dashboard screen. On a fresh start it installs a DashboardFragment under a fixed tag,
 * starts a background resync of the signed-in user's data, and sizes the cart bottom sheet from
 * the window insets. Sync results come back through handleSuccess and handleErrorInDashboard,
 * which the fragment also calls after a pull-to-refresh. The error path shows a persistent
 * snackbar, lifted by the bottom inset the inset listener stored, and then asks the fragment to
 * redraw its counters. Back presses, activity results and version checks are passed on to the
 * fragment, the promo helpers and the version checker.
 */
package no.mellalin.mxlib.dashboard

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.snackbar.Snackbar

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

import no.mellalin.mxlib.R
import no.mellalin.mxlib.cart.CartView
import no.mellalin.mxlib.modals.LookAroundContent
import no.mellalin.mxlib.modals.MixitModalBuilder
import no.mellalin.mxlib.productselection.PrettyError
import no.mellalin.mxlib.profile.ProfileActivity
import no.mellalin.mxlib.promo.PromoCodeHelper
import no.mellalin.mxlib.services.LogoutHandler
import no.mellalin.mxlib.services.StorageSyncV3
import no.mellalin.mxlib.utils.OnboardingHelper
import no.mellalin.mxlib.utils.VersionChecker
import no.fennerel.ocmc.common.UIUtil
import no.fennerel.ocmc.mycall.appversion.AppVersionPresentable
import no.fennerel.ocmc.mycall.appversion.NewVersionActivity
import no.fennerel.ocmc.network.storage.NetworkStorage
import no.fennerel.ocmc.network.util.ResponseException

class DashboardActivity : AppCompatActivity(), AppVersionPresentable {

    /**
     * The same tag is used when the fragment is added and when it is looked up in onBackPressed,
     * handleErrorInDashboard and onActivityResult, so these places must agree.
     */
    private val TAG_FRAGMENT = "DASHBOARD_FRAGMENT"
    /**
     * Holds the latest error snackbar so handleSuccess can dismiss it. Each new error replaces it.
     */
    var snackBar: Snackbar? = null

    /**
     * Bottom system inset in pixels, written by the inset listener and read when positioning the
     * error snackbar. It stays 0 until insets are first dispatched.
     */
    private var insetBottom: Int = 0
    /**
     * Set once the look-around modal has been shown, so later focus changes in this activity
     * instance do not show it again.
     */
    var shownLookAround = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dashboard_activity)
        // Only on a fresh start. After recreation the fragment manager restores the existing
        // fragment. commitNow makes the fragment findable by tag as soon as this returns.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragmentContainer, DashboardFragment.newInstance(), TAG_FRAGMENT)
                .commitNow()
        }
        // Runs on every onCreate, including recreation after a configuration change.
        refreshData()
        // Sets layout-fullscreen flags on the cart so it can draw behind the system bars. The
        // inset listener below then pads it back into view.
        findViewById<CartView>(R.id.cartView)?.applyFullscreenNavigation()
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<CoordinatorLayout>(R.id.container)) { _, insets: WindowInsetsCompat ->
            findViewById<CartView>(R.id.cartView)?.let {
                // Custom peek height for the bottom sheet
                val behavior = BottomSheetBehavior.from(it)
                // Example: with 85 dp at density 2 (170 px), a 48 px bottom inset and a 24 px top
                // inset, the collapsed cart peeks 242 px.
                behavior.peekHeight = UIUtil.dpToPx(this, 85f) + insets.systemWindowInsetBottom + insets.systemWindowInsetTop
            }

            // Keeps the cart content below the status bar, with 20 dp extra.
            findViewById<CartView>(R.id.cartView)?.setPadding(0, insets.systemWindowInsetTop + UIUtil.dpToPx(this, 20f), 0, 0)

            findViewById<CartView>(R.id.cartView)?.updateInsets(insets)
            insetBottom = insets.systemWindowInsetBottom
            // Returning the insets unconsumed lets the child views still receive them.
            insets
        }

        // The callback shows the promo deeplink modal only when hasPromoCode is false. It
        // dismisses any look-around modal first so two modals do not stack.
        PromoCodeHelper.setupPromoCode(this) { hasPromoCode ->
            if (!hasPromoCode) {
                val model = LookAroundContent.RenderModel(
                    getString(R.string.promo_deeplink_title),
                    getString(R.string.promo_deeplink_body)
                )
                lookAroundModal?.dismiss()
                MixitModalBuilder.showLookAroundModal(this, model)
            }
        }
    }
    /**
     * Only the modal opened in onWindowFocusChanged is kept here. The promo modal is not stored,
     * so it cannot be dismissed through this field.
     */
    private var lookAroundModal: AlertDialog? = null
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        if (hasFocus) {
            // "!= true" also covers a null token, so a visitor with no token at all sees the
            // modal.
            if (!shownLookAround && NetworkStorage.token?.isUserToken() != true) {
                lookAroundModal = MixitModalBuilder.showLookAroundModal(this, LookAroundContent.RenderModel(
                    getString(R.string.look_around_title),
                    getString(R.string.look_around_body)
                ))
                shownLookAround = true
            }
        }
    }

    override fun onBackPressed() {
        // Yields null if the tag finds nothing or a different fragment type, and back then falls
        // through to the default behaviour.
        val fragment = supportFragmentManager.findFragmentByTag(TAG_FRAGMENT) as? DashboardFragment
        // While the cart is expanded, back collapses it instead of leaving the screen.
        if (fragment != null && fragment.isShoppingCartExpanded) {
            fragment.toggleExpandedState()
        } else {
            super.onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-checked on each resume. The checker reports back through showVersionBlock or
        // showVersionSuggestion on this activity.
        VersionChecker.checkVersion(this, this)
    }

    override fun showVersionBlock(isMaintenance: Boolean) {
        val intent = Intent(this, NewVersionActivity::class.java)
        // The flag tells the blocking screen whether this is a maintenance block.
        intent.putExtra("isMaintenance", isMaintenance)
        startActivity(intent)
    }

    override fun showVersionSuggestion() {
        // A dismissible hint. The OK button has no listener and only closes the dialog.
        AlertDialog.Builder(this, R.style.AlertDialogStyle)
            .setTitle(getString(R.string.new_version_title_alert))
            .setMessage(getString(R.string.new_android_version_message_alert))
            .setPositiveButton("OK", null)
            .show()
    }

    private fun refreshData() {
        // Tied to the activity's lifecycle, so the sync is cancelled when the activity is
        // destroyed.
        lifecycleScope.launch {
            try {
                val storageSync = StorageSyncV3()
                storageSync.resyncDataForSignedInUser()
                handleSuccess()
            } catch (t: CancellationException) {
                // The activity is destroyed: the sync did not fail.
                throw t
            } catch (t: Throwable) {
                // Every other failure lands here, network or not.
                handleErrorInDashboard(t)
            }
        }
    }

    /**
     * Called on success both from refreshData and from the fragment's pull-to-refresh.
     */
    fun handleSuccess() {
        snackBar?.dismiss()
    }

    fun handleErrorInDashboard(error: Throwable) {
        // Marks the initial sync as complete even on failure. The view model's getCounters then
        // stops flagging the info card as loading, since that flag needs initialSyncComplete to be
        // false.
        StorageSyncV3.initialSyncComplete = true
        // An Unauthorized error logs the user out before the snackbar is built.
        handleErrorForLogout(error)
        val sb =
            Snackbar.make(
                findViewById<CoordinatorLayout>(R.id.container),
                PrettyError.prettyErrorNew(error),
                Snackbar.LENGTH_INDEFINITE
            ).setAction(R.string.snackbar_close) {}
        // Looked up by the Material snackbar text id. The lookup is nullable, so both styling
        // lines skip a missing view.
        val textView = sb.view.findViewById<TextView?>(com.google.android.material.R.id.snackbar_text)
        textView?.maxLines = 3
        textView?.setTextColor(ContextCompat.getColor(this, R.color.white))
        snackBar = sb


        // Shifts the snackbar up by the stored bottom inset so it sits above the navigation bar in
        // the fullscreen layout.
        sb.view.translationY = -insetBottom.toFloat()

        sb.show()

        (supportFragmentManager.findFragmentByTag(TAG_FRAGMENT) as? DashboardFragment)?.refreshOnError()
    }

    fun profileClickHandler(view: View) {
        // Only a user token opens the profile. A guest token or no token shows the sign-up modal.
        if (NetworkStorage.token?.isUserToken() == true) {
            val profileIntent = Intent(this, ProfileActivity::class.java)
            startActivity(profileIntent)
        } else {
            MixitModalBuilder.showSignUpModal(this)
        }
    }

    /**
     * Whatever the request or result code, every activity result runs onboarding handling, a full
     * resync, a fragment cart refresh and promo handling.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        OnboardingHelper.handleResult(requestCode, resultCode, data, this)

        refreshData()

        (supportFragmentManager.findFragmentByTag(TAG_FRAGMENT) as? DashboardFragment)?.refreshData()

        PromoCodeHelper.handlePromoResult(supportFragmentManager, this, requestCode, resultCode, data)
        // Called without a callback, so no promo modal is opened from this path.
        PromoCodeHelper.setupPromoCode(this)
    }
}

/**
 * Extension usable from any Activity. Only an Unauthorized response triggers logout, and every
 * other error is ignored here.
 */
fun Activity.handleErrorForLogout(error: Throwable) {
    if (error is ResponseException.Unauthorized) {
        LogoutHandler.logoutUser(this)
    }
}
