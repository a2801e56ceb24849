/*
 * Shows the step between payment and receipt by reading a PreReceipt from the fragment arguments.
 * From there it either shows an error at once, navigates straight to the receipt screen, or asks
 * the payment service for the order status. onViewCreated hides the close button and processing
 * text, then hands off to startOrderValidation, which starts the LoadingView and calls
 * validateOrder. The callback of validateOrder drives the rest: it completes the LoadingView, then
 * navigates, shows a processing message or shows an error with a code from StatusTexts. Every UI
 * lookup goes through requireView(), so it must run while the fragment still has a view.
 */
package no.fennerel.ocmcpayment.ui.prereceipt

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import no.fennerel.ocmc.common.ErrorViewStyle
import no.fennerel.ocmc.common.LoadingView
import no.fennerel.ocmcpayment.R
import no.fennerel.ocmcpayment.models.PreReceipt
import no.fennerel.ocmcpayment.models.Receipt
import no.fennerel.ocmcpayment.models.ReceiptType
import no.fennerel.ocmcpayment.network.OrderStatus
import no.fennerel.ocmcpayment.network.Response
import no.fennerel.ocmcpayment.network.ResponseResult
import no.fennerel.ocmcpayment.paymentservice.PaymentServiceFactory
import no.fennerel.ocmcpayment.util.StatusTexts

class PreReceiptScreen : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.pre_receipt_screen, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both the processing text and the close button start hidden; only the canceled,
        // PROCESSING and FAILED paths make the close button visible again.
        requireView().findViewById<TextView>(R.id.orderProcessingTextView).visibility = View.GONE

        requireView().findViewById<Button>(R.id.closeButton).visibility = View.GONE
        // Closing finishes the whole host activity, not just this fragment; in the PROCESSING path
        // an activity result may already have been set by then.
        requireView().findViewById<Button>(R.id.closeButton).setOnClickListener {
            activity?.finish()
        }

        // With no arguments nothing else runs: no loading view is started and no order is
        // validated.
        arguments?.let {
            val receipt = PreReceiptScreenArgs.fromBundle(it).receipt
            // A canceled receipt never reaches the payment service; it shows the same error text
            // and code 10 as a FAILED order, with the close button shown.
            if (receipt.canceled) {
                requireView().findViewById<Button>(R.id.closeButton).visibility = View.VISIBLE
                requireView().findViewById<LoadingView>(R.id.errorView)
                    .completeWithError(
                        getString(R.string.error_transaction),
                        StatusTexts.errorCode(10),
                        false
                    )
            } else {
                startOrderValidation(receipt)
            }
        }
    }

    /**
     * The lambda handed to startLoading reruns validateOrder with the same PreReceipt; the first
     * validation is started directly afterwards.
     */
    private fun startOrderValidation(preReceipt: PreReceipt) {
        requireView().findViewById<LoadingView>(R.id.errorView).startLoading(ErrorViewStyle.WHITE, {
            validateOrder(preReceipt)
        })
        validateOrder(preReceipt)
    }

    private fun validateOrder(preReceipt: PreReceipt) {
        // ADD_CARD receipts skip server validation: the receipt is built from Receipt.emptyOrder()
        // and shown at once with an empty title.
        if (preReceipt.type == ReceiptType.ADD_CARD) {
            requireView().findViewById<LoadingView>(R.id.errorView).complete()
            Navigation.findNavController(view!!)
                .navigate(
                    PreReceiptScreenDirections.actionPreReceiptScreenToReceiptScreen(
                        "",
                        Receipt.fromPreReceipt(
                            preReceipt,
                            Receipt.emptyOrder()
                        )
                    )
                )
        } else {
            // The callback returns early when the fragment has no view any more, since every
            // branch below calls requireView(), which throws without one.
            PaymentServiceFactory.getPaymentService().validateOrder(preReceipt.orderId) { result ->
                view ?: return@validateOrder
                when (result) {
                    is ResponseResult.Success -> {
                        val order = result.data as Response.Order
                        // DONE navigates to the receipt screen, PROCESSING stays here with a
                        // message, and FAILED shows error code 10; any other status changes
                        // nothing, so the loading view is left as it was.
                        when (order.orderStatus) {
                            OrderStatus.DONE -> {
                                requireView().findViewById<LoadingView>(R.id.errorView).complete()
                                Navigation.findNavController(view!!)
                                    .navigate(
                                        PreReceiptScreenDirections.actionPreReceiptScreenToReceiptScreen(
                                            "",
                                            Receipt.fromPreReceipt(
                                                preReceipt,
                                                order
                                            )
                                        )
                                    )
                            }
                            OrderStatus.PROCESSING -> {
                                // The result is set before the close button appears, so closing
                                // from this state can hand RESULT_OK back to whoever started the
                                // activity.
                                setIntentResultForPreReceipt(Receipt.fromPreReceipt(preReceipt, order))
                                requireView().findViewById<Button>(R.id.closeButton).visibility = View.VISIBLE
                                requireView().findViewById<TextView>(R.id.orderProcessingTextView).visibility = View.VISIBLE
                                requireView().findViewById<TextView>(R.id.orderProcessingTextView).text = getString(R.string.order_processing)
                                requireView().findViewById<LoadingView>(R.id.errorView).complete()

                            }
                            OrderStatus.FAILED -> {
                                requireView().findViewById<Button>(R.id.closeButton).visibility =
                                    View.VISIBLE
                                requireView().findViewById<LoadingView>(R.id.errorView)
                                    .completeWithError(
                                        getString(R.string.error_transaction),
                                        StatusTexts.errorCode(10),
                                        false
                                    )
                            }
                            else -> {
                            }
                        }
                    }
                    is ResponseResult.Failure -> {
                        // A request failure takes its message from StatusTexts, falling back to
                        // error_order_start_fail, and its code from 11 and the error; the close
                        // button stays hidden in this case.
                        requireView().findViewById<LoadingView>(R.id.errorView)
                            .completeWithError(
                                StatusTexts.textFor(
                                    result.error,
                                    R.string.error_order_start_fail,
                                    context
                                ),
                                StatusTexts.errorCode(11, result.error)
                            )
                    }
                }
            }
        }
    }

    /**
     * Sets RESULT_OK with an empty Intent on the host activity unless the receipt is ADD_CARD;
     * when the fragment has no activity, nothing happens.
     */
    private fun setIntentResultForPreReceipt(receipt: Receipt) {
        if(receipt.type != ReceiptType.ADD_CARD) {
            val data = Intent()
            activity?.setResult(Activity.RESULT_OK, data)
        }
    }


}
