package no.fennerel.ocmc.onboarding

/**
 * The 8-digit MSISDN, without country code.
 */
class PhoneNumber(val value: String)
