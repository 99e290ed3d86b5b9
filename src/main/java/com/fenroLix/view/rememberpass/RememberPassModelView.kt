/*
 * Sends a password-reminder request for an email through RememberPassRepository and hands the
 * repository's LiveData result to the caller.
 */
package com.fenroLix.view.rememberpass

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.fenroLix.apijson.repository.RememberPassRepository
import com.fenroLix.datamodel.Resource
import com.fenroLix.datamodel.ResponseModel

class RememberPassModelView : ViewModel() {

    private val rememberPassRepository = RememberPassRepository()
    private var rememberPass: LiveData<Resource<ResponseModel>>? = null

    /**
     * Every call overwrites the stored field with the repository's result, so callers should
     * observe the value this call returns.
     */
    fun rememberPassword(email: String): LiveData<Resource<ResponseModel>> {
        if (rememberPass == null) {
            rememberPass = MutableLiveData()
        }
        rememberPass = rememberPassRepository.rememberPass(email, "YOUR_API_KEY")
        return rememberPass as LiveData<Resource<ResponseModel>>
    }
}
