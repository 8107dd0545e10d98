/*
 * Static network helpers: whether any network is connected, the IPv4 address of eth0 or wlan0, the
 * MAC address of the interface holding a given IP, and the Wi-Fi MAC address. Errors are caught
 * and turned into an empty string or null rather than thrown.
 */
package com.common.commontool.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 常用的Network相关工具<br>
 */
public class NetworkUtils {
	
    /** TAG */
    private static final String TAG = NetworkUtils.class.getSimpleName();
    
    /**
     * 判断是否有已连接的网络<br>
     *
     * @param context
     *        Context
     * @return boolean
     * 		       true is connected ,false is not connected
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
           // Checks every network, not only the active one, and returns true at the first one in
           // the CONNECTED state.
           NetworkInfo[] info = connectivity.getAllNetworkInfo();
           if (info != null) {
               for (int i = 0; i < info.length; i++) {
                  if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                      return true;
                  }
               }
               
           }
        }
        return false;
    }
    
    /**
     * 获取设备eth0或wlan0的IPv4地址<br>
     * 
     * @return String 设备IP地址
     */
    public static String getLocalIpAddress() {
        String ip = null;
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface networkInterface = en.nextElement();
                // Only interfaces named eth0 or wlan0, in any letter case, are considered, in the
                // order the system lists them.
                if (!networkInterface.getName().toLowerCase().equals("eth0")
                    && !networkInterface.getName().toLowerCase().equals("wlan0")) {
                    continue;
                }
                for (Enumeration<InetAddress> enumIpAddress = networkInterface.getInetAddresses(); enumIpAddress
                    .hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddress.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        ip = inetAddress.getHostAddress();
                        // Addresses containing ':' are IPv6 and are passed over, so the first
                        // non-loopback IPv4 address is returned.
                        if ((ip != null) && (!ip.contains(":"))) {
                            return ip;
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            // A failure gives an empty string, which StringUtils.isEmpty treats as empty just like
            // null.
            ip = "";
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
            ip = "";
        }
        return ip;
    }
    
    /**
     * 通过设备的IP地址获取设备MAC地址<br>
     * 
     * @param ip ip地址
     * @return String MAC地址
     */
    public static String getMacAddressByIp(String ip) {
        String mac = null;
        // Empty input returns null; an address with no matching interface leaves network null, and
        // the resulting exception yields an empty string.
        if (StringUtils.isEmpty(ip)) {
            return mac;
        }
        try {
            InetAddress address = InetAddress.getByName(ip);
            NetworkInterface network = NetworkInterface.getByInetAddress(address);
            byte[] bytes = network.getHardwareAddress();
            StringBuffer sb = new StringBuffer(bytes.length);
            for (int i = 0, len = bytes.length; i < len; i++) {
                // Each byte is masked to 0–255 and padded to two hex digits, then joined with
                // colons: bytes 0x0A and 0xFF become "0a:ff".
                String str = Integer.toHexString(  0xFF & bytes[i]);
                if (str.length() == 1) {
                    sb.append("0").append(str);
                } else {
                    sb.append(str);
                }
                if (i < len - 1) {
                    sb.append(":");
                }
            }
            mac = String.valueOf(sb);
        } catch (Exception ex) {
            mac = "";
            ex.printStackTrace();
        }
        return mac;
    }
    
    /**
     * 获取WIFI MAC地址<br>
     * @param context
     *            context
     * @return String wifi mac地址
     */
    public static final String getWifiMacAddress(Context context) {
        String macAddress = "";
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // A null or empty reported address leaves the default empty string.
            if (wifiInfo != null && !TextUtils.isEmpty(wifiInfo.getMacAddress())) {
                 macAddress = wifiInfo.getMacAddress();
            }
        } catch (Exception ex) {
            macAddress = "";
            ex.printStackTrace();
        }
        return macAddress;
        
    }
    
}
