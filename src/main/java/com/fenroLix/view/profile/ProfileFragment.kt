/*
 * Shows the signed-in user's profile from an activity-scoped ProfileModelView, lets the user
 * rename themselves and swap the profile picture. The name field starts read-only; the menu's edit
 * action unlocks it and shows the save button, and a successful save locks the screen again.
 * Tapping the picture in edit mode offers camera or gallery, first asking for the needed
 * permission. The chosen image's file path is stored in the ViewModel before or during the
 * activity round trip, and onActivityResult reads it back to show the picture.
 */
package com.fenroLix.view.profile

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.text.method.KeyListener
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.afollestad.materialdialogs.MaterialDialog
import com.fenroLix.R
import com.fenroLix.datamodel.Resource
import com.fenroLix.utils.ColorUtil
import com.fenroLix.utils.FileUtils
import com.fenroLix.utils.PermissionUtil
import com.fenroLix.utils.UtilsFunction
import com.fenroLix.view.adapter.PictureSelectionAdapter
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import java.io.IOException
import kotlin.math.min

class ProfileFragment : Fragment(){
    /**
     * Assigned in onCreate, which runs before onViewCreated reads it. It is scoped to the hosting
     * activity, so the stored image path survives while the camera or gallery activity is in
     * front.
     */
    private lateinit var modelView : ProfileModelView
    /**
     * Assigned only in onCreateOptionsMenu; the save callback and the edit action use it, so the
     * menu must exist before either runs.
     */
    private lateinit var iconEdition : MenuItem
    /**
     * Set only by the edit action and cleared on a successful save; while false, taps on the
     * picture do nothing.
     */
    private var editionMode = false
    var dialog: MaterialDialog? = null
    /**
     * Storage permission requests use code 200, the same code the gallery activity result uses.
     * Camera permission uses 201 and camera capture uses 300.
     */
    private val STORAGE_PERMISION = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    private val CAMERA = arrayOf(Manifest.permission.CAMERA)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initDataView()
    }

    /**
     * Called once per view creation; every view is looked up again through requireView() instead
     * of being cached.
     */
    private fun initDataView(){
        val user = modelView.getUser()
        // The field's own KeyListener is parked in its tag and then removed, which makes the field
        // read-only without disabling it. The edit action later casts the tag back to KeyListener,
        // so this must run before that action.
        requireView().findViewById<TextInputEditText>(R.id.userNameEditText).tag = requireView().findViewById<TextInputEditText>(R.id.userNameEditText).keyListener
        requireView().findViewById<TextInputEditText>(R.id.userNameEditText).keyListener = null
        requireView().findViewById<TextInputEditText>(R.id.userNameEditText).clearFocus()
        user?.let { currentUser ->
            requireView().findViewById<TextInputEditText>(R.id.userNameEditText).setText(currentUser.name)
            requireView().findViewById<TextInputEditText>(R.id.userMailEditText).setText(currentUser.email)
            requireView().findViewById<TextInputEditText>(R.id.userPhoneEdiiText).setText(currentUser.phone)
            // A company user with a logo shows the logo; anyone else with an avatar shows the
            // avatar; with neither, the layout's default image stays. A failed load falls back to
            // the launcher icon.
            if(currentUser.isCompany && !currentUser.logo.isNullOrEmpty()){
                Picasso.get()
                    .load(currentUser.logo)
                    .error(R.mipmap.ic_launcher_round)
                    .into(requireView().findViewById<CircleImageView>(R.id.userImagen))
            }else if(!currentUser.avatar.isNullOrEmpty()) {
                Picasso.get()
                    .load(currentUser.avatar)
                    .error(R.mipmap.ic_launcher_round)
                    .into(requireView().findViewById<CircleImageView>(R.id.userImagen))
            }
        }

        requireView().findViewById<Button>(R.id.buttonSaveProfile).setOnClickListener {
            // The Editable is formatted into a String so an empty name is caught here and marked
            // on the field instead of being sent.
            if (!TextUtils.isEmpty(String.format("%s", requireView().findViewById<TextInputEditText>(R.id.userNameEditText).text))){
                requireView().findViewById<RelativeLayout>(R.id.lyProgress).visibility = View.VISIBLE
                // Only the name is sent, with the other two arguments as empty strings. Statuses
                // other than SUCCESS and ERROR, including null, are ignored, so the progress
                // overlay stays up until one of those arrives.
                modelView.updateProfile(String.format("%s", requireView().findViewById<TextInputEditText>(R.id.userNameEditText).text), "", "").observe(viewLifecycleOwner){ result ->
                    when(result?.status){
                        Resource.Status.SUCCESS -> {
                            requireView().findViewById<Button>(R.id.buttonSaveProfile).visibility = View.GONE
                            iconEdition.isVisible = true
                            editionMode = false
                            requireView().findViewById<RelativeLayout>(R.id.lyProgress).visibility = View.GONE
                        }
                        Resource.Status.ERROR -> {
                            context?.let {
                                UtilsFunction.longToast(it, result?.error?.message?:"Error")
                            }
                            requireView().findViewById<RelativeLayout>(R.id.lyProgress).visibility = View.GONE
                        }
                        else -> {}
                    }
                }
            } else {
                requireView().findViewById<TextInputEditText>(R.id.userNameEditText).error = getString(R.string.login_error_field_required)
            }
        }

        requireView().findViewById<CircleImageView>(R.id.userImagen).setOnClickListener {
            if(editionMode) {
                val pictureOptions = UtilsFunction.getPictureOptions(requireContext())
                // Kept in a field so the adapter's click callback can dismiss the dialog it
                // belongs to.
                dialog = MaterialDialog.Builder(requireContext())
                    .title(getString(R.string.profile_select_picture_title))
                    .adapter(PictureSelectionAdapter(pictureOptions) { position: Int ->
                        // First option takes a photo, the other picks one from the gallery
                        dialog?.dismiss()
                        if (position == 0) takePicture() else selectImageFromGallery()
                    },null)
                    .negativeText(getString(R.string.dialog_button_cancel))
                    .onNegative{ dialog, _ -> dialog.dismiss() }
                    .autoDismiss(true)
                    .show()
            }
        }

        // The referral group shows only for a taxi relation with a non-empty id; any other case
        // hides it.
        if(user?.related?.type == "taxi" && !(user.related?.id.isNullOrEmpty())) {
            requireView().findViewById<Group>(R.id.groupTaxiFriend).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.textReferedID).text = user.related?.id!!
        } else {
            requireView().findViewById<Group>(R.id.groupTaxiFriend).visibility = View.GONE
        }

    }

    /**
     * Opens the camera right away when PermissionUtil reports the permission held; otherwise it
     * asks with code 201 and onRequestPermissionsResult continues.
     */
    fun takePicture(){
        if(PermissionUtil.hasPermissions(context, CAMERA)){
            openCamera()
        }else{
            ActivityCompat.requestPermissions(requireActivity(), CAMERA, 201)
        }

    }

    fun selectImageFromGallery(){
        if(PermissionUtil.hasPermissions(context, STORAGE_PERMISION)){
            openPhotoLibrary()
        }else{
            ActivityCompat.requestPermissions(requireActivity(), STORAGE_PERMISION, 200)
        }

    }

    /**
     * Does nothing when no activity can handle the capture intent or when no image file could be
     * created.
     */
    private fun openCamera(){
        val takePictureIntent = Intent(
            MediaStore.ACTION_IMAGE_CAPTURE
        )

        /* Verificamos que la camara esta disponible */
        if (takePictureIntent.resolveActivity(context?.packageManager!!) != null) {
            UtilsFunction.createImageFile(context)?.also {
                // The camera writes the full image to the EXTRA_OUTPUT URI, not into the result
                // intent, so the path has to be saved now for onActivityResult to find the file.
                modelView.setAbsolutePathCamera(it.absolutePath)
                // The authority string must match the FileProvider declared in the manifest, or
                // getUriForFile throws.
                val photoUri = FileProvider.getUriForFile(requireContext(),
                    "com.fenrolix.customer.ecorp", it)
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                startActivityForResult(takePictureIntent, 300)
            }
        }
    }

    /**
     * Any image type may be picked; the result comes back under request code 200.
     */
    private fun openPhotoLibrary(){
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        startActivityForResult(Intent.createChooser(intent, getString(R.string.profile_select_picture_title)), 200)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Storage (200) is judged by the grant results, while camera (201) checks PermissionUtil
        // again. A denial only shows a toast.
        when(requestCode){
            200 -> if(PermissionUtil.verifyPermissions(grantResults)){
                openPhotoLibrary()
            }else{
                context?.let { UtilsFunction.longToast(it, R.string.error_no_permision_granted) }
            }
            201 -> if(PermissionUtil.hasPermissions(context, CAMERA)){
                openCamera()
            }else{
                context?.let { UtilsFunction.longToast(it, R.string.error_no_permision_granted) }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called, and the edit icon never appears.
        setHasOptionsMenu(true)
        modelView = ViewModelProvider(requireActivity())[ProfileModelView::class.java]
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_profile, menu)
        iconEdition = menu.findItem(R.id.action_edit)
        ColorUtil.setColorMenuItem(iconEdition.icon, requireContext())
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        return when (item.itemId) {
            R.id.action_edit -> {
                requireView().findViewById<TextInputLayout>(R.id.userName).isFocusableInTouchMode = true
                // Restores the listener saved in the tag by initDataView, making the name field
                // editable again.
                requireView().findViewById<TextInputEditText>(R.id.userNameEditText).keyListener = requireView().findViewById<TextInputEditText>(R.id.userNameEditText).tag as KeyListener
                requireView().findViewById<TextInputEditText>(R.id.userNameEditText).requestFocus()
                editionMode = true
                iconEdition.isVisible = false
                requireView().findViewById<Button>(R.id.buttonSaveProfile).visibility = View.VISIBLE
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only the gallery result carries data. The stored path comes from FileUtils, while the
        // preview bitmap is decoded straight from the content URI.
        if (resultCode == Activity.RESULT_OK && data != null && requestCode == 200) {
            // Image picked from the gallery: its URI comes in the result intent
            data.data!!.also { uri ->
                modelView.setAbsolutePathCamera(FileUtils.getPath(requireContext(), uri))
                try {
                    val selectedImage = MediaStore.Images.Media.getBitmap(requireContext().contentResolver, uri)
                    requireView().findViewById<CircleImageView>(R.id.userImagen).setImageBitmap(selectedImage)
                } catch (e: IOException) {
                    e.printStackTrace()
                    // Clears the path so the ViewModel does not keep pointing at an image that
                    // could not be loaded.
                    modelView.setAbsolutePathCamera(null)
                    context?.let { UtilsFunction.longToast(it, e.message ?: "Error") }
                }
            }
        } else if(resultCode == Activity.RESULT_OK && requestCode == 300){
            // The camera result is only shown when openCamera had stored a file path.
            if(!modelView.getAbsolutePathCamera().isNullOrEmpty())
                setPic()
        }
    }

    /**
     * Decodes the camera file at reduced size so a full-resolution photo is not loaded into a
     * small view.
     */
    private fun setPic() {
        // Get the dimensions of the View
        val targetW: Int = requireView().findViewById<CircleImageView>(R.id.userImagen).width
        val targetH: Int = requireView().findViewById<CircleImageView>(R.id.userImagen).height

        val bmOptions = BitmapFactory.Options().apply {
            // Get the dimensions of the bitmap
            inJustDecodeBounds = true

            // With inJustDecodeBounds set, this only fills outWidth and outHeight and returns no
            // bitmap.
            BitmapFactory.decodeFile(modelView.getAbsolutePathCamera(), this)

            val photoW: Int = outWidth
            val photoH: Int = outHeight

            // Determine how much to scale down the image
            val scaleFactor: Int = min(photoW / targetW, photoH / targetH)

            // Decode the image file into a Bitmap sized to fill the view
            inJustDecodeBounds = false
            // The factor is the smaller of the two integer ratios. For example, a 4000x3000 photo
            // and a 200x200 view give min(20, 15) = 15, so fewer pixels are decoded and the image
            // can still fill the view.
            inSampleSize = scaleFactor
            inPurgeable = true
        }
        requireView().findViewById<CircleImageView>(R.id.userImagen).setImageBitmap(BitmapFactory.decodeFile(modelView.getAbsolutePathCamera(), bmOptions))
    }
}
