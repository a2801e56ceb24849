/*
 * Describes a purchasable product that can be built directly, converted from a TopUpProduct, or
 * rebuilt from a Parcel. writeToParcel and CREATOR must handle the fields in the same order. Each
 * nullable field is preceded by an int flag: 0 means null and 1 means a value follows.
 */
package no.fennerel.ocmc.mycall.models

import android.os.Parcel
import android.os.Parcelable

class Product(
    val productType: ProductType,
    val topupCategory: TopupCategory?,
    val isRecurring: Boolean,
    val id: Int,
    val optionId: Int?,
    val name: String,
    val price: Int,
    val isCashProduct: Boolean,
    val disallowAltPayment: Boolean
) : Parcelable {
    /**
     * Creates a placeholder of type unknown with zero id, option and price and an empty name.
     */
    constructor(): this(ProductType.unknown, null, false, 0, 0, "", 0, false, false)

    override fun toString(): String {
        return "productType: $productType,\ntopupCategory: $topupCategory,\nisRecurring: $isRecurring,\nid: $id,\noptionId: $optionId,\nprice: $price"
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<Product> {
            // Reads in exactly the order writeToParcel writes. A flag of 0 skips the value that
            // would follow, so changing only one side shifts every later field.
            override fun createFromParcel(parcel: Parcel) = Product(
                ProductType.valueOf(parcel.readString()),
                if (parcel.readInt() == 0) null else TopupCategory.valueOf(parcel.readString()),
                parcel.readInt() != 0,
                parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readInt() != 0
            )

            override fun newArray(size: Int): Array<Product?> = arrayOfNulls(size)
        }

        /**
         * A productId that is missing or not numeric becomes 0, and a missing description becomes
         * "". A missing topUpCategory is passed on as "". Both flags are true only when equal to
         * 1.
         */
        fun fromTopupProduct(product: TopUpProduct) = Product(
            ProductType.topup,
            TopupCategory.fromString(product.topUpCategory ?: ""),
            false,
            product.productId?.toIntOrNull() ?: 0,
            product.amountOptionId,
            product.description ?: "",
            product.amountPrice.toInt(),
            product.isCashProduct == 1,
            product.disallowAltPayment == 1
        )
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Booleans are written as 1 or 0. The nullable fields are written as a single 0, or as 1
     * followed by the value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(productType.name)
        if (topupCategory == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeString(topupCategory.name)
        }
        parcel.writeInt(if (isRecurring) 1 else 0)
        parcel.writeInt(id)
        if (optionId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(optionId)
        }
        parcel.writeString(name)
        parcel.writeInt(price)
        parcel.writeInt(if (isCashProduct) 1 else 0)
        parcel.writeInt(if (disallowAltPayment) 1 else 0)
    }

}
