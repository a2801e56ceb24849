package no.mellalin.mxlib.purchasehistory

/**
 * Date header above one group of orders in the list.
 */
class PurchaseHeaderRenderModel(val title: String) : CellPresentable
