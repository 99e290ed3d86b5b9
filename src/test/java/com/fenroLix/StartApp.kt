/*
 * Runs under Robolectric with native graphics so that drawing produces real pixels. The screen is
 * fixed at 360×640 dp so the image has the same size each run.
 */
package com.fenroLix

import android.graphics.Bitmap
import android.graphics.Canvas
import com.fenroLix.stubs.Account
import com.fenroLix.stubs.RideBackend
import com.squareup.picasso.PicassoProvider
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The app's start here: MainActivity with the stub backend and its user signed in; draws target/profile.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        val backend = RideBackend().start()
        signIn(backend, "token-ana", Account("Ana Ruiz", "ana@example.com", "+34 600 111 222", related = "taxi" to "REF-77"))
        // This has to happen before the activity is built, so it is in place when the profile
        // screen starts.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val view = Robolectric.buildActivity(MainActivity::class.java).setup().get().window.decorView
        // createBitmap rejects a width of zero, so layout must have run first.
        waitFor("the profile") { view.width > 0 }
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // PNG is lossless, so the quality value of 100 has no effect.
        File("target/profile.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        backend.server.shutdown()
    }
}
