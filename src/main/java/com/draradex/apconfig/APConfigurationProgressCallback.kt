package com.draradex.apconfig

/** Receives the progress codes of a configuration run (1 checks, 4 settings sent, 5 network check). */
interface APConfigurationProgressCallback {
    fun onProgress(code: Int)
}
