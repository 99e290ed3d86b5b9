/*
 * Shows ProfileFragment as the whole window content and passes each permission result on to the
 * fragments the activity holds.
 */
package com.fenroLix

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.fenroLix.view.profile.ProfileFragment

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager restores the fragment by itself, and replacing it
        // again would throw away the restored fragment and its state.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, ProfileFragment())
                .commit()
        }
    }

    // ProfileFragment asks for its permissions through this activity, which hands the answer on.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only fragments added straight to this manager get the call, and each gets every request
        // code, so a fragment must check the code it asked with.
        supportFragmentManager.fragments.forEach { it.onRequestPermissionsResult(requestCode, permissions, grantResults) }
    }
}
