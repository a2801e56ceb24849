/*
 * Entry for the cart's add row, which shows only this title.
 */
package no.mellalin.mxlib.cart

class CartItemAddViewModel (val titleDisplayString: String): CartItemPresentable
