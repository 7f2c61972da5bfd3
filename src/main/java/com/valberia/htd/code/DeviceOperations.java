/*
 * Operations a device exposes: connecting through an injected CommunicationManager, sending
 * commands, starting a sync and receiving raw bytes for parsing.
 */
package com.valberia.htd.code;

import com.valberia.htd.code.callback.CommunicateCallback;

/**
 * 设备操作接口
 * */
public interface DeviceOperations {
    void connect(CommunicateCallback callback);

    void disconnect();

    void sendData(byte[] data);

    void readtimeData();

    void onDataReceived(byte[] data);

    void syncData();

    void setCommunicationManager(CommunicationManager manager);
}
