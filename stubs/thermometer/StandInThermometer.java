/*
 * Stand-in for the remote Bluetooth thermometer, a device that is not rebuilt here. It plays the
 * far end of the link on Robolectric's Bluetooth shadows, for the tests and the example: it
 * advertises, offers the GATT service that its name calls for or answers on the RFCOMM socket,
 * and sends the frames that it builds from the measurement it is given; the SDK does all the
 * parsing.
 */
package thermometer;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothSocket;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInThermometer {
    public static final UUID SPP = uuid16("1101");
    public static final UUID CLIENT_CONFIG = uuid16("2902");

    public final BluetoothDevice device;
    /** Every value the SDK wrote to a characteristic, in order. */
    public final List<byte[]> written = new CopyOnWriteArrayList<>();

    private final String name;
    private boolean answersConnect = true;
    private boolean batteryServiceOnly = false;
    private BluetoothGatt gatt;
    private BluetoothGattCallback sdkCallback;
    private BluetoothGattCharacteristic notifyCharacteristic;
    private BluetoothSocket socket;

    /** A device of the adapter with this name (null for none), MAC and BluetoothDevice type. */
    public StandInThermometer(String name, String mac, int type) throws IOException {
        this.name = name;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        ShadowBluetoothDevice shadow = shadowOf(device);
        shadow.setName(name);
        shadow.setType(type);
        shadow.setGattConnectionInterceptor(this::onGattConnection);
        if (type == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
            // The one RFCOMM socket that the SDK's createRfcommSocketToServiceRecord gets as well.
            socket = device.createRfcommSocketToServiceRecord(SPP);
        }
    }

    private static UUID uuid16(String shortUuid) {
        return UUID.fromString("0000" + shortUuid + "-0000-1000-8000-00805f9b34fb");
    }

    /** Advertising data: the flags, then the complete local name when there is one. */
    public byte[] scanRecord() {
        byte[] nameBytes = name == null ? new byte[0] : name.getBytes(StandardCharsets.UTF_8);
        byte[] record = new byte[3 + (name == null ? 0 : 2 + nameBytes.length)];
        record[0] = 2;
        record[1] = 0x01;
        record[2] = 0x06;
        if (name != null) {
            record[3] = (byte) (nameBytes.length + 1);
            record[4] = 0x09;
            System.arraycopy(nameBytes, 0, record, 5, nameBytes.length);
        }
        return record;
    }

    /** Reaches every scan that the host is running, once. */
    public void advertise(int rssi) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            scan.onLeScan(device, rssi, scanRecord());
        }
    }

    /** From now on a BLE connect is never answered. */
    public void neverAnswerConnect() {
        answersConnect = false;
    }

    /** From now on a BLE connect finds only a battery service, not the thermometer's own. */
    public void offerOnlyBatteryService() {
        batteryServiceOnly = true;
    }

    /** From now on a classic connect is refused. */
    public void refuseConnect() throws IOException {
        shadowOf(socket).setConnectException(new IOException("Connection refused"));
        socket.close();
    }

    private void onGattConnection(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadowGatt = shadowOf(newGatt);
        sdkCallback = shadowGatt.getGattCallback();
        shadowGatt.setGattCallback(new WriteListener());
        String service;
        String write;
        String notify;
        if (name.contains("HC-08")) {
            service = "ffe0";
            write = "ffe1";
            notify = "ffe1";
        } else if (name.contains("Bioland-IT")) {
            service = "1000";
            write = "1001";
            notify = "1002";
        } else {
            service = "ff12";
            write = "ff01";
            notify = "ff02";
        }
        if (batteryServiceOnly) {
            service = "180f";
        }
        BluetoothGattService gattService = new BluetoothGattService(uuid16(service), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        int writeProperties = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
        if (!write.equals(notify)) {
            gattService.addCharacteristic(new BluetoothGattCharacteristic(uuid16(write), writeProperties, BluetoothGattCharacteristic.PERMISSION_WRITE));
            writeProperties = 0;
        }
        notifyCharacteristic = new BluetoothGattCharacteristic(uuid16(notify),
                writeProperties | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
        notifyCharacteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        gattService.addCharacteristic(notifyCharacteristic);
        shadowGatt.addDiscoverableService(gattService);
        shadowGatt.allowCharacteristicNotification(notifyCharacteristic);
        if (answersConnect) {
            // The link comes up a moment later, on the radio's own thread.
            new Thread(() -> {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
                shadowGatt.notifyConnection(device.getAddress());
            }).start();
        }
    }

    /** Takes note of each characteristic write and hands every event on to the SDK's callback. */
    private class WriteListener extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            sdkCallback.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            sdkCallback.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            sdkCallback.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            written.add(characteristic.getValue().clone());
            sdkCallback.onCharacteristicWrite(g, characteristic, status);
        }
    }

    /** HC series frame: '^', a two-character number, a one-character state, the data, '\r'. */
    public static byte[] hcFrame(String number, String state, String data) {
        return ("^" + number + state + data + "\r").getBytes(StandardCharsets.US_ASCII);
    }

    /** Bioland-IT frame: 12 bytes with today's date and the temperature in hundredths, little-endian. */
    public static byte[] biolandFrame(int command, int hundredths) {
        Calendar today = Calendar.getInstance();
        return new byte[]{0x55, 0, (byte) command, 0, 0, (byte) (today.get(Calendar.YEAR) % 100),
                (byte) (today.get(Calendar.MONTH) + 1), (byte) today.get(Calendar.DAY_OF_MONTH), 0,
                (byte) hundredths, (byte) (hundredths >> 8), 0};
    }

    /**
     * Sends a reading in this thermometer's own frame: for Bioland-IT the temperature in hundredths
     * of a degree ("3694"), for the HC series number, state and data ("01,1,0365" or "01,1,E01").
     */
    public void sendReading(String measurement) throws IOException {
        if (name.contains("Bioland-IT")) {
            send(biolandFrame(0x03, Integer.parseInt(measurement)));
        } else {
            String[] parts = measurement.split(",");
            send(hcFrame(parts[0], parts[1], parts[2]));
        }
    }

    /** Sends raw bytes: a notification over BLE, or into the RFCOMM socket over classic Bluetooth. */
    public void send(byte[] frame) throws IOException {
        if (socket != null) {
            OutputStream toHost = shadowOf(socket).getInputStreamFeeder();
            toHost.write(frame);
            toHost.flush();
        } else {
            notifyCharacteristic.setValue(frame);
            sdkCallback.onCharacteristicChanged(gatt, notifyCharacteristic, frame);
        }
    }

    /** The link drops, as when the thermometer goes out of range. */
    public void dropLink() {
        shadowOf(gatt).notifyDisconnection(device.getAddress());
    }
}
