/*
 * Runs BLE scans and opens device connections through the default Bluetooth adapter. init must be
 * called first, because startBluetoothSearch reports SDK_NOT_INIT until it has run. Scan results
 * arrive in leScanCallback, which wraps each named device and hands it to the callback stored by
 * the latest search. An optional timer reports completion and then stops the scan.
 * startCommunicate builds a device object from the scanned device's name, sets the global
 * Bluetooth type from that name, and creates a manager for the device before calling connect. If
 * either factory returns null, it reports a failure code through the callback.
 */
package com.valberia.htd.code.connect;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.valberia.htd.code.CommunicationManager;
import com.valberia.htd.code.DeviceFactory;
import com.valberia.htd.code.BleUuids;
import com.valberia.htd.code.ManagerFactory;
import com.valberia.htd.code.base.ValberiaDevice;
import com.valberia.htd.code.bean.CommunicateErrorCode;
import com.valberia.htd.code.bean.SearchErrorCode;
import com.valberia.htd.code.bean.ValberiaBluetoothType;
import com.valberia.htd.code.callback.BluetoothSearchCallback;
import com.valberia.htd.code.callback.CommunicateCallback;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class ValberiaSdk {
    /**
     * This is null on hardware without Bluetooth, and startBluetoothSearch checks for that before
     * scanning.
     */
    public BluetoothAdapter bluetoothAdapter;

    public CommunicationManager communicationManager;
    /**
     * Replaced on each search and read by leScanCallback for every scan result.
     */
    public BluetoothSearchCallback searchCallback;
	/**
	 * Static, so every ValberiaSdk instance shares this value; setCommunicateOvertime stores 0 for
	 * any value that is not positive.
	 */
	public  static   int connectOverTime=0;
    public String tag = "ValberiaSdk";

    public boolean initialized;
    public ValberiaDevice connectedDevice;

    /**
     * Stores the code only for an uninitialized search or a failed device or manager creation.
     * Adapter errors go to the callback without being stored here.
     */
    public int errorCode;

    public Timer searchTimer;
    /**
     * This is a delay in milliseconds, as passed to Timer.schedule. Zero or a negative value
     * leaves the scan running until stopBluetoothSearch is called.
     */
    public int searchTimeout;
    public static String type = "";
    /**
     * Static and set by init, so the latest init call on any instance decides its value.
     */
    public static boolean isDelete = false;

    public ValberiaSdk() {
        connectedDevice = null;
        communicationManager = null;
        initialized = false;
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public void init(boolean delete) {
        initialized = true;
        // Resets the shared global type to TYPE_FF12, overwriting any type chosen by an earlier
        // startCommunicate.
        BleUuids.bluetoothType = ValberiaBluetoothType.TYPE_FF12;
        isDelete = delete;
        Log.w(tag, "是否删除" + isDelete);
    }

    public void stopBluetoothSearch() {
        if (searchTimer != null) {
            searchTimer.cancel();
        }
        bluetoothAdapter.stopLeScan(leScanCallback);
    }

    public void startBluetoothSearch(final BluetoothSearchCallback callback, int timeout) {

        // Checked first, so an uninitialized SDK reports SDK_NOT_INIT even when the adapter is
        // missing or off.
        if (!initialized) {
            errorCode = SearchErrorCode.SDK_NOT_INIT;
            callback.onSearchError(errorCode);
            return;
        }

        this.searchCallback = callback;
        this.searchTimeout = timeout;

        if (bluetoothAdapter == null) {
            callback.onSearchError(SearchErrorCode.BLUETOOTH_ADAPTER_NULL);
            return;
        }

        if (!bluetoothAdapter.isEnabled()) {
            callback.onSearchError(SearchErrorCode.BLUETOOTH_ADAPTER_NOT_ENABLE);
            return;
        }

        // Cancels any classic discovery running on the adapter before the LE scan starts.
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }

        Log.w(tag, "启动BLE搜索");
        bluetoothAdapter.startLeScan(leScanCallback);

        // A timer left from an earlier search would end this one, so it is cancelled.
        if (searchTimer != null) {
            searchTimer.cancel();
        }
        //开始计时搜索是否结束
        if (searchTimeout > 0) {
            searchTimer = new Timer();
            //放到定时器中
            searchTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's background thread, and reports completion before the
                    // scan is stopped.
                    callback.onSearchComplete();

                    stopBluetoothSearch();
                }
            }, searchTimeout);
        }
    }

    public void startCommunicate(Context context, ValberiaDevice device, CommunicateCallback callback) {
        // The factory picks the device class by advertised name, and the passed device supplies
        // only the BluetoothDevice and the scan record copied below.
        connectedDevice = DeviceFactory.DeviceFactoryHolder.instance.createDevice(device.getName());

        if (connectedDevice != null) {
            connectedDevice.setDevice(device.getDevice());
            connectedDevice.setRecord(device.getRecord());
            Log.w(tag, "创建设备成功");
            // HC-08 is checked before Bioland-IT, so a name containing both gets TYPE_FF. Every
            // other name gets TYPE_FF12, and the type is set before the manager is created.
            if(device.getName().contains("HC-08")){
                BleUuids.bluetoothType = ValberiaBluetoothType.TYPE_FF;
            }else if(device.getName().contains("Bioland-IT")){
                BleUuids.bluetoothType = ValberiaBluetoothType.TYPE_Bioland;
            }else {
                BleUuids.bluetoothType = ValberiaBluetoothType.TYPE_FF12;
            }
            // If this returns null, connectedDevice stays set to the new device even though the
            // failure is reported.
            communicationManager = ManagerFactory.FactoryHolder.instance.createManager(context, connectedDevice);
            if (communicationManager != null) {
                Log.w(tag, "创建通信方式成功");
                connectedDevice.setCommunicationManager(communicationManager);

                connectedDevice.connect(callback);

            } else {
                Log.w(tag, "创建通信方式失败");
                errorCode = CommunicateErrorCode.NO_SUPPORTED_BLUETOOTH_TYPE;
                callback.onCommunicateFailed(errorCode);
            }
        } else {
            Log.w(tag, "创建设备失败");
            //设备创建失败
            errorCode = CommunicateErrorCode.NOT_SUPPORTED_DEVICE;

            callback.onCommunicateFailed(errorCode);
        }
    }
    
    /**
     * For example, 3000 stores 3000, while 0 or -5 stores 0.
     */
    public void setCommunicateOvertime(int overTime){
    	if(overTime > 0){
    	    connectOverTime = overTime;
    	}else {
    	    connectOverTime = 0;
    	}
    }

    /**
     * With no connected device, this only clears the field.
     */
    public void stopCommunicate() {
        if (connectedDevice != null) {
            connectedDevice.disconnect();
        }
        connectedDevice = null;
    }

    /**
     * The adapter calls this for each advertisement it receives, and nothing here filters repeats,
     * so the search callback may receive the same device more than once.
     */
    public BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            Log.w(tag, "leScanCallback:" + device.getName());
            // Devices that report no name are dropped, so onValberiaDeviceFound only ever receives
            // named devices.
            if (device.getName() == null) {
                return;
            }
            ValberiaDevice valberiaDevice = new ValberiaDevice();
            valberiaDevice.setDevice(device);
            valberiaDevice.setRecord(scanRecord);
            valberiaDevice.setRssi(rssi);
            Log.w(tag, "leScanCallback2:" + valberiaDevice.getName());

            searchCallback.onValberiaDeviceFound(valberiaDevice);
        }
    };
}
