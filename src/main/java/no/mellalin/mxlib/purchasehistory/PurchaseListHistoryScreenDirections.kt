/*
 * Builds the navigation action from the purchase history list screen to the purchase detail
 * screen. Callers use the companion factory, which returns a NavDirections object. The navigation
 * controller reads that object's action id and its argument Bundle, which holds the title and the
 * order under the keys "title" and "purchaseOrder".
 */
package no.mellalin.mxlib.purchasehistory

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import no.mellalin.mxlib.R
import java.io.Serializable

class PurchaseListHistoryScreenDirections private constructor() {
  private data class ActionPurchaseListHistoryScreenToPurchaseHistoryDetailScreen(
    val title: String,
    val purchaseOrder: PurchaseHistoryOrder
  ) : NavDirections {
    override fun getActionId(): Int =
        R.id.action_purchaseListHistoryScreen_to_purchaseHistoryDetailScreen

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("title", this.title)
      // The order is stored as a Parcelable if its class implements Parcelable, and as a
      // Serializable otherwise. The check is made on the declared class, not on the instance, so a
      // class that implements neither makes every call throw.
      if (Parcelable::class.java.isAssignableFrom(PurchaseHistoryOrder::class.java)) {
        result.putParcelable("purchaseOrder", this.purchaseOrder as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(PurchaseHistoryOrder::class.java)) {
        result.putSerializable("purchaseOrder", this.purchaseOrder as Serializable)
      } else {
        throw UnsupportedOperationException(PurchaseHistoryOrder::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }
  }

  companion object {
    fun actionPurchaseListHistoryScreenToPurchaseHistoryDetailScreen(title: String,
        purchaseOrder: PurchaseHistoryOrder): NavDirections =
        ActionPurchaseListHistoryScreenToPurchaseHistoryDetailScreen(title, purchaseOrder)
  }
}
