/*
 * Holds ReceiptScreen's two navigation arguments, title and receipt, and converts them to and from
 * a Bundle under the keys "title" and "receipt". Both arguments are required and non-null, so
 * fromBundle throws IllegalArgumentException when a key is missing or its value is null.
 */
package no.fennerel.ocmcpayment.ui.receipt

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavArgs

import java.io.Serializable

import no.fennerel.ocmcpayment.models.Receipt

data class ReceiptScreenArgs(
  val title: String,
  val receipt: Receipt
) : NavArgs {
  /**
   * Receipt is checked at runtime to choose how it is stored: Parcelable first, then Serializable.
   * If it is neither, UnsupportedOperationException is thrown.
   */
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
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

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): ReceiptScreenArgs {
      // Sets the Bundle's class loader to this class's loader, so the Receipt class can be found
      // when the stored value is unmarshalled.
      bundle.classLoader = ReceiptScreenArgs::class.java.classLoader
      val __title : String?
      if (bundle.containsKey("title")) {
        __title = bundle.getString("title")
        if (__title == null) {
          throw IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"title\" is missing and does not have an android:defaultValue")
      }
      val __receipt : Receipt?
      if (bundle.containsKey("receipt")) {
        if (Parcelable::class.java.isAssignableFrom(Receipt::class.java) ||
            Serializable::class.java.isAssignableFrom(Receipt::class.java)) {
          // The value may have been stored as either Parcelable or Serializable, so it is read
          // generically and cast to Receipt.
          __receipt = bundle.get("receipt") as Receipt?
          if (__receipt == null) {
            throw IllegalArgumentException("Argument \"receipt\" is marked as non-null but was passed a null value.")
          }
        } else {
          throw UnsupportedOperationException(Receipt::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"receipt\" is missing and does not have an android:defaultValue")
      }
      // Both values have already been checked as non-null, so they can be passed to the non-null
      // constructor parameters.
      return ReceiptScreenArgs(__title, __receipt)
    }
  }
}
