/*
 * Describes the single navigation action from the card payment screen to the pre-receipt screen,
 * pairing its action id with a Bundle that holds a title and a PreReceipt.
 */
package no.fennerel.ocmcpayment.ui.cardpayment

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavDirections

import java.io.Serializable

import no.fennerel.ocmcpayment.R
import no.fennerel.ocmcpayment.models.PreReceipt

class CardPaymentScreenDirections private constructor() {
    /**
     * Private, so instances come only from the companion factory, which returns it typed as a
     * plain NavDirections.
     */
    private data class ActionCardPaymentScreenToPreReceiptScreen( val title: String, val receipt:
    PreReceipt
    ) : NavDirections {
        public override fun getActionId(): Int = R.id.action_CardPaymentScreen_to_preReceiptScreen
        @Suppress("CAST_NEVER_SUCCEEDS")
        public override fun getArguments(): Bundle {
                    val result = Bundle()
                    result.putString("title", this.title)
                    // This uses the same runtime choice as the args class: Parcelable first, then
                    // Serializable, and otherwise an UnsupportedOperationException before the
                    // bundle is returned.
                    if (Parcelable::class.java.isAssignableFrom(PreReceipt::class.java)) {
                        result.putParcelable("receipt", this.receipt as Parcelable)
                    } else if (Serializable::class.java.isAssignableFrom(PreReceipt::class.java)) {
                        result.putSerializable("receipt", this.receipt as Serializable)
                    } else {
                        throw UnsupportedOperationException(PreReceipt::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                    }

                    return result
                }
    }
    companion object {
        fun actionCardPaymentScreenToPreReceiptScreen(title: String, receipt: PreReceipt): NavDirections = ActionCardPaymentScreenToPreReceiptScreen(title, receipt)
    }
}
