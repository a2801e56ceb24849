/*
 * Maps a thrown error to a string resource id for showing to the user. There is a full variant and
 * a short variant. Both test the error's type in order and fall back to a generic message.
 */
package no.mellalin.mxlib.productselection

import java.net.UnknownHostException
import no.mellalin.mxlib.R
import no.fennerel.ocmc.network.util.ResponseException

class PrettyError {

    companion object {

        /**
         * Only host-lookup failures and server errors get their own text. The listed response
         * errors return the same generic string as the else branch.
         */
        fun prettyErrorNew(error: Throwable): Int = when (error) {
            is UnknownHostException -> R.string.error_network
            is ResponseException.ServerError -> R.string.error_server_short
            is ResponseException.Unauthorized -> R.string.error_generic
            is ResponseException.Conflict -> R.string.error_generic
            is ResponseException.CannotParse -> R.string.error_generic
            else -> R.string.error_generic
        }

        /**
         * Differs from prettyErrorNew only for UnknownHostException, which gets the short network
         * string here.
         */
        fun prettyShortErrorNewMessageFor(error: Throwable): Int = when (error) {
            is UnknownHostException -> R.string.error_network_short
            is ResponseException.ServerError -> R.string.error_server_short
            is ResponseException.Unauthorized -> R.string.error_generic
            is ResponseException.Conflict -> R.string.error_generic
            is ResponseException.CannotParse -> R.string.error_generic
            else -> R.string.error_generic
        }
    }

}
