/*
 * Shows the user's profile screen: a header with contact details, a version line and a list of
 * navigation rows built from every ProfileRow value. Placeholder text is set first, then
 * ProfileViewModel's live data replaces it and hides the skeleton views once user info arrives. A
 * sync is launched on each resume. Row taps come back through onRowSelected and open another
 * activity, the payment card list or a logout confirmation.
 */
package no.mellalin.mxlib.profile

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import kotlinx.android.synthetic.main.profile_activity.*
import kotlinx.coroutines.launch

import no.mellalin.mxlib.R
import no.mellalin.mxlib.promo.PromoActivity
import no.mellalin.mxlib.purchasehistory.PurchaseHistoryActivity
import no.mellalin.mxlib.services.FreshObject
import no.mellalin.mxlib.services.LogoutHandler
import no.fennerel.ocmc.common.NightModeHelper
import no.fennerel.ocmc.mycall.UrlOpenerFactory
import no.fennerel.ocmc.mycall.terms.MyCallConfig
import no.fennerel.ocmcpayment.OCMCPayment

class ProfileActivity : AppCompatActivity(), ProfileRowAdapterListener {

    private lateinit var viewModel: ProfileViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any synthetic view property is touched, so setupSkeleton
        // and the toolbar calls come after it.
        setContentView(R.layout.profile_activity)
        setupSkeleton()
        homeToolbar.title = ""
        setSupportActionBar(homeToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_icon_close_white)
        // The view model must exist before bindViewModel observes it and before onResume launches
        // sync.
        viewModel = ViewModelProviders.of(this).get(ProfileViewModel::class.java)
        bindViewModel()
        setupClickListeners()

        // Fades topView in as the app bar collapses. The bar's y goes from 0 when expanded to
        // minus the scroll range when collapsed, so with a range of 200 and a y of -50 the alpha
        // is 0.25, reaching 1 when fully collapsed.
        homeAppBar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, _ ->
            topView.alpha = (appBarLayout.y / homeAppBar.totalScrollRange) * -1
        })
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including a return from screens opened here, so the shown data is
        // refreshed, and the coroutine is bound to the activity's lifecycle scope.
        lifecycleScope.launch { viewModel.sync() }
    }

    override fun onRowSelected(profileRow: ProfileRow) {
        // Each row maps to exactly one destination, so a new ProfileRow entry needs a branch here
        // as well as a title and an icon.
        when (profileRow) {
            ProfileRow.PURCHASE_HISTORY -> startActivity(Intent(this, PurchaseHistoryActivity::class.java))
            ProfileRow.CARD_INFORMATION -> OCMCPayment.startShowCardList(this, null)
            ProfileRow.CUSTOMER_SERVICE -> startFragment("support")
            ProfileRow.PROMO -> startActivity(Intent(this, PromoActivity::class.java))
            ProfileRow.SIM -> startFragment("sim")
            ProfileRow.PRIVACY -> startFragment("privacy")
            ProfileRow.TERMS -> startFragment("terms")
            ProfileRow.LOGOUT -> showSignOutAlert()
        }
    }

    private fun setupClickListeners() {
        val layoutManager = LinearLayoutManager(this)
        profileRecyclerView.layoutManager = layoutManager

        // Every enum entry is listed in declaration order, and this activity receives the taps as
        // the adapter's listener.
        val adapter = ProfileRowsAdapter(
            ProfileRow.values().toList(),
            this
        )
        profileRecyclerView.adapter = adapter
        changeProfileButton.setOnClickListener { UrlOpenerFactory.opener.openUrl(MyCallConfig.myPagesUrl, this) }
    }

    /**
     * Opens ContainerActivity with the destination name under the extra key destinationFragment,
     * so the names passed from onRowSelected are the values it receives.
     */
    private fun startFragment(destinationFragment: String)
    {
        val intent = Intent(this, ContainerActivity::class.java)
        intent.putExtra("destinationFragment", destinationFragment)
        startActivity(intent)
    }

    private fun showNightModePreferenceDialog() {
        val context = this
        var selection = NightModeHelper.nightModeSelectedPref(context)
        MaterialAlertDialogBuilder(context, R.style.DefaultAlertDialog)
            .setTitle(R.string.nightmode)
            .setSingleChoiceItems(R.array.nightModeOptions, selection) { _, which ->
                selection = which

            }
            .setPositiveButton(R.string.ok_txt) { dialog, which ->
                NightModeHelper.setNightModeAndUpdatePreference(context, selection)
            }
            .setNegativeButton(R.string.cancel_txt) { _, _ ->
                // do nothing
            }
            .show()
    }

    /**
     * Logout happens only through the positive button; the negative button just closes the dialog.
     */
    private fun showSignOutAlert() {
        val context = this
        MaterialAlertDialogBuilder(context, R.style.DefaultAlertDialog)
            .setTitle(getString(R.string.alert_logout_title))
            .setMessage(getString(R.string.alert_logout_message))
            .setPositiveButton(getString(R.string.alert_logout_ok)) { dialog, _ ->
                LogoutHandler.logoutUser(context)
            }
            .setNegativeButton(android.R.string.no, null)
            .show()
    }

    /**
     * Fills the header fields with fixed text before real data arrives, and bindViewModel
     * overwrites it once user info is available.
     */
    private fun setupSkeleton() {
        welcomeTextView.text = "Hei test"
        phoneNumberTextView.text = "12345678"
        addressTextView.text = "fewfwef"
        cityTextView.text = "rgege"
        emailTextView.text = "rgeg"
    }

    private fun bindViewModel() {
        viewModel.profileUserInfoViewModel().observe(this, Observer<FreshObject<ProfileUserInfoViewModel>?> { freshObject ->
            if (freshObject == null) { return@Observer }
            // The progress bar stays visible until a fresh value is delivered, even while a
            // non-fresh payload is already on screen.
            progressBar.visibility = if (freshObject.isFresh) View.GONE else View.VISIBLE

            // A null payload leaves the current text and skeletons untouched.
            val userInfo = freshObject.data
            userInfo?.let {
                welcomeTextView.text = it.getNameDisplayString()
                phoneNumberTextView.text = it.getPhoneNumberDisplayString()
                addressTextView.text = it.getAddressDisplayString()
                cityTextView.text = it.getCityDisplayString()
                emailTextView.text = it.getEmailDisplayString()

                // Skeletons are hidden only after some user info has been shown, and nothing here
                // makes them visible again.
                welcomeSkeletonView.visibility = View.GONE
                phoneNumberSkeletonView.visibility = View.GONE
                addressSkeletonView.visibility = View.GONE
                citySkeletonView.visibility = View.GONE
                emailSkeletonView.visibility = View.GONE
            }
        })

        viewModel.versionDisplayString.observe(this, Observer {
            versionTextView.text = it
        })
    }

    /**
     * The close icon set as the up indicator behaves like back, and returning true marks the
     * navigation as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
