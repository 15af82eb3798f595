package com.evsavo.monitor_app_bluetooth.protocol

//STP蓝牙
val blueParamsList: ArrayList<BlueParams> = arrayListOf(
    BlueParams("0001","UTF-8"),   //设备序列号
    BlueParams("0002","ASCII"),   //产品型号
    BlueParams("0003","ASCII"),   //固件版本号_MPU
    BlueParams("0004","ASCII"),   //算法版本号
    BlueParams("0005","U16",integer = 1),   //设备号
    BlueParams("0006","U16",integer = 1),   //系统模式
    BlueParams("0007","ASCII"),   //系统状态
    BlueParams("0031","ASCII"),   //lcd支持菜单
    BlueParams("0032","ASCII"),   //lcd当前菜单
    BlueParams("0033","ASCII"),   //lcd总数
    BlueParams("0034","ASCII"),   //上电限功率
    BlueParams("0035","ASCII"),   //lcd密码
    BlueParams("0036","ASCII"),   //电表串口速率
    BlueParams("0037","ASCII"),   //电表RS485电池类型
    BlueParams("0038","ASCII"),   //电表设备地址
    BlueParams("0039","ASCII"),   //CAN通信速率
    BlueParams("003a","ASCII"),   //LCD使用电池类型
    BlueParams("003b","ASCII"),   //防反灌极
    BlueParams("003c","ASCII"),   //plc通信波特率
    BlueParams("003d","ASCII"),   //自定义电池容量
    BlueParams("003e","ASCII"),   //电网频率
    BlueParams("003f","ASCII"),   //逆变输出电压
    BlueParams("0040","ASCII"),   //电网输入电压
    BlueParams("0041","ASCII"),   //逆变输出频率
    BlueParams("0042","ASCII"),   //开机方式
    BlueParams("0043","ASCII"),   //VF控制模式
    BlueParams("0044","ASCII"),   //占空比
    BlueParams("0101","ASCII"),   //固件版本号_BMS0
    BlueParams("0102","ASCII"),   //电池SOC
    BlueParams("0103","U16"),   //电池电压
    BlueParams("0104","ASCII"),   //电池需求充电电流
    BlueParams("0105","U16"),   //电池需求电压
    BlueParams("0106","ASCII"),   //电池需求允许最大充电电流
    BlueParams("0201","UTF-8"),   //bdu_v版本信息
    BlueParams("0202","ASCII"),
    BlueParams("0203","ASCII"),
    BlueParams("0204","ASCII"),
    BlueParams("0301","U16")
)
