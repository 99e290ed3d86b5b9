package com.fenroLix

import android.app.Application
import java.util.Locale

/** The stored settings, for code that runs after the application has started. */
val prefs: Prefs
    get() = FenrolixApplication.prefs!!

class FenrolixApplication : Application() {

    companion object {
        var prefs: Prefs? = null
        var locale: Locale? = null
    }

    override fun onCreate() {
        super.onCreate()
        prefs = Prefs(this)
        locale = Locale.getDefault()
    }
}
