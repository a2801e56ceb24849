/*
 * Shows the receipt at the end of a payment flow and sets the host activity's result.
 * onViewCreated first sets up the line list, the close button and the check animation. It then
 * reads the Receipt from the navigation arguments through ReceiptScreenArgs. If a receipt is
 * present, it fills the product lines, total, order number, date, VAT and recurring cost, and
 * switches groups by ReceiptType. It ends with setIntentResultForReceipt, so the result is already
 * set before the user can close the screen.
 */
package no.fennerel.ocmcpayment.ui.receipt

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView

import java.util.Date

import no.fennerel.ocmcpayment.R
import no.fennerel.ocmcpayment.models.Receipt
import no.fennerel.ocmcpayment.models.ReceiptType
import no.fennerel.ocmcpayment.util.AddCardResponse
import no.fennerel.ocmc.common.DateHelper
import no.fennerel.ocmcpayment.util.IntentResult
import no.fennerel.ocmcpayment.util.NumberFormatter

class ReceiptScreen : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.receipt_screen, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.receiptLinesRecyclerView).layoutManager =
            LinearLayoutManager(context)

        // Finishing the activity delivers the result that was set earlier in onViewCreated.
        requireView().findViewById<Button>(R.id.close).setOnClickListener {
            activity?.finish()
        }
        // The receipt group starts visible and is hidden again below for ADD_CARD receipts.
        requireView().findViewById<Group>(R.id.receiptGroup).visibility = VISIBLE
        // Limits the animation to the first half of its progress range, 0 to 0.5, so only that
        // part plays.
        requireView().findViewById<LottieAnimationView>(R.id.checkAnimationView)
            .setMinAndMaxProgress(0f, 0.5f)
        requireView().findViewById<LottieAnimationView>(R.id.checkAnimationView).playAnimation()
        // With no arguments, receipt is null and everything below is skipped, so no activity
        // result is set. fromBundle throws if either argument key is missing.
        val receipt = arguments?.let { ReceiptScreenArgs.fromBundle(it).receipt }

        // If products is null, the list gets no adapter and the total text keeps its layout value.
        receipt?.let { receipt ->
            receipt.products?.let { products ->
                requireView().findViewById<RecyclerView>(R.id.receiptLinesRecyclerView).adapter =
                    ReceiptAdapter(
                        products
                    )
                // The total is the plain sum of the product prices; for prices 100.0 and 49.5 it
                // shows 149.50.
                requireView().findViewById<TextView>(R.id.productTotalPriceTextView).text =
                    NumberFormatter.formatWithTwoDecimals(
                        products.sumOf { product -> product.price }
                    )
            }

            requireView().findViewById<TextView>(R.id.paymentCompletedTextView).text =
                getString(R.string.order_success)
            requireView().findViewById<TextView>(R.id.orderNumberTextView).text =
                "${getString(R.string.order_number_text)} ${receipt.orderId}"
            // The date is the device's current time when the screen is built, not a value stored
            // in the receipt.
            requireView().findViewById<TextView>(R.id.orderDateTextView).text =
                "${getString(R.string.order_date_text)} ${DateHelper.formattedDateString(Date())}"
            requireView().findViewById<TextView>(R.id.paymentReminderTextView).visibility = GONE
            requireView().findViewById<Group>(R.id.receiptGroup).visibility =
                if (receipt.type != ReceiptType.ADD_CARD) VISIBLE else GONE
            requireView().findViewById<TextView>(R.id.vatInfoTextView).text =
                getString(R.string.order_mva_title_text)
            requireView().findViewById<TextView>(R.id.vatSumTextView).text =
                NumberFormatter.formatWithTwoDecimals(receipt.vat)
            requireView().findViewById<TextView>(R.id.recurringInfoTextView).text =
                getString(R.string.order_total_recurring_cost_title_text)
            requireView().findViewById<TextView>(R.id.recurringSumTextView).text =
                NumberFormatter.formatWithTwoDecimals(receipt.totalRecurring)
            // The recurring group shows only when totalRecurring is strictly above zero, so 0.0
            // hides it.
            requireView().findViewById<Group>(R.id.recurringGroup).visibility =
                if (receipt.totalRecurring > 0.0) VISIBLE else View.GONE

            // This repeats and overrides the visibility set above. ADD_CARD shows the stored-card
            // reminder and hides the receipt. Other types keep the reminder hidden and the receipt
            // visible.
            when (receipt.type) {
                ReceiptType.ADD_CARD -> {
                    requireView().findViewById<TextView>(R.id.paymentReminderTextView).text =
                        getString(R.string.card_is_stored)
                    requireView().findViewById<TextView>(R.id.paymentReminderTextView).visibility =
                        VISIBLE
                    requireView().findViewById<Group>(R.id.receiptGroup).visibility = GONE
                }
                ReceiptType.BUY -> {
                    requireView().findViewById<TextView>(R.id.paymentReminderTextView).visibility =
                        GONE
                    requireView().findViewById<Group>(R.id.receiptGroup).visibility = VISIBLE
                }
                else -> {}
            }
            setIntentResultForReceipt(receipt)
        }
    }

    /**
     * Both branches return RESULT_OK. ADD_CARD puts an AddCardResponse under
     * IntentResult.ADD_CARD, and every other type puts the whole Receipt under
     * IntentResult.PRODUCTS. If the fragment is not attached to an activity, no result is set.
     */
    private fun setIntentResultForReceipt(receipt: Receipt) {
        if (receipt.type == ReceiptType.ADD_CARD) {
            val data = Intent()
            val response =
                AddCardResponse(cardLastDigits = "1234", expire = Date(), "mastercard", true)
            data.putExtra(IntentResult.ADD_CARD, response)

            activity?.setResult(Activity.RESULT_OK, data)
        } else {
            val data = Intent()
            data.putExtra(IntentResult.PRODUCTS, receipt)
            activity?.setResult(Activity.RESULT_OK, data)
        }
    }
}
