package no.fennerel.ocmc.onboarding

/**
 * The activation date of a porting, formatted dd.MM.yyyy.
 */
class PortingDate(val value: String)
