/*
 * Renders MainActivity's first screen under Robolectric at a fixed 360x640dp xhdpi configuration.
 * It writes PNGs of the activity window and of the latest dialog into target/, which must already
 * exist because FileOutputStream creates no directories.
 */
package id.calbevel.berkarya.silsilahkeluarga;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import id.calbevel.berkarya.silsilahkeluarga.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's start here (README): runs MainActivity under Robolectric, its Android host, on the
 * app's own database and classes, and saves pictures of the first screen under target/: the
 * activity, and the add dialog that opens on an empty database (a window of its own).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws IOException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        save(activity.getWindow().getDecorView(), "target/start-activity.png");
        // The dialog draws in its own window, so its decor view is saved separately. A start that
        // shows no dialog makes getLatestDialog return null and fails here.
        save(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "target/start-dialog.png");
    }

    static void save(View view, String file) throws IOException {
        // Uses the view's laid-out size. A view with zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
