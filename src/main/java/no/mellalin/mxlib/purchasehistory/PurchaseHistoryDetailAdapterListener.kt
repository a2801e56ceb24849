/*
 * Callback used by the receipt row when its PDF button is tapped.
 */
package no.mellalin.mxlib.purchasehistory

interface PurchaseHistoryDetailAdapterListener {
    fun onDownloadReceipt(order: PurchaseHistoryOrder)
}
