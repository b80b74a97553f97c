// Stand-in for the Android support library's ActivityCompat (outside code, not served on Maven
// Central; not shipped): the one call made, handed to the platform.
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

    /**
     * This always goes to the platform, unlike the support library, which below API 23 answers at
     * once from the permissions already held.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
