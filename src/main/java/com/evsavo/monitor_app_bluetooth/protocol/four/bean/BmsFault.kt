/*
 * Empty BaseFaultBean subclass that adds no state, only a distinct type.
 */
package com.evsavo.monitor_app_bluetooth.protocol.four.bean

class BmsFault : BaseFaultBean()
