/*
 * Runs the BLE connection sequence from GATT events, writing its progress into the shared
 * BleManager fields. Connecting starts a delayed service discovery. Discovery picks the service
 * and characteristics for BleUuids.bluetoothType and enables notifications by writing the client
 * configuration descriptor. A confirmed write cancels the manager's connect timer, sends a fixed
 * command and calls syncData. manager.state advances at each step so that the connect timer, if it
 * fires, reports the step that stalled. Progress codes 1, 2, 3 and 5 go to the manager's callback,
 * and notifications go to valberiaDevice.onDataReceived.
 */
package com.valberia.htd.code;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import com.valberia.htd.code.bean.CommunicateErrorCode;
import com.valberia.htd.code.bean.ValberiaBluetoothType;
import com.valberia.htd.code.tools.Utils;

import java.util.UUID;

/**
 * BLE 4.0通信 GattCallback方法
 */
public class BleGattCallback extends BluetoothGattCallback {
    public final BleManager manager;

    public BleGattCallback(BleManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            manager.activeDisconnect = false;
            manager.callback.onCommunicateProgress(1);
            Log.w(manager.TAG, "设备连接上");
            // Discovery runs on a separate thread after a pause rather than inside this callback.
            new ServiceDiscoveryThread(this).start();
            // NO_SERVICE_FOUND is what the connect timer reports if discovery or a later step does
            // not complete.
            manager.state = CommunicateErrorCode.NO_SERVICE_FOUND;
        }
        if (newState == BluetoothProfile.STATE_DISCONNECTED) {

            // The connect timer is cancelled first so it cannot report a second failure for a link
            // that is already gone.
            if (manager.connectTimer != null) {
                manager.connectTimer.cancel();
                manager.connectTimer = null;
            }
            // BleManager sets activeDisconnect before its own gatt.disconnect calls, so only a
            // drop the app did not request reaches ABNORMAL_DISCONNECT; the flag is then cleared
            // for the next connection.
            Log.w(manager.TAG, "设备断开-isActiveDisconnect:" + manager.activeDisconnect);
            if (!manager.activeDisconnect) {//不是主动断开而断开的
                if (manager.valberiaDevice != null)
                    manager.valberiaDevice.cancelResponseTimer();
                manager.callback.onCommunicateFailed(CommunicateErrorCode.ABNORMAL_DISCONNECT);
            }
            manager.activeDisconnect = false;
            manager.callback.onCommunicateProgress(5);
            // Once gatt is closed and nulled, ServiceDiscoveryThread and the connect timer skip
            // their work, because both check it for null.
            if(manager.gatt!=null)
            {
                manager.gatt.close();
                manager.gatt = null;
            }

        }
    }


    @SuppressLint("NewApi")
    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        //status值表示是否成功写入到设备
        if (status == BluetoothGatt.GATT_SUCCESS) {
            //发送数据后的回调
            //获取写入characteristic的数据
            if (manager.logEnabled) {
                byte[] data = characteristic.getValue();
                Log.w(manager.TAG, "发送数据" + Utils.bytesToHexString(data));
            }
        }
        super.onCharacteristicWrite(gatt, characteristic, status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            //notity通知开启成功后才能真正建立连接
            //校验是否成功开启
            if (Utils.bytesToHexString(descriptor.getValue()).equals(Utils.bytesToHexString(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE))) {
                if (manager.logEnabled) Log.w(manager.TAG, "notify成功");

                if (manager.connectTimer != null) {
                    manager.connectTimer.cancel();
                    manager.connectTimer = null;
                }
                manager.callback.onCommunicateProgress(3);//客户端通知已更改，成功。
                manager.state=CommunicateErrorCode.UNKNOWN_ERROR;//准备进入获取历史状态
                Log.w(manager.TAG, "发送历史数据");
                // This 6-byte command goes through sendData to BleManager.send, which writes it as
                // one packet because it is no longer than 20 bytes.
                byte[] b={(byte)0x90, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x10};
                manager.valberiaDevice.sendData(b);
                // syncData reports progress 4 and starts the device's 20 s response timer.
                manager.valberiaDevice.syncData();
            }

        }
    }

    /**
     * Uses manager.gatt rather than the parameter. Setup continues only if the service is there
     * and the descriptor write below is issued; otherwise the connect timer ends the attempt.
     */
    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (manager.logEnabled)
            Log.w(manager.TAG, "扫描到的服务数目" + manager.gatt.getServices().size());
        manager.callback.onCommunicateProgress(2);//扫描服务成功
        manager.service = manager.gatt.getService(selectServiceUUID(BleUuids.bluetoothType));
        if (manager.service == null)
            return;
        // The write characteristic comes from BleUuids.selectUuid(), the same UUID BleManager.send
        // logs, while the service and the notify characteristic follow BleUuids.bluetoothType.
        manager.writeCharacteristic = manager.service.getCharacteristic(BleUuids.selectUuid());
        manager.notifyCharacteristic = manager.service.getCharacteristic(selectCharacteristicUUID(BleUuids.bluetoothType));
        manager.state = CommunicateErrorCode.NOTIFY_FAILED;// 准备进入获取Notify的状态
        //开启监听
        if (manager.gatt.setCharacteristicNotification(manager.notifyCharacteristic, true)) {
            //如果开启监听，需要设置BluetoothGattCharacteristic的CHARACTERISTIC_UPDATE_NOTIFICATION_DESCRIPTOR
            BluetoothGattDescriptor clientConfig = manager.notifyCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
            // Without the 0x2902 client configuration descriptor nothing is written, so
            // onDescriptorWrite never fires and the connect timer later reports NOTIFY_FAILED.
            if (clientConfig != null) {
                //这个是将参数设置为通知状态

                clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                manager.gatt.writeDescriptor(clientConfig);
            }
        }
    }



    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (manager.logEnabled) {
            byte[] data = characteristic.getValue();
            Log.w(manager.TAG, "收到数据" + Utils.bytesToHexString(data));
        }
        // Every notification value is passed on unparsed; framing, parsing and timer restarts
        // happen in the device.
        manager.valberiaDevice.onDataReceived(characteristic.getValue());
    }

    /**
     * Maps the device's Bluetooth type to its service UUID; an empty type gives null and an
     * unrecognised one falls back to the FFE0 service.
     */
    public UUID selectServiceUUID(String bluetoothType)
    {
        if(bluetoothType.equals(""))
        {
            return null;
        }
        if(bluetoothType.equals(ValberiaBluetoothType.TYPE_FF))
        {
            return BleUuids.serviceFfe0;
        }
        else if (bluetoothType.equals(ValberiaBluetoothType.TYPE_FF12))
        {
            return BleUuids.serviceFf12;
        }
        else if (bluetoothType.equals(ValberiaBluetoothType.TYPE_49))
        {
            return BleUuids.uuid49Service;
        }
        else if (bluetoothType.equals(ValberiaBluetoothType.TYPE_Bioland))
        {
            return BleUuids.uuid1000;
        }
        return BleUuids.serviceFfe0;
    }

    /**
     * Uses the same type mapping for the notify characteristic, with the same null and fallback
     * cases. It must stay paired with selectServiceUUID, because the characteristic is looked up
     * inside the chosen service.
     */
    public UUID selectCharacteristicUUID(String bluetoothType)
    {
        if(bluetoothType.equals(""))
        {
            return null;
        }
        if(bluetoothType.equals(ValberiaBluetoothType.TYPE_FF))
        {
            return BleUuids.characteristicFfe1Alt;
        }
        else if (bluetoothType.equals(ValberiaBluetoothType.TYPE_FF12))
        {
            return BleUuids.characteristicFf02;
        }
        else if (bluetoothType.equals(ValberiaBluetoothType.TYPE_49))
        {
            return BleUuids.uuid49Notify;
        }
        else if (bluetoothType.equals(ValberiaBluetoothType.TYPE_Bioland))
        {
            return BleUuids.uuid1002;
        }
        return BleUuids.characteristicFfe1Alt;
    }

}
