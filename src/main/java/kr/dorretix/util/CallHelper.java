/*
 * Starts an outgoing call: an account is picked in a dialog, then startCall checks permissions,
 * the caller's own login and the network before opening the call screen with the call's extras.
 * Just before the screen starts, the keyguard is disabled and that lock is kept in the static
 * field.
 */
package kr.dorretix.util;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import kr.dorretix.R;
import kr.dorretix.activity.CallActivity;
import kr.dorretix.ui.DialogChooseAccount;

public class CallHelper {

    /**
     * The lock that the last outgoing call disabled; the call screen enables it again when the
     * call ends.
     */
    public static KeyguardManager.KeyguardLock keyguardLock;

    public static void chooseAccountForCall(final Activity activity, final String number, final boolean videoCall) {
        // The call starts only after the user picks an account; the chosen account's id and login
        // go to startCall.
        new DialogChooseAccount(activity, account -> CallHelper.startCall(activity, number, videoCall, account.getId(), account.getLogin()));
    }

    public static void startCall(final Activity activity, final String number, final boolean videoCall, final long accId, final String login) {
        if (!PermissionUtil.checkPermission(activity, Manifest.permission.READ_CONTACTS, Manifest.permission.CAMERA)) {
            // After the user grants both permissions the whole method runs again from the top, so
            // every later check still applies; on refusal the call is dropped.
            PermissionUtil.request(activity, () -> {
                startCall(activity, number, videoCall, accId, login);
            }, Manifest.permission.READ_CONTACTS, Manifest.permission.CAMERA);
            return;
        }
        // An exact string match of the raw number against the account login.
        if (login.equals(number)) {
            Toast.makeText(activity, R.string.you_cannot_call_to_yourself, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!isNetworkAvailable(activity)) {
            Toast.makeText(activity, R.string.no_network_avaliable, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent callIntent = new Intent(activity, CallActivity.class);
        callIntent.putExtra(CallActivity.NUMBER, number);
        callIntent.putExtra(CallActivity.INCOMING, false);
        callIntent.putExtra(CallActivity.VIDEO_CALL, videoCall);
        callIntent.putExtra(CallActivity.ACTIVE_CALL, true);
        callIntent.putExtra(CallActivity.ACC_ID, accId);
        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Each call replaces the stored lock, so only the latest one stays reachable for
        // re-enabling.
        keyguardLock = ((KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock(CallActivity.class.getName());
        keyguardLock.disableKeyguard();
        activity.startActivity(callIntent);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null and counts as unavailable; a network that is still
        // connecting also counts as unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
