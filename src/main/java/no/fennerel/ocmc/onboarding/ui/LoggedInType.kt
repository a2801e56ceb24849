/*
 * Tags a signed-in session as Mixit, Prepaid or Postpaid; every variant carries the same token and
 * credentials, so callers match on subtype.
 */
package no.fennerel.ocmc.onboarding.ui

import no.fennerel.ocmc.network.models.Token

sealed class LoggedInType(val token: Token, val userCredentials: UserCredentials) {

    class Mixit(token: Token, userCredentials: UserCredentials) : LoggedInType(token, userCredentials)
    class Prepaid(token: Token, userCredentials: UserCredentials) : LoggedInType(token, userCredentials)
    class Postpaid(token: Token, userCredentials: UserCredentials) : LoggedInType(token, userCredentials)
}
