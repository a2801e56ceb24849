/*
 * Enqueues a Retrofit Call and turns its outcome into exactly one ResponseResult passed to the
 * callback. A successful response with a body becomes Success. HTTP errors and thrown exceptions
 * go through CommonProvider and become Failure.
 */
package no.fennerel.ocmcpayment.network

import retrofit2.Call
import retrofit2.Callback

class NetworkExecutor {

    companion object {
        fun <T> executeAsync(call: Call<T>, then: (ResponseResult<T>) -> Unit) {
            // Retrofit on Android runs these callbacks on the main thread by default, so then runs
            // there.
            call.enqueue(object : Callback<T> {
                override fun onResponse(call: Call<T>, response: retrofit2.Response<T>) {
                    println("Status code: ${response.code()} : ${response.body()}")
                    if (response.isSuccessful) {
                        // 204 counts as successful but has no body, so it goes through
                        // handleErrorResponse and arrives as Error.NoContent.
                        if (response.code() == 204) then(ResponseResult.Failure(CommonProvider.handleErrorResponse(response)))
                        else handleResponse(response)?.let {
                            then(ResponseResult.Success(it))
                        } ?: run {
                            then(ResponseResult.Failure(NetworkError.CannotParse))
                        }
                    } else {
                        println("Got here sending back")
                        then(ResponseResult.Failure(CommonProvider.handleErrorResponse(response)))
                    }
                }

                override fun onFailure(call: Call<T>, t: Throwable) {
                    println("Failed: ${t.message}")
                    then(ResponseResult.Failure(CommonProvider.handleFailure(t)))
                }
            })
        }

        fun <T> handleResponse(response: retrofit2.Response<T>): T? {
            return response.body()
        }
    }

}
