/*
 * Callback a host activity implements to act on becoming a customer.
 */
package no.mellalin.mxlib.convertuser

interface BecomeCustomerListener {
    
    fun handleConvertCustomerClick()
}
