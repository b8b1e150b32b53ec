/*
 * Helpers for an MD5 hex digest of some bytes and for formatting a millisecond timestamp as local
 * date and time text.
 */
package com.velsatec.mars.utils;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Util {

    /**
     * 将字节转成MD5值 (小写十六进制)
     */
    public static String toMd5(byte[] bytes) {
        try {
            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            algorithm.reset();
            algorithm.update(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : algorithm.digest()) {
                // Each byte becomes two hex digits, high nibble first, so leading zeros are kept:
                // byte 0x0A gives "0a", and every digest is 32 characters.
                sb.append(Integer.toHexString((b & 0xF0) >> 4));
                sb.append(Integer.toHexString(b & 0xF));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 时间戳转成 yyyy-MM-dd HH:mm:ss
     */
    public static String getNowDate(long time) {
        // A new formatter on each call, using the device's default time zone and locale.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }
}
