package no.fennerel.ocmc.mycall.support

/**
 * Memberless marker interface for views; type parameter T goes unused.
 */
interface BaseView<T>
