/*
 * Pairs each firmware-upgrade result with a numeric code and a Chinese message, and the block
 * comment above lists the meaning of each code. Each constant's code and message are fixed when
 * the constant is built and read through the two immutable properties. Declaration order sets each
 * constant's ordinal, and the ordinal does not follow the code.
 */
package com.evsavo.monitor_app_bluetooth.enums

/**
 * Description : 升级状态

 * 0- 成功
 * 1- 接收指令的CRC校验码与实际校验码不匹配
 * 2-指令长度不正确
 * 3- 接收指令的指令域与发送的指令域不匹配
 * 4- 标志域不正确
 * 5- 芯片型号不一致
 * 6-该文件下载过，可断点续传
 * 7-系统在忙碌中，无法升级
 * 8-系统flash异常，无法升级
 * 9-固件名称错误，无法升级
 * 10-文件大小错误,无法升级
 * 11-设备类型错误，无法升级
 * 12-偏移地址错误
 * 13-蓝牙数据传输超时
 * 14-文件存储失败
 * 15-文件标识错误
 * 16-文件校验失败
 * 17-存储的固件再次校验失败
 * 18-没有调用getBinInfoWithData方法或者bin文件内容为空
 * 20-指令下发无数据响应，重发超时
 * 21- 传入的bin文件内容为null或空值
 * 22- 电池类型错误，无法升级(BMS/PCU/BDU)
 * 23- 未接PV或电网，无法升级（BMS/PCU）
 * 24- 电池地址未配置，无法升级（BMS/PCU/BDU）
 * 25- 当前升级进度中升级目标ID与远端不一致
 * 26-数据长度错误
 * 27-电池通信错误，无法升级（BMS/PCU/BDU）
 * 28 -时间错误
 * 20 -该文件无数据或该文件不存在
 
 * 999 -签名解析失败，文件长度不正确
 254-未知错误

 */

enum class FirmwareUpdateStatus {
    
    
    
    /**
     * The ordinal is the position in this list, not code. For example,
     * SFFirmwareCodeTypeFileSaveError has code 14 but ordinal 13, because no constant with code 13
     * comes before it.
     */
    SFFirmwareCodeTypeSuccess(0, "成功"),
    SFFirmwareCodeTypeCRCCheckFailure(1, "接收指令的CRC校验码与实际校验码不匹配"),
    SFFirmwareCodeTypeLengthFailure(2, "指令长度不正确"),
    SFFirmwareCodeTypeCMDFailure(3, "接收指令的指令域与发送的指令域不匹配"),
    SFFirmwareCodeTypeMarkDomainFailure(4, "标志域不正确"),
    SFFirmwareCodeTypeMCUNotMatch(5, "芯片型号不一致"),
    SFFirmwareCodeTypeResumable(6, "该文件下载过，可断点续传"),
    SFFirmwareCodeTypeSystemBusyError(7, "系统在忙碌中，无法升级"),
    SFFirmwareCodeTypeFlashError(8, "系统flash异常，无法升级"),
    SFFirmwareCodeTypeFirmwareNameError(9, "固件名称错误，无法升级"),
    SFFirmwareCodeTypeFileSizeError(10, "文件大小错误,无法升级"),
    SFFirmwareCodeTypeDeviceTypeError(11, "设备类型错误，无法升级"),
    SFFirmwareCodeTypeOffetAddressError(12, "偏移地址错误"),
    SFFirmwareCodeTypeFileSaveError(14, "文件存储失败"),
    SFFirmwareCodeTypeFileIdentifierError(15, "文件标识错误"),
    SFFirmwareCodeTypeFileCheckError(16, "文件校验失败"),
    SFFirmwareCodeTypeAgainCheckError(17, "存储的固件再次校验失败"),
    SFFirmwareCodeTypeLackOfMethodError(18, "没有调用getBinInfoWithData方法或者bin文件内容为空"),
    SFFirmwareCodeTypeRetransmissionFailure(19, ""),
    SFFirmwareCodeTypeInstructionTimeout(20, "指令下发无数据响应，重发超时"),
    SFFirmwareCodeTypeContentNull(21, "传入的bin文件内容为null或空值"),
    SFFirmwareCodeTypeBatTypeError(22, "电池类型错误，无法升级(BMS/PCU/BDU)"),
    SFFirmwareCodeTypePVOrGRIDError(23, "未接PV或电网，无法升级（BMS/PCU）"),
    SFFirmwareCodeTypeBatAddressError(24, "电池地址未配置，无法升级（BMS/PCU/BDU）"),
    SFFirmwareCodeTypeTargetIdIsDifferent(25, "当前升级进度中升级目标ID与远端不一致"),
    SFFirmwareCodeTypeDataLengthError(26, "数据长度错误"),
    SFFirmwareCodeTypeCommunicationError(27, "电池通信错误，无法升级（BMS/PCU/BDU）"),
    SFFirmwareCodeTypeTimeError(28, "时间错误"),
    SFFileCodeTypeLittleSpaceError(29, "存储空间不足，无法升级"),
    SFFirmwareCodeTypeUnknowError(254, "未知错误"),

    /**
     * These four follow the unknown-error entry, so code 13 appears out of numeric order. Code 20
     * is carried both here by SFFileIsEmptyError and above by
     * SFFirmwareCodeTypeInstructionTimeout.
     */
    SFTimeOutError(13, "蓝牙数据传输超时"),
    SFSendFailError(10000, "蓝牙发送数据失败"),
    SFFileIsEmptyError(20, "该文件无数据或该文件不存在"),
    SFFileParseSignatureError(999, "签名解析失败，文件长度不正确");


    /**
     * Both values are set only by the constructor below and cannot be changed afterwards.
     */
    val code: Int
    val msg: String


    /**
     * Every enum entry passes its code and message positionally to this constructor.
     */
    constructor(_code: Int, _msg: String) {
        code = _code
        msg = _msg
    }
}
