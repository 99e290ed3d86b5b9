/*
 * Serves the profile screen. It reads the stored user, sends profile changes, and writes the
 * server's answer back to prefs on success. It also keeps the path of the camera's output file,
 * since the ViewModel outlives the screen's recreation.
 */
package com.fenroLix.view.profile

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.fenroLix.apijson.repository.ProfileRepository
import com.fenroLix.datamodel.Resource
import com.fenroLix.datamodel.User
import com.fenroLix.prefs

class ProfileModelView : ViewModel() {

    private val profileRepository = ProfileRepository()
    private var absolutePathCamera: String? = null

    fun getUser(): User? = prefs.user

    /** On success the user that the server returns replaces the stored one. */
    fun updateProfile(name: String, email: String, phone: String): LiveData<Resource<User>> =
        Transformations.map(profileRepository.updateProfile(name, email, phone)) { result ->
            if (result.status == Resource.Status.SUCCESS) prefs.user = result.data
            // The map runs only while the returned LiveData is observed, so the stored user
            // changes only if something observes it.
            result
        }

    fun setAbsolutePathCamera(path: String?) {
        absolutePathCamera = path
    }

    fun getAbsolutePathCamera(): String? = absolutePathCamera
}
