/*
 * Pairs a value with a flag telling whether it counts as fresh.
 */
package no.mellalin.mxlib.services

class FreshObject<T>(val isFresh: Boolean, val data: T)
