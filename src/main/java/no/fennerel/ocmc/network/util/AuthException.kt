package no.fennerel.ocmc.network.util

/**
 * Sign-in refusals told apart for the user. Extends Error like ResponseException.
 */
sealed class AuthException : Error() {
    class WrongOnetimeOrPassword : AuthException()
    class WrongUsernameOrPassword : AuthException()
    class IncorrectFormat : AuthException()
}
