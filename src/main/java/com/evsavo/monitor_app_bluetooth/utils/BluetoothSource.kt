package com.evsavo.monitor_app_bluetooth.utils

import android.bluetooth.BluetoothGattService
import android.os.Handler
import android.os.Looper
import com.evsavo.monitor_app_bluetooth.TransmissionDeviceType
import com.evsavo.monitor_app_bluetooth.enums.FirmwareUpdateStatus
import com.evsavo.monitor_app_bluetooth.fastble.BleManager
import com.evsavo.monitor_app_bluetooth.fastble.callback.BleNotifyCallback
import com.evsavo.monitor_app_bluetooth.fastble.callback.BleWriteCallback
import com.evsavo.monitor_app_bluetooth.fastble.data.BleDevice
import com.evsavo.monitor_app_bluetooth.fastble.exception.BleException
import com.evsavo.monitor_app_bluetooth.protocol.ResultBean

/**
 * The BLE link to the inverter: writes hex frames on the write characteristic of the connected
 * device's service and takes the answers from its notify characteristic.
 *
 * One request is in flight at a time: a write while one waits answers code 15 at once. The answer
 * is gathered from the notifications until the frame is whole, its CRC checked, parsed into a
 * ResultBean and handed to the request's callback on the main looper; no whole answer within the
 * time-out gives code 13, a failed BLE write code 10000. Every notification also goes raw (hex)
 * to the result callback (JS) and, with every write, to the command record (lastRecords).
 */
class BluetoothSource : CmdRecorder() {

    companion object {
        private const val TAG = "BluetoothSource"
        const val CODE_CRC = 1
        const val CODE_EXCEPTION = 3
        const val CODE_TIMEOUT = 13
        const val CODE_BUSY = 15
        const val CODE_SEND_FAIL = 10000
        const val DEFAULT_TIMEOUT = 5000L
        private const val FIRMWARE_MARK = "4745"

        @get:JvmName("instanceRef")
        val instance = BluetoothSource()

        @JvmStatic
        fun getInstance(): BluetoothSource = instance
    }

    private var writeUUID = "6E400002-B5A3-F393-E0A9-E50E24DCCA9E"
    private var notifyUUID = "6E400003-B5A3-F393-E0A9-E50E24DCCA9E"
    private var resultCallback: ((String) -> Unit)? = null

    @set:JvmName("assignService")
    var service: BluetoothGattService? = null

    private class Request(
        val hex: String,
        val timeout: Long,
        val retries: Int,
        val sent: (() -> Unit)?,
        val callback: ((ResultBean) -> Unit)?
    ) {
        lateinit var onTimeout: Runnable
    }

    private var pending: Request? = null
    private val answer = StringBuilder()
    private var handler: Handler? = null

    private fun handler(): Handler {
        val current = handler
        if (current != null && current.looper === Looper.getMainLooper()) return current
        return Handler(Looper.getMainLooper()).also { handler = it }
    }

    fun setResultCallback(callback: (String) -> Unit) {
        resultCallback = callback
    }

    fun setWriteUUID(uuid: String) {
        writeUUID = uuid
    }

    fun setNotifyUUID(uuid: String) {
        notifyUUID = uuid
    }

    /** A new service (or none) means a new link: a request still waiting ends as not sent. */
    fun setService(service: BluetoothGattService?) {
        this.service = service
        synchronized(this) { pending }?.let {
            finish(it, ResultBean(CODE_SEND_FAIL, FirmwareUpdateStatus.SFSendFailError.msg))
        }
    }

    /** The connected device that serves the current service. */
    private fun device(): BleDevice? {
        val service = service ?: return null
        return BleManager.getInstance().allConnectedDevice.firstOrNull {
            BleManager.getInstance().getBluetoothGatt(it)?.services?.contains(service) == true
        }
    }

