package com.draradex.apconfig.log

/** One entry of the log of a configuration run. */
data class APDebugLog(val date: String, val message: String)
