/*
 * Static network helpers: a Wi-Fi connectivity check, an HTTP directory listing through Ivy's
 * ApacheURLLister, a file download, and routines that recover a MAC address from an IPv6
 * link-local address and format bytes as hex. The methods share no state and can be called in any
 * order.
 */
package com.valmeno.salesdroid.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Enumeration;
import java.util.List;

import org.apache.ivy.util.url.ApacheURLLister;

public class Network {

	public static String TAG = "Network";
	
	public Network() {
		
	}
	
    /**
     * True only when an active network exists, is connected or connecting, and is of Wi-Fi type;
     * with no active network both checks are false.
     */
    public static boolean isWifiAvailable(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connManager.getActiveNetworkInfo();
        boolean connected = activeNetInfo != null && activeNetInfo.isConnectedOrConnecting();
        // also check that the active network is wifi
        boolean isWiFi = activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI;
        return connected && isWiFi;
    }

	/**
	 * Returns the list parsed from the page at url, or null after any exception, including a
	 * malformed URL, so callers must check for null.
	 */
	@SuppressWarnings("rawtypes")
	public static List httpListFiles(String url) {
		List result = null;
		try {
			URL fileURL = new URL(url);
			result = new ApacheURLLister().listAll(fileURL);
			Log.i(TAG, result.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

    /**
     * Returns 0 on success and 1 on a malformed URL, I/O or security error. The target file is
     * created only once the source stream is open, but a failure during copying leaves a partial
     * file in place. fileName is only logged.
     */
    public static int httpDownloadFiles(String souFileFullPath, String tarFileFullPath) {
    	Log.i(TAG, "souFileFullPath: " + souFileFullPath + " tarFileFullPath: " + tarFileFullPath);
    	
        String fileName = Uri.parse(souFileFullPath).getLastPathSegment();
        Log.i("httpDownloadFiles", "fileName: "+fileName);

        try {    
             URL url = new URL(souFileFullPath);
             InputStream is = url.openStream();
             try {
                 DataInputStream dis = new DataInputStream(is);
                 byte[] buffer = new byte[1024];
                 int length;
 
                 File newfile = new File(tarFileFullPath);
                 FileOutputStream fos = new FileOutputStream(newfile);
                 try {
                     // read returns -1 at end of stream, which ends the loop.
                     while ((length = dis.read(buffer)) > 0) {
                         fos.write(buffer, 0, length);
                     }
                 } finally {
                     fos.close();
                 }
             } finally {
                 is.close();
             }
        } 
        catch (MalformedURLException mue) {
            Log.e("httpDownloadFiles", "malformed url error", mue);
            return 1;
        } catch (IOException ioe) {
            Log.e("httpDownloadFiles", "io error", ioe);
            return 1;
        } catch (SecurityException se) {
            Log.e("httpDownloadFiles", "security error", se);
            return 1;
        }
        return 0;
    }
    
    /**
     * Each byte becomes two lowercase hex digits followed by a colon, including after the last
     * one, e.g. {0x0a, (byte)0xff} gives "0a:ff:". A null array returns null.
     */
    public static String byteArrayToHex(byte[] a) {
		if (a != null) {
			StringBuilder sb = new StringBuilder(a.length * 3 -1);
			
			for (byte b: a)
			    sb.append(String.format("%02x:", b & 0xff));
			
			return sb.toString();
		} else
			return null;
    }
   
	/**
	 * Returns the host address of the first non-loopback address found on any interface in
	 * enumeration order, which can be IPv4 as well as IPv6; returns null when there is none or an
	 * exception occurs.
	 */
	public static String getLocalIp6Address() {

		// IP Address
		String ipaddress = null;
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						ipaddress = inetAddress.getHostAddress();
						return ipaddress;
					}
				}
			}


		} catch (Exception ex) {
			Log.e("IP Address", ex.toString());
		}
		return null;
	}
	
    /**
     * Accepts only addresses whose first two bytes are fe 80 and whose bytes 11 and 12 are ff fe,
     * the EUI-64 pattern; anything else, including null, returns null. Example:
     * fe80::211:22ff:fe33:4455 has bytes 8-15 of 02 11 22 ff fe 33 44 55, giving 00 11 22 33 44
     * 55.
     */
    public static byte[] getMacAddressFromIpv6(Inet6Address ipv6) {
        if (ipv6 != null) {
            byte[] ipv6Bytes = ipv6.getAddress();
            if ((ipv6Bytes != null) && (ipv6Bytes.length == 16)) {
                if ((ipv6Bytes[0] == (byte)0xfe) && (ipv6Bytes[1] == (byte)0x80) &&
                        (ipv6Bytes[11] == (byte)0xff) && (ipv6Bytes[12] == (byte)0xfe)) {
                	
                	
                	//xor ipv6Bytes[8] with 2 for mac address
                	//ipv6 bytes 9-10 and 13-15 are copied into mac bytes 1-5
                	

                	byte[] macBytes = new byte[6];
                	macBytes[0] = (byte) (ipv6Bytes[8] ^ (byte) 2);
                    macBytes[1] = ipv6Bytes[9];
                    macBytes[2] = ipv6Bytes[10];
                    macBytes[3] = ipv6Bytes[13];
                    macBytes[4] = ipv6Bytes[14];
                    macBytes[5] = ipv6Bytes[15];
                    return macBytes;
                }
            }
        }
        return null;
    }
    
}
