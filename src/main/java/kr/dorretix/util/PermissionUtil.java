/*
 * Checks Android runtime permissions and asks the user for missing ones through Dexter. A request
 * returns at once; the listener runs later and only when every requested permission ends up
 * granted, while a refusal just shows the permission_denied toast and gives the caller no
 * callback. With a single String argument the non-varargs overloads are chosen, since Java prefers
 * them over varargs.
 */
package kr.dorretix.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.single.PermissionListener;

import java.util.List;

import kr.dorretix.R;

public class PermissionUtil {

    public static boolean checkPermission(Context context, String permission) {
        // True only when the permission is already granted; nothing is asked of the user.
        return ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean checkPermission(Context context, String... permissions) {
        // Stops at the first missing permission; an empty list returns true.
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Dexter shows the system dialog for one permission and reports the answer to the listener
     * below.
     */
    public static void request(Activity activity, PermissionGrantedListener listener, String permission) {
        Dexter.withActivity(activity)
                .withPermission(permission)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        listener.onPermissionGranted();
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        Toast.makeText(activity, R.string.permission_denied, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        // Asked once and refused before: the system asks again.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    public static void request(Activity activity, PermissionGrantedListener listener, String... permissions) {
        Dexter.withActivity(activity)
                .withPermissions(permissions)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // The report is not read; all requested permissions are checked again, so
                        // one refusal among several means no callback.
                        if (checkPermission(activity, permissions)) {
                            listener.onPermissionGranted();
                        } else {
                            Toast.makeText(activity, R.string.permission_denied, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Shows the same denied toast as a refusal, then the system asks again.
                        Toast.makeText(activity, R.string.permission_denied, Toast.LENGTH_SHORT).show();
                        token.continuePermissionRequest();
                    }
                }).check();
    }


    /**
     * A single-method interface, so callers such as CallHelper can pass a lambda.
     */
    public interface PermissionGrantedListener {
        void onPermissionGranted();
    }
}
