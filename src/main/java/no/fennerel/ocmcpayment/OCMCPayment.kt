/*
 * Each payment start stores its NewPaymentConfiguration in NewPaymentConfigurator.shared before
 * launching NewPaymentActivity, which reads it from there, so the assignment must come before the
 * launch. The card list opens without a result. Every launch goes through the fragment when one is
 * given, otherwise through the activity.
 */
package no.fennerel.ocmcpayment

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import no.fennerel.ocmcpayment.models.PaymentProduct
import no.fennerel.ocmcpayment.ui.paymentmethods.CardListActivity

/**
 * Entry point of the payment module. Payments come back to the caller's onActivityResult with
 * request code 1 (the receipt under IntentResult.PRODUCTS), an added card with request code 2.
 */
object OCMCPayment {

    /**
     * Shows the accept and reject buttons on the card payment page.
     */
    var showSimulateButtons: Boolean = false

    fun startPaymentForPurchase(activity: Activity?, targetFragment: Fragment?, products: List<PaymentProduct>) {
        NewPaymentConfigurator.shared.configuration = NewPaymentConfiguration(products, null, null)
        startForResult(activity, targetFragment, NewPaymentActivity::class.java, 1)
    }

    fun startPaymentForPurchaseOrderId(activity: Activity?, targetFragment: Fragment?, purchaseOrderId: Int, msisdn: String) {
        // An existing order is paid, so products stay null and the screens work from the order id
        // and msisdn.
        NewPaymentConfigurator.shared.configuration = NewPaymentConfiguration(null, purchaseOrderId, msisdn)
        startForResult(activity, targetFragment, NewPaymentActivity::class.java, 1)
    }

    fun startAddCard(isRecurring: Boolean, activity: Activity, targetFragment: Fragment?) {
        NewPaymentConfigurator.shared.configuration =
            NewPaymentConfiguration(null, null, null, isAddCard = true, isRecurringCard = isRecurring)
        startForResult(activity, targetFragment, NewPaymentActivity::class.java, 2)
    }

    fun startShowCardList(activity: Activity, targetFragment: Fragment?) {
        val intent = Intent(activity, CardListActivity::class.java)
        // Unlike the payment starts, activity cannot be null here, so no fallback to the
        // fragment's host is needed.
        if (targetFragment == null) {
            activity.startActivity(intent)
        } else {
            targetFragment.startActivity(intent)
        }
    }

    private fun startForResult(activity: Activity?, targetFragment: Fragment?, activityClass: Class<out Activity>, requestCode: Int) {
        // The given activity is used if there is one, else the fragment's host; with neither,
        // nothing is started.
        val context = activity ?: targetFragment?.activity ?: return
        val intent = Intent(context, activityClass)
        if (targetFragment == null) {
            context.startActivityForResult(intent, requestCode)
        } else {
            // Started through the fragment, the result reaches the fragment's onActivityResult
            // rather than the activity's.
            targetFragment.startActivityForResult(intent, requestCode)
        }
    }
}
