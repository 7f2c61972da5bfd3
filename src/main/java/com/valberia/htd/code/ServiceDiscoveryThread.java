/*
 * Starts GATT service discovery on its own thread after an 800 ms pause, skipping it if a
 * disconnect has already cleared the manager's gatt.
 */
package com.valberia.htd.code;

public class ServiceDiscoveryThread extends Thread {
    public final BleGattCallback bleGattCallback;

    public ServiceDiscoveryThread(BleGattCallback bleGattCallback) {
        super();
        this.bleGattCallback = bleGattCallback;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(800);
            if (bleGattCallback.manager.gatt != null) {
                bleGattCallback.manager.gatt.discoverServices();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
