package com.valmeno.salesdroid.platform;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.SmsManager;

import androidx.core.app.ActivityCompat;

/**
 * Platform Service
 *
 * Provides reusable helper methods for common Android system-level operations,
 * including:
 *   - Retrieving the primary Google/Gmail account associated with the device.
 *   - Sending SMS messages programmatically.
 */
public class AndroidService {

    private static final String TAG = "AndroidService";

    /**
     * Returns the primary Google account name (often the user's Gmail address)
     * associated with the device.
     * <p>
     * If no Google account is found or permission is not granted,
     * this method returns an empty string.
     *
     * @param context Application context
     */
    public static String getPrimaryEmail(Context context) {
        AccountManager am = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);

        // Without GET_ACCOUNTS granted, the account list is never read and an empty string is
        // returned.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
            Account[] accounts = am.getAccounts();
            for (Account account : accounts) {
                // Only accounts of type "com.google" qualify; the first one in AccountManager
                // order is returned.
                if (account.type.equalsIgnoreCase("com.google")) {
                    return account.name;
                }
            }
        }
        return "";
    }

    /**
     * Sends an SMS message using the default SmsManager.
     * <p>
     * This method performs a direct send operation without user interaction.
     * Ensure SMS permission is handled before calling this function.
     *
     * @param phoneNumber The recipient's phone number
     * @param message The SMS body
     */
    public static void sendSMS(String phoneNumber, String message) {
        SmsManager smsManager = SmsManager.getDefault();
        // A null service center uses the default one; with no sent or delivery intents, the caller
        // never learns whether the message went out.
        smsManager.sendTextMessage(phoneNumber, null, message, null, null);
    }

}
