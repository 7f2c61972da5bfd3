/*
 * Holds static helpers. bytesToHexString appends each byte's two digits in array order, so an
 * empty array gives "" and a null array throws NullPointerException.
 */
package com.valberia.htd.code.tools;

/**
 * 工具类
 */
public class Utils {

    /**
     * Hex text of the bytes, two lowercase digits a byte: {0x01, (byte) 0xAB} gives "01ab".
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }
}
