/*
 * Base class for the Robolectric tests. Before each test it restores AppState's static fields to
 * the values they held on the first call, reloads saved preferences over them, registers
 * MediaStoreStandIn for the MediaStore authority, grants permissions, reports an Internet
 * connection and sends stub/reset to the local server. The helpers drive the UI by walking view
 * trees depth-first and idling the main looper after each action. login and loginAndSync chain
 * these helpers, so a test can start from a logged-in or fully synced main screen.
 */
package com.valmeno.salesdroid.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;


import com.valmeno.salesdroid.R;
import com.valmeno.salesdroid.core.AppState;
import com.valmeno.salesdroid.data.local.AppPreferences;
import com.valmeno.salesdroid.ui.activities.MainActivity;
import com.valmeno.salesdroid.ui.activities.SyncActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSettings;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** What the job tests share: the device's MediaStore stand-in, network, a fresh stand-in server, and logging in. */
public abstract class AppTest {
    protected Application app;

    /**
     * Static, so it lasts for the whole JVM and is shared by every test class. The first
     * freshAppState call fills it, and later calls only read it.
     */
    private static Map<Field, Object> appStateAtStart;

    /** A new process starts with AppState's first values; Robolectric keeps statics between tests. */
    public static void freshAppState() throws Exception {
        // The first call only records values and writes nothing back, so whatever AppState holds
        // at that moment becomes the baseline for every later test.
        boolean first = appStateAtStart == null;
        if (first) appStateAtStart = new HashMap<>();
        for (Field f : AppState.class.getDeclaredFields()) {
            // Only non-final statics are handled; final ones cannot be set.
            if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) continue;
            if (first) appStateAtStart.put(f, copy(f.get(null)));
            else f.set(null, copy(appStateAtStart.get(f)));
        }
    }

    /**
     * Arrays and lists are copied so a test that changes, say, global_gps_days in place cannot
     * alter the snapshot. Any other object is returned as is and shared.
     */
    private static Object copy(Object v) {
        if (v instanceof int[]) return ((int[]) v).clone();
        if (v instanceof List) return new ArrayList<>((List<?>) v);
        return v;
    }

    @Before
    public void setUpDevice() throws Exception {
        app = RuntimeEnvironment.getApplication();
        freshAppState();
        // Runs after the reset so persisted preferences override the start values; in the reverse
        // order the reset would wipe what was loaded.
        AppPreferences.loadAppState(app);
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        // a device starts the manifest's providers (WorkManager's start-up) with the process; Robolectric when first asked
        app.getContentResolver().acquireContentProviderClient("com.valmeno.salesdroid.androidx-startup").close();
        shadowOf(app).grantPermissions(com.valmeno.salesdroid.AppStartTest.PERMISSIONS);
        shadowOf(app).grantPermissions(android.Manifest.permission.CALL_PHONE);
        ShadowSettings.setCanDrawOverlays(true);
        // commit writes synchronously, so the flag is already stored when the activity under test
        // first reads preferences.
        app.getSharedPreferences("app_prefs", 0).edit().putBoolean("welcome_shown", true).commit();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities nc = ShadowNetworkCapabilities.newInstance();
        shadowOf(nc).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // Attaches the Internet capability to the active network, so connectivity checks made
        // through ConnectivityManager see Internet access.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), nc);
        // Server-side data changed by an earlier test would otherwise carry over; this first call
        // is also where the wait for the server to start happens.
        serverGet("stub/reset");
    }

    /** GET a path of the stand-in server (waits up to 60 s for it to start). */
    public static String serverGet(String path) throws Exception {
        // Only ConnectException is retried, every 500 ms until the deadline passes; any other
        // exception propagates at once. For status 400 and above the error body is returned
        // instead of throwing.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL("https://localhost/" + path).openConnection();
                try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                    return new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            } catch (java.net.ConnectException e) {
                if (System.currentTimeMillis() > end) throw e;
                Thread.sleep(500);
            }
        }
    }

    /** Runs the main looper until the condition holds (background threads post their results there). */
    public static void waitFor(BooleanSupplier condition) {
        // Each round idles the looper so posted tasks run, then sleeps 50 ms to give background
        // threads time. After 30 s an AssertionError ends the test.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Runs whatever the step that made the condition true posted after it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** All the text a dialog shows (title, message, its own views and buttons), one view a line. */
    public static String dialogText(Dialog dialog) {
        StringBuilder sb = new StringBuilder();
        collectText(dialog.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collectText(View v, StringBuilder sb) {
        // A hidden or gone view is skipped together with all its children, and empty TextViews add
        // no line.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectText(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    /** Clicks the dialog's button with that label. */
    public static void clickButton(Dialog dialog, String label) {
        Button b = findButton(dialog.getWindow().getDecorView(), label);
        if (b == null) throw new AssertionError("no button " + label + " in " + dialogText(dialog));
        b.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Button findButton(View v, String label) {
        // Matches the whole label exactly. contentEquals also accepts styled text. The first match
        // in depth-first order wins, and unlike collectText this search does not skip invisible
        // views.
        if (v instanceof Button && label.contentEquals(((Button) v).getText())) return (Button) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = findButton(((ViewGroup) v).getChildAt(i), label);
                if (b != null) return b;
            }
        }
        return null;
    }

    /** Clicks the activity's button with that label, as a user would. */
    public static void clickButton(Activity activity, String label) {
        Button b = findButton(activity.getWindow().getDecorView(), label);
        if (b == null) throw new AssertionError("no button " + label);
        b.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Dialog latestDialog() {
        // Idles first so a dialog shown by a posted task already exists. The result is null when
        // no dialog has been shown.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Starts MainActivity and answers its login dialog as a user would. */
    public MainActivity login(String userId, String password) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        Dialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.etUserId)).setText(userId);
        ((EditText) dialog.findViewById(R.id.etPassword)).setText(password);
        Button login = findButton(dialog.getWindow().getDecorView(), "Login");
        login.performClick();
        // Returns once the dialog closes or the Login button is enabled again. If the click leaves
        // the button enabled, this returns at once, so callers check loggedIn() for the outcome.
        waitFor(() -> !dialog.isShowing() || login.isEnabled());
        return main;
    }

    /** Waits for the app to start an activity of that type and starts it with the app's own Intent. */
    public static <T extends Activity> T started(Class<T> type) {
        ShadowApplication device = shadowOf(RuntimeEnvironment.getApplication());
        // peek does not consume the intent and only the next started activity is checked, so an
        // activity of another type started first makes this wait time out.
        waitFor(() -> device.peekNextStartedActivity() != null && device.peekNextStartedActivity().getComponent() != null
                && type.getName().equals(device.peekNextStartedActivity().getComponent().getClassName()));
        // Consumes that intent, so the activity gets the same extras the app put in.
        return Robolectric.buildActivity(type, device.getNextStartedActivity()).setup().get();
    }

    /** Hands what the callee set back to the caller that started it. */
    public static void returnTo(Activity caller, Activity callee) {
        // The callee's own starting Intent serves as the request the result answers.
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Logs in, then syncs everything as the main screen's "Auto Sync Trigger" does (Select All, Auto Sync). */
    public MainActivity loginAndSync(String userId, String password) {
        MainActivity main = login(userId, password);
        clickButton(main, "Auto Sync Trigger");
        Intent sync = shadowOf(app).getNextStartedActivityForResult().intent;
        // The same start is also queued among the plain started activities; this drops it so a
        // later started() call does not see it.
        shadowOf(app).getNextStartedActivity();
        SyncActivity syncActivity = Robolectric.buildActivity(SyncActivity.class, sync).setup().get();
        clickButton(syncActivity, "Select All");
        clickButton(syncActivity, "Auto Sync");
        // SyncActivity finishes when the sync is over, and its result is read only after that.
        waitFor(syncActivity::isFinishing);
        shadowOf(main).receiveResult(sync, shadowOf(syncActivity).getResultCode(), shadowOf(syncActivity).getResultIntent());
        return main;
    }

    protected static boolean loggedIn() {
        // Reads the global flag, which freshAppState resets before every test.
        return AppState.global_user_logged_in;
    }
}
