/*
 * Builds the app's single Retrofit ApiClient on a shared OkHttpClient.Builder. create adds a
 * header interceptor carrying the token and locale, plus a logger, and then createRetrofit sets
 * timeouts, resolves the base URL and rebuilds both retrofit and the client. create only appends
 * interceptors to http, so changeApiBaseUrl and setTokenInteceptorToHttp each swap in a new
 * builder first, which leaves one header interceptor per client. The object's fields initialise in
 * declaration order, so http and url already exist when apiService is first created with the
 * stored token.
 */
package com.fenroLix.apijson

import android.os.Build

import com.fenroLix.BuildConfig
import com.fenroLix.FenrolixApplication
import com.fenroLix.prefs
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import java.io.IOException
import java.util.Locale
import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

object ApiServiceConexion {

    const val origin = "Android"
    var retrofit: Retrofit? = null
    var http: OkHttpClient.Builder = OkHttpClient.Builder()
    /**
     * User-Agent header value, built once from the flavor, version name, version code and the
     * device SDK level.
     */
    var userAgent = " ${BuildConfig.FLAVOR} ${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE});  Api Version " + Build.VERSION.SDK_INT
    /**
     * Fallback base URL. builder() overwrites it with any stored one, so once a stored URL has
     * been seen it stays the fallback even if the stored value is later cleared.
     */
    private var url = "https://customer.eu.ride-api.example/"
    var apiService: ApiClient? = create(
        prefs.token,
        Locale.getDefault()
    )

    fun changeApiBaseUrl() {
        // A fresh builder, or the interceptor that sends the previous token would stay.
        http = OkHttpClient.Builder()
        apiService = create(null, Locale.getDefault())
    }

    /**
     * A null locale falls back to the device default, and a null token means no Authorization
     * header is sent. Each call appends to whatever interceptors http already holds.
     */
    fun create(token: String?, locale: Locale? = null): ApiClient {
        http.addInterceptor(HeadersInterceptor(token, locale ?: Locale.getDefault()))
        val logging = HttpLoggingInterceptor()
        // Bodies carry personal data, so only a debug build logs them.
        logging.level = if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
        logging.redactHeader("Authorization")
        // The logger is added after HeadersInterceptor, so the logged request already shows the
        // added headers, with Authorization masked.
        http.addInterceptor(logging)
        return createRetrofit()
    }

    private fun createRetrofit() : ApiClient {
        // callTimeout caps the whole call at 30 seconds, while each 90-second limit applies to a
        // single connect, read or write step.
        http
            .callTimeout(30, TimeUnit.SECONDS)
            .connectTimeout(90, TimeUnit.SECONDS)
            .readTimeout(90, TimeUnit.SECONDS)
            .writeTimeout(90, TimeUnit.SECONDS)
        retrofit = builder()
            .client(http.build())
            .build()
        // retrofit was assigned just above, so the non-null assertion holds.
        return retrofit!!.create(ApiClient::class.java)
    }

    fun setTokenInteceptorToHttp(token: String?) {
        http = OkHttpClient.Builder()
            .callTimeout(30, TimeUnit.SECONDS)
            .connectTimeout(90, TimeUnit.SECONDS)
            .readTimeout(90, TimeUnit.SECONDS)
            .writeTimeout(90, TimeUnit.SECONDS)
        apiService = create(token, FenrolixApplication.locale)
    }

    private fun builder(): Retrofit.Builder {
        // A stored non-empty base URL replaces the current one
        val storedUrl: String? = FenrolixApplication.prefs?.urlBase
        // A null or "" stored value keeps the current url. Any other stored string becomes both
        // the base URL and the new value of url.
        val urlBase = if (storedUrl != null && storedUrl != "") {
            storedUrl
        } else {
            url
        }
        this.url = urlBase
        // Converters are tried in order: scalars handles plain String bodies first, and the Gson
        // instance with BooleanSerializer handles the rest.
        return Retrofit.Builder()
            .baseUrl(urlBase)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(getGsonBuider()))
            .addConverterFactory(GsonConverterFactory.create())
    }

    private fun getGsonBuider(): Gson {
        return GsonBuilder().run {
            // The serializer is registered for the primitive boolean type, as given by
            // javaPrimitiveType.
            registerTypeAdapter(Boolean::class.javaPrimitiveType, BooleanSerializer())
            create()
        }
    }

    private fun getGsonNuller(): Gson {
        return GsonBuilder().run {
            serializeNulls()
            create()
        }
    }

    class TokenInterceptor(private val token: String?) : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val original: Request = chain.request()
            val requestBuilder: Request.Builder = original.newBuilder()
            if (token != null) {
                requestBuilder.addHeader("Authorization", token)
            }
            val url = original.url.newBuilder().build()
            requestBuilder.url(url)
            return chain.proceed(requestBuilder.build())
        }
    }

    class HeadersInterceptor(private val token: String?, val locale: Locale) : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {

            val original: Request = chain.request()
            val requestBuilder: Request.Builder = original.newBuilder()
            // addHeader appends, so a header the request already carries is sent twice rather than
            // replaced.
            requestBuilder.addHeader("Origin", origin)
            requestBuilder.addHeader("User-Agent", userAgent)
            // Only the language code is sent. For example, a Spanish-Spain locale gives "es".
            requestBuilder.addHeader("Accept-Language", locale.language)
            requestBuilder.addHeader("Accept", "application/json; q=0.5")
            requestBuilder.addHeader("App-Agrupation", BuildConfig.AGRUPATION_ID)
            if (token != null) {
                // The token is sent as the entire header value, and no scheme prefix is added
                // here.
                requestBuilder.addHeader("Authorization", token)
            }
            val url = original.url.newBuilder().build()
            requestBuilder.url(url)
            return chain.proceed(requestBuilder.build())
        }
    }

}
