/*
 * Hands out ids counting up from 1, one per createId call.
 */
package no.mellalin.mxlib

object EventId {
    var currentId = 0

    private var id = 0

    fun createId(): Int {
        id++
        return id
    }
}
