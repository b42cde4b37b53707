/*
 * Robolectric tests that set the auto-sync interval through MainActivity's miAutoSync dialog, then
 * check what reached the General settings row and the shadow AlarmManager. alarmFor finds an armed
 * alarm by the receiver class its PendingIntent targets. chooseInterval clicks a dialog item and
 * confirms it. general reads the logged-in user's row back through GeneralDao. Each test logs in
 * first, and the last test reads st_log through SyncTest.rows and polls the stub server with
 * serverGet.
 */
package com.valmeno.salesdroid;

import static com.valmeno.salesdroid.SyncTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.valmeno.salesdroid.core.AppState;
import com.valmeno.salesdroid.data.local.AppDatabaseHelper;
import com.valmeno.salesdroid.data.local.dao.GeneralDao;
import com.valmeno.salesdroid.data.local.entity.General;
import com.valmeno.salesdroid.gps.GpsAlarmReceiver;
import com.valmeno.salesdroid.receivers.SyncAlarmReceiver;
import com.valmeno.salesdroid.testing.AppTest;
import com.valmeno.salesdroid.ui.activities.DbLogActivity;
import com.valmeno.salesdroid.ui.activities.MainActivity;
import com.valmeno.salesdroid.ui.activities.SyncActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The sync schedule (miAutoSync, SyncAlarmReceiver, BootReceiver) and the logs a sync writes. */
@RunWith(RobolectricTestRunner.class)
public class SyncScheduleTest extends AppTest {
    /**
     * One day in milliseconds (24 × 60 × 60 × 1000); interval checks multiply it by the chosen day
     * count, e.g. index 3 gives 7 * DAY = 604800000.
     */
    private static final long DAY = 86400000L;

    /** The alarm armed for that receiver, or null. */
    private ScheduledAlarm alarmFor(Class<?> receiver) {
        // Walks every alarm the shadow holds and returns the first whose saved intent names the
        // receiver's fully qualified class.
        for (ScheduledAlarm a : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (receiver.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) return a;
        }
        // Null when no alarm targets the receiver, which is how the tests see that an alarm was
        // cancelled or never armed.
        return null;
    }

    /** Chooses the interval in miAutoSync's dialog (0: 1 day, 1: 2, 2: 3, 3: 7, 4: manual) and confirms. */
    private void chooseInterval(MainActivity main, int index) {
        // latestDialog picks up the dialog this menu click opens, so nothing else may show a
        // dialog in between.
        shadowOf(main).clickMenuItem(R.id.miAutoSync);
        AlertDialog dialog = (AlertDialog) latestDialog();
        ListView list = dialog.getListView();
        // performItemClick needs a row view, so the adapter builds one for the index, and the same
        // index is passed as both position and id.
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        // Confirms the choice; the tests then read the stored interval and the armed alarm.
        clickButton(dialog, "OK");
    }

    private General general() {
        // Opens and closes a fresh helper on each call, so every call rereads the row as it is
        // stored now; that's why the test calls general() again after the second choice instead of
        // reusing g.
        try (AppDatabaseHelper db = new AppDatabaseHelper(app)) {
            return new GeneralDao(db).getGeneral(AppState.global_user_id);
        }
    }

    @Test
    public void autoSyncMenuStoresTheIntervalKeepsTheRowAndArmsOrCancelsTheAlarm() {
        MainActivity main = login("sales1", "sales1-pw");
        try (AppDatabaseHelper db = new AppDatabaseHelper(app)) {
            // Seeds known license, type, price level, warn flag, paths and expiry so the test can
            // show that picking an interval rewrites only the duration.
            new GeneralDao(db).addGeneral(new General("sales1", "3", "Y", "LIC-42", "FULL", "3", "img", "thumb", "2099-12-31", "dev"));
        }
        // Index 3 is the 7-day option: the duration becomes "7" and the alarm repeats every 7 *
        // DAY.
        chooseInterval(main, 3);
        General g = general();
        assertEquals("7", g.getStg_duration());
        // Joins the untouched fields in a fixed order so one assertion shows none was lost or
        // reset by the interval change.
        assertEquals("LIC-42 FULL 2099-12-31 3 Y img thumb", String.join(" ", g.getStg_license(), g.getStg_licensetype(),
                g.getStg_expiredate(), g.getStg_pricelevel(), g.getStg_warnbalance(), g.getStg_imgpath(), g.getStg_thumbpath()));
        assertEquals(7 * DAY, alarmFor(SyncAlarmReceiver.class).interval);

        // Index 4 is manual: the duration becomes "0", the license survives and no
        // SyncAlarmReceiver alarm remains.
        chooseInterval(main, 4);
        assertEquals("0", general().getStg_duration());
        assertEquals("LIC-42", general().getStg_license());
        assertNull(alarmFor(SyncAlarmReceiver.class));
    }

