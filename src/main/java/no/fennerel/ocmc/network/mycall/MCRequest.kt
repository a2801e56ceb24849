package no.fennerel.ocmc.network.mycall

/**
 * Request bodies of the MyCall token service (MCOAuthInterface).
 */
class MCRequest {
    /** A user sign-in: a password or an SMS one-time code, never both. */
    data class Credentials(val username: String, val password: String?, val smsCode: String?) {
        companion object {
            fun withPassword(username: String, password: String): Credentials =
                Credentials(username, password, null)

            fun withSms(username: String, smsCode: String): Credentials =
                Credentials(username, null, smsCode)
        }
    }

    class OneTimePassword(val username: String)

    /** The app's own (anonymous) grant. */
    class BasicCredentials(val careBaseURL: String, val applicationSecret: String?)

    class ForgotPassword(val cellPhone: String, val ip: String)

    class RevokeToken(val userId: String, val careBaseUrlId: String)

    class AccessToken(val token: String)
}
