package no.fennerel.ocmcpayment.util

import android.content.Context
import no.fennerel.ocmcpayment.R
import no.fennerel.ocmcpayment.network.Error
import no.fennerel.ocmcpayment.network.NetworkError

object StatusTexts {
    /**
     * Get the text resource describing an error
     *
     * @param error error to describe
     *
     * @return string resource id of the error text
     */
    fun textFor(error: Error): Int {
        (error as? NetworkError)?.run {
            // This when is an expression, so a new subtype only compiles once it gets its own
            // branch here.
            return when (this) {
                is NetworkError.ServerError -> R.string.error_server
                is NetworkError.NoInternet -> R.string.error_no_internet
                is NetworkError.Other -> when (code) {
                    // Only codes 401 and 403 get the access text, and any other code gets the
                    // generic text.
                    401, 403 -> R.string.error_generic_access
                    else -> R.string.error_generic_ocmc
                }
                is NetworkError.LostConnection,
                is NetworkError.CannotParse -> R.string.error_generic_ocmc
                is NetworkError.Conflict -> R.string.error_conflict
            }

        }
        // Errors that are not network errors get the generic text, except
        // PaymentMethodNotSupported.
        return if(error is Error.PaymentMethodNotSupported) R.string.error_method_not_supported else R.string.error_generic_ocmc
    }

    /**
     * @param error error to describe
     * @param contextualDescription what was happening
     *
     * @return contextual description followed by the error text
     */
    fun textFor(
        error: Error,
        contextualDescription: Int,
        context: Context?
    ): String {
        val mainDescription = context?.getString(textFor(error))
        // With a null context, both parts turn into the text "null", giving "null null".
        return context?.getString(contextualDescription) + " " + mainDescription
    }

    /**
     * Error string for ui error
     *
     * @param uiCode actual ui code
     * @param error network error return from backend
     *
     * @return human readable ui error code
     */
    fun errorCode(uiCode: Int, error: Error? = null): String {
        val networkErrorCode = (error as? NetworkError)?.run {
            (this as? NetworkError.Other)?.code ?: -1
        } ?: -1
        // When the error is missing or not Other, the code is -1, so uiCode 12 gives "Feilkode:
        // 12--1".
        return "Feilkode: $uiCode-$networkErrorCode"
    }

}
