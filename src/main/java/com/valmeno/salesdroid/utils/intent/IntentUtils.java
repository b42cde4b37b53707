package com.valmeno.salesdroid.utils.intent;

import android.Manifest;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.app.ActivityCompat;

/**
 * Starts the outside apps the screens hand work to: Google Maps, the phone, a web search.
 */
public class IntentUtils {
    private static final String TAG = "IntentUtils";

    /**
     * Opens Google Maps searching for "address, city, state zip".
     */
    public static void showGoogleMap(Context context, String address, String city, String state, String zip) {
        Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(address + ", " + city + ", " + state + " " + zip));
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mapIntent.setPackage("com.google.android.apps.maps");
        context.startActivity(mapIntent);
    }

    /**
     * Dials the number at once. Without CALL_PHONE granted nothing happens.
     */
    public static void callPhone(Context context, String phone) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + phone));
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        context.startActivity(callIntent);
    }

    /**
     * Runs a web search for the item description.
     */
    public static void searchItemInGoogle(Context context, String itemDesc) {
        Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
        intent.putExtra(SearchManager.QUERY, itemDesc);
        context.startActivity(intent);
    }
}
