/*
 * Marker for views; T names the presenter type, as TermsContract shows.
 */
package no.fennerel.ocmc.mycall.terms

interface BaseView<T>
