/*
 * On each tap it asks RememberPassModelView for a new LiveData and shows its outcome as a long
 * toast. The message comes from the body on success and from the error otherwise.
 */
package com.fenroLix.view.rememberpass

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.fenroLix.R
import com.fenroLix.datamodel.Resource
import com.fenroLix.utils.UtilsFunction

/** Sends the typed email to the server and shows its answer. */
class RememberPassActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_remember_pass)
        // The provider returns the same instance after rotation.
        val modelView = ViewModelProvider(this)[RememberPassModelView::class.java]
        findViewById<Button>(R.id.buttonRememberPass).setOnClickListener {
            val email = findViewById<EditText>(R.id.emailEditText).text.toString()
            // Each tap adds one more observer, tied to the activity's lifecycle, and earlier ones
            // keep watching their own calls.
            modelView.rememberPassword(email).observe(this) { result ->
                val message = if (result.status == Resource.Status.SUCCESS) result.data?.message else result.error?.message
                // When neither side carries a message, an empty toast is shown.
                UtilsFunction.longToast(this, message ?: "")
            }
        }
    }
}
