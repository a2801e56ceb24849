package no.fennerel.ocmc.network.util

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Header interceptor that sets up the headers for all operator core calls.
 *
 * It is used for the calls to get tokens.
 */
class CommonHeaderInterceptor(
    val clientCode: String,
    val appVersion: String
) : Interceptor {
    /**
     * Runs on every request built with this client, so each token call carries the same client
     * identification.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // header() replaces any value of the same name, so these override per-call headers. With
        // clientCode "X" and appVersion "1.2", this sends "APP.X/1.2" and "XAPP".
        val newRequest = request.newBuilder()
            .header("X-AppVersion", "APP.$clientCode/$appVersion")
            .header("X-Platform", "Android")
            .header("X-Source", "${clientCode}APP")
            .header("Content-type", "application/json")
            .header("Accept", "application/x.mc-app.v2+json")
            .method(request.method, request.body)
            .build()
        return chain.proceed(newRequest)
    }
}
