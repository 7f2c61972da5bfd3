package com.valberia.htd.code;

import android.bluetooth.BluetoothDevice;

import com.valberia.htd.code.callback.CommunicateCallback;

/**
 * 通信方式抽象类     定义连接和发数据方法
 *
 */
public abstract class CommunicationManager {
    /**
     * Opens the link; the BLE implementation reports progress and failures through the callback,
     * the classic one a failed connect.
     */
    public abstract void connect(BluetoothDevice device, CommunicateCallback callback);

    public abstract void disconnect();

    public abstract void send(byte[] orders);

}
