/*
 * Tests the tree screen and the actions that its details and add dialogs start. Each test seeds
 * the database through Ui and starts MainActivity. It then taps nodes and dialog views and checks
 * the started intents, toasts, shown bitmaps and stored records. Outside effects such as the
 * dialer, maps, gallery and camera are never really launched. Their intents are read from the
 * shadow activity and answered with receiveResult.
 */
package id.calbevel.berkarya.silsilahkeluarga;

import static id.calbevel.berkarya.silsilahkeluarga.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import id.calbevel.berkarya.silsilahkeluarga.model.FamilyBean;
import id.calbevel.berkarya.silsilahkeluarga.ui.MainActivity;
import id.calbevel.berkarya.silsilahkeluarga.utils.Fungsi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * The tree screen and what the details and add dialogs start: browsing, calling, navigating,
 * a picture from the gallery, and the date pickers.
 */
@RunWith(RobolectricTestRunner.class)
public class TreeTest {
    /**
     * Measures with an unspecified spec, so the tree reports its full wanted width rather than a
     * width clipped by its parent, which makes zoom changes visible.
     */
    private static int width(View tree) {
        tree.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return tree.getMeasuredWidth();
    }

    private static Bitmap picture(int id) {
        // Assumes the view holds a BitmapDrawable, or the cast throws.
        return ((BitmapDrawable) ((ImageView) dialog().findViewById(id)).getDrawable()).getBitmap();
    }

    @Test
    public void treeShowsTheFamilyRecentresOnTapAndZooms() {
        seedFamily();
        save("1005", "Andi", "1", "", "", "1004");
        // The second write links Rina back to Andi, since save only stored Andi's side.
        db().updateSpouseId("1004", "1005");
        MainActivity activity = start();
        View tree = activity.findViewById(R.id.ftv_tree);
        for (String name : new String[]{"Budi", "Sari", "Ahmad", "Siti", "Rina", "Andi"}) {
            assertNotNull(name, find(tree, name));
        }

        // Tapping a node that is not at the centre only re-centres the tree. No dialog opens,
        // Budi's father Ahmad drops out of view, and Budi stays. The second tap on the now-centred
        // Rina opens her details.
        tapNode(activity, "Rina");
        assertNull(dialog());
        assertNull(find(tree, "Ahmad"));
        assertNotNull(find(tree, "Budi"));
        tapNode(activity, "Rina");
        assertEquals("Rina", text(R.id.isiBio1));
        tap(R.id.closeClick);

        int before = width(tree);
        activity.findViewById(R.id.btn_enlarge).performClick();
        assertTrue(width(tree) > before);
        activity.findViewById(R.id.btn_shrink_down).performClick();
        // Two shrinks after one enlarge, so the width has to end below where it started.
        activity.findViewById(R.id.btn_shrink_down).performClick();
        assertTrue(width(tree) < before);
    }

    @Test
    public void callStartsTheDialerOrSaysTheNumberIsEmpty() {
        seedFamily();
        FamilyBean budi = db().findFamilyById("1000");
        budi.setNumberPhone("08123");
        db().save(budi);
        MainActivity activity = start();
        tapNode(activity, "Budi");
        ImageView call = dialog().findViewById(R.id.callClick);
        // The coloured icon is shown for a member with a stored number.
        assertEquals(R.drawable.ic_call_color_24dp, shadowOf(call.getDrawable()).getCreatedFromResId());
        tap(R.id.callClick);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, intent.getAction());
        assertEquals("tel:08123", intent.getDataString());

