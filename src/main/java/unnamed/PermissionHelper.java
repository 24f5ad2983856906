/*
 * Forwards to Activity's runtime permission calls from API 23; the check returns a PackageManager
 * grant constant, and the answer to a request arrives with requestCode.
 */
package unnamed;

import android.app.Activity;

public class PermissionHelper {

    public static int checkPermission(Activity activity, String permission) {
        return activity.checkSelfPermission(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
