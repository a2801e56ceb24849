/*
 * Builds the Navigation component directions for the two routes that leave the initial payment
 * screen. The outer class cannot be constructed, so callers use the companion factories, which
 * return only the NavDirections interface. Each factory returns a private data class that pairs a
 * navigation action id with an argument Bundle holding a "title" string and a model object. At
 * runtime, getArguments checks whether the model type is Parcelable or Serializable, tries
 * Parcelable first, and throws UnsupportedOperationException if the type is neither.
 */
package no.fennerel.ocmcpayment.ui.initialpayment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import java.io.Serializable
import no.fennerel.ocmcpayment.R
import no.fennerel.ocmcpayment.models.CardData
import no.fennerel.ocmcpayment.models.PreReceipt

class InitialPaymentScreenDirections private constructor() {
  /**
   * Being a data class, two instances with equal title and cardData are equal.
   */
  private data class ActionInitialPaymentScreenToCardPaymentScreen(
    val title: String,
    val cardData: CardData
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_initialPaymentScreen_to_CardPaymentScreen

    override fun getArguments(): Bundle {
        val result = Bundle()
        result.putString("title", this.title)
        // The check runs on the declared class, not on the instance, so the same branch is taken
        // on every call. A type implementing both interfaces is stored with putParcelable under
        // "cardData".
        if (Parcelable::class.java.isAssignableFrom(CardData::class.java)) {
          result.putParcelable("cardData", this.cardData as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(CardData::class.java)) {
          result.putSerializable("cardData", this.cardData as Serializable)
        } else {
          throw UnsupportedOperationException(CardData::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  private data class ActionInitialPaymentScreenToPreReceiptScreen(
    val title: String,
    val receipt: PreReceipt
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_initialPaymentScreen_to_preReceiptScreen

    /**
     * This follows the same steps as the card action, but the model is stored under the key
     * "receipt".
     */
    override fun getArguments(): Bundle {
        val result = Bundle()
        result.putString("title", this.title)
        if (Parcelable::class.java.isAssignableFrom(PreReceipt::class.java)) {
          result.putParcelable("receipt", this.receipt as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(PreReceipt::class.java)) {
          result.putSerializable("receipt", this.receipt as Serializable)
        } else {
          throw UnsupportedOperationException(PreReceipt::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  companion object {
    /**
     * Both factories build their arguments lazily: nothing is put into a Bundle, and no exception
     * can be thrown, until the navigator calls getArguments.
     */
    fun actionInitialPaymentScreenToCardPaymentScreen(title: String, cardData: CardData):
        NavDirections = ActionInitialPaymentScreenToCardPaymentScreen(title, cardData)

    fun actionInitialPaymentScreenToPreReceiptScreen(title: String, receipt: PreReceipt):
        NavDirections = ActionInitialPaymentScreenToPreReceiptScreen(title, receipt)
  }
}
