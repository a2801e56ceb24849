/*
 * Builds the navigation action from the pre-receipt screen to the receipt screen, packing a title
 * and a Receipt into the Bundle the destination receives. Callers go through the companion
 * factory, because the constructor and the action class are both private.
 */
package no.fennerel.ocmcpayment.ui.prereceipt

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import java.io.Serializable
import no.fennerel.ocmcpayment.R
import no.fennerel.ocmcpayment.models.Receipt

class PreReceiptScreenDirections private constructor() {
    private data class ActionPreReceiptScreenToReceiptScreen(
        val title: String,
        val receipt: Receipt
    ) : NavDirections {
        /**
         * Ties this action to its id in the navigation graph, which the NavController uses to find
         * the destination.
         */
        override fun getActionId(): Int = R.id.action_preReceiptScreen_to_receiptScreen

        @Suppress("CAST_NEVER_SUCCEEDS")
        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("title", this.title)
            if (Parcelable::class.java.isAssignableFrom(Receipt::class.java)) {
                result.putParcelable("receipt", this.receipt as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(Receipt::class.java)) {
                result.putSerializable("receipt", this.receipt as Serializable)
            } else {
                throw UnsupportedOperationException(Receipt::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
            }
            return result
        }
    }

    companion object {
        /**
         * PreReceiptScreen passes an empty title in both places it calls this.
         */
        fun actionPreReceiptScreenToReceiptScreen(title: String, receipt: Receipt): NavDirections =
            ActionPreReceiptScreenToReceiptScreen(title, receipt)
    }
}
