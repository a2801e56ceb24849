package no.fennerel.ocmc.network.mycall

/**
 * Response bodies of the MyCall token service that are not tokens.
 */
class MCResponse {
    /** The scope the token service currently gives a token. */
    class AuthStatus(val scopeValue: String?)

    class RevokeStatus(val revoked: Boolean) {
        fun isOk(): Boolean = revoked
    }
}