    /** Turns notifications on; onResult gets whether that worked. */
    fun notifyMsg(onResult: ((Boolean) -> Unit)? = null) {
        val device = device()
        val service = service
        if (device == null || service == null) {
            onResult?.invoke(false)
            return
        }
        BleManager.getInstance().notify(device, service.uuid.toString(), notifyUUID, object : BleNotifyCallback() {
            override fun onNotifySuccess() {
                onResult?.invoke(true)
            }

            override fun onNotifyFailure(exception: BleException?) {
                LogUtil.e(TAG, "notify failed: ${exception?.description}")
                onResult?.invoke(false)
            }

            override fun onCharacteristicChanged(data: ByteArray) {
                received(data)
            }
        })
    }

    /**
     * Writes one request and hands its parsed answer to the callback. The frame, the protocol,
     * the time-out, the retry flag, the hook run once the frame is written and the callback each
     * come under several names (the callers' own); the first given of each is taken. A request
     * with failedResend or canRetry is sent once more after a time-out or a failed write. The
     * other flags are taken as the callers pass them: how an answer is read follows from its
     * function code (parse).
     */
    fun write(
        data: String? = null,
        isTransmission: Boolean = false,
        protocolVersion: Protocol? = null,
        orderType: OrderType? = OrderType.NORMAL,
        deviceType: TransmissionDeviceType = TransmissionDeviceType.DEFAULT,
        isCustomCommand: Boolean = false,
        delayMillis: Long = DEFAULT_TIMEOUT,
        failedResend: Boolean = false,
        attempNum: Int = 0,
        function: (() -> Unit)? = null,
        callBack: ((ResultBean) -> Unit)? = null,
        order: String? = null,
        hex: String? = null,
        protocol: Protocol? = null,
        type: Protocol? = null,
        timeout: Long? = null,
        writeTimeOutTime: Int? = null,
        delay: Int? = null,
        canRetry: Boolean = false,
        isUpgrade: Boolean = false,
        response: Boolean = true,
        transmissionDeviceType: TransmissionDeviceType? = null,
        useThread: Boolean = false,
        connectName: String? = null,
        connectNameArr: Array<String>? = null,
        notCheckAppNetResult: Boolean = false,
        writeCallback: (() -> Unit)? = null,
        disconnect: (() -> Unit)? = null,
        onCallback: ((ResultBean) -> Unit)? = null,
        complete: ((ResultBean) -> Unit)? = null,
        result: ((ResultBean) -> Unit)? = null,
        callback: ((ResultBean) -> Unit)? = null
    ) {
        val frame = (data ?: order ?: hex ?: "").replace(" ", "").uppercase()
        val wait = (timeout ?: writeTimeOutTime?.toLong() ?: delay?.toLong() ?: delayMillis)
            .takeIf { it > 0 } ?: DEFAULT_TIMEOUT
        val retries = if ((failedResend || canRetry) && attempNum < 1) 1 else 0
        send(Request(frame, wait, retries, function ?: writeCallback ?: disconnect,
            callback ?: callBack ?: onCallback ?: complete ?: result))
    }

    /**
     * Writes a frame and waits for no answer (a raw frame from JS, whose answer reaches JS only
     * through the result callback, or the chunks of a transfer); function/complete runs once it
     * is written.
     */
    fun writeNoCallBack(
        data: String? = null,
        protocol: Protocol? = null,
        orderType: OrderType? = null,
        order: String? = null,
        connectName: String? = null,
        connectNameArr: Array<String>? = null,
        function: (() -> Unit)? = null,
        complete: (() -> Unit)? = null
    ) {
        val frame = (data ?: order ?: "").replace(" ", "").uppercase()
        bleWrite(frame, { function?.invoke(); complete?.invoke() }) {
            LogUtil.e(TAG, "write failed: $frame")
        }
    }

