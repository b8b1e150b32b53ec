/*
 * Builds the server endpoint from static flags. The debug flag picks the address. The HTTPS flag
 * decides the scheme, the port and the address prefix. Callers should set the flags before reading
 * the address, port or scheme.
 */
package com.velsatec.mars.utils;

/**
 *一些配置
 */
public class Configuration {

    /**
     * 请求端口
     */
    private static final int HTTP_PORT = 80;
    private static final int HTTPS_PORT = 443;

    /**
     * 服务器地址
     */
    private static final String SERVER_ADDRESS = "http://server.example/webapp/RlkMars/mars";
    private static final String SERVER_ADDRESS_DEBUG = "http://server.example/webapp/RlkMars/mars";

    /**
     * 请求方式
     */
    private static boolean USE_HTTPS = false;

    private static boolean DEBUG = false;

    public static void setDebug(boolean debug) {
        DEBUG = debug;
    }

    public static void setHttps(boolean https) {
        Configuration.USE_HTTPS = https;
    }

    public static String getServerAddress () {
        if (DEBUG) {
            return withScheme(SERVER_ADDRESS_DEBUG);
        } else {
            return withScheme(SERVER_ADDRESS);
        }
    }

    private static String withScheme(String address) {
        if (USE_HTTPS && address.startsWith("http://")) {
            return "https://" + address.substring("http://".length());
        }
        return address;
    }

    /**
     * The port follows the same flag as the scheme: 443 for HTTPS and 80 otherwise.
     */
    public static int getServerPort () {
        if (USE_HTTPS) {
            return HTTPS_PORT;
        } else {
            return HTTP_PORT;
        }
    }

    public static String getServerScheme () {
        return USE_HTTPS ? "https" : "http";
    }

}
