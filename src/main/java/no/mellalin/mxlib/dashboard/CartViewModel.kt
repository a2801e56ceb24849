/*
 * An immutable holder for the cart's display strings and its item presentables.
 */
package no.mellalin.mxlib.dashboard

import no.mellalin.mxlib.cart.CartItemPresentable

class CartViewModel(
    val totalAmountDisplayString: String,
    val collapsedTitleDisplayString: String,
    val itemViewModels: MutableList<CartItemPresentable>
)
