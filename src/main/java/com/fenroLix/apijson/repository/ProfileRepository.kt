/*
 * Sends profile changes through the shared API service, which must already be built, or the !!
 * throws before any call.
 */
package com.fenroLix.apijson.repository

import androidx.lifecycle.LiveData
import com.fenroLix.apijson.ApiServiceConexion
import com.fenroLix.datamodel.Resource
import com.fenroLix.datamodel.User

class ProfileRepository {

    fun updateProfile(name: String, email: String, phone: String): LiveData<Resource<User>> =
        ApiServiceConexion.apiService!!.updateProfile(name, email, phone).asResource()
}
