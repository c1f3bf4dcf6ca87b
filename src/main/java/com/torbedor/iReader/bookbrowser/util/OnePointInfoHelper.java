/*
 * Builds signed request URLs and a client-description JSON for a search API. getUrl signs each
 * request with a fresh millisecond timestamp and a 10-character random nonce, derives the secret
 * key from both, and identifies the user by the MD5 of the device id. getOnePointClientInfoJson
 * gathers device, network and app details once and keeps the bean and its JSON in static fields,
 * so later calls reuse that first snapshot.
 */
package com.torbedor.iReader.bookbrowser.util;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookbrowser.bean.knowledge.OnePointClientInfo;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Random;

public class OnePointInfoHelper {


    /**
     * Filled on the first buildClientInfo call and never rebuilt, so later orientation, network or
     * IP changes are not reflected.
     */
    private static OnePointClientInfo cachedClientInfo;// 内存缓存clientInfo信息
    private static String clientInfoJson;// 内存缓存clientInfo信息

    private static final String DEFAULT_3RD_AD_APP_VERSION = "1.0";
    private static final String NETWORK_WIFI = "wifi";
    private static final String NETWORK_2G = "2g";
    private static final String NETWORK_3G = "3g";
    private static final String NETWORK_4G = "4g";
    private static final String ONE_POINT_APPID = "YOUR_APP_ID";
    private static final String ONE_POINT_API_SECRET = "YOUR_API_SECRET";

    /**
     * Hashes with SHA-1 the MD5 hex of the API secret followed by the nonce and the decimal
     * timestamp; e.g. nonce aB3 and timestamp 1000 hash the text md5hex + "aB3" + "1000".
     */
    public static String getSecretKey(long timeStamp, String nonce) {
        String tmpStr1MD5 = md5Hex(ONE_POINT_API_SECRET);
        String tmpStr2MD5 = tmpStr1MD5 + nonce + timeStamp;

        return sha1Hex(tmpStr2MD5);
    }

    private static String md5Hex(String value) {
        String md5value = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte b[] = md.digest(value.getBytes());
            int i;
            StringBuilder buf = new StringBuilder("");
            for (int offset = 0; offset < b.length; offset++) {
                // Java bytes are signed, so negatives are shifted into 0..255 and values below 16
                // get a leading zero: -1 becomes ff and 10 becomes 0a, giving 32 lowercase
                // characters for the 16-byte digest.
                i = b[offset];
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }

            md5value = buf.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5value;
    }

    private static String sha1Hex(String value) {
        String sha1Value = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
            messageDigest.update(value.getBytes());
            sha1Value = bytesToHexString(messageDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return sha1Value;
    }

    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        // A null or empty array yields null, not an empty string.
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking with 0xFF has the same effect as the shift in md5Hex, and short results are
            // padded, so byte 0x05 yields 05.
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * 用于建立十六进制字符的输出的小写字符数组
     */
    static char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    static String ALPHA_NUMERIC = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    /**
     * Each character is drawn on its own, uniformly from the 62 letters and digits; a length of 0
     * or less gives an empty string.
     */
    public static String getRandomString(int length) {
        Random random = new Random();
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < length; ++i) {
            int number = random.nextInt(ALPHA_NUMERIC.length());
            stringBuffer.append(ALPHA_NUMERIC.charAt(number));
        }
        return stringBuffer.toString();
    }

    public static String getOnePointClientInfoJson() {
        if (TextUtils.isEmpty(clientInfoJson)) {
            clientInfoJson = JSON.toJSONString(buildClientInfo());
            // Java field names cannot start with a digit, so the bean field is _3rd_ad_version and
            // the key is renamed in the text; the replacement covers the whole JSON string, values
            // included.
            clientInfoJson = clientInfoJson.replace("_3rd_ad_version", "3rd_ad_version");
        }
        return clientInfoJson;
    }

    private static OnePointClientInfo buildClientInfo() {
        if (cachedClientInfo == null) {
            cachedClientInfo = new OnePointClientInfo();
            cachedClientInfo.clientInfo = new OnePointClientInfo.ClientInfoBean();
            cachedClientInfo.clientInfo.userInfo = new OnePointClientInfo.ClientInfoBean.UserInfoBean();
            cachedClientInfo.clientInfo.userInfo.mac = getMacAddress();
            // The device id is sent as its MD5 hex, the same value getUrl sends as 3rd_userid.
            cachedClientInfo.clientInfo.userInfo.imei = md5Hex(AppUtils.getDeviveId());
            InetAddress inetAddress = getLocalInetAddress();
            if (inetAddress != null && !TextUtils.isEmpty(inetAddress.getHostAddress())) {
                cachedClientInfo.clientInfo.userInfo.ip = inetAddress.getHostAddress();
            }
            cachedClientInfo.clientInfo.userInfo.appVersion = String.valueOf(AppUtils.getVersionCode());
            cachedClientInfo.clientInfo.userInfo.osVersion = android.os.Build.VERSION.RELEASE;
            cachedClientInfo.clientInfo.userInfo._3rd_ad_version = DEFAULT_3RD_AD_APP_VERSION;

            cachedClientInfo.clientInfo.deviceInfo = new OnePointClientInfo.ClientInfoBean.DeviceInfoBean();
            boolean isPortraint = APP.isScreenPortrait;
            // When APP.isScreenPortrait is false the dimensions are swapped, so screenWidth takes
            // getDisplayHeight and screenHeight takes getDisplayWidth.
            cachedClientInfo.clientInfo.deviceInfo.screenWidth = isPortraint ? PluginRely.getDisplayWidth() : PluginRely.getDisplayHeight();
            cachedClientInfo.clientInfo.deviceInfo.screenHeight = isPortraint ? PluginRely.getDisplayHeight() : PluginRely.getDisplayWidth();
            cachedClientInfo.clientInfo.deviceInfo.network = getNetworkType();
        }
        return cachedClientInfo;
    }