        tap(R.id.closeClick);
        openDetails(activity, "Rina");
        tap(R.id.callClick);
        // Rina has no number, so a toast with this text appears instead of a started intent.
        assertEquals("Nomor masih kosong", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void locationStartsNavigationOrSaysWhatIsMissing() {
        seedFamily();
        FamilyBean budi = db().findFamilyById("1000");
        budi.setLatitude("-6.2");
        budi.setLongtitude("106.8");
        db().save(budi);
        MainActivity activity = start();
        tapNode(activity, "Budi");
        ImageView location = dialog().findViewById(R.id.locationClick);
        assertEquals(R.drawable.ic_location_on_color_24dp,
                shadowOf(location.getDrawable()).getCreatedFromResId());
        tap(R.id.locationClick);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("google.navigation:q=-6.2,106.8", intent.getDataString());
        assertEquals("com.google.android.apps.maps", intent.getPackage());

        // From here on, starting an activity that nothing resolves fails. The next tap then takes
        // the branch that toasts about missing maps.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(R.id.locationClick);
        assertEquals("Harap install aplikasi maps", ShadowToast.getTextOfLatestToast());

        tap(R.id.closeClick);
        openDetails(activity, "Rina");
        tap(R.id.locationClick);
        assertEquals("Lat dan Long masih kosong", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void galleryPictureShowsRoundAndIsSavedWithTheMember() {
        MainActivity activity = start();
        Intent pick = choosePicture(activity, 0);
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        Bitmap photo = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        returnFromGallery(activity, pick, photo);
        // The 400x200 red photo is shown 175x175 with a transparent corner and red at the centre
        // pixel (87,87), so it is cropped square and rounded.
        Bitmap shown = picture(R.id.foto);
        assertEquals(175, shown.getWidth());
        assertEquals(175, shown.getHeight());
        assertEquals(0, Color.alpha(shown.getPixel(0, 0)));
        assertEquals(Color.RED, shown.getPixel(87, 87));

        // A location picked afterwards keeps the picture.
        tap(R.id.location_picker);
        // The picker's answer carries latitude, longitude and address as extras.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(),
                Activity.RESULT_OK, new Intent().putExtra("location_lat", 1.5)
                        .putExtra("location_lng", 2.5).putExtra("location_address", ""));
        type(R.id.nama, "Budi");
        confirm();
        // The stored picture field is a string that StringToBitMap turns back into a bitmap. It is
        // twice the shown width, 350.
        Bitmap saved = new Fungsi().StringToBitMap(db().findFamilyById("1000").getMemberImg());
        assertEquals(350, saved.getWidth());
        tapNode(activity, "Budi");
        assertEquals(350, picture(R.id.foto).getWidth());
    }

    @Test
    public void cameraPictureGoesThroughTheMediaStoreAndShowsRound() {
        MainActivity activity = start();
        Intent capture = choosePicture(activity, 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());

        // Robolectric's media store keeps what getImageUri writes, for scaleImage to read back.
        Uri stored = Uri.parse("content://media/external/images/media/1");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ShadowContentResolver media = shadowOf(activity.getContentResolver());
        // The next insert gets id 1, so its uri equals stored. getImageUri then writes into jpeg,
        // and the supplier gives scaleImage a new stream over those bytes on every read.
        media.setNextDatabaseIdForInserts(1);
        media.registerOutputStream(stored, jpeg);
        media.registerInputStreamSupplier(stored, () -> new ByteArrayInputStream(jpeg.toByteArray()));
        Bitmap photo = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK,
                new Intent().putExtra("data", photo));
        idle();
        assertTrue(jpeg.size() > 0);
        assertEquals(263, picture(R.id.foto).getWidth());
    }

    @Test
    public void datePickersWriteYearMonthDay() {
        start();
        tap(R.id.tanggal_lahir_picker);
        DatePickerDialog picker = (DatePickerDialog) dialog();
        // Months count from zero here, so 2 is shown as 3, with no zero padding: "1990-3-7".
        picker.updateDate(1990, 2, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("1990-3-7", text(R.id.tanggal_lahir));
        type(R.id.nama, "Budi");
        confirm();
        // The typed name is needed before confirm, and the first member of an empty database is
        // expected at 1000.
        assertEquals("1990-3-7", db().findFamilyById("1000").getBirthday());
    }
}
