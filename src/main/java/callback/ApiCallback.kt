/*
 * Retrofit calls onResponse and onFailure, which forward unchanged to onCallResponse and
 * onCallFailure, so implementers write only those two.
 */
package callback

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * A retrofit callback under the names the weekly challenge screen uses.
 */
interface ApiCallback<T> : Callback<T> {
    fun onCallResponse(call: Call<T>, response: Response<T>)

    fun onCallFailure(call: Call<T>, exc: Throwable)

    override fun onResponse(call: Call<T>, response: Response<T>) = onCallResponse(call, response)

    override fun onFailure(call: Call<T>, t: Throwable) = onCallFailure(call, t)
}
