/*
 * Immutable entry holding key, enable flag, type and unit, with accuracy and value kept as
 * strings.
 */
package com.evsavo.monitor_app_bluetooth.protocol.three.bean

data class PvInput(
    val accuracy: String,
    val desc: String,
    val enable: Int,
    val key: String,
    val type: String,
    val unit: String,
    val value: String
)
