/*
 * Checks the shared API client against stub backends: the fixed headers each request carries, and
 * that the Authorization header follows the latest setTokenInteceptorToHttp call. It also checks
 * that nothing logged on OkHttp's logger contains the body's email, and that changeApiBaseUrl
 * sends later calls to the URL stored in prefs, with no token.
 */
package com.fenroLix.apijson

import com.fenroLix.BuildConfig
import com.fenroLix.prefs
import com.fenroLix.signIn
import com.fenroLix.stubs.Account
import com.fenroLix.stubs.RideBackend
import java.util.Locale
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApiServiceConexionTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own running backend.
     */
    private val backend = RideBackend().start()
    private val ana = Account("Ana Ruiz", "ana@example.com", "+34 600 111 222", isCompany = true)

    @After
    fun tearDown() = backend.server.shutdown()

    @Test
    fun callsCarryTheHeadersAndTheCurrentToken() {
        signIn(backend, "t1", ana)
        val logged = mutableListOf<String>()
        // The handler collects every message written to OkHttp's java.util.logging logger while
        // the call runs.
        Logger.getLogger(OkHttpClient::class.java.name).addHandler(object : Handler() {
            override fun publish(record: LogRecord) { logged += record.message }
            override fun flush() {}
            override fun close() {}
        })
        // Only this account has isCompany set, so true shows the answer was parsed into User.
        val user = ApiServiceConexion.apiService!!.updateProfile("Ana", "", "").execute().body()!!
        assertTrue(user.isCompany)
        // takeRequest returns the first request recorded, which is the update just made.
        val request = backend.server.takeRequest()
        assertEquals("Android", request.getHeader("Origin"))
        assertTrue(request.getHeader("User-Agent")!!.contains("eCorp 4.13.0"))
        assertEquals(Locale.getDefault().language, request.getHeader("Accept-Language"))
        assertEquals("application/json; q=0.5", request.getHeader("Accept"))
        assertEquals(BuildConfig.AGRUPATION_ID, request.getHeader("App-Agrupation"))
        // A release build writes no body, and so no personal data, to the log.
        assertTrue(logged.none { "ana@example.com" in it })
        // values() lists every Authorization header, so a one-item list shows the token is sent
        // once and as given.
        assertEquals(listOf("t1"), request.headers.values("Authorization"))

        // t2 belongs to no account, so the server rejects it, but the request still carries it,
        // which shows the current token is read each time.
        ApiServiceConexion.setTokenInteceptorToHttp("t2")
        assertEquals(401, ApiServiceConexion.apiService!!.updateProfile("Ana", "", "").execute().code())
        assertEquals(listOf("t2"), backend.server.takeRequest().headers.values("Authorization"))
    }

    @Test
    fun changedBaseUrlReachesTheStoredServerWithoutAToken() {
        // Signing in first sets a token, so its absence below shows the rebuilt client drops it.
        signIn(backend, "t1", ana)
        val other = RideBackend().start()
        prefs.urlBase = other.url
        ApiServiceConexion.changeApiBaseUrl()
        ApiServiceConexion.apiService!!.rememberPassword("ana@example.com", "key").execute()
        val request = other.server.takeRequest()
        assertEquals(listOf("Android"), request.headers.values("Origin"))
        assertNull(request.getHeader("Authorization"))
        // A count of zero shows no request went to the old server.
        assertEquals(0, backend.server.requestCount)
        other.server.shutdown()
    }
}
