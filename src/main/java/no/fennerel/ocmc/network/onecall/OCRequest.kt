/*
 * Holds value types that carry client credentials and user identifiers. The Credentials factories
 * read clientId and clientSecret from Network.configuration, so that configuration must already be
 * set whenever they are called.
 */
package no.fennerel.ocmc.network.onecall

import no.fennerel.ocmc.network.Network

class OCRequest {
    data class Credentials(val username: String, val password: String?, val smsCode: String?, val grantType: String, val clientId: String, val clientSecret: String?, val refreshToken: String? = null) {
        companion object {
            /**
             * Password grant: grantType is "password", and smsCode and refreshToken stay null.
             */
            fun withPassword(username: String, password: String): OCRequest.Credentials {
                return OCRequest.Credentials(username, password, null, "password", Network.configuration.clientId, Network.configuration.clientSecret, null)
            }

            /**
             * Same as withPassword, but grantType is "smsCode" and the code is passed along. The
             * code may still be null, since the parameter is nullable.
             */
            fun withMFA(username: String, smsCode: String?, password: String): OCRequest.Credentials {
                return OCRequest.Credentials(username, password, smsCode, "smsCode", Network.configuration.clientId, Network.configuration.clientSecret, null)
            }
        }
    }

    /**
     * grantType defaults to "clientCredentials", so callers supply only the client pair.
     */
    data class BasicCredentials(val clientId: String, val clientSecret: String?, val grantType: String = "clientCredentials")

    data class RefreshCredentials(val clientId: String, val clientSecret: String?, val refreshToken: String, val grantType: String = "refreshToken")

    class AccessToken(private val accessToken: String)

    class OneTimePassword(private val username: String)

    class ForgotPassword(private val cellphone: String, private val ip: String)

    class RevokeToken(val userId: String, val clientId: String)
}
