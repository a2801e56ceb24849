/*
 * Common type for cart entries, since CartAdapter chooses layouts by concrete class.
 */
package no.mellalin.mxlib.cart

interface CartItemPresentable
