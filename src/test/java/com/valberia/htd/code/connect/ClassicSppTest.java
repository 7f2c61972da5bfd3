/*
 * Checks the classic RFCOMM path. A TEMP05 reading must arrive through the socket, and a refused
 * socket connect must fail with code 3.
 */
package com.valberia.htd.code.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import thermometer.StandInThermometer;

@RunWith(RobolectricTestRunner.class)
public class ClassicSppTest extends SdkTestBase {

    @Test
    public void classicTemp05GivesItsReadingOverTheSocket() throws Exception {
        StandInThermometer thermometer = new StandInThermometer("TEMP05", "00:00:00:00:00:31", BluetoothDevice.DEVICE_TYPE_CLASSIC);
        communicate(thermometer);
        awaitSync();
        thermometer.sendReading("03,2,0372");
        assertTrue(recorder.await("result", 3000));
        // Over the classic link only progress 4 comes before the result. There are no steps 1 to 3
        // and no progress 5 afterwards, unlike the BLE tests.
        assertEquals(Arrays.asList("progress 4", "result number=03 state=2 temp=372 error=null"), recorder.events);
    }

    @Test
    public void refusedConnectionFails3() throws Exception {
        StandInThermometer thermometer = new StandInThermometer("TEMP05", "00:00:00:00:00:32", BluetoothDevice.DEVICE_TYPE_CLASSIC);
        // The socket is refused before communicate starts, so failure 3 must be the only event,
        // with no progress at all.
        thermometer.refuseConnect();
        communicate(thermometer);
        assertTrue(recorder.await("failed", 3000));
        assertEquals(Arrays.asList("failed 3"), recorder.events);
    }
}
