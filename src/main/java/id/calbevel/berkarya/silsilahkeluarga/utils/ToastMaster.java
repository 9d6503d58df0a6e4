/*
 * Static helper that shows short messages through the Application instance, so any code can toast
 * without an Activity.
 */
package id.calbevel.berkarya.silsilahkeluarga.utils;

import android.widget.Toast;

import id.calbevel.berkarya.silsilahkeluarga.MyApplication;

public class ToastMaster {
    /**
     * Shows a short toast on the application context, so it needs no screen.
     */
    public static void toast(String message) {
        Toast.makeText(MyApplication.getInstance(), message, Toast.LENGTH_SHORT).show();
    }
}
