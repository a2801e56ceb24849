/*
 * Turns a Retrofit response into its body or throws a ResponseException. A successful response
 * with a null body gives NoData. Selected client codes have their own types, and any other code
 * from 400 to 600 becomes ServerError.
 */
package no.fennerel.ocmc.network.util

import org.json.JSONObject
import retrofit2.Response

fun <T> Response<T>.bodyOrThrow(): T {
    try {
        if (this.isSuccessful) {
            println("Body was successful")
            val response: T? = this.body()
            if (response == null) {
                throw ResponseException.NoData()
            }
            println("Got response")
            println("Response is ${response != null}")
            return response
        }
        // Only 400, 401, 403 and 409 get their own types here. For example, 404 falls through to
        // ServerError below.
        when (this.code()) {
            400 -> {
                // Reads the "message" field of the JSON error body. A missing body, text that is
                // not JSON or a missing key all give null instead of failing.
                val message: String? = try {
                    val errorBody = this.errorBody()
                    val errorBodyStr = errorBody!!.string()
                    val jo = JSONObject(errorBodyStr)
                    if (jo.has("message")) {
                        jo.getString("message")
                    } else {
                        null
                    }
                } catch (t: Throwable) {
                    null
                }

                throw ResponseException.BadRequest(message)
            }
            401 -> throw ResponseException.Unauthorized()
            403 -> throw ResponseException.Forbidden()
            409 -> throw ResponseException.Conflict()
        }
        // A failed code outside 400..600, such as a 3xx, skips this branch and ends at Unknown.
        if (this.code() in (400..600)) {
            val message: String? = try {
                val errorBody = this.errorBody()
                val errorBodyStr = errorBody!!.string()
                val jo = JSONObject(errorBodyStr)
                if (jo.has("message")) {
                    jo.getString("message")
                } else {
                    null
                }
            } catch (t: Throwable) {
                null
            }
            throw ResponseException.ServerError(message)
        }
        throw ResponseException.Unknown()
    } catch (t: Exception) {
        throw t
    }
}
