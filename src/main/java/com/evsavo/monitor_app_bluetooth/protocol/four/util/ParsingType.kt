/*
 * Integer codes from 0 to 11 naming how a value is parsed, such as swapping high and low bytes,
 * bit or MAC handling, colon-separated text, or the fault and alarm groups. They sit in a
 * companion object, so callers use them as ParsingType constants without an instance.
 */
package com.evsavo.monitor_app_bluetooth.protocol.four.util

class ParsingType {


    companion object{
        /**无需处理 */
        public const val NORMAL: Int = 0
        /**高低位反转 */
        public const val HIGH_LOW: Int = 1
        /**主告警 */
        public const val FAULT_MAIN: Int = 2

        /**状态信息 */
        public const val STATUS_INFO: Int = 3
        /**直流事件 */
        public const val FAULT_DCDC : Int = 4
        /**直流告警 */
        public const val ALARM_DCDC :Int = 5
        /**BMS事件 */
        public const val FAULT_BMS :Int = 6

        /**BIT处理 */
        public const val BIT :Int = 7
        /**MAC处理 */
        public const val MAC :Int = 8
        /**PCU故障数据 */
        public const val FAULT_PCU :Int = 9
        /**PCU告警数据 */
        public const val ALARM_PCU :Int = 10
        /**冒号分隔 */
        public const val ColonSeparator :Int = 11

    }

}
