package com.fenroLix

import android.content.Context
import android.content.SharedPreferences
import com.fenroLix.datamodel.User
import com.google.gson.Gson

/** The app's stored settings: the session token, the server's base URL and the signed-in user. */
class Prefs(context: Context) {

    private val preferences: SharedPreferences =
        context.getSharedPreferences("com.fenroLix.prefs", Context.MODE_PRIVATE)

    var token: String?
        get() = preferences.getString("token", null)
        set(value) = preferences.edit().putString("token", value).apply()

    /** The server the API client calls; empty or unset keeps the client's own URL. */
    var urlBase: String?
        get() = preferences.getString("url_base", null)
        set(value) = preferences.edit().putString("url_base", value).apply()

    var user: User?
        get() = preferences.getString("user", null)?.let { Gson().fromJson(it, User::class.java) }
        set(value) = preferences.edit().putString("user", value?.let { Gson().toJson(it) }).apply()
}
