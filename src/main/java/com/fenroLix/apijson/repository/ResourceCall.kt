/*
 * Turns a Retrofit call into LiveData by enqueuing it at once. The LiveData stays empty until the
 * callback posts exactly one Resource.
 */
package com.fenroLix.apijson.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fenroLix.datamodel.Resource
import com.fenroLix.datamodel.ResponseModel
import com.google.gson.Gson
import com.google.gson.JsonParseException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Runs the call and gives its outcome: SUCCESS with the body, or ERROR with the server's message. */
internal fun <T> Call<T>.asResource(): LiveData<Resource<T>> {
    val result = MutableLiveData<Resource<T>>()
    enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            // A 2xx answer with no body still counts as SUCCESS, with null data.
            result.postValue(
                if (response.isSuccessful) Resource.success(response.body())
                else Resource.error(Throwable(errorMessage(response)))
            )
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            result.postValue(Resource.error(t))
        }
    })
    return result
}

private fun errorMessage(response: Response<*>): String {
    // The error body can be read only once, and Gson gives null for a null body. For example,
    // {"message":"Wrong email"} gives "Wrong email", while "{}" or non-JSON text falls back to the
    // HTTP status text.
    val message = try {
        Gson().fromJson(response.errorBody()?.string(), ResponseModel::class.java)?.message
    } catch (e: JsonParseException) {
        null
    }
    return message ?: response.message()
}
