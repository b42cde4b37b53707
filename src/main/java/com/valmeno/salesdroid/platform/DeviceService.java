package com.valmeno.salesdroid.platform;

import android.content.Context;
import android.util.Log;

import com.valmeno.salesdroid.core.AppState;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * DeviceService
 *
 * Provides utility methods to retrieve device-specific identifiers.
 * This class attempts to read the Wi-Fi MAC address directly from
 * the Linux interface at `/sys/class/net/wlan0/address`.
 */
public class DeviceService {

    private static final String TAG = "DeviceService";

    /**
     * Retrieve the Wi-Fi MAC address of the device.
     *
     * Uses the cached AppState.global_device_id if set; otherwise reads
     * the MAC address from:
     *     /sys/class/net/wlan0/address
     * and caches a non-empty result.
     *
     * @param context Application or Activity context.
     * @return Device Wi-Fi MAC address in uppercase, or an empty string if not available.
     */
    public static String deviceID(Context context) {
        String enunDeviceID = "";
        // Null and empty both count as unset, so a failed read is retried on the next call.
        if(AppState.global_device_id == null || AppState.global_device_id.equals("")) {
            File wifiMacAddressfile = new File("/sys/class/net/wlan0/address");
            if (wifiMacAddressfile.exists()) {
                StringBuilder fileContents = new StringBuilder();
                BufferedReader reader;
                try {
                    reader = new BufferedReader(new FileReader(wifiMacAddressfile));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Lines are joined without separators.
                        fileContents.append(line);
                    }
                    reader.close();
                } catch (IOException ex) {
                }
                // If an IOException occurs, whatever was read before it is used, possibly an empty
                // string.
                enunDeviceID = fileContents.toString().toUpperCase();
            }else{
                // A missing interface file leaves the result empty.
                Log.i(TAG,wifiMacAddressfile.getAbsolutePath() + " not exists");
            }
        } else {
            enunDeviceID = AppState.global_device_id;
        }
        // Only a non-empty value is cached, so an empty result never sticks.
        if(enunDeviceID != null && !enunDeviceID.equals("")) AppState.global_device_id = enunDeviceID;
        return enunDeviceID;
    }
}
