/*
 * Holds the fixed 128-bit UUIDs of the BLE services and characteristics the SDK uses. selectUuid
 * picks the characteristic for the current connection from the shared, mutable bluetoothType
 * string. Callers set bluetoothType to one of the ValberiaBluetoothType values before calling
 * selectUuid, and the static value then applies to every later call until it is changed.
 */
package com.valberia.htd.code;

import com.valberia.htd.code.bean.ValberiaBluetoothType;

import java.util.UUID;

/**
 * ble的服务的uuid和一些标识
 */
public class BleUuids {

    /**
     * Empty means no type has been chosen yet, which makes selectUuid return null.
     */
    public static String bluetoothType = "";
    public static final UUID uuid49Service = UUID.fromString("49535343-fe7d-4ae5-8fa9-9fafd205e455");
    public static final UUID uuid49Characteristic = UUID.fromString("49535343-8841-43f4-a8d4-ecbe34729bb3");
    public static final UUID uuid49Notify = UUID.fromString("49535343-1e4d-4bd9-ba61-23c647249616");
    /**
     * The 16-bit short UUIDs here are written in full form on the Bluetooth base UUID,
     * 0000xxxx-0000-1000-8000-00805f9b34fb.
     */
    public static final UUID serviceFfe0 = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID characteristicFfe1 = UUID.fromString(
            "0000ffe1-0000-1000-8000-00805f9b34fb");
    public static final UUID characteristicFfe1Alt = UUID.fromString(
            "0000ffe1-0000-1000-8000-00805f9b34fb");
    public static final UUID serviceFf12 = UUID.fromString("0000ff12-0000-1000-8000-00805f9b34fb");
    public static final UUID characteristicFf01 = UUID.fromString(
            "0000ff01-0000-1000-8000-00805f9b34fb");
    public final static UUID characteristicFf02 = UUID.fromString(
            "0000ff02-0000-1000-8000-00805f9b34fb");
    public final static UUID uuid1000 = UUID.fromString("00001000-0000-1000-8000-00805f9b34fb");
    public final static UUID uuidBioland = UUID.fromString("00001001-0000-1000-8000-00805f9b34fb");
    public final static UUID uuid1002 = UUID.fromString("00001002-0000-1000-8000-00805f9b34fb");

    public static UUID selectUuid() {
        if (bluetoothType.equals("")) {
            return null;
        } else if (bluetoothType.equals(ValberiaBluetoothType.TYPE_FF)) {
            return characteristicFfe1;
        } else if (bluetoothType.equals(ValberiaBluetoothType.TYPE_FF12)) {
            return characteristicFf01;
        } else if (bluetoothType.equals(ValberiaBluetoothType.TYPE_49)) {
            return uuid49Characteristic;
        }else if(bluetoothType.equals(ValberiaBluetoothType.TYPE_Bioland)){
            return uuidBioland;
        } else {
            return characteristicFfe1;
        }
    }


}
