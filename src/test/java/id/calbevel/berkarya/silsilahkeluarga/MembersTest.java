/*
 * Robolectric tests that drive members through the real UI: starting MainActivity, typing into the
 * add dialog, and tapping tree nodes and the details dialog's buttons. Each test then checks both
 * the database, through db(), and the tree view, by its texts. Most tests begin with seedFamily
 * from Ui, whose members the assertions refer to by id. Budi is 1000, with father 1002, mother
 * 1003 and spouse 1001, and Rina is 1004.
 */
package id.calbevel.berkarya.silsilahkeluarga;

import static id.calbevel.berkarya.silsilahkeluarga.Ui.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;

import id.calbevel.berkarya.silsilahkeluarga.model.FamilyBean;
import id.calbevel.berkarya.silsilahkeluarga.ui.MainActivity;
import id.calbevel.berkarya.silsilahkeluarga.ui.NewFamilyTreeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;

/**
 * Creating, viewing, editing and deleting members through MainActivity and the fragment.
 */
@RunWith(RobolectricTestRunner.class)
public class MembersTest {
    @Test
    public void emptyDatabaseOpensAddDialogAndShowsSharedButton() {
        MainActivity activity = start();
        // With an empty table the fragment opens the add dialog by itself, titled "Menambah".
        assertTrue(dialog().isShowing());
        assertEquals("Menambah", text(R.id.silsilah_dialog_title));
        assertEquals(View.VISIBLE, MainActivity.fab.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());

        dialog().dismiss();
        // After the dialog is dismissed, the shared button opens it again.
        MainActivity.fab.performClick();
        assertTrue(dialog().isShowing());
    }

    @Test
    public void tambahSavesTheFirstMemberAsRoot() {
        MainActivity activity = start();
        type(R.id.nama, "Budi");
        type(R.id.telephone, "0812");
        choose(R.id.jenis_kelamin, "Wanita");
        // The first member of an empty table gets id 1000, which is getIdNewMember's 999 + 1.
        confirm();

        FamilyBean root = db().findFamilyById("1000");
        assertEquals("Budi", root.getMemberName());
        assertEquals("0812", root.getNumberPhone());
        // Choosing "Wanita" stores the sex code "2".
        assertEquals("2", root.getSex());
        assertNotNull(find(activity.findViewById(R.id.ftv_tree), "Budi"));
        // Once a member exists, the shared button is hidden.
        assertEquals(View.GONE, MainActivity.fab.getVisibility());
    }

    @Test
    public void detailsShowRelativesSexDatesAndAge() {
        seedFamily();
        // Born on the 1st exactly 30 years ago, so the age is 30 years, 0 months and today's day
        // minus one in days: on the 15th, 14 days.
        LocalDate born = LocalDate.now().minusYears(30).withDayOfMonth(1);
        FamilyBean budi = db().findFamilyById("1000");
        // Written in the unpadded yyyy-M-d form that Fungsi parses by default.
        budi.setBirthday(born.getYear() + "-" + born.getMonthValue() + "-1");
        db().save(budi);
        FamilyBean rina = db().findFamilyById("1004");
        rina.setBirthday("1990-3-7");
        rina.setDie("2020-1-1");
        db().save(rina);
        // Deleting 1002 leaves Budi's fatherId pointing at no row, which the details show as an
        // empty father field.
        db().deletMemberById("1002");
        MainActivity activity = start();

        tapNode(activity, "Budi");
        assertEquals("", text(R.id.isiBio3));
        assertEquals("Siti", text(R.id.isiBio4));
        assertEquals("Menikah dengan", text(R.id.bioText6));
        assertEquals("Sari", text(R.id.isiBio6));
        assertEquals("Pria", text(R.id.isiBio5));
        assertEquals("30 tahun 0 bulan " + (LocalDate.now().getDayOfMonth() - 1) + " hari",
                text(R.id.isiBio7));
        // With die empty, the death row is hidden.
        assertEquals(View.GONE, dialog().findViewById(R.id.bio9).getVisibility());

        tap(R.id.closeClick);
        openDetails(activity, "Rina");
        assertEquals("Budi", text(R.id.isiBio3));
        assertEquals("Sari", text(R.id.isiBio4));
        assertEquals("7 Maret 1990", text(R.id.isiBio2));
        assertEquals("1 Januari 2020", text(R.id.isiBio9));
        assertEquals("30 tahun ", text(R.id.isiBio7));
        assertEquals("Wanita", text(R.id.isiBio5));
        // For a member with no spouse, the value field reads "Belum Menikah".
        assertEquals("Belum Menikah", text(R.id.isiBio6));
    }

    @Test
    public void simpanChangesFieldsAndKeepsLinks() {
        seedFamily();
        MainActivity activity = start();
        tapNode(activity, "Budi");
        tap(R.id.editClick);
        assertEquals("Mengubah", text(R.id.silsilah_dialog_title));
        assertEquals("Budi", text(R.id.nama));
        type(R.id.nama, "Budi Santoso");
        type(R.id.alamat, "Bandung");
        confirm();

        FamilyBean budi = db().findFamilyById("1000");
        assertEquals("Budi Santoso", budi.getMemberName());
        assertEquals("Bandung", budi.getAddress());
        assertEquals("1", budi.getSex());
        // Editing rewrites the row through save, so these checks make sure the links were carried
        // over and not cleared.
        assertEquals("1002", budi.getFatherId());
        assertEquals("1003", budi.getMotherId());
        assertEquals("1001", budi.getSpouseId());
        assertNotNull(find(activity.findViewById(R.id.ftv_tree), "Budi Santoso"));
    }

    @Test
    public void deleteRemovesMemberButRefusesRoot() {
        seedFamily();
        MainActivity activity = start();
        openDetails(activity, "Rina");
        tap(R.id.delClick);
        confirm();
        assertNull(db().findFamilyById("1004"));
        assertNull(find(activity.findViewById(R.id.ftv_tree), "Rina"));

        tapNode(activity, "Budi");
        Dialog details = dialog();
        tap(R.id.delClick);
        confirm();
        // The root 1000 is refused: it stays stored, and a snackbar in the details dialog offers
        // Edit instead.
        assertNotNull(db().findFamilyById("1000"));
        // The snackbar is looked up in the dialog's window, not in the activity's.
        View snackbar = details.getWindow().getDecorView();
        assertNotNull(find(snackbar, "Item ini hanya bisa di edit"));
        find(snackbar, "Edit").performClick();
        idle();
        assertEquals("Mengubah", text(R.id.silsilah_dialog_title));
    }

    @Test
    public void publicDeleteCallsRemoveWhatTheySay() {
        seedFamily();
        NewFamilyTreeActivity fragment = (NewFamilyTreeActivity) start()
                .getSupportFragmentManager().findFragmentById(R.id.container);

        // After this call Rina (1004) is gone and four members remain.
        fragment.deleteFamilyFromRoot("1000");
        assertNull(db().findFamilyById("1004"));
        assertEquals(4, db().findAllMember().size());

        fragment.delNotParentFamily(Collections.singletonList(db().findFamilyById("1002")));
        List<FamilyBean> left = db().findAllMember();
        assertEquals(2, left.size());
        // findAllMember returns rows in numeric id order, so 1000 comes before 1002.
        assertEquals("1000", left.get(0).getMemberId());
        assertEquals("1002", left.get(1).getMemberId());
    }
}
