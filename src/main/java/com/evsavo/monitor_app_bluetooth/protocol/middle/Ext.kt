/*
 * Builds firmware upgrade and file transfer status payloads and pushes them through sendEvent
 * under EVENT_NAME, with the topic name telling the message kinds apart. sendFileTransferStatusMsg
 * maps each status code to a step and a scaled progress value, and sends cancel results to
 * sendCancelUpgradeEvent instead. All upgrade reports share lastUpdateProgress: starting codes
 * reset it to 0, and any lower progress is dropped, so reports must arrive in rising order within
 * one task. The remaining functions check serial numbers for particular models and join or search
 * lists.
 */
package com.evsavo.monitor_app_bluetooth.protocol.middle

import com.evsavo.monitor_app_bluetooth.db.bean.BaseInfoBean
import com.evsavo.monitor_app_bluetooth.enums.FirmwareUpdateStatus
import com.evsavo.monitor_app_bluetooth.protocol.middle.action.FunctionConversionFactory
import com.evsavo.monitor_app_bluetooth.utils.LogUtil
import com.evsavo.monitor_app_bluetooth.utils.sendEvent

const val TOPIC_NAME_COMMAND = "command"
const val TOPIC_CANCEL_UPGRADE = "cancelUpgrade"
const val TRANSFER_FILE = "transferFile"//G3固件下载传输状态结果返回
const val EVENT_NAME = "nativeResponse"
const val TOPIC_NAME_UPGRADE = "upgrade"
/**
 * A plain global var, so it keeps its value between upgrade tasks until a commandSend or
 * taskConflict report resets it.
 */
var lastUpdateProgress = 0//上次的升级进度

/**
 * Beans count as a match when their startAddress is equal, and all other fields are ignored.
 */
fun List<BaseInfoBean>.containsBean(bean: BaseInfoBean): Boolean {
    return this.firstOrNull { it.startAddress == bean.startAddress } != null
}

fun sendFileTransferStatusMsg(
    requestId: String, nodeId: String, result: Int, code: String, process: Int = 0, msg: String = ""
) {
    //升级结束（成功、失败或取消）时清除升级中状态，任务冲突除外
    if (result == 2 || result == 3 || result == 4 || code == "upgradeSuccessed") {
        if (code != "taskConflict") {
            FunctionConversionFactory.setUpgrading(false)
        }
    }
    // Results 3 and 4 go out on the cancel topic and return early, so no progress event is sent
    // and lastUpdateProgress keeps its value.
    if (result == 3 || result == 4) {
        sendCancelUpgradeEvent(requestId, nodeId, code = code)
        return
    }
    val step: String
    val realProgress: Int
    when (code) {
        //pcs准备升级是没有状态返回的，app固定把进度设置为10%
        "commandSend",
        "taskConflict", -> {
            // Resetting first lets a new task's 10% pass the backwards check below, even if the
            // previous task ended at 100; process 0 gives 10.
            lastUpdateProgress = 0
            realProgress = (10 + process * 0.05).toInt()
            step = "2"
        }

        //15%
        "transmiting",
        "transmissionSuccessed",
        "transmissionFailed", -> {
            // Example: transmiting with process 50 gives 15 + 20 = 35.
            realProgress = (15 + process * 0.4).toInt()
            step = "4"
        }

        "firmwareVerifyFailed",
        "vertifcationSuccessed",
        "safetyVerifyFailed", -> {
            // Multiplying by 0 pins these codes at 15, whatever process is.
            realProgress = 15 + (process * 0).toInt()
            step = "3"
        }

        "upgrading" -> {
            // Example: process 100 gives 55 + 35 = 90, which is where the upgradeSuccessed band
            // starts.
            realProgress = (55 + process * 0.35).toInt()
            step = "5"
        }

        "upgradeSuccessed",
        "upgradeFailed", -> {
            realProgress = (90 + process * 0.1).toInt()
            step = "6"
        }

        // 超时状态时取上一次进度值
        "Timeout",
        "timeoutUpgradeComm", -> {
            // Repeating the last value passes the check below, because equal progress is not
            // rejected, so the step 5 event is sent again.
            realProgress = lastUpdateProgress
            step = "5"
        }

        else -> {
            // Unknown codes report 0, which the check below discards unless lastUpdateProgress is
            // already 0.
            realProgress = 0
            step = "2"
        }
    }

    //进度小于上次进度时只记录日志，不上报
    if (realProgress < lastUpdateProgress) {
        LogUtil.w(
            "sendFileTransferStatusMsg",
            "progress error ! lastProgress=${lastUpdateProgress}  currProgress=${realProgress}"
        )
        return
    }
    lastUpdateProgress = realProgress
    val sendMap = mapOf(
        "requestId" to requestId,
        "nodeId" to nodeId,
        "step" to step,
        "progress" to realProgress,
        "result" to result,
        //stateCode
        "code" to code,
        "selfContent" to msg
    )
    sendEvent(
        EVENT_NAME, mapOf(
            //原生返回结果主题消息
            "topicName" to TOPIC_NAME_UPGRADE,
            //原生返回结果数据内容
            "payload" to sendMap
        )
    )
}

