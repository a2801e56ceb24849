/*
 * Fixed values for onboarding phone number, password and one-time code input.
 */
package no.fennerel.ocmc.onboarding.ui

const val defaultPhoneNumberCountryCode = "NO"
const val minimumCharactersInPassword = 3
const val norwegianCountryCodePrefix = "+47"
const val numberOfCharactersInOtp = 5
