package com.fenroLix.datamodel

import com.google.gson.annotations.SerializedName

data class User(
    var name: String? = null,
    var email: String? = null,
    var phone: String? = null,
    @SerializedName("is_company") var isCompany: Boolean = false,
    var logo: String? = null,
    var avatar: String? = null,
    var related: Related? = null
)

/** Who referred the user: `type` "taxi" with the referrer's `id` shows the referral row. */
data class Related(var type: String? = null, var id: String? = null)
