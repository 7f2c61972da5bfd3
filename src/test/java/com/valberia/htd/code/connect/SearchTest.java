/*
 * Checks the BLE search: only named devices are reported, completion waits for the timeout,
 * stopping removes the scan, and a new search replaces the timer of the one before.
 */
package com.valberia.htd.code.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import thermometer.StandInThermometer;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends SdkTestBase {

    @Test
    public void searchFindsNamedDevicesAndCompletesAfterTheTimeout() throws Exception {
        StandInThermometer named = new StandInThermometer("HC-08", "00:00:00:00:00:01", BluetoothDevice.DEVICE_TYPE_LE);
        // A null name gives an advertisement with flags only, and the test expects such a device
        // not to be reported.
        StandInThermometer unnamed = new StandInThermometer(null, "00:00:00:00:00:02", BluetoothDevice.DEVICE_TYPE_LE);
        long start = System.currentTimeMillis();
        sdk.startBluetoothSearch(recorder, 300);
        named.advertise(-50);
        unnamed.advertise(-70);
        // This is checked right after the advertisements, so a find must be reported during
        // onLeScan.
        assertEquals(Arrays.asList("found HC-08"), recorder.events);
        assertTrue(recorder.await("complete", 3000));
        // "complete" must not arrive before the 300 ms timeout.
        assertTrue(System.currentTimeMillis() - start >= 300);
        assertEquals(-50, recorder.lastFound.getRssi());
        assertEquals(Arrays.asList("found HC-08", "complete"), recorder.events);
    }

    @Test
    public void stopBluetoothSearchEndsTheScan() throws Exception {
        StandInThermometer thermometer = new StandInThermometer("TEMP04", "00:00:00:00:00:03", BluetoothDevice.DEVICE_TYPE_LE);
        sdk.startBluetoothSearch(recorder, 0);
        sdk.stopBluetoothSearch();
        thermometer.advertise(-50);
        // After the stop no LE scan callback may remain on the adapter, so the advertisement
        // reaches nothing.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        assertTrue(recorder.events.isEmpty());
    }

    @Test
    public void aNewSearchCancelsTheTimeoutOfThePendingOne() throws Exception {
        StandInThermometer thermometer = new StandInThermometer("HC-08", "00:00:00:00:00:04", BluetoothDevice.DEVICE_TYPE_LE);
        sdk.startBluetoothSearch(recorder, 200);
        // The second search, with timeout 0, must cancel the first search's 200 ms timer. After
        // 500 ms no "complete" may appear and the scan must still report the device.
        sdk.startBluetoothSearch(recorder, 0);
        Thread.sleep(500);
        thermometer.advertise(-50);
        assertEquals(Arrays.asList("found HC-08"), recorder.events);
    }
}
