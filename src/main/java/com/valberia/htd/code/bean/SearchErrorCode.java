package com.valberia.htd.code.bean;

/**
 * 搜索错误码
 */
public class SearchErrorCode {
    /**
     * 蓝牙适配器为null
     */
    public static final int BLUETOOTH_ADAPTER_NULL = 0;
    /**
     * 未开启
     */
    public static final int BLUETOOTH_ADAPTER_NOT_ENABLE = 1;
    /**
     * 未初始化
     */
    public static final int SDK_NOT_INIT = 2;
}