    private static InetAddress getLocalInetAddress() {
        InetAddress ip = null;
        try {
            Enumeration<NetworkInterface> enumerationNi = NetworkInterface.getNetworkInterfaces();
            while (enumerationNi.hasMoreElements()) {
                NetworkInterface networkInterface = enumerationNi.nextElement();
                Enumeration<InetAddress> enumerationAddress = networkInterface.getInetAddresses();
                while (enumerationAddress.hasMoreElements()) {
                    InetAddress inetAddress = enumerationAddress.nextElement();
                    // Takes the first non-loopback address whose text has no colon, which excludes
                    // IPv6 forms. The else branch keeps ip null, so the outer loop goes on to the
                    // next interface; the method returns null if none match or SocketException is
                    // thrown.
                    if (!inetAddress.isLoopbackAddress() && inetAddress.getHostAddress().indexOf(":") == -1) {
                        ip = inetAddress;
                        break;
                    } else {
                        ip = null;
                    }
                }

                if (ip != null) {
                    break;
                }
            }
        } catch (SocketException e) {
            LOG.E("log", e.getMessage());
        }
        return ip;
    }

    private static String getMacAddress() {
        String onlineMac = "";
        byte[] macAddress = null;
        try {
            // Any failure in this block, such as no local address or no hardware address, lands in
            // the Throwable catch and leaves onlineMac empty, so the stored value is used.
            NetworkInterface networkInterface = NetworkInterface.getByInetAddress(getLocalInetAddress());
            macAddress = networkInterface.getHardwareAddress();
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < macAddress.length; i++) {
                if (i != 0) {
                    buf.append(':');
                }
                String s = Integer.toHexString(macAddress[i] & 0xFF);
                // Each byte becomes two hex digits, joined by colons and upper-cased; e.g. bytes
                // 0x0A and 0xFF give 0A:FF. Here 0 + s is string concatenation that pads a single
                // digit.
                buf.append(s.length() == 1 ? 0 + s : s);
            }
            onlineMac = buf.toString().toUpperCase();
            if (!TextUtils.isEmpty(onlineMac)) {
                // A successful read is saved under wlan_mac_address for later calls that cannot
                // read the hardware address; with nothing saved, the result is empty.
                SPHelperTemp.getInstance().setString("wlan_mac_address", onlineMac);
            }
        } catch (Throwable e) {
        }
        if (TextUtils.isEmpty(onlineMac)) {
            onlineMac = SPHelperTemp.getInstance().getString("wlan_mac_address", "");
        }
        return onlineMac;
    }

    private static String getNetworkType() {
        int netType = AppUtils.getNetType();
        // Codes 1 to 4 map to wifi, 2g, 3g and 4g; any other code, such as 0 or 5, falls back to
        // 2g.
        String networkType = NETWORK_2G;
        switch (netType) {
            case 1:
                networkType = NETWORK_WIFI;
                break;
            case 2:
                networkType = NETWORK_2G;
                break;
            case 3:
                networkType = NETWORK_3G;
                break;
            case 4:
                networkType = NETWORK_4G;
                break;
        }
        return networkType;
    }

    public static String getUrl(boolean isNight, String display, int start, int end) {

        // The same timestamp and nonce go into both the query and getSecretKey, so the signature
        // is computed from exactly the values sent with it.
        long timestamp = System.currentTimeMillis();
        String nonce = getRandomString(10);
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("appid", ONE_POINT_APPID);
        params.put("timestamp", String.valueOf(timestamp));
        params.put("nonce", nonce);
        params.put("secretkey", getSecretKey(timestamp, nonce));
        params.put("3rd_userid", md5Hex(AppUtils.getDeviveId()));
        params.put("display", display);
        params.put("start", String.valueOf(start));
        params.put("end", String.valueOf(end));
        String paramsString = AppUtils.getUrledParamStr(params);

        return "http://o.go2yd.com/open-api/op963/search?" + paramsString;
    }
}
