package no.fennerel.ocmc.network.models

/**
 * What a hidden re-login needs: the user's id (the phone number) and the secret last used to sign in.
 */
data class UserCredentials(val userId: String?, val password: String?)
