/*
 * Checks each communicate failure code: 0 for an unknown name, 1 for an unknown type, 3 for a
 * connect that is unanswered or refused, 4 for a missing service, 7 for a dropped link and 8 for
 * about 20 seconds of silence. It also checks that stopCommunicate ends a session without
 * reporting a failure.
 */
package com.valberia.htd.code.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;

import com.valberia.htd.code.Recorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import thermometer.StandInThermometer;

@RunWith(RobolectricTestRunner.class)
public class CommunicateFailureTest extends SdkTestBase {

    @Test
    public void unknownNameGivesFailure0AndUnknownTypeFailure1() throws Exception {
        // No await follows these calls, so both failures must be reported inside startCommunicate
        // itself. TEMP06 is a known name, so its failure comes from the unknown type.
        communicate(new StandInThermometer("Thermo-X", "00:00:00:00:00:41", BluetoothDevice.DEVICE_TYPE_LE));
        communicate(new StandInThermometer("TEMP06", "00:00:00:00:00:42", BluetoothDevice.DEVICE_TYPE_UNKNOWN));
        assertEquals(Arrays.asList("failed 0", "failed 1"), recorder.events);
    }

    @Test
    public void unansweredConnectFails3WithinTheOvertimeAndNot7After() throws Exception {
        StandInThermometer thermometer = new StandInThermometer("HC-08", "00:00:00:00:00:43", BluetoothDevice.DEVICE_TYPE_LE);
        thermometer.neverAnswerConnect();
        // SdkTestBase sets the timeout to 0. This test sets 500 ms so the unanswered connect fails
        // 3 within the 1500 ms wait.
        sdk.setCommunicateOvertime(500);
        communicate(thermometer);
        assertTrue(recorder.await("failed 3", 1500));
        // The extra 500 ms checks that no later "failed 7" follows the timeout failure.
        Thread.sleep(500);
        assertEquals(Arrays.asList("failed 3"), recorder.events);
    }

    @Test
    public void missingServiceFails4WithoutACrash() throws Exception {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions thrown on SDK threads would not fail the test by themselves, so the default
        // handler collects them. The finally block puts the earlier handler back for the tests
        // that follow.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            StandInThermometer thermometer = new StandInThermometer("HC-08", "00:00:00:00:00:46", BluetoothDevice.DEVICE_TYPE_LE);
            thermometer.offerOnlyBatteryService();
            sdk.setCommunicateOvertime(1500);
            communicate(thermometer);
            assertTrue(recorder.await("failed", 3000));
            // Connect and service discovery report progress 1 and 2 before the missing service
            // fails 4. Only the first three events are checked.
            assertEquals(Arrays.asList("progress 1", "progress 2", "failed 4"), recorder.events.subList(0, 3));
            assertTrue(crashes.toString(), crashes.isEmpty());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void silentDeviceFails8After20Seconds() throws Exception {
        communicate(new StandInThermometer("HC-08", "00:00:00:00:00:44", BluetoothDevice.DEVICE_TYPE_LE));
        awaitSync();
        // No failure may come within 19 seconds. Then failure 8 must arrive within 3 seconds more,
        // so this test runs about 22 seconds.
        assertFalse(recorder.await("failed", 19000));
        assertTrue(recorder.await("progress 5", 3000));
        assertEquals(Arrays.asList("progress 4", "failed 8", "progress 5"), recorder.events.subList(3, 6));
    }

    @Test
    public void droppedLinkFails7ButStopCommunicateOnlyCloses() throws Exception {
        StandInThermometer thermometer = new StandInThermometer("TEMP06", "00:00:00:00:00:45", BluetoothDevice.DEVICE_TYPE_LE);
        communicate(thermometer);
        awaitSync();
        // The list is checked right after dropLink with no wait, so failure 7 and progress 5 must
        // be delivered during the disconnect call.
        thermometer.dropLink();
        assertEquals(Arrays.asList("progress 4", "failed 7", "progress 5"), recorder.events.subList(3, 6));

        // A fresh Recorder keeps the second session's events apart. The same thermometer is found
        // again because communicate advertises it once more.
        recorder = new Recorder();
        communicate(thermometer);
        awaitSync();
        // A stop requested by the caller must give progress 5 only. The 200 ms sleep and the size
        // check of 5 prove that no late "failed 7" follows.
        sdk.stopCommunicate();
        assertEquals(Arrays.asList("progress 4", "progress 5"), recorder.events.subList(3, 5));
        Thread.sleep(200);
        assertEquals(5, recorder.events.size());
    }
}
