package com.valberia.htd.code.bean;

/**
 * 通信错误码
 */
public class CommunicateErrorCode {

    /**
     * 不支持的设备
     */
    public static final int NOT_SUPPORTED_DEVICE = 0;
    /**
     * 设备所有的BLE蓝牙类型都不对
     */
    public static final int NO_SUPPORTED_BLUETOOTH_TYPE = 1;
    /**
     * 连接失败
     */
    public static final int CONNECT_FAILED = 3;
    /**
     * 无指定服务
     */
    public static final int NO_SERVICE_FOUND = 4;
    /**
     * 打开notify失败
     */
    public static final int NOTIFY_FAILED = 5;
    /**
     * 未知错误
     */
    public static final int UNKNOWN_ERROR = 6;
    /**
     * 异常断开
     */
    public static final int ABNORMAL_DISCONNECT = 7;
    /**
     * 响应超时
     */
    public static final int RESPONSE_TIMEOUT = 8;
    /**
     * 返回的数据异常
     */
    public static final int DATA_EXCEPTION = 9;

}
