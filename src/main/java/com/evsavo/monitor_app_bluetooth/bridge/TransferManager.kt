package com.evsavo.monitor_app_bluetooth.bridge

import com.evsavo.monitor_app_bluetooth.EventListener

/**
 * Hands events from code without a React context to the module that registered for them by name.
 * One listener per name: a later registration replaces the earlier one.
 */
object TransferManager {
    private val listeners = HashMap<String, EventListener>()

    @Synchronized
    fun registerNotifyListener(name: String, listener: EventListener) {
        listeners[name] = listener
    }

    fun notify(name: String, data: Map<String, Any?>?) {
        val listener = synchronized(this) { listeners[name] }
        @Suppress("UNCHECKED_CAST")
        listener?.onEvent(data as Map<String?, Any?>?)
    }
}
