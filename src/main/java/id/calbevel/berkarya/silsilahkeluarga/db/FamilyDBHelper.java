/*
 * Keeps family members in one SQLite table, with a text column per FamilyBean field, and reads
 * them back as fresh beans ordered by numeric id. The public lookups and updates all go through
 * the private find and update helpers, which run parameterised queries on memberId, fatherId or
 * motherId. getIdNewMember derives new ids from the stored ones. getCouple and setSpouse turn
 * spouseId links into loaded records. The only state is the SQLiteOpenHelper's own connection.
 */
package id.calbevel.berkarya.silsilahkeluarga.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import id.calbevel.berkarya.silsilahkeluarga.model.FamilyBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the family members in one table, a column per FamilyBean field, keyed by memberId.
 * Every call opens the database itself, so a helper can still be used after closeDB().
 */
public class FamilyDBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "silsilah_keluarga.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "family";

    public FamilyDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column is TEXT, ids included, so numeric order comes only from the CASTs in find
        // and getIdNewMember. Making memberId the PRIMARY KEY is what lets save replace a row
        // instead of adding a duplicate.
        db.execSQL("CREATE TABLE " + TABLE + " (memberId TEXT PRIMARY KEY, memberName TEXT,"
                + " memberImg TEXT, fatherId TEXT, motherId TEXT, spouseId TEXT, fathersId TEXT,"
                + " mothersId TEXT, call TEXT, address TEXT, sex TEXT, birthday TEXT, die TEXT,"
                + " numberPhone TEXT, latitude TEXT, longtitude TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Inserts the member, or replaces the row with the same memberId. Returns the row id, or -1
     * when the row could not be written.
     */
    public long save(FamilyBean bean) {
        ContentValues values = new ContentValues();
        values.put("memberId", bean.getMemberId());
        values.put("memberName", bean.getMemberName());
        values.put("memberImg", bean.getMemberImg());
        values.put("fatherId", bean.getFatherId());
        values.put("motherId", bean.getMotherId());
        values.put("spouseId", bean.getSpouseId());
        values.put("fathersId", bean.getFathersId());
        values.put("mothersId", bean.getMothersId());
        values.put("call", bean.getCall());
        values.put("address", bean.getAddress());
        values.put("sex", bean.getSex());
        values.put("birthday", bean.getBirthday());
        values.put("die", bean.getDie());
        values.put("numberPhone", bean.getNumberPhone());
        values.put("latitude", bean.getLatitude());
        values.put("longtitude", bean.getLongtitude());
        // CONFLICT_REPLACE deletes the old row with this memberId and inserts the new one. All
        // sixteen columns are therefore rewritten from the bean, not merged with what was stored.
        return getWritableDatabase().insertWithOnConflict(TABLE, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public List<FamilyBean> findAllMember() {
        // A null selection with an empty args array matches every row.
        return find(null);
    }

    /**
     * The member with that id, or null when there is none.
     */
    public FamilyBean findFamilyById(String id) {
        // The primary key keeps memberId unique, so at most one row can come back.
        List<FamilyBean> found = find("memberId = ?", id);
        return found.isEmpty() ? null : found.get(0);
    }

    public List<FamilyBean> findAllMemberByFatherId(String id) {
        // Matches only rows whose fatherId is exactly this id; a child linked through its mother
        // only is found by findAllMemberByMotherId.
        return find("fatherId = ?", id);
    }

    public List<FamilyBean> findAllMemberByMotherId(String id) {
        return find("motherId = ?", id);
    }

    /**
     * An id that no member has yet: one above the highest stored id, the root being "1000".
     */
    public String getIdNewMember() {
        // CAST turns each id into an integer, and text that is no number counts as 0. MAX picks
        // the highest, and IFNULL gives 999 for an empty table. Example: stored ids 1000, 1001 and
        // 1004 give 1005. After 1004 is deleted the maximum is 1001, so 1002 is handed out next.
        // Gaps below the maximum are never refilled.
        return String.valueOf(DatabaseUtils.longForQuery(getReadableDatabase(),
                "SELECT IFNULL(MAX(CAST(memberId AS INTEGER)), 999) + 1 FROM " + TABLE, null));
    }

    public void updateSpouseId(String id, String spouseId) {
        // Changes only this member's row; the spouse's own spouseId is left as it was, so a link
        // in both directions takes two calls.
        update(id, "spouseId", spouseId);
    }

    public void updateFatherId(String id, String fatherId) {
        update(id, "fatherId", fatherId);
    }

    public void updateMotherId(String id, String motherId) {
        update(id, "motherId", motherId);
    }

    public void deletMemberById(String id) {
        // Removes this row only. fatherId, motherId and spouseId values in other rows that hold
        // this id stay as they are, and lookups by them then return null.
        getWritableDatabase().delete(TABLE, "memberId = ?", new String[]{id});
    }

    /**
     * Loads the record of the member's spouseId into its spouse (null when there is none).
     */
    public void setSpouse(FamilyBean bean) {
        bean.setSpouse(findFamilyById(bean.getSpouseId()));
    }

    /**
     * One stored parent with the other parent as its spouse: the father when he is stored,
     * else the mother. Null when neither is stored.
     */
    public FamilyBean getCouple(String fatherId, String motherId) {
        FamilyBean father = findFamilyById(fatherId);
        FamilyBean mother = findFamilyById(motherId);
        // Both lookups run before this check, so a stored mother is attached to the father as his
        // spouse. When the father is missing, the mother is returned with no spouse set.
        if (father == null) {
            return mother;
        }
        father.setSpouse(mother);
        return father;
    }

    public void closeDB() {
        close();
    }

    /**
     * Writes one column of the row whose memberId is id; when no row has that id, nothing changes
     * and no error is raised.
     */
    private void update(String id, String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        getWritableDatabase().update(TABLE, values, "memberId = ?", new String[]{id});
    }

    private List<FamilyBean> find(String selection, String... args) {
        List<FamilyBean> list = new ArrayList<>();
        // Ordering by the integer value puts "999" before "1000", which plain text order would
        // reverse.
        Cursor c = getReadableDatabase().query(TABLE, null, selection, args, null, null,
                "CAST(memberId AS INTEGER)");
        while (c.moveToNext()) {
            FamilyBean bean = new FamilyBean();
            // Columns are looked up by name, so their order in the table does not matter; a name
            // that is missing throws IllegalArgumentException.
            bean.setMemberId(c.getString(c.getColumnIndexOrThrow("memberId")));
            bean.setMemberName(c.getString(c.getColumnIndexOrThrow("memberName")));
            bean.setMemberImg(c.getString(c.getColumnIndexOrThrow("memberImg")));
            bean.setFatherId(c.getString(c.getColumnIndexOrThrow("fatherId")));
            bean.setMotherId(c.getString(c.getColumnIndexOrThrow("motherId")));
            bean.setSpouseId(c.getString(c.getColumnIndexOrThrow("spouseId")));
            bean.setFathersId(c.getString(c.getColumnIndexOrThrow("fathersId")));
            bean.setMothersId(c.getString(c.getColumnIndexOrThrow("mothersId")));
            bean.setCall(c.getString(c.getColumnIndexOrThrow("call")));
            bean.setAddress(c.getString(c.getColumnIndexOrThrow("address")));
            bean.setSex(c.getString(c.getColumnIndexOrThrow("sex")));
            bean.setBirthday(c.getString(c.getColumnIndexOrThrow("birthday")));
            bean.setDie(c.getString(c.getColumnIndexOrThrow("die")));
            bean.setNumberPhone(c.getString(c.getColumnIndexOrThrow("numberPhone")));
            bean.setLatitude(c.getString(c.getColumnIndexOrThrow("latitude")));
            bean.setLongtitude(c.getString(c.getColumnIndexOrThrow("longtitude")));
            list.add(bean);
        }
        // The beans already hold the strings read out, so the cursor can be closed before the list
        // is returned.
        c.close();
        return list;
    }
}
