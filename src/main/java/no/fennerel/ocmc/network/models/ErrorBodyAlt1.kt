/*
 * Error body whose status, message and message list are passed straight through the ErrorBody
 * accessors.
 */
package no.fennerel.ocmc.network.models

class ErrorBodyAlt1(private val status: String?, private val message: String?, private val messages: List<String>?)
    : ErrorBody() {

    override fun getStatus(): String? {
        return status
    }

    override fun getMessage(): String? {
        return message
    }

    override fun getMessages(): List<String>? {
        return messages
    }

}
