/*
 * Result of converting a customer to Mixit: the subtype tells prepaid from postpaid, and both
 * carry a Token and optional user credentials.
 */
package no.fennerel.ocmc.onboarding.orderflow

import no.fennerel.ocmc.network.models.Token
import no.fennerel.ocmc.onboarding.ui.UserCredentials

sealed class MixitStatus(
    val token: Token, val userCredentials: UserCredentials?
) {
    class Prepaid(token: Token, userCredentials: UserCredentials?) :
        MixitStatus(token, userCredentials)

    class Postpaid(token: Token, userCredentials: UserCredentials?) :
        MixitStatus(token, userCredentials)
}
