package com.fenroLix

import android.os.Looper
import com.fenroLix.apijson.ApiServiceConexion
import com.fenroLix.datamodel.Related
import com.fenroLix.datamodel.User
import com.fenroLix.stubs.Account
import com.fenroLix.stubs.RideBackend
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/**
 * Runs the main looper until the condition holds, while the backend answers on its threads; the
 * clock moves on too, for the delayed messages of background loopers such as Picasso's.
 */
fun waitFor(what: String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        Thread.sleep(10)
    }
}

/** Points the API client at the backend, with no one signed in. */
fun useBackend(backend: RideBackend) {
    prefs.urlBase = backend.url
    ApiServiceConexion.changeApiBaseUrl()
}

/** Stores the account as the signed-in user, with the backend as the server, as sign-in leaves it. */
fun signIn(backend: RideBackend, token: String, account: Account) {
    backend.accounts[token] = account
    prefs.urlBase = backend.url
    prefs.token = token
    prefs.user = User(account.name, account.email, account.phone, account.isCompany, account.logo, account.avatar,
        account.related?.let { Related(it.first, it.second) })
    ApiServiceConexion.setTokenInteceptorToHttp(token)
}
