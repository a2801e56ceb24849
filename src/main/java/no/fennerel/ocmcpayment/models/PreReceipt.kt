/*
 * Holds an order id, an optional product list, a receipt type and a canceled flag, and writes them
 * to a Parcel in a fixed order that createFromParcel reads back.
 */
package no.fennerel.ocmcpayment.models

import android.os.Parcel
import android.os.Parcelable

class PreReceipt(
    val orderId: String,
    val products: List<PaymentProduct>?,
    val type: ReceiptType,
    val canceled: Boolean = false
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<PreReceipt> {
        override fun createFromParcel(parcel: Parcel): PreReceipt {

            val orderId = parcel.readString()!!
            // A leading int tells null (0) from present (nonzero), and only then is the size read;
            // an empty list round-trips as 1 then 0.
            val products = if (parcel.readInt() == 0) null else {
                val size = parcel.readInt()
                mutableListOf<PaymentProduct>().apply {
                    for (i in 0 until size) {
                        add(PaymentProduct.CREATOR.createFromParcel(parcel))
                    }
                }
            }
            // ReceiptType reads its own name string from the parcel, matching what
            // type.writeToParcel wrote.
            val type = ReceiptType.createFromParcel(parcel)
            val canceled = parcel.readInt() != 0
            return PreReceipt(orderId, products, type, canceled)
        }

        override fun newArray(size: Int): Array<PreReceipt?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(orderId)
        if (products == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(products.size)
            products.forEach {
                it.writeToParcel(dest, flags)
            }
        }
        type.writeToParcel(dest, flags)
        dest.writeInt(if (canceled) 1 else 0)
    }
}
