/*
 * Checks the two singleton factories. DeviceFactory chooses the device class from the advertised
 * name, and ManagerFactory chooses the link manager from the BluetoothDevice type that the
 * Robolectric shadow reports.
 */
package com.valberia.htd.code;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.valberia.htd.code.base.ValberiaDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FactoryTest {

    @Test
    public void createDevicePicksTheClassByName() {
        DeviceFactory factory = DeviceFactory.DeviceFactoryHolder.instance;
        // Names with text before or after HC-08 or TEMP04 to TEMP06 must still give HcDevice, so
        // the choice cannot rest on exact equality.
        assertTrue(factory.createDevice("HC-08") instanceof HcDevice);
        assertTrue(factory.createDevice("TH TEMP04") instanceof HcDevice);
        assertTrue(factory.createDevice("TEMP05-A1") instanceof HcDevice);
        assertTrue(factory.createDevice("TEMP06") instanceof HcDevice);
        assertTrue(factory.createDevice("Bioland-IT 02") instanceof BiolandDevice);
        // An unlisted model and an empty name must both give null rather than throw.
        assertNull(factory.createDevice("TEMP07"));
        assertNull(factory.createDevice(""));
    }

    @Test
    public void createManagerPicksTheLinkByDeviceType() {
        BluetoothDevice bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        ValberiaDevice device = new ValberiaDevice();
        device.setDevice(bluetoothDevice);
        ManagerFactory factory = ManagerFactory.FactoryHolder.instance;
        // One ValberiaDevice is reused and only its shadow's type changes between calls, so
        // createManager must read the type on every call.
        shadowOf(bluetoothDevice).setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        assertTrue(factory.createManager(RuntimeEnvironment.getApplication(), device) instanceof ClassicManager);
        shadowOf(bluetoothDevice).setType(BluetoothDevice.DEVICE_TYPE_LE);
        assertTrue(factory.createManager(RuntimeEnvironment.getApplication(), device) instanceof BleManager);
        shadowOf(bluetoothDevice).setType(BluetoothDevice.DEVICE_TYPE_DUAL);
        // A dual-mode device must take the BLE link. An unknown type must give null, not a default
        // manager.
        assertTrue(factory.createManager(RuntimeEnvironment.getApplication(), device) instanceof BleManager);
        shadowOf(bluetoothDevice).setType(BluetoothDevice.DEVICE_TYPE_UNKNOWN);
        assertNull(factory.createManager(RuntimeEnvironment.getApplication(), device));
    }
}
