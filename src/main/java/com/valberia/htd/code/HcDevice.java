/*
 * Reads HC-series thermometers through a CommunicationManager. connect stores the callback and
 * opens the link, syncData reports progress 4 and arms the response timer, and incoming chunks are
 * buffered until one holds a carriage return. One frame from '^' to '\r' is then cut from the
 * buffer, its fixed-position ASCII bytes are decoded into a ResultData, success or DATA_EXCEPTION
 * is reported, and the link is closed. setCommunicationManager must run before connect, sendData,
 * disconnect or any data arrives, since each of them uses manager.
 */
package com.valberia.htd.code;

import android.util.Log;

import com.valberia.htd.code.base.ValberiaDevice;
import com.valberia.htd.code.bean.CommunicateErrorCode;
import com.valberia.htd.code.callback.CommunicateCallback;
import com.valberia.htd.code.device.ResultData;

import java.util.ArrayList;

/**
 * HC系列: 起始符为"^", 结束符为"\r"; 该仪器不支持实时读取, 接收后解析掉格式标志
 */
public class HcDevice extends ValberiaDevice implements DeviceOperations {

    public String tag = "HCDevice";

    public CommunicateCallback callback;

    public ResultData result;

    public CommunicationManager manager;

    public ReceiveBuffer buffer = new ReceiveBuffer();

    @Override
    public void onDataReceived(byte[] data) {
        // Restarting the timer on every chunk means the 20-second limit counts from the last bytes
        // received, not from syncData.
        cancelResponseTimer();
        startResponseTimer();
        buffer.enqueue(data);
        // Only a chunk that itself contains '\r' triggers parsing; earlier chunks just accumulate
        // in the queue.
        boolean containsEndSign = false;
        for (byte b : data) {
            if (b == '\r') {
                containsEndSign = true;
                break;
            }
        }
        if (!containsEndSign) {
            return;
        }

        // 从缓存中取出从"^"开始到"\r"结束的一帧数据
        int size = buffer.queue.size();
        ArrayList<Byte> frame = new ArrayList<>();
        boolean complete = false;
        boolean started = false;
        for (int i = 0; i < size; i++) {
            if (!started) {
                if (buffer.queue.peek() == '^') {
                    started = true;
                    frame.add(buffer.queue.poll());
                } else {
                    buffer.queue.poll();
                }
            } else {
                byte value = buffer.queue.poll();
                frame.add(value);
                if (value == '\r') {
                    complete = true;
                    break;
                }
            }
        }
        byte[] returnData;
        // 帧至少包含起始符、编号、状态、数据位和结束符
        if (complete && frame.size() >= 6) {
            returnData = new byte[frame.size()];
            for (int i = 0; i < returnData.length; i++) {
                returnData[i] = frame.get(i);
            }
        } else {
            returnData = null;
        }

        // 对返回值进行处理返回
        if (returnData == null) {
            callback.onCommunicateFailed(CommunicateErrorCode.DATA_EXCEPTION);
            cancelResponseTimer();
            manager.disconnect();
        } else {
            result = new ResultData();
            // Worked example: the frame "^01A0365\r" gives number "01" and state "A". Because
            // bytes 4 and 5 are neither 'E' nor 'T', temp is built from bytes 4 to 7 with the '0'
            // at index 4 skipped, giving "365".
            result.number = Character.toString((char) returnData[1])
                    + Character.toString((char) returnData[2]);
            result.retValState = Character.toString((char) returnData[3]);
            StringBuffer errSB;
            if (returnData[4] == 'E' || returnData[4] == 'T') {
                errSB = new StringBuffer();
                // 从第五位开始是错误信息
                for (int i = 4; i < returnData.length - 1; i++) {
                    errSB.append((char) returnData[i]);
                }
                result.error = errSB.toString();
            } else if (returnData[5] == 'T' || returnData[5] == 'E') {
                errSB = new StringBuffer();
                // 从第六位开始是错误信息
                for (int i = 5; i < returnData.length - 1; i++) {
                    errSB.append((char) returnData[i]);
                }
                result.error = errSB.toString();
            } else {
                StringBuffer tempSB = new StringBuffer();
                // 从第五位开始是温度
                for (int i = 4; i < returnData.length - 1; i++) {
                    // Only a '0' at index 4 is stripped; zeros elsewhere, including a second
                    // leading zero, are kept.
                    if (returnData[i] == '0' && i == 4) {
                        continue;
                    }
                    tempSB.append((char) returnData[i]);
                }
                result.temp = tempSB.toString();
            }
            callback.onCommunicateSuccess(result);
            cancelResponseTimer();
            manager.disconnect();
        }
    }

    @Override
    public void syncData() {
        callback.onCommunicateProgress(4);
        startResponseTimer();
    }

    @Override
    public void connect(CommunicateCallback callback) {
        // This field, not the one in ValberiaDevice, is what onResponseTimeOut here reports to.
        this.callback = callback;
        manager.connect(getDevice(), callback);
    }

    @Override
    public void setCommunicationManager(CommunicationManager manager) {
        this.manager = manager;
    }

    @Override
    public void disconnect() {
        cancelResponseTimer();
        manager.disconnect();
    }

    @Override
    public void sendData(byte[] data) {
        manager.send(data);
    }

    @Override
    public void readtimeData() {
        Log.w(tag, "不支持实时的设备");
    }

    @Override
    public void onResponseTimeOut() {
        if (callback != null) {
            callback.onCommunicateFailed(CommunicateErrorCode.RESPONSE_TIMEOUT);
        }
        disconnect();
    }

}
