/*
 * Drives a first launch of MainActivity under Robolectric. The welcome dialog appears, and its
 * Continue button requests five runtime permissions. The test grants them and feeds the result
 * back, and the relaunched MainActivity then shows the login dialog. Before each test the app
 * state is reset and MediaStoreStandIn is registered under the MediaStore authority, so every run
 * starts from the same device state.
 */
package com.valmeno.salesdroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.provider.MediaStore;


import com.valmeno.salesdroid.app.SalesDroidApplication;
import com.valmeno.salesdroid.testing.AppTest;
import com.valmeno.salesdroid.testing.MediaStoreStandIn;
import com.valmeno.salesdroid.ui.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

/** The app starts: welcome dialog, then (permissions granted) the login dialog. Also the README's start command. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Order matters: assertArrayEquals compares this array element by element with what the
     * activity requested, and the same array is then granted to the shadow application.
     */
    public static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_CONTACTS, Manifest.permission.CAMERA, Manifest.permission.SEND_SMS};

    @Before
    public void freshDevice() throws Exception {
        AppTest.freshAppState();
        // Registers MediaStoreStandIn as the provider Robolectric resolves for
        // MediaStore.AUTHORITY, so the app's media queries reach it.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    @Test
    public void showsWelcomeThenAsksForLogin() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof SalesDroidApplication);
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        System.out.println("Screen: " + first.get().getTitle());
        Dialog welcome = AppTest.latestDialog();
        System.out.println("Dialog: " + AppTest.dialogText(welcome));
        assertTrue(AppTest.dialogText(welcome).startsWith("Welcome to Salesdroid\nBefore you begin"));

        // Continue asks the system for the permissions; the user grants them all
        AppTest.clickButton(welcome, "Continue");
        // The last request holds the request code and names from the activity's permission
        // request; the code is passed back below so the activity recognises its own request.
        ShadowActivity.PermissionsRequest asked = shadowOf(first.get()).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, asked.requestedPermissions);
        shadowOf(app).grantPermissions(PERMISSIONS);
        // Drawing over other apps is a setting, not a runtime permission, so it is switched on
        // through ShadowSettings separately.
        ShadowSettings.setCanDrawOverlays(true);
        // A new int array is all zeros, and zero equals PackageManager.PERMISSION_GRANTED, so
        // every entry reports the permission as granted.
        int[] granted = new int[PERMISSIONS.length];
        first.get().onRequestPermissionsResult(asked.requestCode, PERMISSIONS, granted);

        // the app restarts MainActivity, which asks for the login
        Intent next = shadowOf(app).getNextStartedActivity();
        // Robolectric records started activities without launching them, so the intent is checked
        // here and then built into a fresh controller below.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Dialog login = AppTest.latestDialog();
        System.out.println("Dialog: " + AppTest.dialogText(login));
        assertTrue(AppTest.dialogText(login).startsWith("Login Required\n"));
        assertNotNull(login.findViewById(R.id.etUserId));
        assertTrue(login.isShowing());
        assertTrue(!main.isFinishing());
    }
}
