package com.valmeno.salesdroid.domain.user;

import android.content.Context;

import com.valmeno.salesdroid.core.AppState;
import com.valmeno.salesdroid.platform.AndroidService;
import com.valmeno.salesdroid.utils.device.ScreenUtils;

/**
 * Builds the "<User>" block shown in the status dialog and sent with the SMS to the salesman.
 */
public class UserProfileService {

    private static final String TAG = "UserProfileService";

    /**
     * One line each for user, primary Google account, salesman, location, screen size and density.
     */
    public static String getUserProfile(Context context) {
        return "<User> \n" +
                "user id: " + AppState.global_user_id + " " + AppState.global_user_name + " \n" +
                "primary email: " + AndroidService.getPrimaryEmail(context) + " \n" +
                "salesman: " + AppState.global_sales_code + " " + AppState.global_sales_name + " \n" +
                "location: " + AppState.global_location + " \n" +
                "ScreenSize: " + ScreenUtils.getScreenSizeName(context) + "\n" +
                "ScreenDensity: " + ScreenUtils.getScreenDensityName(context) + "\n";
    }
}
