/*
 * Robolectric test of the password reminder screen: one account is put on a local RideBackend,
 * useBackend points the app at it, and the same activity then sends a known email and an unknown
 * one, each time waiting until the server's message shows as the latest toast.
 */
package com.fenroLix.view

import android.widget.Button
import android.widget.EditText
import com.fenroLix.R
import com.fenroLix.stubs.Account
import com.fenroLix.stubs.RideBackend
import com.fenroLix.useBackend
import com.fenroLix.view.rememberpass.RememberPassActivity
import com.fenroLix.waitFor
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RememberPassTest {

    private val backend = RideBackend().start()

    @After
    fun tearDown() = backend.server.shutdown()

    @Test
    fun knownMailGetsTheServersMessageAndAnUnknownOneItsError() {
        backend.accounts["t1"] = Account("Ana Ruiz", "ana@example.com", "+34 600 111 222")
        useBackend(backend)
        val activity = Robolectric.buildActivity(RememberPassActivity::class.java).setup().get()
        // Each call waits for its own expected text as the latest toast, so the second check
        // cannot pass on the first reply.
        fun send(mail: String, answer: String) {
            activity.findViewById<EditText>(R.id.emailEditText).setText(mail)
            activity.findViewById<Button>(R.id.buttonRememberPass).performClick()
            waitFor(answer) { ShadowToast.getTextOfLatestToast() == answer }
        }
        send("ana@example.com", "We have sent the steps to choose a new password to ana@example.com")
        send("nobody@example.com", "No account uses that email")
    }
}
