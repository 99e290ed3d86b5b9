package com.fenroLix.datamodel

import java.io.Serializable

/** A cancellation reason offered to the customer. */
data class Extra(val description: String? = null) : Serializable
