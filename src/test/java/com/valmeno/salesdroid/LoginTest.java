/*
 * Tests the login dialog and the session it sets up. A successful login fills the static AppState
 * fields and copies the salesmen of the user's location and an order number row into the local
 * database. The tests also cover logout, changing the password on the server through a dialog,
 * including closing that dialog while its request runs, and refreshing the user's info through
 * SyncActivity. Results are read from AppState, the local DAOs and the server, through
 * SyncActivity.remoteVerifyUserPassword.
 */
package com.valmeno.salesdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.valmeno.salesdroid.core.AppState;
import com.valmeno.salesdroid.data.local.AppDatabaseHelper;
import com.valmeno.salesdroid.data.local.dao.OrderNoDao;
import com.valmeno.salesdroid.data.local.dao.SalesmanDao;
import com.valmeno.salesdroid.data.local.dao.UserDao;
import com.valmeno.salesdroid.data.local.entity.Salesman;
import com.valmeno.salesdroid.testing.AppTest;
import com.valmeno.salesdroid.ui.activities.MainActivity;
import com.valmeno.salesdroid.ui.activities.SyncActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Logging in, out, changing the password and updating the user info, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTest {

    @Test
    public void loginHoldsTheUsersSessionAndSalesmenOfItsLocation() {
        login("sales2", "sales2-pw");
        assertTrue(loggedIn());
        assertEquals("S", AppState.global_user_type);
        assertEquals("2", AppState.global_location);
        assertEquals("4", AppState.global_price_code);
        assertEquals("S21", AppState.global_sales_code);
        try (AppDatabaseHelper db = new AppDatabaseHelper(app)) {
            List<Salesman> salesmen = new SalesmanDao(db).getSalesmen("2");
            assertFalse(salesmen.isEmpty());
            assertTrue(new SalesmanDao(db).getSalesmen("1").isEmpty());
            assertNotNull(new OrderNoDao(db).getOrderNo("sales2"));
        }
    }

    @Test
    public void wrongPasswordOrEmptyFieldIsRefused() {
        login("sales1", "wrong");
        assertEquals("Invalid login", ShadowToast.getTextOfLatestToast());
        assertTrue(latestDialog().isShowing());
        assertFalse(loggedIn());

        login("sales1", "");
        assertEquals("User ID and password required", ShadowToast.getTextOfLatestToast());
        assertFalse(loggedIn());
    }

    @Test
    public void logoutAsksForTheLoginAgain() {
        MainActivity main = login("sales1", "sales1-pw");
        assertTrue(loggedIn());
        clickButton(main, "Logout");
        assertFalse(loggedIn());
        // Logout queues a fresh start of the main screen. Building the activity from that intent
        // shows the "Login Required" dialog again.
        Intent restart = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(MainActivity.class, restart).setup();
        assertTrue(dialogText(latestDialog()).startsWith("Login Required\n"));
    }

    @Test
    public void changePasswordTakesTheNewOneAndRefusesMismatches() throws Exception {
        MainActivity main = login("cust1", "cust1-pw");
        clickButton(main, "Change Password Remotely");
        Dialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.etStu_password)).setText("cust1-pw");
        ((EditText) dialog.findViewById(R.id.etStu_new_password)).setText("new-pw-1");
        ((EditText) dialog.findViewById(R.id.etStu_confirm_new_password)).setText("new-pw-2");
        clickButton(dialog, "Submit");
        // The mismatch is caught before any request, as the server still accepts the old password.
        assertEquals("Passwords do not match", ShadowToast.getTextOfLatestToast());
        assertTrue(SyncActivity.remoteVerifyUserPassword("cust1", "cust1-pw"));

        ((EditText) dialog.findViewById(R.id.etStu_confirm_new_password)).setText("new-pw-1");
        clickButton(dialog, "Submit");
        waitFor(() -> "Password changed".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(SyncActivity.remoteVerifyUserPassword("cust1", "new-pw-1"));
        assertFalse(SyncActivity.remoteVerifyUserPassword("cust1", "cust1-pw"));
        // The session's location is unchanged after the change, so the password change leaves the
        // logged-in state as it was.
        assertEquals("1", AppState.global_location);

        clickButton(main, "Change Password Remotely"); // closed while its request runs
        Dialog closed = latestDialog();
        ((EditText) closed.findViewById(R.id.etStu_password)).setText("new-pw-1");
        ((EditText) closed.findViewById(R.id.etStu_new_password)).setText("new-pw-3");
        ((EditText) closed.findViewById(R.id.etStu_confirm_new_password)).setText("new-pw-3");
        // The request finishes on another thread after the dialog was cancelled. An exception
        // there would not fail the test, so a default handler collects any crash.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            clickButton(closed, "Submit");
            clickButton(closed, "Cancel");
            // The wait lasts until the server holds the new password. The sleep and the looper
            // idle let the request's callback run against the closed dialog. An empty crash list
            // at the end means that callback threw nothing.
            waitFor(() -> SyncActivity.remoteVerifyUserPassword("cust1", "new-pw-3"));
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // The previous handler is restored in finally so later tests keep normal crash
            // reporting.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals("[]", crashes.toString());
    }

    @Test
    public void userInfoUpdateFetchesTheUserAgainAndShowsIt() {
        MainActivity main = login("admin2", "admin2-pw");
        shadowOf(main).clickMenuItem(R.id.miUserInfo);
        clickButton(latestDialog(), "Yes");
        waitFor(() -> shadowOf(app).peekNextStartedActivityForResult() != null);
        Intent sync = shadowOf(app).getNextStartedActivityForResult().intent;
        assertEquals("usersync", sync.getStringExtra("title"));
        SyncActivity syncActivity = Robolectric.buildActivity(SyncActivity.class, sync).setup().get();
        waitFor(syncActivity::isFinishing);
        try (AppDatabaseHelper db = new AppDatabaseHelper(app)) {
            assertEquals("Second Admin", new UserDao(db).getUser("admin2").getStu_username());
        }
        shadowOf(main).receiveResult(sync, shadowOf(syncActivity).getResultCode(), shadowOf(syncActivity).getResultIntent());
        String info = dialogText(latestDialog());
        assertTrue(info, info.startsWith("User Information\nUser ID: admin2\nLocation Code: 2\n"));
    }
}
