/*
 * BaseFaultBean subclass with no body, so it behaves exactly like its parent.
 */
package com.evsavo.monitor_app_bluetooth.protocol.four.bean

class DcdcFault : BaseFaultBean()
