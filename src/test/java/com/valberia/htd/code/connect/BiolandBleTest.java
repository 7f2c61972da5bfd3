/*
 * Drives a full BLE session with a Bioland-IT device through the SDK and checks the command the
 * SDK writes at sync, how it turns a 12-byte frame into a temperature, and which frames it rejects
 * with code 9.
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
public class BiolandBleTest extends SdkTestBase {

    @Test
    public void readingAfterCommand0x90GivesDegreesAndClosesTheLink() throws Exception {
        StandInThermometer thermometer = new StandInThermometer("Bioland-IT", "00:00:00:00:00:21", BluetoothDevice.DEVICE_TYPE_LE);
        communicate(thermometer);
        awaitSync();
        // The first characteristic write after sync must be the 6-byte 0x90 command.
        assertArrayEquals(new byte[]{(byte) 0x90, 0, 0, 0, 0, 0x10}, thermometer.written.get(0));
        // The reading "3694" is hundredths of a degree. The result must read "36.9C", one decimal,
        // and this device gives no number and no state.
        thermometer.sendReading("3694");
        assertTrue(recorder.await("progress 5", 3000));
        // The expected order is the result first, then progress 5.
        assertEquals(Arrays.asList("progress 1", "progress 2", "progress 3", "progress 4",
                "result number=null state=null temp=36.9C error=null", "progress 5"), recorder.events);
    }

    @Test
    public void shortFrameOrOtherCommandGivesFailure9() throws Exception {
        StandInThermometer thermometer = new StandInThermometer("Bioland-IT", "00:00:00:00:00:22", BluetoothDevice.DEVICE_TYPE_LE);
        communicate(thermometer);
        awaitSync();
        // The first frame is cut from 12 bytes to 8. The second is whole but carries command 0x04
        // instead of the 0x03 that sendReading uses. Each must give failure 9 without ending the
        // session.
        thermometer.send(Arrays.copyOf(StandInThermometer.biolandFrame(0x03, 3694), 8));
        thermometer.send(StandInThermometer.biolandFrame(0x04, 3694));
        assertTrue(recorder.await("progress 5", 3000));
        // subList(3, ...) skips progress 1 to 3, which the first test already covers.
        assertEquals(Arrays.asList("progress 4", "failed 9", "failed 9", "progress 5"),
                recorder.events.subList(3, recorder.events.size()));
    }
}
