/*
 * Before every test it enables the shadow adapter and creates an initialised ValberiaSdk.
 * communicate finds a thermometer by a short search and starts a session that reports to recorder.
 * awaitSync blocks until progress 4, after which a test may make the thermometer send.
 */
package com.valberia.htd.code.connect;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.valberia.htd.code.Recorder;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import thermometer.StandInThermometer;

/** Test helper: an initialised ValberiaSdk with Bluetooth on, talking to stand-in thermometers. */
public abstract class SdkTestBase {
    protected ValberiaSdk sdk;
    /**
     * JUnit creates a new instance per test, so each test starts with an empty recorder. A test
     * may replace it between sessions.
     */
    protected Recorder recorder = new Recorder();

    @Before
    public void setUpSdk() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        sdk = new ValberiaSdk();
        sdk.init(false);
        // Tests that depend on the connect timeout set their own value.
        sdk.setCommunicateOvertime(0);
    }

    /** Finds the thermometer with a search, as a calling app does, then starts communicating with it. */
    protected void communicate(StandInThermometer thermometer) {
        // A separate Recorder keeps search events out of recorder, so communicate tests see only
        // session events.
        Recorder search = new Recorder();
        sdk.startBluetoothSearch(search, 0);
        thermometer.advertise(-55);
        sdk.stopBluetoothSearch();
        // If no advertisement was reported, lastFound stays null and startCommunicate receives
        // that null.
        sdk.startCommunicate(RuntimeEnvironment.getApplication(), search.lastFound, recorder);
    }

    /** Waits for the sync to start (progress 4), after which the thermometer may send. */
    protected void awaitSync() throws InterruptedException {
        // The message shows the events seen so far when progress 4 never comes.
        assertTrue(recorder.events.toString(), recorder.await("progress 4", 5000));
    }
}
