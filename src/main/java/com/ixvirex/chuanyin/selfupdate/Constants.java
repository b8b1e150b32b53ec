/*
 * Fixed path and identifier strings for self-update; each download directory is built by appending
 * a subpath to ROOT_PATH.
 */
package com.ixvirex.chuanyin.selfupdate;

/**下载路径**/
/**应用主目录和子目录**/

public class Constants {
	public static final String ROOT_PATH="/T-Band";
	public static final String DownloadPath = ROOT_PATH + "/download/temp/";
	public static final String DownloadApkPath =  ROOT_PATH + "/download/";
	public static final String DownloadFirmwarePath =  ROOT_PATH + "/download/bin/";

    public static final String USER_ICON_NAME = "temp.jpg";

    public static final String APPID = "T-Band000";
    public static final String CHNID = "T-Band01";
}