fun sendSGPFileTransferStatusMsg(
    requestId: String, nodeId: String, error: FirmwareUpdateStatus?
) {
    // A null status counts as failure, and the safe call followed by toString puts the text "null"
    // into errorCode and errorMsg.
    val result = if (error == FirmwareUpdateStatus.SFFirmwareCodeTypeSuccess) 1 else 2
    val sendMap = mapOf(
        "requestId" to requestId,
        "nodeId" to nodeId,
        "result" to result,//_SFFirmwareCodeSuccess(1),_SFFirmwareCodeFailed(2)
        "errorCode" to (error?.code.toString()),
        "errorMsg" to (error?.msg.toString())
    )
    sendEvent(
        EVENT_NAME, mapOf(
            //原生返回结果主题消息
            "topicName" to TRANSFER_FILE,
            //原生返回结果数据内容
            "payload" to sendMap
        )
    )
}

/**
 * 发送取消当前升级的通知
 */
fun sendCancelUpgradeEvent(requestId: String, nodeId: String, code: String) {
    // Result is fixed at 1, so receivers can tell cancels apart only by code.
    val sendMap = mapOf(
        "requestId" to requestId, "nodeId" to nodeId, "result" to 1, "code" to code
    )
    sendEvent(
        EVENT_NAME, mapOf(
            //原生返回结果主题消息
            "topicName" to TOPIC_CANCEL_UPGRADE,
            //原生返回结果数据内容
            "payload" to sendMap
        )
    )

}


/**
 * 是否是单枪
 */
fun isSingleEP(sn: String?): Boolean {
    if (sn.isNullOrEmpty()) {
        return false
    }
    // Only 14- and 20-character serials can match: a 14-character one needs "M2" at indices 1 to
    // 2, and a 20-character one needs "050" at indices 3 to 5.
    return when (sn.length) {
        14 -> {
            sn.substring(1, 3) == "M2"
        }

        20 -> {
            sn.substring(3, 6) == "050"
        }

        else -> false
    }
}

/**
 * 是否是ESI T1机型
 */
fun isEsiT1(sn: String?): Boolean {
    if (sn.isNullOrEmpty()) {
        return false
    }
    val codeArray = arrayListOf(
        "1057", "1067", "1063", "1062"
    )
    return if (sn.length == 20) {
        // Compares the four characters at indices 2 to 5 of a 20-character serial against the
        // list; any other length gives false.
        codeArray.contains(sn.substring(2, 6))
    } else false
}

fun List<String>.reduceString(): String {
    // An empty list returns "" here, before the iterator is built; otherwise the elements are
    // joined in order with no separator.
    if (this.isEmpty()) {
        return ""
    }
    val iterator = this.iterator()
    if (!iterator.hasNext()) throw UnsupportedOperationException("Empty collection can't be reduced.")
    var accumulator: String = iterator.next()
    while (iterator.hasNext()) {
        accumulator += iterator.next()
    }
    return accumulator
}
