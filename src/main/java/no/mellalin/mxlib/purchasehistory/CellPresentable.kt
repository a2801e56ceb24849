/*
 * Marker type shared by the row models the purchase detail adapter lists.
 */
package no.mellalin.mxlib.purchasehistory

interface CellPresentable
