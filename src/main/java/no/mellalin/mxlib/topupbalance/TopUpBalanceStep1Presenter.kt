/*
 * Turns top-up products into TopupBalanceRenderModel rows for the balance list, either read from
 * the local ObjectBox store or passed in by the fragment. Both paths overwrite each product's
 * price with its user price before conversion. They derive the same fields, so a row holds the
 * normal and user prices as whole numbers, a discount flag and the bonus.
 */
package no.mellalin.mxlib.topupbalance

import no.fennerel.ocmc.mycall.ObjectBox
import no.fennerel.ocmc.mycall.models.TopUpProduct
import no.fennerel.ocmc.mycall.models.TopUpProductV2
import no.fennerel.ocmc.mycall.models.TopUpProductV2_

class TopUpBalanceStep1Presenter(private var view: TopUpBalanceFragment) :
    TopUpBalanceStep1Contract.Presenter {

    override fun unbind() {
    }

    override fun fetchTopUpProducts(): List<TopupBalanceRenderModel> {
        // Only visible products in the "SALDO" category are read, and price is overwritten with
        // userPrice on the returned objects so TopUpProduct.fromV2 sees the user's price.
        val data = ObjectBox.boxStore
            .boxFor(TopUpProductV2::class.java)
            .query()
            .equal(TopUpProductV2_.topUpCategory, "SALDO")
            .equal(TopUpProductV2_.isVisible, true)
            .build()
            .find()
            .onEach { topUpProduct -> topUpProduct.price = topUpProduct.userPrice }

        // A product with a userPrice of 90 and a currentPrice of 100 becomes a discount row with
        // normalPrice 100 and userPrice 90; equal prices give isDiscount false.
        return data.map { product ->
            TopupBalanceRenderModel(
                    product = TopUpProduct.fromV2(product),
                    normalPrice = product.currentPrice.toInt(),
                    userPrice = product.userPrice.toInt(),
                    isDiscount = product.userPrice != product.currentPrice,
                    bonus = product.bonus.toInt()
            )
        }
    }

    override fun transform(balanceProducts: List<TopUpProductV2>): List<TopupBalanceRenderModel> {
        // onEach changes the passed-in product objects themselves, and the rows are then sorted by
        // currentPrice, cheapest first, whereas fetchTopUpProducts applies no sort.
        return balanceProducts
            .onEach { topUpProduct -> topUpProduct.price = topUpProduct.userPrice }
            .sortedBy { product -> product.currentPrice }
            .map { product ->
                TopupBalanceRenderModel(
                    product = TopUpProduct.fromV2(product),
                    normalPrice = product.currentPrice.toInt(),
                    userPrice = product.userPrice.toInt(),
                    isDiscount = product.userPrice != product.currentPrice,
                    bonus = product.bonus.toInt()
                )
            }
    }

}