    private fun bleWrite(frame: String, written: () -> Unit, failed: () -> Unit): Boolean {
        val device = device()
        val service = service
        val bytes = hexToBytes(frame)
        if (device == null || service == null || bytes == null) return false
        onCmdWrite(frame)
        BleManager.getInstance().write(device, service.uuid.toString(), writeUUID, bytes, object : BleWriteCallback() {
            override fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray?) {
                if (current == total) written()
            }

            override fun onWriteFailure(exception: BleException?) {
                LogUtil.e(TAG, "write failed: ${exception?.description}")
                failed()
            }
        })
        return true
    }

    private fun send(request: Request) {
        synchronized(this) {
            if (pending == null) {
                pending = request
                answer.setLength(0)
            } else {
                handler().post { request.callback?.invoke(ResultBean(CODE_BUSY, "有指令正在执行")) }
                return
            }
        }
        request.onTimeout = Runnable {
            finish(request, ResultBean(CODE_TIMEOUT, FirmwareUpdateStatus.SFTimeOutError.msg))
        }
        handler().postDelayed(request.onTimeout, request.timeout)
        val started = bleWrite(request.hex, { request.sent?.invoke() }) {
            finish(request, ResultBean(CODE_SEND_FAIL, FirmwareUpdateStatus.SFSendFailError.msg))
        }
        if (!started) {
            handler().post { finish(request, ResultBean(CODE_SEND_FAIL, FirmwareUpdateStatus.SFSendFailError.msg)) }
        }
    }

    /** Ends the request with bean (once), or sends it again when it has a retry left. */
    private fun finish(request: Request, bean: ResultBean) {
        synchronized(this) {
            if (pending !== request) return
            pending = null
            answer.setLength(0)
        }
        handler().removeCallbacks(request.onTimeout)
        if (request.retries > 0 && (bean.code == CODE_TIMEOUT || bean.code == CODE_SEND_FAIL)) {
            LogUtil.w(TAG, "resend ${request.hex}")
            send(Request(request.hex, request.timeout, request.retries - 1, request.sent, request.callback))
            return
        }
        request.callback?.invoke(bean)
    }

    private fun received(bytes: ByteArray) {
        val hex = ParseUtil.byte2Hex(bytes).uppercase()
        onCmdRead(hex)
        resultCallback?.invoke(hex)
        val bean: ResultBean
        val request: Request
        synchronized(this) {
            request = pending ?: return
            answer.append(hex)
            bean = parse(answer.toString()) ?: return
        }
        finish(request, bean)
    }

    /**
     * The answer in frame as a ResultBean, or null while it is not whole. Reads (03/04) give the
     * registers in data; writes (06/0x10) the address and count (or value); an exception frame
     * (function + 0x80) code 3 with the exception code; device identification (0x2B) the next
     * object id ("00" at the end) then each object's value; any other function (the G4 file and
     * upgrade codes) its payload in message and as 4-digit words in data, whole once its CRC checks. A whole Modbus frame whose
     * CRC does not check gives code 1. The G4 file functions (read, write) give the words after
     * the sub-function in data; the G4 download function and the G3 firmware-update frames (mark
     * 4745) carry a status (FirmwareUpdateStatus code) in their first byte; a data-logger parameter
     * answer (function byte 00) its parameters in data.
     */
    internal fun parse(frame: String): ResultBean? {
        if (frame.length < 4) return null
        if (frame.startsWith(FIRMWARE_MARK)) return firmwareAnswer(frame)
        val function = ParseUtil.hexStringToDecimal(frame.substring(2, 4))
        val length = when {
            function and 0x80 != 0 -> 10
            function == 0x03 || function == 0x04 ->
                if (frame.length < 6) return null else 10 + 2 * ParseUtil.hexStringToDecimal(frame.substring(4, 6))
            function == 0x06 || function == 0x10 -> 16
            else -> if (crcOk(frame)) frame.length else return null
        }
        if (frame.length < length) return null
        val whole = frame.substring(0, length)
        val bean = if (!crcOk(whole)) {
            ResultBean(CODE_CRC, FirmwareUpdateStatus.SFFirmwareCodeTypeCRCCheckFailure.msg)
        } else {
            val body = whole.substring(0, whole.length - 4)
            when {
                function and 0x80 != 0 -> ResultBean(CODE_EXCEPTION, "异常码 " + body.substring(4, 6))
                function == 0x03 || function == 0x04 -> ResultBean(0, "成功", body.substring(6).chunked(4).toTypedArray())
                function == 0x06 || function == 0x10 -> ResultBean(0, "成功", arrayOf(body.substring(4, 8), body.substring(8, 12)))
                function == 0x2B -> ResultBean(0, "成功", deviceObjects(body))
                function == ModBusProtocol.funReadFile.toInt(16) || function == ModBusProtocol.funWriteFile.toInt(16) ->
                    ResultBean(0, body.substring(4), body.substring(6).chunked(4).toTypedArray())
                function == ModBusProtocol.funDownloadFile.toInt(16) ->
                    statusAnswer(ParseUtil.hexStringToDecimal(body.substring(6, 8)), body.substring(8), body.substring(4))
                function == 0x00 -> ResultBean(0, "成功", collectorParams(body))
                else -> ResultBean(0, body.substring(4), body.substring(4).chunked(4).toTypedArray())
            }
        }
        bean.responseStr = whole
        return bean
    }

    /**
     * A G3 firmware-update answer: mark, CRC16 of the rest, command, length (low byte first), then
     * the status and the command's fields: the handshake its protocol version (major, minor) and
     * receive buffer size (2 bytes, low first), as "2.1-256"; the version query the MCU code
     * (ASCII); a refused download the address it can resume from.
     */
    private fun firmwareAnswer(frame: String): ResultBean? {
        if (frame.length < 16) return null
        val length = 16 + 2 * ParseUtil.hexStringToDecimal(frame.substring(14, 16) + frame.substring(12, 14))
        if (frame.length < length) return null
        val whole = frame.substring(0, length)
        val fields = whole.substring(18)
        val bean = when {
            !CRCUtils.calculateCRC(whole.substring(8)).equals(whole.substring(4, 8), true) ->
                ResultBean(CODE_CRC, FirmwareUpdateStatus.SFFirmwareCodeTypeCRCCheckFailure.msg)
            whole.substring(8, 12) == "0000" && whole.substring(16, 18) == "00" -> ResultBean(0,
                "${ParseUtil.hexStringToDecimal(fields.substring(0, 2))}.${ParseUtil.hexStringToDecimal(fields.substring(2, 4))}-" +
                    ParseUtil.hexStringToDecimal(fields.substring(6, 8) + fields.substring(4, 6)))
            whole.substring(8, 12) == "1000" && whole.substring(16, 18) == "00" -> ResultBean(0, ParseUtil.hexToASCII(fields).trim())
            else -> statusAnswer(ParseUtil.hexStringToDecimal(whole.substring(16, 18)), fields, "成功")
        }
        bean.responseStr = whole
        return bean
    }

    /** Status 0: success with message ok; otherwise the status with the fields (or its text). */
    private fun statusAnswer(status: Int, fields: String, ok: String) = if (status == 0) ResultBean(0, ok)
        else ResultBean(status, fields.ifEmpty { FirmwareUpdateStatus.values().firstOrNull { it.code == status }?.msg ?: "" })

    /** A data-logger parameter answer (ModBusProtocol.getCode(cmd, params)): each id, byte count and value. */
    private fun collectorParams(body: String): Array<String> {
        val params = arrayListOf<String>()
        var at = 8
        while (at + 6 <= body.length) {
            val end = minOf(body.length, at + 6 + 2 * ParseUtil.hexStringToDecimal(body.substring(at + 4, at + 6)))
            params.add(body.substring(at, end))
            at = end
        }
        return params.toTypedArray()
    }

    /** 01 2B 0E code conformity more next count, then count times (id, length, value). */
    private fun deviceObjects(body: String): Array<String> {
        val values = arrayListOf(if (body.substring(10, 12) == "FF") body.substring(12, 14) else "00")
        var at = 16
        repeat(ParseUtil.hexStringToDecimal(body.substring(14, 16))) {
            val length = ParseUtil.hexStringToDecimal(body.substring(at + 2, at + 4))
            values.add(body.substring(at + 4, at + 4 + 2 * length))
            at += 4 + 2 * length
        }
        return values.toTypedArray()
    }

    private fun crcOk(frame: String): Boolean =
        frame.length >= 8 && CRCUtils.calculateCRC(frame.dropLast(4)).equals(frame.takeLast(4), true)

    private fun hexToBytes(hex: String): ByteArray? {
        if (hex.isEmpty() || hex.length % 2 != 0 || !hex.all { it.isDigit() || it in 'A'..'F' }) return null
        return ByteArray(hex.length / 2) { hex.substring(2 * it, 2 * it + 2).toInt(16).toByte() }
    }
}
