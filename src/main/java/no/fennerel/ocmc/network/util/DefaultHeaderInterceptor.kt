package no.fennerel.ocmc.network.util

import no.fennerel.ocmc.network.Network
import okhttp3.Interceptor
import okhttp3.Response

/**
 * The common headers for token calls, taken from the current Network.configuration.
 */
class DefaultHeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val configuration = Network.configuration
        return CommonHeaderInterceptor(configuration.channel, configuration.appVersion).intercept(chain)
    }
}
