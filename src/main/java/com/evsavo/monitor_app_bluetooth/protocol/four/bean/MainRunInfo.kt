package com.evsavo.monitor_app_bluetooth.protocol.four.bean

/**
 * 储能变流器-运行信息-运行数据
 */
data class MainRunInfo(val id: Int) : BaseInfoBean()
