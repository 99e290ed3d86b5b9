/*
 * Robolectric tests of the profile screen in MainActivity and the password-free parts around it,
 * run against a RideBackend server on the local machine. Each test first calls signIn with a token
 * and an Account, then builds the activity with launch. It drives the UI through the edit menu
 * item, the save button and the picture dialog. Work that finishes later, such as Picasso image
 * loads, server replies and dialog list binding, is polled with waitFor rather than asserted at
 * once. A failing test therefore waits inside waitFor instead of failing on the first check.
 */
package com.fenroLix.view

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.afollestad.materialdialogs.MaterialDialog
import com.fenroLix.MainActivity
import com.fenroLix.R
import com.fenroLix.prefs
import com.fenroLix.signIn
import com.fenroLix.stubs.Account
import com.fenroLix.stubs.RideBackend
import com.fenroLix.view.profile.ProfileModelView
import com.fenroLix.waitFor
import com.squareup.picasso.PicassoProvider
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfileTest {

    /**
     * JUnit 4 makes a new test class instance for every test method, so each test gets its own
     * started server and empty accounts map, and tearDown shuts that server down.
     */
    private val backend = RideBackend().start()
    private val ana = Account("Ana Ruiz", "ana@example.com", "+34 600 111 222")

    @Before
    fun setUp() {
        // Picasso.get() takes its Context from PicassoProvider, so the provider is set up before
        // any activity asks Picasso for the logo or avatar.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
    }

    @After
    fun tearDown() = backend.server.shutdown()

    /**
     * setup() drives the activity through create, start and resume and makes it visible, so the
     * menu and views exist when the test touches them.
     */
    private fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * The width of the square PNG serves as a marker: a test tells which file the ImageView shows
     * by reading back the bitmap width.
     */
    private fun picture(width: Int): File = File.createTempFile("picture", ".png").also {
        ImageIO.write(BufferedImage(width, width, BufferedImage.TYPE_INT_RGB), "png", it)
    }

    /**
     * Gives null while the ImageView holds no BitmapDrawable, such as before Picasso has finished,
     * so a waitFor condition built on it keeps polling instead of throwing.
     */
    private fun shownWidth(activity: Activity) =
        (activity.findViewById<ImageView>(R.id.userImagen).drawable as? BitmapDrawable)?.bitmap?.width

    /**
     * Valid and empty names take the same path: edit mode is opened from the options menu, the
     * name is typed and save is clicked.
     */
    private fun edit(activity: MainActivity, name: String) {
        shadowOf(activity).clickMenuItem(R.id.action_edit)
        activity.findViewById<EditText>(R.id.userNameEditText).setText(name)
        activity.findViewById<Button>(R.id.buttonSaveProfile).performClick()
    }

    private fun pickFromGallery(activity: MainActivity) {
        shadowOf(activity).clickMenuItem(R.id.action_edit)
        activity.findViewById<ImageView>(R.id.userImagen).performClick()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        // The dialog's RecyclerView binds its rows later, so the click waits until position 1 has
        // a view holder; this helper takes that second option as the gallery.
        waitFor("the picture options") { dialog.recyclerView.findViewHolderForAdapterPosition(1) != null }
        dialog.recyclerView.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
    }

    @Test
    fun companyShowsItsLogoAndTheTaxiReferral() {
        // The logo is 10 px wide and the avatar 20 px wide, so a shown width of 10 proves the
        // company case chose the logo.
        val logo = picture(10)
        signIn(backend, "t1", ana.copy(isCompany = true, logo = Uri.fromFile(logo).toString(),
            avatar = Uri.fromFile(picture(20)).toString(), related = "taxi" to "REF-77"))
        val activity = launch()
        assertEquals("Ana Ruiz", activity.findViewById<EditText>(R.id.userNameEditText).text.toString())
        assertEquals("ana@example.com", activity.findViewById<EditText>(R.id.userMailEditText).text.toString())
        assertEquals("+34 600 111 222", activity.findViewById<EditText>(R.id.userPhoneEdiiText).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.textReferedID).visibility)
        assertEquals("REF-77", activity.findViewById<TextView>(R.id.textReferedID).text.toString())
        waitFor("the logo") { shownWidth(activity) == 10 }
    }

    @Test
    fun personShowsTheAvatarAndNoReferral() {
        // These are the same two pictures, but with no company flag and a "customer" referrer, so
        // the expected width is 20 and the referral is hidden.
        signIn(backend, "t1", ana.copy(logo = Uri.fromFile(picture(10)).toString(),
            avatar = Uri.fromFile(picture(20)).toString(), related = "customer" to "REF-77"))
        val activity = launch()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.textReferedID).visibility)
        waitFor("the avatar") { shownWidth(activity) == 20 }
    }

    @Test
    fun editedNameIsSavedOnTheServerAndEditModeEnds() {
        signIn(backend, "t1", ana)
        val activity = launch()
        edit(activity, "Ana María Ruiz")
        // The save button going GONE marks the end of the save, so the server and prefs checks
        // below run only after the reply.
        waitFor("the save to end") { activity.findViewById<View>(R.id.buttonSaveProfile).visibility == View.GONE }
        assertEquals("Ana María Ruiz", backend.accounts["t1"]!!.name)
        assertEquals("Ana María Ruiz", prefs.user!!.name)
        // The unchanged email shows that the cached user was updated in place, not replaced by a
        // record holding only the name.
        assertEquals("ana@example.com", prefs.user!!.email)
    }

    @Test
    fun refusedTokenShowsTheServersMessage() {
        signIn(backend, "t1", ana)
        // With "t1" removed, PUT /customer/profile finds no account for the token and answers 401
        // with its message; "other" only proves no other account was edited.
        backend.accounts.clear()
        backend.accounts["other"] = ana.copy()
        val activity = launch()
        edit(activity, "Someone Else")
        waitFor("the toast") { ShadowToast.getTextOfLatestToast() == "Your session is not valid, sign in again" }
        // The progress overlay must also be hidden after a refused save.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.lyProgress).visibility)
        assertEquals("Ana Ruiz", backend.accounts["other"]!!.name)
        assertEquals("Ana Ruiz", prefs.user!!.name)
    }

    @Test
    fun emptyNameGetsTheFieldError() {
        signIn(backend, "t1", ana)
        val activity = launch()
        edit(activity, "")
        assertEquals(activity.getString(R.string.login_error_field_required),
            activity.findViewById<EditText>(R.id.userNameEditText).error?.toString())
        // A request count of zero proves that the empty-name check stops the save before any call
        // reaches the server.
        assertEquals(0, backend.server.requestCount)
    }

    @Test
    fun pictureFromTheGalleryIsShown() {
        signIn(backend, "t1", ana)
        // Granting storage access up front lets the gallery chooser open directly; the last test
        // leaves it ungranted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = launch()
        pickFromGallery(activity)
        val chooser = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.action)
        val before = activity.findViewById<ImageView>(R.id.userImagen).drawable
        val picked = picture(30)
        // The same chooser intent is handed back with RESULT_OK and a file URI as data, just as a
        // picked picture would return.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        // Robolectric stands in for MediaStore's decoding, so the bitmap is its own, not the file's.
        assertNotSame(before, activity.findViewById<ImageView>(R.id.userImagen).drawable)
        // The view model keeps the path of the picked file.
        assertEquals(picked.path, ViewModelProvider(activity)[ProfileModelView::class.java].getAbsolutePathCamera())
    }

    @Test
    fun refusedStoragePermissionIsToldAndTheGalleryStaysShut() {
        signIn(backend, "t1", ana)
        val activity = launch()
        pickFromGallery(activity)
        // Without granted storage access, picking from the gallery asks for permission with
        // request code 200 instead of starting the chooser.
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(200, asked.requestCode)
        // Every requested permission is answered as denied.
        activity.onRequestPermissionsResult(200, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        assertEquals(activity.getString(R.string.error_no_permision_granted), ShadowToast.getTextOfLatestToast())
        // nextStartedActivity gives null once the queue is empty, which ends the sequence, so
        // every started activity is checked and none may be a chooser.
        assertTrue(generateSequence { shadowOf(activity).nextStartedActivity }.none { it.action == Intent.ACTION_CHOOSER })
    }
}
