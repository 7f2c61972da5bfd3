/*
 * Round-trips a ValberiaDevice through an Android Parcel. The tests check that the MAC, the
 * advertising record and the RSSI survive, and that a null or empty record comes back as null.
 */
package com.valberia.htd.code.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ValberiaDeviceParcelTest {

    /**
     * Builds and writes one device, then reads it back through CREATOR, as the system does when a
     * device crosses a Parcel.
     */
    private static ValberiaDevice roundTrip(BluetoothDevice bluetoothDevice, byte[] record, int rssi) {
        ValberiaDevice device = new ValberiaDevice();
        device.setDevice(bluetoothDevice);
        device.setRecord(record);
        device.setRssi(rssi);
        Parcel parcel = Parcel.obtain();
        device.writeToParcel(parcel, 0);
        // Rewinding to position 0 is required. Otherwise createFromParcel starts reading at the
        // end of what was written.
        parcel.setDataPosition(0);
        return ValberiaDevice.CREATOR.createFromParcel(parcel);
    }

    @Test
    public void parcelKeepsDeviceRecordAndRssi() {
        BluetoothDevice bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        ValberiaDevice back = roundTrip(bluetoothDevice, new byte[]{2, 1, 6, (byte) 0xff}, -61);
        // The MAC is read from the BluetoothDevice that was restored from the parcel.
        assertEquals("00:11:22:33:44:55", back.getMac());
        assertArrayEquals(new byte[]{2, 1, 6, (byte) 0xff}, back.getRecord());
        assertEquals(-61, back.getRssi());
    }

    @Test
    public void nullOrEmptyRecordReadsBackAsNull() {
        BluetoothDevice bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        assertNull(roundTrip(bluetoothDevice, null, -40).getRecord());
        // An empty record reads back as null, not as an empty array, so callers of getRecord must
        // check for null. The RSSI written after the record still comes back intact.
        ValberiaDevice back = roundTrip(bluetoothDevice, new byte[0], -40);
        assertNull(back.getRecord());
        assertEquals(-40, back.getRssi());
    }
}
