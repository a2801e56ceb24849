/*
 * Creates one random UUID on the first call, under a lock, and returns that same value afterwards.
 */
package no.fennerel.ocmcpayment.network

import java.util.UUID

object IdentityGenerator {

    private var identity: String? = null

    @Synchronized
    fun generate(): String {
        return identity ?: UUID.randomUUID().toString().also {
            this.identity = it
        }
    }
}
