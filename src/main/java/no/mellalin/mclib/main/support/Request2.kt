/*
 * Pairs a username with a voucher string in one nested class.
 */
package no.mellalin.mclib.main.support

class Request2 {
    class Voucher(val username: String, val voucher: String)
}
