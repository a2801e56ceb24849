/*
 * Wraps a completed purchase as an event that carries that purchase.
 */
package no.mellalin.mclib.main.cardinfo

class Event {

    class PurchaseCompleted(val purchase: Purchase)
}
