/*
 * Pairs the first top-up step's view type with a presenter that either loads balance products
 * itself or converts a list it is given into render models.
 */
package no.mellalin.mxlib.topupbalance

import no.fennerel.ocmc.mycall.models.TopUpProductV2

interface TopUpBalanceStep1Contract {

    abstract class View(titleStringResId: Int, layoutResId: Int) : TopUpBalanceFragment(), BaseView<Presenter>

    interface Presenter : BasePresenter<View> {
        fun fetchTopUpProducts(): List<TopupBalanceRenderModel>
        fun transform(balanceProducts: List<TopUpProductV2>): List<TopupBalanceRenderModel>
    }

}
