/*
 * Keeps the running Application in a static field so code with no screen can reach an application
 * context.
 */
package id.calbevel.berkarya.silsilahkeluarga;

import android.app.Application;

/**
 * The application named in the manifest. Its instance gives the screens and helpers an
 * application context.
 */
public class MyApplication extends Application {
    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity starts, so getInstance() is null only
        // before this line.
        instance = this;
    }
}
