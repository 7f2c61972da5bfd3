/*
 * Base device that wraps a scanned BluetoothDevice together with its advertisement record and
 * signal strength. It can be passed through a Parcel, and its DeviceOperations methods are empty
 * for subclasses to override. It also supplies a 20-second response timer: startResponseTimer
 * schedules onResponseTimeOut on a Timer background thread, and cancelResponseTimer stops it and
 * clears it. The default timeout reports RESPONSE_TIMEOUT through this class's callback field, if
 * one is set, and then calls disconnect.
 */
package com.valberia.htd.code.base;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import com.valberia.htd.code.CommunicationManager;
import com.valberia.htd.code.DeviceOperations;
import com.valberia.htd.code.bean.CommunicateErrorCode;
import com.valberia.htd.code.callback.CommunicateCallback;

import java.util.Timer;
import java.util.TimerTask;

public class ValberiaDevice implements Parcelable, DeviceOperations {

    public BluetoothDevice device;
    public byte[] record;
    public int rssi;

    public Timer responseTimer;

    public CommunicateCallback callback;

    public ValberiaDevice() {
    }

    public void setRecord(byte[] record) {
        this.record = record;
    }

    public byte[] getRecord() {
        return record;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public int getRssi() {
        return rssi;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /**
     * getMac, getName and getType read the wrapped device, so setDevice or the parcel constructor
     * must have set it first.
     */
    public String getMac() {
        return device.getAddress();
    }

    public String getName() {
        return device.getName();
    }

    public int getType() {
        return device.getType();
    }

    @Override
    public void connect(CommunicateCallback callback) {

    }

    @Override
    public void disconnect() {

    }

    @Override
    public void sendData(byte[] data) {

    }

    @Override
    public void readtimeData() {

    }

    @Override
    public void onDataReceived(byte[] data) {

    }

    @Override
    public void syncData() {

    }

    @Override
    public void setCommunicationManager(CommunicationManager manager) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ValberiaDevice> CREATOR = new Creator<ValberiaDevice>() {
        @Override
        public ValberiaDevice[] newArray(int size) {
            return new ValberiaDevice[size];
        }

        @Override
        public ValberiaDevice createFromParcel(Parcel in) {
            return new ValberiaDevice(in);
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(device, flags);
        // A null record and an empty record both write length 0 and no bytes, so both come back as
        // a null record after unparcelling.
        if (record == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(record.length);
        }
        // 与读取顺序一致: 先写长度, 再写数据
        if (record != null && record.length > 0) {
            dest.writeByteArray(record);
        }
        dest.writeInt(rssi);
    }

    private ValberiaDevice(Parcel in) {
        device = in.readParcelable(BluetoothDevice.class.getClassLoader());
        int len = in.readInt();
        if (len > 0) {
            record = new byte[len];
            // readByteArray needs an array of exactly the written length, which the preceding
            // length value supplies.
            in.readByteArray(record);
        }
        rssi = in.readInt();
    }

    public void startResponseTimer() {
        // A fresh Timer is created on each call and the field keeps only the newest, so callers
        // cancel first if one may already be pending.
        responseTimer = new Timer();
        responseTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                onResponseTimeOut();
            }
        }, 20000L);
    }

    public void cancelResponseTimer() {
        if (responseTimer != null) {
            responseTimer.cancel();
            // Clearing the field makes repeated cancels harmless.
            responseTimer = null;
        }
    }

    public void onResponseTimeOut() {
        if (callback != null) {
            callback.onCommunicateFailed(CommunicateErrorCode.RESPONSE_TIMEOUT);
        }
        disconnect();
    }

    public static String convertFomat(int num) {
        // Pads a single digit to two characters: 7 becomes "07", while 12 stays "12".
        if (num < 10) {
            return "0" + num;
        } else {
            return "" + num;
        }
    }


}
