/*
 * Declares SupportContract, an interface with no members.
 */
package no.fennerel.ocmc.mycall.support

interface SupportContract
