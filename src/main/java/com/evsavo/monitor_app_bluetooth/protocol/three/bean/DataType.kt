package com.evsavo.monitor_app_bluetooth.protocol.three.bean

/**
 * Whether a block starts with the four mask registers (INCLUDE_MASK) or holds values only.
 */
enum class DataType { INCLUDE_MASK, NO_MASK }
