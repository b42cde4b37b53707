/*
 * Static helpers for network state and addresses. They check connectivity through
 * ConnectivityManager and wrap the online check with a user-facing toast. They also format bytes
 * as colon-separated hex, return a local non-loopback address, and recover a MAC address from a
 * link-local IPv6 address built in EUI-64 form.
 */
package com.valmeno.salesdroid.core.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class NetworkUtils {
    public static String TAG = "NetworkUtils";

    /**
     * The "Offline mode" toast is shown through the given Context, so call this where a Toast can
     * be displayed.
     */
    public static boolean requireOnline(Context context) {
        if (!isOnline(context)) {
            Toast.makeText(context, "Offline mode", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }


    /**
     * True only when there is an active network whose capabilities include internet access; a null
     * manager, network or capabilities object each yields false.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;

        Network network = cm.getActiveNetwork();
        if (network == null) return false;

        NetworkCapabilities nc = cm.getNetworkCapabilities(network);
        return nc != null && nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }


    /**
     * Uses the older NetworkInfo API and counts a connection that is still being set up as online.
     */
    public static boolean isWifiAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();

        boolean isOnline =  (ni!=null && ni.isConnectedOrConnecting());
        boolean isWifi = (ni!=null && ni.getType() == ConnectivityManager.TYPE_WIFI);

        return isOnline && isWifi;
    }


    /**
     * Writes each byte as two lowercase hex digits plus a colon, including after the last byte;
     * {0x0A, (byte) 0xFF} becomes "0a:ff:". Masking with 0xff keeps negative bytes from printing
     * as sign-extended values.
     */
    public static String byteArrayToHex(byte[] a) {
        if (a != null) {
            StringBuilder sb = new StringBuilder(a.length * 3);
            for (byte b : a)
                sb.append(String.format("%02x:", b & 0xff));
            return sb.toString();
        }
        return null;
    }

    /**
     * Returns the host address of the first non-loopback address found on any interface, whether
     * IPv4 or IPv6. It returns null when there is none or when an exception is caught and logged.
     */
    public static String getLocalIp6Address() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();

                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("IP Address", ex.toString());
        }

        return null;
    }


    /**
     * Reverses EUI-64 address forming. It accepts only a 16-byte fe80-prefixed address with ff:fe
     * in bytes 11 and 12, and returns null otherwise.
     */
    public static byte[] getMacAddressFromIpv6(Inet6Address inet6Address) {
        // check to ensure that this is a link-local (fe80::) address
        if (inet6Address != null) {
            byte[] addr = inet6Address.getAddress();
            if (addr != null && addr.length == 16 && addr[0] == (byte) 0xfe && addr[1] == (byte) 0x80) {
                // check to ensure that the 11th and 12th bytes are ff:fe
                if (addr[11] == (byte) 0xff && addr[12] == (byte) 0xfe) {
                    // Flips bit 0x02 of byte 8 and drops the ff:fe filler bytes;
                    // fe80::211:22ff:fe33:4455 gives 00:11:22:33:44:55.
                    byte[] mac = {
                            (byte) (0xff & (addr[8] ^ 0x2)),
                            addr[9],
                            addr[10],
                            addr[13],
                            addr[14],
                            addr[15]
                    };
                    return mac;
                }
            }
        }
        return null;
    }

    /**
     * Checks only the transport type of the active network (Wi-Fi, cellular or Ethernet), not
     * whether it has internet capability as isOnline does.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        Network nw = cm.getActiveNetwork();
        if (nw == null) return false;
        NetworkCapabilities actNw = cm.getNetworkCapabilities(nw);
        return actNw != null && (actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || actNw.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
    }

}
