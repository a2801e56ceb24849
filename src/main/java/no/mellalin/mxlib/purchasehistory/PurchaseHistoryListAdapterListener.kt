/*
 * Callback the list adapter invokes with the order whose row was tapped.
 */
package no.mellalin.mxlib.purchasehistory

interface PurchaseHistoryListAdapterListener {
    fun onSelectPurchaseHistory(order: PurchaseHistoryOrder)
}
