/*
 * Builds a StandInThermometer for each NAME:TYPE entry, runs one SDK search that each thermometer
 * answers with a single advertisement, keeps the found device whose name equals the read property,
 * then communicates with that device. Latches order the steps. The reading is sent only after
 * progress 4 or a failure. The method then waits for a result or a failure before stopping the
 * SDK.
 */
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.valberia.htd.code.base.ValberiaDevice;
import com.valberia.htd.code.callback.BluetoothSearchCallback;
import com.valberia.htd.code.callback.CommunicateCallback;
import com.valberia.htd.code.connect.ValberiaSdk;
import com.valberia.htd.code.device.ResultData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import thermometer.StandInThermometer;

/**
 * What a calling app does: search, then read one thermometer. Robolectric is the Android host and
 * stand-in thermometers are nearby. Run it as the README says, with
 * -Dnearby=NAME:TYPE,... (TYPE LE, DUAL or CLASSIC), -Dread=NAME and -Dmeasurement=... (what the
 * thermometer sends: "3694" hundredths for Bioland-IT, "number,state,data" for the HC series).
 */
@RunWith(RobolectricTestRunner.class)
public class ThermometerExample {

    @Test
    public void searchAndRead() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Map<String, StandInThermometer> nearby = new LinkedHashMap<>();
        // Each comma-separated entry must contain a colon, because nameAndType[1] is read
        // unchecked. The map keeps insertion order, so thermometers advertise in the order they
        // are listed.
        for (String entry : System.getProperty("nearby", "HC-08:LE,Bioland-IT:LE,TEMP05:CLASSIC").split(",")) {
            String[] nameAndType = entry.split(":");
            // Any type text other than CLASSIC or DUAL, a typo included, becomes an LE device.
            int type = nameAndType[1].equals("CLASSIC") ? BluetoothDevice.DEVICE_TYPE_CLASSIC
                    : nameAndType[1].equals("DUAL") ? BluetoothDevice.DEVICE_TYPE_DUAL : BluetoothDevice.DEVICE_TYPE_LE;
            // The last MAC byte counts the entries so far, so the third listed thermometer gets
            // 00:11:22:33:44:03.
            String mac = String.format("00:11:22:33:44:%02X", nearby.size() + 1);
            nearby.put(nameAndType[0], new StandInThermometer(nameAndType[0], mac, type));
        }
        String read = System.getProperty("read", "HC-08");

        ValberiaSdk sdk = new ValberiaSdk();
        sdk.init(false);
        // A one-element array lets the anonymous callback store the match, since a local variable
        // it captures must be effectively final.
        ValberiaDevice[] chosen = new ValberiaDevice[1];
        CountDownLatch searchDone = new CountDownLatch(1);
        sdk.startBluetoothSearch(new BluetoothSearchCallback() {
            @Override
            public void onValberiaDeviceFound(ValberiaDevice device) {
                System.out.println("found " + device.getName() + " " + device.getMac() + " rssi " + device.getRssi());
                // The name must match exactly, so "HC-08" does not pick "HC-08 X". When several
                // devices match, the last one found wins.
                if (device.getName().equals(read)) {
                    chosen[0] = device;
                }
            }

            @Override
            public void onSearchComplete() {
                System.out.println("search complete");
                searchDone.countDown();
            }

            @Override
            public void onSearchError(int errorCode) {
                System.out.println("search error " + errorCode);
                searchDone.countDown();
            }
        }, 1000);
        // The advertising comes after startBluetoothSearch because an advertisement reaches only
        // the scans that are already running.
        for (StandInThermometer thermometer : nearby.values()) {
            thermometer.advertise(-60);
        }
        // The await's timeout result is ignored. A search that never completes falls through to
        // the null check below.
        searchDone.await(5, TimeUnit.SECONDS);
        if (chosen[0] == null) {
            System.out.println(read + " was not found");
            return;
        }

        // syncing opens at progress 4 or on a failure. done opens on a result or on a failure. A
        // failure therefore never leaves the method waiting 25 seconds twice.
        CountDownLatch syncing = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(1);
        sdk.startCommunicate(RuntimeEnvironment.getApplication(), chosen[0], new CommunicateCallback() {
            @Override
            public void onCommunicateSuccess(ResultData result) {
                System.out.println("result: number " + result.number + ", state " + result.retValState
                        + ", temp " + result.temp + ", error " + result.error);
                done.countDown();
            }

            @Override
            public void onCommunicateFailed(int code) {
                System.out.println("failure " + code);
                syncing.countDown();
                done.countDown();
            }

            @Override
            public void onCommunicateProgress(int progress) {
                System.out.println("progress " + progress);
                // Progress 4 is the point after which the thermometer may send its reading.
                if (progress == 4) {
                    syncing.countDown();
                }
            }
        });
        syncing.await(25, TimeUnit.SECONDS);
        // A failure has already counted done down, so no reading is sent to a link that is gone.
        if (done.getCount() > 0) {
            nearby.get(read).sendReading(System.getProperty("measurement", "01,1,0365"));
        }
        done.await(25, TimeUnit.SECONDS);
        // The short sleep gives callbacks that follow the stop, such as the progress 5 seen in the
        // tests, time to print before the test ends.
        sdk.stopCommunicate();
        Thread.sleep(200);
    }
}
