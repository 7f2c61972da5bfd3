/*
 * Singleton factory that picks a device class by substring match on the advertised Bluetooth name;
 * the single instance is built when the nested holder class is first used.
 */
package com.valberia.htd.code;

import android.text.TextUtils;

import com.valberia.htd.code.base.ValberiaDevice;

public class DeviceFactory {


    public static class DeviceFactoryHolder {
        public static final DeviceFactory instance = new DeviceFactory();
    }

    private DeviceFactory() {

    }

    /**
     * Null or empty names, and names matching neither group, give null, so callers must check; for
     * example "HC-08-A1" gives an HcDevice.
     */
    public ValberiaDevice createDevice(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        if (name.contains("HC-08") || name.contains("TEMP04") || name.contains("TEMP05") || name
                .contains("TEMP06")) {
            return new HcDevice();
        } else if (name.contains("Bioland-IT")) {
            return new BiolandDevice();
        }
        return null;
    }
}
