package no.fennerel.ocmc.network.onecall

import okhttp3.Interceptor
import okhttp3.Response

/**
 * OneCall clients only. The replies it would mend are not known here, so every reply passes
 * unchanged.
 */
class BrokenApiFixInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(chain.request())
}
