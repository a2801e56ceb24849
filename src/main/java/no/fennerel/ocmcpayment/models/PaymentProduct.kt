/*
 * Describes a purchasable product and moves it through Android Parcels. withGeneratedSubtitle
 * builds a product whose subtitle is a string resource chosen by product type. The parcel reader
 * must read the fields in the order writeToParcel writes them, with the type stored by its enum
 * name.
 */
package no.fennerel.ocmcpayment.models

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import no.fennerel.ocmcpayment.R

class PaymentProduct(
    val productId: String,
    val productOptionId: String?,
    val type: PaymentProductType,
    val title: String,
    val subtitle: String?,
    val price: Double
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PaymentProduct> {
            override fun createFromParcel(parcel: Parcel): PaymentProduct {
                return PaymentProduct(
                    parcel.readString()!!,
                    parcel.readString(),
                    PaymentProductType.valueOf(parcel.readString()!!),
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readDouble()
                )
            }

            override fun newArray(size: Int): Array<PaymentProduct?> {
                return arrayOfNulls(size)
            }
        }

        fun withGeneratedSubtitle(
            productId: String,
            productOptionId: String?,
            type: PaymentProductType,
            title: String,
            price: Double,
            context: Context?
        ) = PaymentProduct(productId, productOptionId, type, title, subtitleFromType(type, context), price)

        private fun subtitleFromType(type: PaymentProductType, context: Context?): String {
            // Without a context no resource can be read, so the subtitle falls back to N/A.
            val contextUnwrapped = context ?: return "N/A"

            return when (type) {
                PaymentProductType.DATA -> contextUnwrapped.getString(R.string.data_info)
                PaymentProductType.PACKAGE -> contextUnwrapped.getString(R.string.package_info)
                PaymentProductType.BALANCE -> contextUnwrapped.getString(R.string.balance_info)
                PaymentProductType.PACKAGE_RECURRING -> contextUnwrapped.getString(R.string.recurring_info)
                // TOPUPIDD reuses the data text, while MIXIT and NEW_NUMBER fall to the else
                // branch and get N/A.
                PaymentProductType.TOPUPIDD -> contextUnwrapped.getString(R.string.data_info)
                else -> "N/A"
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(productId)
        // productOptionId and subtitle are nullable, and writeString and readString carry a null
        // through unchanged.
        dest.writeString(productOptionId)
        dest.writeString(type.name)
        dest.writeString(title)
        dest.writeString(subtitle)
        dest.writeDouble(price)
    }
}
