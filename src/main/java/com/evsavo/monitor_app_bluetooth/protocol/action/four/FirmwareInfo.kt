package com.evsavo.monitor_app_bluetooth.protocol.action.four

/** One sub-firmware of an upgrade package (its file type and chip, from the signature) and its progress, 0-100. */
class FirmwareInfo(val fileType: Int, val chipType: Int, var progress: Int = 0)
