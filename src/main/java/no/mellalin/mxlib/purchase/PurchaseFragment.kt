/*
 * Builds the purchase screen: buttons and rows open product selection, country selection, account
 * screens or the promo flow, and a full-screen loading view covers the screen until the view model
 * reports either fetched topup products or an error. The refill, voucher and promo rows need a
 * user token in NetworkStorage and show a sign-up modal otherwise. The view model is created in
 * onActivityCreated before bindViewModel subscribes to its LiveData and before any click can reach
 * it. Promo results come back through onActivityResult and go to PromoCodeHelper.
 */
package no.mellalin.mxlib.purchase

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import no.mellalin.mxlib.BaseFragment
import no.mellalin.mxlib.R
import no.mellalin.mxlib.dashboard.applyFullscreenNavigation
import no.mellalin.mxlib.dashboard.handleErrorForLogout
import no.mellalin.mxlib.landselector.LandSelectorActivity
import no.mellalin.mxlib.modals.MixitModalBuilder
import no.mellalin.mxlib.models.DataType
import no.mellalin.mxlib.productselection.PrettyError
import no.mellalin.mxlib.productselection.ProductSelectionActivity
import no.mellalin.mxlib.profile.ContainerActivity
import no.mellalin.mxlib.promo.PromoCodeHelper
import no.mellalin.mxlib.utils.OfferService
import no.fennerel.ocmc.common.ErrorViewStyle
import no.fennerel.ocmc.common.LoadingView
import no.fennerel.ocmc.network.storage.NetworkStorage
import no.fennerel.ocmc.onboarding.ui.Onboarding

class PurchaseFragment : BaseFragment() {

    companion object {
        fun newInstance() = PurchaseFragment()
    }

    private lateinit var viewModel: PurchaseViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.purchase_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // ViewModelProviders.of(this) scopes the view model to this fragment, so it outlives
        // configuration changes; it must be assigned before bindViewModel runs.
        viewModel = ViewModelProviders.of(this).get(PurchaseViewModel::class.java)

        requireView().findViewById<Button>(R.id.purchaseData).setOnClickListener {
            // The DataType chosen here decides which product list ProductSelectionActivity gets,
            // passed as its rawValue in the "type" extra.
            startProductSelectionActivity(DataType.Data())
        }

        requireView().findViewById<Button>(R.id.purchaseAbroad).setOnClickListener {
            startActivity(Intent(context, LandSelectorActivity::class.java))

        }

        requireView().findViewById<Button>(R.id.purchaseNorway).setOnClickListener {
            startProductSelectionActivity(DataType.Norway())
        }

        requireView().findViewById<LoadingView>(R.id.loadingErrorView).applyFullscreenNavigation()

        // The lambda handed to startLoading calls fetchTopupProducts; the view leaves its loading
        // state only through complete or completeWithError in the observers.
        requireView().findViewById<LoadingView>(R.id.loadingErrorView)
            .startLoading(getString(R.string.loading_txt), ErrorViewStyle.BLUE) {
                viewModel.fetchTopupProducts()
            }
        bindViewModel()


        requireView().findViewById<LinearLayout>(R.id.refillRow).setOnClickListener {
            startFragment("refillBalance")
        }

        requireView().findViewById<ConstraintLayout>(R.id.voucherRow).setOnClickListener {
            startFragment("voucher")
        }

        requireView().findViewById<LinearLayout>(R.id.promoRow).setOnClickListener {
            // Comparing with true treats a null token the same as a non-user token, so a missing
            // login also leads to the sign-up modal.
            if (NetworkStorage.token?.isUserToken() == true) {
                activity?.let {
                    // The fragment is passed along with the activity, so the promo result comes
                    // back to this fragment's onActivityResult; OfferService provides the error
                    // bundle.
                    Onboarding.startPromoFor(it, this, errorMapBundle = OfferService.getOfferErrorBundle(), tracker = PromoCodeHelper.PromoTracker(it))
                }
            } else {
                MixitModalBuilder.showSignUpModal(activity!!)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result is forwarded, together with the fragment manager and context, so
        // PromoCodeHelper gets the request code and result code it needs to handle the promo
        // outcome.
        PromoCodeHelper.handlePromoResult(
            fragmentManager,
            context,
            requestCode,
            resultCode,
            data
        )
    }


    /**
     * Opens ContainerActivity with the screen name in the "destinationFragment" extra, for example
     * "voucher" or "refillBalance", but only for a user token; guests see the sign-up modal
     * instead.
     */
    private fun startFragment(destinationFragment: String) {
        if (NetworkStorage.token?.isUserToken() == true) {
            startActivity(
                Intent(context, ContainerActivity::class.java).apply {
                    putExtra(
                        "destinationFragment",
                        destinationFragment
                    )
                }
            )
        } else {
            MixitModalBuilder.showSignUpModal(activity!!)
        }

    }

    /**
     * All observers use this fragment as lifecycle owner; success completes the loading view,
     * while an error is first passed to handleErrorForLogout and then shown as a prettified
     * message.
     */
    private fun bindViewModel() {
        viewModel.remainingBalanceDisplayString().observe(this, Observer {
        } )
        viewModel.productsFetched.observe(this, Observer {
            requireView().findViewById<LoadingView>(R.id.loadingErrorView).complete()
        })
        viewModel.errorException.observe(this, Observer {
            activity?.handleErrorForLogout(it)
            requireView().findViewById<LoadingView>(R.id.loadingErrorView).completeWithError(
                PrettyError.prettyErrorNew(it)
            )
        })
        // The fetch result reaches the screen only through the productsFetched and errorException
        // observers registered above.
        viewModel.fetchTopupProducts()
    }

    private fun startProductSelectionActivity(type: DataType) {
        val intent = Intent(context, ProductSelectionActivity::class.java)
        intent.putExtra("type", type.rawValue)
        this.startActivity(intent)
    }

}
