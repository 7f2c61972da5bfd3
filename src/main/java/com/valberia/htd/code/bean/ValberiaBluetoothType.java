/*
 * String constants that BleUuids.bluetoothType is compared against when choosing a characteristic.
 */
package com.valberia.htd.code.bean;

/**
 * 在连接前已经知道需要连接的是什么类型的蓝牙
 */

public class ValberiaBluetoothType {

    public static final String TYPE_FF = "ff";
    public static final String TYPE_FF12 = "ff12";
    public static final String TYPE_49 = "49";
    public static final String TYPE_Bioland = "Bioland";

}
