/*
 * Holds the address as it was entered, with no check on its form.
 */
package no.fennerel.ocmc.onboarding

class EmailAddress(val value: String)
