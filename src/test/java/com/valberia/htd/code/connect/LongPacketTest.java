/*
 * Checks that the connected device splits a long write into characteristic writes of at most 20
 * bytes each, sent in order.
 */
package com.valberia.htd.code.connect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import thermometer.StandInThermometer;

@RunWith(RobolectricTestRunner.class)
public class LongPacketTest extends SdkTestBase {

    @Test
    public void packetOf45BytesReachesTheDeviceAs20And20And5InOrder() throws Exception {
        StandInThermometer thermometer = new StandInThermometer("TEMP04", "00:00:00:00:00:51", BluetoothDevice.DEVICE_TYPE_LE);
        communicate(thermometer);
        awaitSync();
        byte[] packet = new byte[45];
        for (int i = 0; i < packet.length; i++) {
            packet[i] = (byte) i;
        }
        // connectedDevice is reachable because the test shares ValberiaSdk's package.
        sdk.connectedDevice.sendData(packet);
        // Write 0 is the 0x90 command sent at sync. The 45 bytes then need three writes, 20 + 20 +
        // 5, which makes four in all.
        assertEquals(4, thermometer.written.size());
        assertArrayEquals(Arrays.copyOfRange(packet, 0, 20), thermometer.written.get(1));
        assertArrayEquals(Arrays.copyOfRange(packet, 20, 40), thermometer.written.get(2));
        assertArrayEquals(Arrays.copyOfRange(packet, 40, 45), thermometer.written.get(3));
    }
}
