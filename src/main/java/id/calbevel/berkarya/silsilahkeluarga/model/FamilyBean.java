/*
 * Plain holder for one member's sixteen stored text values, plus two values kept only in memory:
 * the select flag and the loaded spouse record. FamilyDBHelper copies each text field to and from
 * the table column of the same name, so a new field needs a column, a line in save and a line in
 * find. Setters store whatever they are given, so a null passed in replaces the "" default.
 */
package id.calbevel.berkarya.silsilahkeluarga.model;

/**
 * One family member as stored by FamilyDBHelper. Links to other members are their memberIds.
 * Every field starts as "", so an unset link or value reads "" and never null. select marks
 * the member the tree is drawn from; spouse is the spouse's record once FamilyDBHelper.setSpouse
 * has loaded it.
 */
public class FamilyBean {
    private String memberId = "";
    private String memberName = "";
    /**
     * Decoded by NewFamilyTreeView with Fungsi.StringToBitMap; when it is empty, the node shows an
     * avatar instead.
     */
    private String memberImg = "";
    private String fatherId = "";
    private String motherId = "";
    private String spouseId = "";
    private String fathersId = "";
    private String mothersId = "";
    private String call = "";
    private String address = "";
    /**
     * NewFamilyTreeView compares this with "2" to pick the female avatar; the tests store "2" for
     * Wanita and "1" for Budi.
     */
    private String sex = "";
    /**
     * Held in the unpadded yyyy-M-d form that Fungsi parses by default, e.g. "1990-3-7".
     */
    private String birthday = "";
    /**
     * Same date form as birthday; when it is empty, the details dialog hides its row (bio9 in the
     * tests).
     */
    private String die = "";
    private String numberPhone = "";
    /**
     * Kept as text, like longtitude, not as a number.
     */
    private String latitude = "";
    private String longtitude = "";
    /**
     * Not stored in the table, so beans fresh from FamilyDBHelper start false;
     * NewFamilyTreeView.drawFamilyTree sets it to true.
     */
    private boolean select;
    /**
     * Not stored; it stays null until FamilyDBHelper.setSpouse or getCouple fills it, and it is
     * not refreshed when spouseId changes.
     */
    private FamilyBean spouse;

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getMemberImg() {
        return memberImg;
    }

    public void setMemberImg(String memberImg) {
        this.memberImg = memberImg;
    }

    public String getFatherId() {
        return fatherId;
    }

    public void setFatherId(String fatherId) {
        this.fatherId = fatherId;
    }

    public String getMotherId() {
        return motherId;
    }

    public void setMotherId(String motherId) {
        this.motherId = motherId;
    }

    public String getSpouseId() {
        return spouseId;
    }

    public void setSpouseId(String spouseId) {
        this.spouseId = spouseId;
    }

    public String getFathersId() {
        return fathersId;
    }

    public void setFathersId(String fathersId) {
        this.fathersId = fathersId;
    }

    public String getMothersId() {
        return mothersId;
    }

    public void setMothersId(String mothersId) {
        this.mothersId = mothersId;
    }

    public String getCall() {
        return call;
    }

    public void setCall(String call) {
        this.call = call;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getDie() {
        return die;
    }

    public void setDie(String die) {
        this.die = die;
    }

    public String getNumberPhone() {
        return numberPhone;
    }

    public void setNumberPhone(String numberPhone) {
        this.numberPhone = numberPhone;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongtitude() {
        return longtitude;
    }

    public void setLongtitude(String longtitude) {
        this.longtitude = longtitude;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public FamilyBean getSpouse() {
        return spouse;
    }

    public void setSpouse(FamilyBean spouse) {
        this.spouse = spouse;
    }
}
