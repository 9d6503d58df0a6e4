/*
 * Holds the helpers every test uses to drive the app as a user would. They start MainActivity,
 * seed the database, and type into, pick from, and tap views of the open dialog. Almost every
 * action ends with idle, so work posted to the main looper, such as dialog changes and tree
 * redraws, finishes before the next lookup. All view lookups go through dialog(), so they act on
 * the newest dialog still showing and fail with a NullPointerException when none is open.
 */
package id.calbevel.berkarya.silsilahkeluarga;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import id.calbevel.berkarya.silsilahkeluarga.db.FamilyDBHelper;
import id.calbevel.berkarya.silsilahkeluarga.model.FamilyBean;
import id.calbevel.berkarya.silsilahkeluarga.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * Drives the app as a user would: starts MainActivity, types into and taps the open dialog.
 */
final class Ui {
    static MainActivity start() {
        // setup runs the activity through create, start and resume. idle then runs what was posted
        // during start-up.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog shown last that is still open. */
    static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from the newest entry, because dismissed dialogs stay in the shown list.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    static FamilyDBHelper db() {
        // A new helper on the application context for each call, so no connection is kept between
        // calls.
        return new FamilyDBHelper(RuntimeEnvironment.getApplication());
    }

    /** Stores a member: id, name, sex, then father, mother and spouse ids. */
    static FamilyBean save(String id, String name, String sex, String father, String mother,
            String spouse) {
        FamilyBean bean = new FamilyBean();
        bean.setMemberId(id);
        bean.setMemberName(name);
        bean.setSex(sex);
        bean.setFatherId(father);
        bean.setMotherId(mother);
        bean.setSpouseId(spouse);
        // Absent links are passed as empty strings in every test.
        db().save(bean);
        return bean;
    }

    /** Root Budi with wife Sari, his parents Ahmad and Siti, and their daughter Rina. */
    static void seedFamily() {
        save("1000", "Budi", "1", "1002", "1003", "1001");
        save("1001", "Sari", "2", "", "", "1000");
        save("1002", "Ahmad", "1", "", "", "1003");
        save("1003", "Siti", "2", "", "", "1002");
        save("1004", "Rina", "2", "1000", "1001", "");
    }

    /**
     * Sets the text directly, with no key events.
     */
    static void type(int id, String text) {
        ((TextView) dialog().findViewById(id)).setText(text);
    }

    static String text(int id) {
        return String.valueOf(((TextView) dialog().findViewById(id)).getText());
    }

    static void tap(int id) {
        dialog().findViewById(id).performClick();
        idle();
    }

    /** Picks the item with that text from a dropdown of the open dialog. */
    static void choose(int id, String item) {
        AutoCompleteTextView spinner = dialog().findViewById(id);
        // The AutoCompleteTextView is used as a dropdown, and the click goes to the popup's list.
        // It uses a freshly built item view, so the item listener fires. Every item with equal
        // text is clicked, and a missing item clicks nothing.
        spinner.showDropDown();
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().equals(item)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        idle();
    }

    /**
     * Presses the positive button of the open dialog, which must be an AlertDialog.
     */
    static void confirm() {
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Chooses "Photo Gallery" (0) or "Camera" (1) in the open dialog; returns what it starts. */
    static Intent choosePicture(MainActivity activity, int item) {
        // Chooses by position, so the order of the chooser's items matters.
        tap(R.id.imgPick);
        ((AlertDialog) dialog()).getListView().performItemClick(null, item, item);
        idle();
        // Returns null when the choice starts nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Answers the gallery request with the photo as a PNG that the content resolver serves. */
    static void returnFromGallery(MainActivity activity, Intent pick, Bitmap photo) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The photo is served as PNG bytes under a fixed uri and handed back as the result's data.
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity.getContentResolver())
                .registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
    }

    /** The view under root showing exactly that text, or null. */
    static TextView find(View root, String text) {
        // Depth-first in child order, so the first exact match wins over later ones.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the tree node of the member with that name. */
    static void tapNode(MainActivity activity, String name) {
        ((View) find(activity.findViewById(R.id.ftv_tree), name).getParent()).performClick();
        // The click goes to the name's parent, the node itself. A name not shown in the tree makes
        // find return null, so the tap throws.
        idle();
    }

    /** Opens the details of the member, re-centring the tree on it first when needed. */
    static void openDetails(MainActivity activity, String name) {
        Dialog before = dialog();
        tapNode(activity, name);
        // Compares by identity. If the first tap only re-centred the tree, no new dialog was
        // opened, so a second tap opens the details.
        if (dialog() == before) {
            tapNode(activity, name);
        }
    }
}
