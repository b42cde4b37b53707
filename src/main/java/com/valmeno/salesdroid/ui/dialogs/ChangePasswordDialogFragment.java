/*
 * Shows a modal form for changing a password, with the user id prefilled from
 * AppState.global_user_id, and sends the change to the remote change_password.php endpoint.
 * onCreateDialog inflates the four fields, and onStart then installs the Submit handler, which
 * validates input on the UI thread and hands the remote call to a single background thread. The
 * result comes back through the activity's UI thread. On success, AppState is updated, a user sync
 * starts and the dialog closes; on failure, a toast appears and the form stays open. onDestroyView
 * shuts the executor down.
 */
package com.valmeno.salesdroid.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.valmeno.salesdroid.R;
import com.valmeno.salesdroid.app.AppConfig;
import com.valmeno.salesdroid.core.AppState;
import com.valmeno.salesdroid.data.remote.HttpHandler;
import com.valmeno.salesdroid.ui.activities.SyncActivity;

import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ChangePasswordDialogFragment extends DialogFragment {

    private EditText etUserId;
    private EditText etCurrentPw;
    private EditText etNewPw;
    private EditText etConfirmPw;

    /**
     * There is one worker thread, so repeated Submit taps queue their requests and run them one
     * after another, not in parallel.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        View view = LayoutInflater.from(requireContext())
                .inflate(R.layout.dialog_change_password, null);

        etUserId = view.findViewById(R.id.etStu_userid);
        etCurrentPw = view.findViewById(R.id.etStu_password);
        etNewPw = view.findViewById(R.id.etStu_new_password);
        etConfirmPw = view.findViewById(R.id.etStu_confirm_new_password);

        etUserId.setText(AppState.global_user_id);

        return new AlertDialog.Builder(requireContext())
                .setTitle("Change Password")
                .setView(view)
                .setPositiveButton("Submit", null)   // listener set in onStart so the dialog stays open on errors
                .setNegativeButton("Cancel",
                        (dialog, which) -> dismiss())
                .create();
    }

    @Override
    public void onStart() {
        // super.onStart must run first, because that is where DialogFragment shows the dialog, and
        // the positive button is only available once the dialog is shown.
        super.onStart();

        AlertDialog dialog = (AlertDialog) getDialog();
        // getDialog returns null when the fragment is not showing as a dialog; there is then no
        // button to wire.
        if (dialog == null) return;

        Button btnSubmit = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

        btnSubmit.setOnClickListener(v -> submit());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        executor.shutdownNow();
    }

    // ------------------------------------------------------------
    // Submit
    // ------------------------------------------------------------

    private void submit() {

        // Only the user id is trimmed. Passwords are sent exactly as typed, so leading or trailing
        // spaces count.
        String stu_userid = etUserId.getText().toString().trim();
        String stu_password = etCurrentPw.getText().toString();
        String stu_new_password = etNewPw.getText().toString();
        String confirm = etConfirmPw.getText().toString();

        // The confirm field needs no empty check of its own: a non-empty new password never equals
        // an empty confirm, so the next test rejects it.
        if (stu_userid.isEmpty() || stu_password.isEmpty() || stu_new_password.isEmpty()) {
            toast("All fields required");
            return;
        }

        if (!stu_new_password.equals(confirm)) {
            toast("Passwords do not match");
            return;
        }

        // The activity is captured here, on the UI thread, because requireActivity throws once the
        // fragment is detached, which can happen before the background call returns.
        Activity activity = requireActivity();
        executor.execute(() -> {

            boolean ok =
                    changePasswordRemote(
                            stu_userid,
                            stu_password,
                            stu_new_password
                    );

            activity.runOnUiThread(() -> {
                // A dialog closed or rotated away while the request ran has no context left.
                if (!isAdded()) return;

                if (ok) {

                    // The state update and sync run only after the server accepted the change; a
                    // failed or errored request leaves both untouched.
                    AppState.setUserState(stu_userid, AppState.global_location, true, requireContext());

                    SyncActivity.remoteSyncUser(requireContext(), true);

                    toast("Password changed");
                    dismiss();

                } else {
                    toast("Password change failed");
                }
            });
        });
    }

    // ------------------------------------------------------------
    // Remote call
    // ------------------------------------------------------------

    private boolean changePasswordRemote(
            String stu_userid,
            String stu_password,
            String stu_new_password) {

        try {

            URL url = new URL(
                    AppConfig.WEBSERVER_URL +
                            "change_password.php" +
                            "?stu_userid=" + URLEncoder.encode(stu_userid, "UTF-8") +
                            "&stu_password=" + URLEncoder.encode(stu_password, "UTF-8") +
                            "&stu_new_password=" + URLEncoder.encode(stu_new_password, "UTF-8")
            );

            HttpHandler sh = new HttpHandler();

            String response = sh.makeServiceCall(url.toString());

            // Success means the server replied "ok" in any letter case, after trimming. A null
            // reply or any other text counts as failure.
            return response != null && "ok".equalsIgnoreCase(response.trim());

        } catch (Exception e) {
            // Any exception while building the URL or calling the server is logged and reported as
            // false, so the caller sees it as a plain failure.
            Log.e("ChangePasswordDialog", "changePasswordRemote error", e);
        }
        return false;
    }

    private void toast(String msg) {
        Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
