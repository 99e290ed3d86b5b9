/*
 * Sends the password reminder through the shared API service, which must already exist, and
 * returns one later Resource.
 */
package com.fenroLix.apijson.repository

import androidx.lifecycle.LiveData
import com.fenroLix.apijson.ApiServiceConexion
import com.fenroLix.datamodel.Resource
import com.fenroLix.datamodel.ResponseModel

class RememberPassRepository {

    fun rememberPass(email: String, apiKey: String): LiveData<Resource<ResponseModel>> =
        ApiServiceConexion.apiService!!.rememberPassword(email, apiKey).asResource()
}