    @Test
    public void theSyncAlarmStartsTheQuickSyncOnWifiOnly() {
        MainActivity main = login("sales1", "sales1-pw");
        chooseInterval(main, 0);
        assertEquals(DAY, alarmFor(SyncAlarmReceiver.class).interval);
        AlarmManager am = app.getSystemService(AlarmManager.class);
        // No active network has been set yet, so firing the alarm must start no activity.
        shadowOf(am).fireAlarm(alarmFor(SyncAlarmReceiver.class));
        // Runs the main looper so the broadcast and anything it posts have finished before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        // Makes the active network a connected Wi-Fi one; only now does the same alarm start
        // SyncActivity.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(am).fireAlarm(alarmFor(SyncAlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("quicksync", started.getStringExtra("title"));
        // Robolectric doesn't launch started activities, so the test builds SyncActivity from the
        // captured intent and waits for it to finish.
        SyncActivity sync = Robolectric.buildActivity(SyncActivity.class, started).setup().get();
        waitFor(sync::isFinishing);
        // The finished quick sync leaves a '<dbstatus>' row in st_log; only its text containing
        // "user: 1" is checked.
        assertTrue(rows("select stl_logtxt from st_log where stl_logtype = '<dbstatus>'").contains("user: 1"));
    }

    @Test
    public void bootReArmsTheSyncAlarmFromTheSettingsAndTheGpsAlarmWhenTracking() {
        MainActivity main = login("sales1", "sales1-pw");
        // Index 1 stores a two-day interval, the value the boot broadcast must read back.
        chooseInterval(main, 1);
        // Clearing also removes the alarm chooseInterval armed, so any alarm found afterwards came
        // from the boot broadcast.
        ShadowAlarmManager.reset(); // a reboot clears the alarms
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2 * DAY, alarmFor(SyncAlarmReceiver.class).interval);
        // Tracking is off here, so boot arms no GPS alarm.
        assertNull(alarmFor(GpsAlarmReceiver.class));

        ShadowAlarmManager.reset();
        AppState.global_gps_tracking = true; // as AppPreferences restores it at start
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2 * DAY, alarmFor(SyncAlarmReceiver.class).interval);
        // With tracking on, boot arms the GPS alarm every fifteen minutes next to the unchanged
        // two-day sync alarm.
        assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarmFor(GpsAlarmReceiver.class).interval);
    }

    @Test
    public void syncLogsLandInStLogShowInDbLogAndReachTheServer() throws Exception {
        MainActivity main = login("sales1", "sales1-pw");
        clickButton(main, "Auto Sync Trigger");
        // The trigger starts SyncActivity for a result, so its intent is taken with
        // getNextStartedActivityForResult.
        SyncActivity sync = Robolectric.buildActivity(SyncActivity.class, shadowOf(app).getNextStartedActivityForResult().intent).setup().get();
        ((CheckBox) sync.findViewById(R.id.checkBox_section)).performClick();
        // Only the section box is ticked, and the logged result then reads added: 2 updated: 0.
        clickButton(sync, "Auto Sync");
        waitFor(sync::isFinishing);

        shadowOf(main).clickMenuItem(R.id.miLogs);
        DbLogActivity logs = Robolectric.buildActivity(DbLogActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // DbLogActivity shows st_log rows in tvRemark with the log type shortened inside angle
        // brackets, as <SyncServi> for SyncService.
        String shown = ((TextView) logs.findViewById(R.id.tvRemark)).getText().toString();
        assertTrue(shown, shown.contains(" <SyncServi> remoteSyncSectionInternal()  Data sync finished.\nadded: 2 updated: 0"));
        assertTrue(shown, shown.contains(" <SyncAlarm> SetSyncAlarm"));

        // The server keeps the full log type and the user id; the Java escape \\n puts a literal
        // backslash-n into this JSON text, matching the newline as the server's JSON escapes it.
        String row = "\"stl_logtype\":\"SyncService\",\"stl_userid\":\"sales1\",\"stl_logtxt\":\"remoteSyncSectionInternal()  Data sync finished.\\nadded: 2 updated: 0";
        // A one-element array lets the lambda keep the last response for the final assertion's
        // message, which a plain local could not be reassigned for.
        String[] remote = {""};
        // Polls because the row may reach the server after the sync screen has already finished.
        waitFor(() -> {
            try {
                return (remote[0] = serverGet("stub/state?table=st_log")).contains(row);
            } catch (Exception e) {
                // The condition can't throw checked exceptions, so serverGet's are wrapped.
                throw new RuntimeException(e);
            }
        });
        // The SetSyncAlarm entry shows in DbLog but must not be among the rows the server holds.
        assertFalse(remote[0], remote[0].contains("SetSyncAlarm"));
    }
}
