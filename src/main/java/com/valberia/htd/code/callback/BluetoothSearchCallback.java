package com.valberia.htd.code.callback;

import com.valberia.htd.code.base.ValberiaDevice;

/**
 * 设备蓝牙搜索结果的回调
 */
public interface BluetoothSearchCallback {

    /**
     * 搜索到了蓝牙
     *
     * @param device 已经筛选好的设备
     */
    void onValberiaDeviceFound(ValberiaDevice device);

    /**
     * 搜索完成
     */
    void onSearchComplete();

    /**
     * 搜索过程中发生错误,SearchErrorCode
     */
    void onSearchError(int errorCode);
}
