/*
 * A final receipt: the pre-receipt fields plus a recurring total and VAT, written to a Parcel in a
 * fixed order. fromPreReceipt copies the pre-receipt's id, products and type and takes the two
 * amounts from a Response.Order. emptyOrder supplies an order filled with zeroed and blank values.
 */
package no.fennerel.ocmcpayment.models

import android.os.Parcel
import android.os.Parcelable
import no.fennerel.ocmcpayment.network.Response

class Receipt(
    val orderId: String,
    val products: List<PaymentProduct>?,
    val type: ReceiptType,
    val totalRecurring: Double,
    val vat: Double
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Receipt> {
            override fun createFromParcel(parcel: Parcel): Receipt {

                val orderId = parcel.readString()!!
                // Products use the same null marker and count layout as PreReceipt, and
                // PaymentProduct parcels each item itself.
                val products = if (parcel.readInt() == 0) null else {
                    val size = parcel.readInt()
                    mutableListOf<PaymentProduct>().apply {
                        for (i in 0 until size) {
                            add(PaymentProduct.CREATOR.createFromParcel(parcel))
                        }
                    }
                }
                val type = ReceiptType.createFromParcel(parcel)
                // These two doubles follow the receipt type, in the order writeToParcel writes
                // them.
                val totalRecurring = parcel.readDouble()
                val vat = parcel.readDouble()
                return Receipt(orderId, products, type, totalRecurring, vat)
            }

            override fun newArray(size: Int): Array<Receipt?> {
                return arrayOfNulls(size)
            }
        }

        fun fromPreReceipt(preReceipt: PreReceipt, order: Response.Order) = Receipt(
            preReceipt.orderId,
            preReceipt.products,
            preReceipt.type,
            order.totalRecurring,
            order.vat
        )

        /**
         * Builds a Response.Order positionally from blank strings, zero numbers, false and an
         * empty list, so a change to that constructor's parameter order must be mirrored here.
         */
        fun emptyOrder() =
            Response.Order(
                "",
                "",
                0.0,
                0,
                0,
                "",
                false,
                0.0,
                emptyList(),
                0.0
            )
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
        dest.writeDouble(totalRecurring)
        dest.writeDouble(vat)
    }
}
