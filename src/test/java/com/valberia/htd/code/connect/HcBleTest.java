/*
 * Runs BLE sessions with HC-series names and checks that the SDK reports every progress step and
 * splits an HC frame into number, state and either a temperature or an error.
 */
package com.valberia.htd.code.connect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import thermometer.StandInThermometer;

@RunWith(RobolectricTestRunner.class)
public class HcBleTest extends SdkTestBase {

    @Test
    public void hc08ReadingGoesThroughEveryProgressStep() throws Exception {
        StandInThermometer thermometer = new StandInThermometer("HC-08", "00:00:00:00:00:11", BluetoothDevice.DEVICE_TYPE_LE);
        communicate(thermometer);
        awaitSync();
        // The data "0365" comes back as temp 365. Unlike Bioland-IT no decimal point is added, so
        // the text is kept as it was sent.
        thermometer.sendReading("01,1,0365");
        assertTrue(recorder.await("progress 5", 3000));
        assertEquals(Arrays.asList("progress 1", "progress 2", "progress 3", "progress 4",
                "result number=01 state=1 temp=365 error=null", "progress 5"), recorder.events);
    }

    @Test
    public void temp04ErrorFrameFillsErrorThroughServiceFf12() throws Exception {
        // The DUAL type must still take the BLE path. Because the name is not HC-08,
        // StandInThermometer offers the ff12 service.
        StandInThermometer thermometer = new StandInThermometer("TEMP04", "00:00:00:00:00:12", BluetoothDevice.DEVICE_TYPE_DUAL);
        communicate(thermometer);
        awaitSync();
        assertArrayEquals(new byte[]{(byte) 0x90, 0, 0, 0, 0, 0x10}, thermometer.written.get(0));
        // Data that starts with E must fill error and leave temp null. contains() checks only this
        // event, not the order around it.
        thermometer.sendReading("02,0,E01");
        assertTrue(recorder.await("progress 5", 3000));
        assertTrue(recorder.events.contains("result number=02 state=0 temp=null error=E01"));
    }
}
