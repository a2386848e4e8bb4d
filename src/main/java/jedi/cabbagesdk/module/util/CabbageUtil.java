/*
 * Static helpers for line spacing, connectivity, short toasts and reading manifest meta-data as
 * text.
 */
package jedi.cabbagesdk.module.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class CabbageUtil {

    /**
     * Extra line spacing in pixels for a layout of that width: one hundredth of it.
     */
    public static float setLineSpace(int width) {
        // e.g. a width of 720 gives 7.2.
        return width / 100f;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No ConnectivityManager or no active network both count as disconnected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The manifest meta-data value as text, or "" when there is none.
     */
    public static String getMetaData(Context context, String key) {
        try {
            // GET_META_DATA is needed, otherwise metaData is null and every key reads as "".
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(key);
            // Non-text values are turned into text, e.g. an integer 42 in the manifest gives "42".
            return value == null ? "" : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            // Only reached if the package manager cannot find the app's own package.
            throw new RuntimeException("Could not read the name in the manifest file.", e);
        }
    }
}
