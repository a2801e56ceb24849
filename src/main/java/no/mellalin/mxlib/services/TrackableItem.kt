/*
 * Read-only holder for an item's id, name, category, duration and price.
 */
package no.mellalin.mxlib.services

class TrackableItem(
    val itemId: String,
    val itemName: String,
    val category : String,
    val duration: String,
    val price: Double
)
