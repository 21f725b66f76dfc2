// Stand-in for the support-v13 library's FragmentCompat, written from the app's calls.
package android.support.v13.app;

import android.app.Fragment;

/**
 * Permission requests for platform fragments; the result comes to the fragment's
 * onRequestPermissionsResult.
 */
public class FragmentCompat {

    /**
     * Always calls the platform method, unlike the library, which answers directly below API 23.
     */
    public static void requestPermissions(Fragment fragment, String[] permissions, int requestCode) {
        fragment.requestPermissions(permissions, requestCode);
    }
}
