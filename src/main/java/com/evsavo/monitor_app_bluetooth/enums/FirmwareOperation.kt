/*
 * Declares a source-retained IntDef annotation that limits annotated Int values to the six
 * firmware operation constants; lint checks it, and it is not kept in compiled classes.
 */
package com.evsavo.monitor_app_bluetooth.enums

import androidx.annotation.IntDef
import kotlin.annotation.AnnotationRetention

@Retention(AnnotationRetention.SOURCE)
@IntDef(
    value = [
        SFFirmwareOperationNull,
        SFFirmwareOperationSharkHand,
        SFFirmwareOperationGetFirmwareVersion,
        SFFirmwareOperationDownloadFirmware,
        SFFirmwareOperationDistributeFirmware,
        SFFirmwareOperationCheckFirmware
    ]
)
annotation class FirmwareOperation
