package com.draradex.apconfig

/** The outcome of one command: [code] 1 when a reply arrived ([content], hex), else an error code. */
class ReceiveData(val content: String?, val code: Int, val message: String) {
    fun getResponse(): String? = content
}
