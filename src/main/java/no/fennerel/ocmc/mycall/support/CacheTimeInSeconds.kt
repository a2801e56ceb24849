/*
 * Cache durations in seconds; twoAndAHalfMinutes is 2*60+30 = 150.
 */
package no.fennerel.ocmc.mycall.support

object CacheTimeInSeconds {
	val tenMinutes = 10L * 60
	val oneHour = 60L * 60
	val thirtyMinutes = 30L * 60
	val twoAndAHalfMinutes = 2L * 60 + 30
	val thirtySeconds = 30L
	val twentySeconds = 20L
}
