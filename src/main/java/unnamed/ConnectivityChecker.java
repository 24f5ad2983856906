/*
 * Reports whether the device is online from the active network's state. The system service, device
 * brand and permission are resolved once in the constructor, so each isOnline call only queries
 * the active network.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

public class ConnectivityChecker implements NetworkProbe {

    private final ConnectivityManager connectivityManager;
    private final boolean isAndroidX86;
    private final boolean hasNetworkPermission;

    public ConnectivityChecker(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        isAndroidX86 = "Android-x86".equalsIgnoreCase(Build.BRAND);
        hasNetworkPermission = context.getPackageManager().checkPermission(
                Manifest.permission.ACCESS_NETWORK_STATE,
                context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public boolean isOnline() {
        // Without ACCESS_NETWORK_STATE the state can't be read, so the check assumes online rather
        // than blocking network use.
        if (!hasNetworkPermission) {
            return true;
        }
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork == null) {
            return false;
        }
        if (activeNetwork.isConnected()) {
            return true;
        }
        // On Android-x86 above API 13, an Ethernet network counts as online even when it is not
        // reported as connected.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2 && isAndroidX86) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_ETHERNET) {
                return true;
            }
        }
        return false;
    }
}
