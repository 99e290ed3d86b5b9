package com.fenroLix.datamodel

/** The outcome of a server call: SUCCESS with its data, or ERROR with what went wrong. */
data class Resource<out T>(val status: Status, val data: T?, val error: Throwable?) {

    enum class Status { SUCCESS, ERROR }

    companion object {
        fun <T> success(data: T?): Resource<T> = Resource(Status.SUCCESS, data, null)
        fun <T> error(error: Throwable): Resource<T> = Resource(Status.ERROR, null, error)
    }
}
