package com.evsavo.monitor_app_bluetooth

/**
 * Receives the events sent through bridge.TransferManager under the name it was registered for.
 */
interface EventListener {
    fun onEvent(data: Map<String?, Any?>?)
}
