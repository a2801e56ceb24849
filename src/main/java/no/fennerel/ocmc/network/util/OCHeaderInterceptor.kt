/*
 * Adds two headers to each request that passes through this OkHttp interceptor: an Accept header
 * with apiVersion in the x.oc-app media type, and a fixed X-Origin header.
 */
package no.fennerel.ocmc.network.util

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Header interceptor that sets up the headers for operator core calls.
 */
class OCHeaderInterceptor(val apiVersion: String) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // header() replaces any value already set under the same name, so these values override
        // the ones set earlier.
        val newRequest = request.newBuilder()
            .header("Accept", "application/x.oc-app.$apiVersion+json")
            .header("X-Origin", "app-android")
            .method(request.method, request.body)
            .build()
        return chain.proceed(newRequest)
    }
}
