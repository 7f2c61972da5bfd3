/*
 * Singleton factory that chooses the transport from the device's Bluetooth type. Classic devices
 * get a ClassicManager, dual-mode and LE devices get a BleManager, and any other type, such as
 * unknown, gives null.
 */
package com.valberia.htd.code;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.valberia.htd.code.base.ValberiaDevice;

@SuppressLint("NewApi")
public class ManagerFactory {

    private ManagerFactory() {
    }

    public static class FactoryHolder {
        public static final ManagerFactory instance = new ManagerFactory();
    }

    public CommunicationManager createManager(Context c, ValberiaDevice device) {
        switch (device.getType()) {
            case BluetoothDevice.DEVICE_TYPE_CLASSIC:
                return new ClassicManager(c, device);
            case BluetoothDevice.DEVICE_TYPE_DUAL:
                return new BleManager(c, device);
            case BluetoothDevice.DEVICE_TYPE_LE:
                return new BleManager(c, device);
        }
        return null;
    }


}
