/*
 * Checks the search error codes without SdkTestBase: 2 before init, 1 after init while the adapter
 * is still off, and 0 when the device has no Bluetooth adapter.
 */
package com.valberia.htd.code.connect;

import static org.junit.Assert.assertEquals;

import com.valberia.htd.code.Recorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ValberiaSdkSearchErrorTest {

    @Test
    public void searchBeforeInitThenWithBluetoothOffReportsTwoThenOne() {
        ValberiaSdk sdk = new ValberiaSdk();
        Recorder recorder = new Recorder();
        // The errors are checked with no wait, so each one must be reported inside
        // startBluetoothSearch. The adapter was never enabled, so the call after init gives 1.
        sdk.startBluetoothSearch(recorder, 1000);
        sdk.init(false);
        sdk.startBluetoothSearch(recorder, 1000);
        assertEquals(Arrays.asList("searchError 2", "searchError 1"), recorder.events);
    }

    @Test
    public void searchWithoutAdapterReportsZero() {
        // With Bluetooth unsupported the shadow gives no default adapter, and init and search must
        // handle that by reporting 0.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        ValberiaSdk sdk = new ValberiaSdk();
        Recorder recorder = new Recorder();
        sdk.init(false);
        sdk.startBluetoothSearch(recorder, 1000);
        assertEquals(Arrays.asList("searchError 0"), recorder.events);
    }
}
