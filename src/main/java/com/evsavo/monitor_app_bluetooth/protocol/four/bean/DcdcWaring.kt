/*
 * Empty BaseFaultBean subclass; every behaviour comes from its parent class.
 */
package com.evsavo.monitor_app_bluetooth.protocol.four.bean

class DcdcWaring : BaseFaultBean()
