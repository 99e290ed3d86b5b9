package com.fenroLix.datamodel

/** The server's plain answer, and the body of its errors. */
data class ResponseModel(val message: String? = null)
