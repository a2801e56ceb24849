/*
 * Shows the user's stored promo codes in a grouped list and lets them add new ones. When the view
 * is created, sync reads every stored LocalPromoCode and keeps the unexpired ones that belong to
 * the signed-in user or to no number. It turns them into cell models and rebuilds the RecyclerView
 * adapter from promoGroups. If no codes remain, the add-promo flow opens at once. Its result comes
 * back through onActivityResult: a cancel with an empty list finishes the activity, and any other
 * result goes to PromoCodeHelper with sync as the callback that refreshes the list.
 */
package no.mellalin.mxlib.promo

import android.app.Activity.RESULT_CANCELED
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.objectbox.kotlin.boxFor
import no.mellalin.mxlib.utils.OfferService
import no.fennerel.ocmc.common.DateHelper
import no.fennerel.ocmc.mycall.LocalPromoCode
import no.fennerel.ocmc.mycall.ObjectBox
import no.fennerel.ocmc.network.storage.NetworkStorage
import no.fennerel.ocmc.onboarding.ui.Onboarding
import java.util.Date

class PromoHistoryScreen : Fragment(), PromoAdapterListener {
    /**
     * Filled only by sync, and promoGroups reads it, so sync must run before an adapter is built
     * from promoGroups.
     */
    var localPromoCodes: List<PromoCellRenderModel> = listOf()

    /**
     * Built fresh on every read and always holds two groups: an untitled add group with one
     * button, then the stored codes under a titled header. The second group is present even when
     * it has no codes. It calls getString, so the fragment must be attached to a context.
     */
    val promoGroups: List<PromoGroupRenderModel>
        get() {
            val addTitle = PromoHeaderCellRenderModel(null)
            val addButton =
                PromoButtonCellRenderModel(getString(no.mellalin.mxlib.R.string.promo_info_title))
            val addGroup = PromoGroupRenderModel(addTitle, listOf(addButton))

            val myPromoCodesTitle =
                PromoHeaderCellRenderModel(getString(no.mellalin.mxlib.R.string.promo_screen_header_title))
            val myPromoCodes = PromoGroupRenderModel(myPromoCodesTitle, localPromoCodes)

            return listOf(
                addGroup,
                myPromoCodes
            )
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(no.mellalin.mxlib.R.layout.promo_history_screen, container, false)
    }

    override fun onViewCreated(view : View, savedInstanceState : Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sync()

        // Checked after sync, so empty means no valid code is left to show; the add flow then
        // opens directly instead of showing only the add row.
        if (localPromoCodes.isEmpty()) {
            openAddPromo()
        }
    }

    private fun sync() {
        localPromoCodes = ObjectBox.boxStore.boxFor<LocalPromoCode>().all.filter {
            // A code with a null expiryDate is dropped, because null == true is false.
            it.expiryDate?.after(Date()) == true
        }.filter {
            // Only codes of the signed-in user or codes not tied to any number
            it.msisdn == NetworkStorage.credentials?.userId || it.msisdn == null
        }.sortedByDescending { it.expiryDate }.map {
            // The offer is looked up only when offerId is set. The title falls back from the offer
            // title to the raw code, then to "N/A"; the subtitle becomes "N/A" when the fragment
            // has no context.
            val offer = it.offerId?.let { offerId -> OfferService.findOfferById(offerId) }

            PromoCellRenderModel(
                title = offer?.title ?: it.promoCode ?: "N/A",
                subtitle = context?.getString(
                    no.mellalin.mxlib.R.string.promo_expiry,
                    DateHelper.formattedDateStringPretty(it.expiryDate ?: Date()),
                    it.promoCode
                ) ?: "N/A",
                promoCode = it.promoCode,
                offerId = it.offerId
            )
        }

        // view!! throws if the view does not exist yet. A new adapter replaces the old one on each
        // sync.
        view!!.findViewById<RecyclerView>(no.mellalin.mxlib.R.id.promoListRecyclerView).layoutManager = LinearLayoutManager(context)
        view!!.findViewById<RecyclerView>(no.mellalin.mxlib.R.id.promoListRecyclerView).adapter = PromoAdapter(promoGroups, this)
    }

    override fun onPromoCodeTap(promoCode: String, offerId: String?) {
        // A missing offerId is passed on as "-1".
        context?.let { context ->
            PromoCodeHelper.openShareSheet(promoCode, offerId ?: "-1", this, context)
        }
    }

    override fun onAddPromoCodeTap() {
        openAddPromo()
    }

    private fun openAddPromo() {
        activity?.let {
            Onboarding.startPromoFor(
                it,
                this,
                null,
                OfferService.getOfferErrorBundle(),
                PromoCodeHelper.PromoTracker(it)
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancel closes the host activity only when there is nothing to list; otherwise the user
        // stays on the existing list.
        if (resultCode == RESULT_CANCELED) {
            if (localPromoCodes.isEmpty()) {
                activity?.finish()
            }
        } else {
            PromoCodeHelper.handlePromoResult(
                fragmentManager,
                context,
                requestCode,
                resultCode,
                data
            ) {
                // Re-reads storage so that a code added by the promo flow appears in the list.
                sync()
            }

        }
    }
}
