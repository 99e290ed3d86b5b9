package com.fenroLix.apijson

import com.fenroLix.datamodel.ResponseModel
import com.fenroLix.datamodel.User
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.PUT

interface ApiClient {

    @FormUrlEncoded
    @POST("customer/remember-password")
    fun rememberPassword(@Field("email") email: String, @Field("api_key") apiKey: String): Call<ResponseModel>

    /** Empty fields are left as they are; the answer is the user as the server now holds it. */
    @FormUrlEncoded
    @PUT("customer/profile")
    fun updateProfile(@Field("name") name: String, @Field("email") email: String, @Field("phone") phone: String): Call<User>
}
