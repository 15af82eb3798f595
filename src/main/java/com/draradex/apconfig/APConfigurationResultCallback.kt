package com.draradex.apconfig

/** Receives the result codes of authorisation (1001, -1000) and of a configuration run. */
interface APConfigurationResultCallback {
    fun onResult(code: Int)
}
