/*
 * Wraps an identity number string and reports a constant expected digit count of 11.
 */
package no.fennerel.ocmc.onboarding

class NationalIdentityNumber(val value: String) {
    val numberOfDigits: Int
        get() = 11
}
