/*
 * Checks that adding a relative through a member's details dialog writes the right father, mother
 * and spouse links. Each test seeds records with Ui.save and starts MainActivity. It then drives
 * the add dialog through addRelative and reads the records back with member. New members are
 * expected to take the next id after the seeded ones. For example, with 1000 and 1001 stored, the
 * added Sari is expected at 1002.
 */
package id.calbevel.berkarya.silsilahkeluarga;

import static id.calbevel.berkarya.silsilahkeluarga.Ui.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.appcompat.app.AlertDialog;

import id.calbevel.berkarya.silsilahkeluarga.model.FamilyBean;
import id.calbevel.berkarya.silsilahkeluarga.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Adding a relative from a member's details, and the links the fragment writes for each relation.
 */
@RunWith(RobolectricTestRunner.class)
public class RelativesTest {
    /**
     * Opens the details of the member named by of, taps add, types the name, and picks sex and
     * relation by their exact item text before confirming. A text that matches no dropdown item
     * leaves that field unchosen without failing here.
     */
    private static void addRelative(MainActivity activity, String of, String name, String sex,
            String relation) {
        openDetails(activity, of);
        tap(R.id.addClick);
        type(R.id.nama, name);
        choose(R.id.jenis_kelamin, sex);
        choose(R.id.jenis_member, relation);
        confirm();
    }

    /**
     * Goes through a fresh helper each time, so it reads what the dialog just wrote.
     */
    private static FamilyBean member(String id) {
        return db().findFamilyById(id);
    }

    @Test
    public void spouseIsLinkedBothWaysAndBecomesTheChildrensOtherParent() {
        save("1000", "Budi", "1", "", "", "");
        save("1001", "Rina", "2", "1000", "", "");
        MainActivity activity = start();
        // Rina already has Budi as father and no mother, so the "Istri" relation is expected to
        // link the spouses both ways and fill Rina's missing mother with the new id.
        addRelative(activity, "Budi", "Sari", "Wanita", "Istri");

        assertEquals("Sari", member("1002").getMemberName());
        assertEquals("1002", member("1000").getSpouseId());
        assertEquals("1000", member("1002").getSpouseId());
        assertEquals("1002", member("1001").getMotherId());
        assertNotNull(find(activity.findViewById(R.id.ftv_tree), "Sari"));
    }

    @Test
    public void newParentIsPairedWithTheOtherRecordedParent() {
        // Budi has a recorded father but no mother, and Sari has a recorded mother but no father.
        // Each new parent should be paired as spouse with the parent already on record.
        save("1000", "Budi", "1", "1002", "", "1001");
        save("1001", "Sari", "2", "", "1003", "1000");
        save("1002", "Ahmad", "1", "", "", "");
        save("1003", "Siti", "2", "", "", "");
        MainActivity activity = start();

        addRelative(activity, "Budi", "Ani", "Wanita", "Ibu");
        assertEquals("1004", member("1000").getMotherId());
        assertEquals("1002", member("1004").getSpouseId());
        assertEquals("1004", member("1002").getSpouseId());

        tapNode(activity, "Budi");
        addRelative(activity, "Sari", "Joko", "Pria", "Ayah");
        assertEquals("1005", member("1001").getFatherId());
        assertEquals("1003", member("1005").getSpouseId());
        assertEquals("1005", member("1003").getSpouseId());
    }

    @Test
    public void childGetsTheMemberAndItsSpouseAsParentsBySex() {
        save("1000", "Budi", "1", "", "", "1001");
        save("1001", "Sari", "2", "", "", "1000");
        MainActivity activity = start();

        // The child is expected to get both Budi and Sari as parents whichever of the two opened
        // the dialog, as the second addition from Sari shows.
        addRelative(activity, "Budi", "Rina", "Wanita", "Anak");
        assertEquals("1000", member("1002").getFatherId());
        assertEquals("1001", member("1002").getMotherId());

        tapNode(activity, "Budi");
        addRelative(activity, "Sari", "Dodi", "Pria", "Anak");
        assertEquals("1000", member("1003").getFatherId());
        assertEquals("1001", member("1003").getMotherId());
    }

    @Test
    public void pictureOfACancelledDialogIsNotSavedWithTheNextRelative() {
        save("1000", "Budi", "1", "", "", "");
        MainActivity activity = start();
        openDetails(activity, "Budi");
        tap(R.id.addClick);
        // Item 0 of the picture chooser is the gallery.
        Intent pick = choosePicture(activity, 0);
        returnFromGallery(activity, pick, Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets the dismissal finish, so that the next openDetails sees the tree rather than the
        // closed dialog.
        idle();

        addRelative(activity, "Budi", "Rina", "Wanita", "Anak");
        // The cancelled picture must not reach the next member, whose picture field stays empty.
        assertEquals("", member("1001").getMemberImg());
    }
}
