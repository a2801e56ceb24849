/*
 * Error body built from upper-case STATUS and MESSAGE fields, which it exposes under those names
 * and through the ErrorBody accessors.
 */
package no.fennerel.ocmc.network.models

class ErrorBodyAlt2(private val STATUS: String?, private val MESSAGE: String?)
    : ErrorBody() {

    fun getSTATUS(): String? {
        return STATUS
    }

    fun getMESSAGE(): String? {
        return MESSAGE
    }

    override fun getStatus(): String? {
        return STATUS
    }

    override fun getMessage(): String? {
        return MESSAGE
    }

    /**
     * This shape carries no message list, so it always reports null.
     */
    override fun getMessages(): List<String>? {
        return null
    }

}
