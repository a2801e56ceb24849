/*
 * Carries card data (a string map, an order id, an add-card flag and a url) through Android
 * Parcels. writeToParcel and CREATOR must handle the fields in the same order.
 */
package no.fennerel.ocmcpayment.models

import android.os.Parcel
import android.os.Parcelable

data class CardData(
    val rawData: Map<String, String>,
    val orderId: String,
    val isAddCard: Boolean,
    val url: String
) : Parcelable {

    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            // The entry count is written first, so createFromParcel knows how many key and value
            // string pairs follow; an empty map writes just 0.
            writeInt(rawData.size)
            rawData.forEach { (k, v) ->
                writeString(k)
                writeString(v)
            }
            writeString(orderId)
            // The boolean is stored as an int, 1 or 0, and the reader treats any nonzero value as
            // true.
            writeInt(if (isAddCard) 1 else 0)
            writeString(url)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CardData> {
            override fun createFromParcel(src: Parcel): CardData {
                return CardData(
                    with(src) {
                        buildMap {
                            val size = readInt()
                            for (i in 0 until size) {
                                put(readString()!!, readString()!!)
                            }
                        }
                    },
                    src.readString()!!,
                    src.readInt() != 0,
                    src.readString()!!
                )
            }

            override fun newArray(size: Int): Array<CardData?> = arrayOfNulls(size)
        }
    }
}
