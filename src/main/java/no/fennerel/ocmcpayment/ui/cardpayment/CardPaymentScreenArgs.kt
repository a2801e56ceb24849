/*
 * Converts the card payment screen's two arguments, a title and a CardData, between a Bundle and a
 * typed object. toBundle writes them and fromBundle reads and validates them, and both sides use
 * the same keys, "title" and "cardData".
 */
package no.fennerel.ocmcpayment.ui.cardpayment

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavArgs

import java.io.Serializable

import no.fennerel.ocmcpayment.models.CardData

data class CardPaymentScreenArgs(
    val title: String,
    val cardData: CardData
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("title", this.title)
        // The type is checked at runtime: Parcelable is preferred, Serializable is the fallback,
        // and any other type throws before anything is stored under the card key.
        if (Parcelable::class.java.isAssignableFrom(CardData::class.java)) {
            result.putParcelable("cardData", this.cardData as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(CardData::class.java)) {
            result.putSerializable("cardData", this.cardData as Serializable)
        } else {
            throw UnsupportedOperationException(CardData::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }

        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CardPaymentScreenArgs {
            // Setting the class loader lets the bundle rebuild CardData from this module when it
            // unparcels the value.
            bundle.classLoader = CardPaymentScreenArgs::class.java.classLoader
            val __title : String?
            if (bundle.containsKey("title")) {
                __title = bundle.getString("title")
                if (__title == null) {
                    throw IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"title\" is missing and does not have an android:defaultValue")
            }

            val __cardData : CardData
            if (bundle.containsKey("cardData")) {
                if (!Parcelable::class.java.isAssignableFrom(CardData::class.java) && !Serializable::class.java.isAssignableFrom(CardData::class.java)) {
                    throw UnsupportedOperationException(CardData::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                } else {
                    __cardData = bundle.get("cardData") as CardData?
                        ?: throw IllegalArgumentException("Argument \"cardData\" is marked as non-null but was passed a null value.")
                }

            } else {
                throw IllegalArgumentException("Required argument \"cardData\" is missing and does not have an android:defaultValue")
            }

            return CardPaymentScreenArgs(
                __title,
                __cardData
            )
        }
    }
}
