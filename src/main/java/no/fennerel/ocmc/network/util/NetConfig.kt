package no.fennerel.ocmc.network.util

/**
 * Timeouts in seconds for every client of this library.
 */
object NetConfig {
    const val connectTimeout: Long = 30
    const val writeTimeout: Long = 30
    const val readTimeout: Long = 30
}
