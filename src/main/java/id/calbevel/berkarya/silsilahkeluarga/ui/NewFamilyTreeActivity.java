/*
 * Shows the stored family members as a zoomable tree and runs the dialogs that create the root
 * member, add relatives, edit and delete members through FamilyDBHelper. onCreateView reads a
 * restart counter from SharedPreferences and calls showFamily, which draws the tree around one
 * member or, when the table is empty, opens the root-member dialog. When the tree reports a
 * selected member, a detail dialog offers addFamily, editFamily and delFamily; each save writes
 * through the helper, closes it and redraws with showFamily. The dialogs share fotox, bitmap,
 * image_pick and the address and coordinate fields with onActivityResult, so picture and location
 * results land in the dialog opened last.
 */
package id.calbevel.berkarya.silsilahkeluarga.ui;

import static android.app.Activity.RESULT_OK;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import id.calbevel.berkarya.silsilahkeluarga.MyApplication;
import id.calbevel.berkarya.silsilahkeluarga.R;
import id.calbevel.berkarya.silsilahkeluarga.db.FamilyDBHelper;
import id.calbevel.berkarya.silsilahkeluarga.interfaces.OnFamilyClickListener;
import id.calbevel.berkarya.silsilahkeluarga.model.FamilyBean;
import id.calbevel.berkarya.silsilahkeluarga.ui.view.NewFamilyTreeView;
import id.calbevel.berkarya.silsilahkeluarga.utils.Fungsi;
import id.calbevel.berkarya.silsilahkeluarga.utils.ToastMaster;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A Fragment despite its name; it reaches into MainActivity's static fab, showing, hiding and
 * rebinding it to addNewFamily as the table fills or empties.
 */
public class NewFamilyTreeActivity extends Fragment {
    /**
     * Codes stored in the sex column; the dropdown label "Pria" maps to SEX_MALE and "Wanita" to
     * SEX_FEMALE, and editFamily turns a stored code back into a list index by subtracting one.
     */
    private static final String SEX_MALE = "1";
    private static final String SEX_FEMALE = "2";
    /**
     * Fixed id of the root member: addNewFamily always saves under it, the tree is drawn from it
     * by default, and the delete path refuses to remove it.
     */
    private static final String MY_ID = "1000";
    /**
     * Placeholder pictures chosen by sex when a member has no stored picture string; any sex other
     * than SEX_FEMALE gets AVATAR_MALE.
     */
    private static final int AVATAR_MALE = R.drawable.ic_avatar_male;
    private static final int AVATAR_FEMALE = R.drawable.ic_avatar_female;
    public static final String HAVE_FOSTER_PARENT = "have_foster_parent";
    private NewFamilyTreeView ftvTree;
    private LatLng pickedLocation;
    /**
     * One-time restart counter, stored under the key "restartFragment": 0 before the root is
     * saved, 1 after that first save, 2 after the first relative is added; addNewFamily resets it
     * once it is above 1.
     */
    int restartFragment = 0;

    /**
     * Name of the private SharedPreferences file that holds the restart counter.
     */
    public static final String MyPREFERENCES = "MyPrefs" ;
    static final int CAMERA_CAPTURE = 1;
    FamilyDBHelper dbHelper;
    LinearLayout ftv_tree_zoom;
    TextInputEditText et_alamat,et_latitude,et_longtitude;
    private FloatingActionButton btnEnlarge, btnShrinkDown;
    /**
     * Static, so it holds the empty-state view of the most recent onCreateView; showFamily toggles
     * it opposite to the tree.
     */
    private static LinearLayout empty;
    /**
     * Resized or cropped picture waiting to be saved; the positive buttons encode it with
     * Fungsi.BitmapToString only while image_pick is true.
     */
    Bitmap bitmap;
    /**
     * Points at the picture view of whichever member dialog was inflated last, so scaleImage and
     * the crop result draw into that dialog.
     */
    ImageView fotox;
    List<FamilyBean> mList;
    Toolbar toolbar;
    int CODE_PICKER = 11111;
    /**
     * True only after a picture result succeeded; it decides whether a save encodes bitmap or
     * keeps the previous picture string.
     */
    boolean image_pick  = false;
    /**
     * Display labels indexed by sex code minus one, used by the detail dialog.
     */
    String[] sex_option = {"Pria", "Wanita"};
    String TAG = "ListViewActivity";
    int imageResize = 200;
    final int PIC_CROP = 3;
    final int PICK_IMAGE_REQUEST = 2;
    /**
     * Static handle shared by addFragmentCount and delFragmentCount; onCreateView must run first
     * to set it.
     */
    static SharedPreferences sharedpreferences;

    public NewFamilyTreeActivity() {
        // Required empty public constructor
    }

    /**
     * Factory with no arguments; the fragment keeps no bundle state, so every value comes from the
     * database and the preferences.
     */
    public static NewFamilyTreeActivity newInstance() {
        NewFamilyTreeActivity fragment = new NewFamilyTreeActivity();
        return fragment;
    }

    /**
     * Request codes for the picture chooser; fragment request codes must fit in 16 bits, and these
     * do.
     */
    private static int REQUEST_GALLERY = 11101;        // 갤러리 요청 값
    private static int REQUEST_CAMERA = 11102;        // 카메라 요청 값

    private Uri mCropImageUri;
    /**
     * Request code for MapsPickerActivity; its result fills the address and coordinate fields of
     * the open dialog.
     */
    private static final int PLACE_PICKER_FLAG = 100;

    /**
     * Builds the view, wires the zoom buttons and draws the tree from MY_ID, or opens the root
     * dialog when nothing is stored yet.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_family_tree, container, false);
        // Shown here and then hidden or kept by showFamily, depending on whether any member
        // exists.
        MainActivity.fab.show();
        sharedpreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // Read before showFamily runs, because an empty table makes showFamily call addNewFamily,
        // which tests this counter.
        restartFragment = sharedpreferences.getInt("restartFragment",0);
        // This helper is replaced by a fresh one in showFamily and in each dialog method before
        // use.
        dbHelper = new FamilyDBHelper(MyApplication.getInstance());
        btnEnlarge = view.findViewById(R.id.btn_enlarge);
        btnShrinkDown = view.findViewById(R.id.btn_shrink_down);

        ftv_tree_zoom = view.findViewById(R.id.ftv_tree_zoom);
        ftvTree = view.findViewById(R.id.ftv_tree);
        // Must be looked up before showFamily, which sets its visibility.
        empty = view.findViewById(R.id.empty_view);

        // Both zoom buttons share one listener that branches on the view id.
        btnEnlarge.setOnClickListener(click);
        btnShrinkDown.setOnClickListener(click);

        // After a restartFragment detach and attach this runs again, so the tree is always redrawn
        // from the root on re-creation.
        showFamily(MY_ID);
        // Applied after drawing, so every re-created view starts at the same zoom level.
        ftvTree.setScale(1.8f);

        return view;

    }
    /**
     * Releases the tree view's own resources when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ftvTree.destroyView();
    }

    /**
     * Redraws the tree around the member with the given id when any member exists; otherwise it
     * hides the tree, shows the empty view and fab, and opens the root-member dialog.
     */
    @SuppressLint("RestrictedApi")
    public void showFamily(String id){
        // A new helper is made on each call, since the save paths call closeDB on the previous one
        // before calling this method.
        dbHelper = new FamilyDBHelper(getContext());

        // These defaults are overwritten by whichever branch below runs.
        ftv_tree_zoom.setVisibility(View.VISIBLE);
        ftvTree.setVisibility(View.VISIBLE);
        MainActivity.fab.setVisibility(View.GONE);
        empty.setVisibility(View.GONE);

        // Rebinding on every call makes the fab open the root-member dialog, the only action it
        // needs while the table is empty.
        MainActivity.fab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                addNewFamily();
            }
        });

        // Member count decides the branch; zero rows means there is no root to draw.
        if(dbHelper.findAllMember().size()>0){
            ftv_tree_zoom.setVisibility(View.VISIBLE);
            ftvTree.setVisibility(View.VISIBLE);
            MainActivity.fab.setVisibility(View.GONE);
            empty.setVisibility(View.GONE);
            // The member is read before closeDB, and the tree is drawn from the returned bean
            // alone.
            FamilyBean my = dbHelper.findFamilyById(id);
            dbHelper.closeDB();
            // Draws spouses below their partner in the tree view.
            ftvTree.setShowBottomSpouse(true);

            ftvTree.drawFamilyTree(my);
            // Set after drawing so node callbacks reach familyClick, which opens the detail dialog
            // or recenters the tree.
            ftvTree.setOnFamilyClickListener(familyClick);

       }else {
            // Opens the root dialog at once, so a fresh install or an emptied table asks for the
            // first member.
            addNewFamily();
            ftv_tree_zoom.setVisibility(View.GONE);
            ftvTree.setVisibility(View.GONE);
            MainActivity.fab.setVisibility(View.VISIBLE);
            empty.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Opens a dialog filled from the stored member; on save it writes a new bean under the same
     * id, keeping its father, mother and spouse ids, closes diag and redraws around that member.
     */
    public void editFamily(String id, final AlertDialog diag) {
        // Reset so a picture picked in another dialog is not saved with this member unless a new
        // one is picked here.
        image_pick = false;
        dbHelper = new FamilyDBHelper(getContext());
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        final FamilyBean my = dbHelper.findFamilyById(id);
        // Title and body are inflated separately; the title carries the close icon.
        View view = getLayoutInflater().inflate(R.layout.silsilah_dialog_title, null);

        View v = getLayoutInflater().inflate(R.layout.silsilah_dialog, null);
        // Points the shared picture field at this dialog so picture results are drawn here.
        fotox = v.findViewById(R.id.foto);
        final ImageButton imgPick = v.findViewById(R.id.imgPick);
        final TextInputEditText et_nama = v.findViewById(R.id.nama);
        final TextInputEditText et_panggilan = v.findViewById(R.id.panggilan);
        final TextInputEditText et_tanggal_lahir = v.findViewById(R.id.tanggal_lahir);
        final AppCompatImageView opt_tanggal_lahir = v.findViewById(R.id.tanggal_lahir_picker);
        final TextInputEditText et_tanggal_meninggal = v.findViewById(R.id.tanggal_meninggal);
        final AppCompatImageView opt_tanggal_meninggal = v.findViewById(R.id.tanggal_meninggal_picker);
        TextInputLayout et_input_jenis_kelamin = v.findViewById(R.id.input_jenis_kelamin);
        TextInputLayout et_input_jenis_member = v.findViewById(R.id.input_jenis_member);
        // Stored in fields rather than locals because onActivityResult writes the picked address
        // and coordinates into them.
        et_alamat = v.findViewById(R.id.alamat);
        final TextInputEditText et_pekerjaan = v.findViewById(R.id.pekerjaan);
        final TextInputEditText et_telephone = v.findViewById(R.id.telephone);
        final TextInputEditText et_status_perkawinan = v.findViewById(R.id.status_perkawinan);
        et_latitude = v.findViewById(R.id.latitude);
        et_longtitude = v.findViewById(R.id.longtitude);

        // The map picker's result comes back through onActivityResult with PLACE_PICKER_FLAG.
        final AppCompatImageView location_picker = v.findViewById(R.id.location_picker);
        location_picker.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), MapsPickerActivity.class);
                startActivityForResult(intent, PLACE_PICKER_FLAG);
            }
        });

        final TextView silsilah_dialog_title = view.findViewById(R.id.silsilah_dialog_title);
        silsilah_dialog_title.setText("Mengubah");

        String img = my.getMemberImg();
        // One-element array so the anonymous spinner listener can change the chosen code; it
        // starts empty and is set to the stored sex below.
        final String[] jk_value = {""};
        String sex = my.getSex();
        // Starts from the avatar for the stored sex; a non-empty stored picture string, decoded by
        // Fungsi, replaces it.
        fotox.setImageResource(SEX_FEMALE.equals(sex) ? AVATAR_FEMALE : AVATAR_MALE);
        if(!TextUtils.isEmpty(img)){
            Fungsi func = new Fungsi();
            Bitmap bitmap = func.StringToBitMap(img);
            fotox.setImageBitmap(bitmap);
        }

        // Opens the gallery or camera chooser; the result arrives later in onActivityResult, which
        // sets image_pick again on success.
        imgPick.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPictureDialog(v.getContext());
                image_pick = false;
            }
        });

        // Only name, address, phone and coordinates are prefilled; the other text fields start
        // empty.
        et_nama.setText(my.getMemberName());
        et_alamat.setText(my.getAddress());
        et_telephone.setText(my.getNumberPhone());
        et_latitude.setText(my.getLatitude());
        et_longtitude.setText(my.getLongtitude());

        ImageView closeView = view.findViewById(R.id.closeClick);

        final Fungsi fungsi = new Fungsi();
        // The birth field stays empty for a member without a birthday, while the picker still
        // starts on today's date.
        et_tanggal_lahir.setText("");
        Calendar sekarang = Calendar.getInstance();
        if(!TextUtils.isEmpty(my.getBirthday())){
            et_tanggal_lahir.setText(String.valueOf(my.getBirthday()));
            sekarang = fungsi.toDate(my.getBirthday(), null);
        }
        // Calendar months are zero-based, as DatePickerDialog expects, so m is passed as is and
        // only the text adds one.
        int y = sekarang.get(Calendar.YEAR);
        int m = sekarang.get(Calendar.MONTH);
        int d = sekarang.get(Calendar.DATE);
        // Array holder because locals captured by an anonymous class must be effectively final;
        // the listener writes the new text into slot 0.
        String[] get_date = {(y) + "-" + (m + 1) + "-" + d};

        opt_tanggal_lahir.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // y, m and d are captured once when the dialog is built, so reopening the picker
                // starts from the stored birthday or today, not from a date just picked.
                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() { //명시적인 리스너
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // Text is year-month-day with the month shifted to one-based and no zero
                        // padding.
                        get_date[0] = (year) + "-" + (month + 1) + "-" + dayOfMonth;
                        et_tanggal_lahir.setText(get_date[0]);
                    }
                }, y, m, d);
                datePickerDialog.show();
            }
        });
        // Same pattern as the birthday: the stored death date if present, otherwise today, seeds
        // the picker.
        Calendar kematian = Calendar.getInstance();
        et_tanggal_meninggal.setText("");
        if(!TextUtils.isEmpty(my.getDie())){
            et_tanggal_meninggal.setText(String.valueOf(my.getDie()));
            kematian = fungsi.toDate(my.getDie(), null);
        }
        int y_die = kematian.get(Calendar.YEAR);
        int m_die = kematian.get(Calendar.MONTH);
        int d_die = kematian.get(Calendar.DATE);

        String[] get_date_die = {(y_die) + "-" + (m_die + 1) + "-" + d_die};
        opt_tanggal_meninggal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() { //명시적인 리스너
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        get_date_die[0] = (year) + "-" + (month + 1) + "-" + dayOfMonth;
                        et_tanggal_meninggal.setText(get_date_die[0]);
                    }
                }, y_die, m_die, d_die);
                datePickerDialog.show();
            }
        });
        // Without a new spinner pick the stored code is saved back unchanged.
        jk_value[0] = sex;
        // Order matters: index 0 is SEX_MALE and index 1 is SEX_FEMALE, which the lookup below
        // relies on.
        List<String> list = new ArrayList<>();
        list.add("Pria");
        list.add("Wanita");
        ArrayAdapter dataSingkatan = new ArrayAdapter(getContext(),  android.R.layout.simple_dropdown_item_1line, list);
        MaterialBetterSpinner materialDesignSpinner =
                v.findViewById(R.id.jenis_kelamin);
        materialDesignSpinner.setAdapter(dataSingkatan);
        // Only the two known labels change jk_value; any other text leaves the previous code.
        materialDesignSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String item_text = parent.getItemAtPosition(position).toString();
                if (item_text.contentEquals("Pria")) {
                    jk_value[0] = SEX_MALE;
                } else if (item_text.contentEquals("Wanita")) {
                    jk_value[0] = SEX_FEMALE;
                }
            }
        });

        if(!sex.contentEquals("")){
            // Converts the stored code to a list index, for example code "2" gives 2 − 1 = 1,
            // showing "Wanita"; an empty code skips this and leaves the spinner blank.
            materialDesignSpinner.setText(list.get(Integer.parseInt(sex)-1));
        }

        builder.setCustomTitle(view);
        builder.setView(v);
        // Builds a new bean rather than changing my, copying the relationship ids so editing never
        // relinks the member.
        builder.setPositiveButton("Simpan", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int pos) {

                FamilyBean model = new FamilyBean();
                // Keeps the stored picture string unless a new picture was picked in this dialog.
                String img = my.getMemberImg();
                if(image_pick) {
                    Fungsi func = new Fungsi();
                    img = func.BitmapToString(bitmap);
                }

                model.setMemberId(my.getMemberId());
                model.setMemberName(String.valueOf(et_nama.getText()));
                model.setMemberImg(img);
                model.setFatherId(my.getFatherId());
                model.setMotherId(my.getMotherId());
                model.setSpouseId(my.getSpouseId());
                model.setCall("");
                model.setAddress(String.valueOf(et_alamat.getText())); // 주소 설정
                model.setSex(jk_value[0]); // 성별 설정
                model.setBirthday(String.valueOf(et_tanggal_lahir.getText())); // 생년월일 설정
                model.setDie(String.valueOf(et_tanggal_meninggal.getText()));
                model.setNumberPhone(String.valueOf(et_telephone.getText())); // 전화번호 설정
                model.setLatitude(String.valueOf(et_latitude.getText()));
                model.setLongtitude(String.valueOf(et_longtitude.getText()));

                // Closes the detail dialog that opened this edit, so the user returns to the
                // redrawn tree.
                diag.dismiss();

                // 데이터베이스에 저장
                dbHelper.save(model);
                // The helper is closed right after saving; showFamily creates its own new helper.
                dbHelper.closeDB();

                // Recenters the tree on the edited member rather than the root.
                showFamily(my.getMemberId());

                dialog.dismiss();
            }
        });
        // Cancelling writes nothing; any picked picture stays in bitmap until the next dialog
        // resets image_pick.
        builder.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Created before the close icon is wired, because that listener dismisses this instance.
        final AlertDialog alert = builder.create();
        alert.show();

        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
                Toast.makeText(getContext(), "Close", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Dialog for the root member, saved under MY_ID; the first successful save also triggers the
     * first one-time restart.
     */
    public void addNewFamily() {
        // A counter above 1 means both one-time restarts have happened; the key is removed so a
        // later onCreateView reads the default 0, matching the reset below.
        if (restartFragment > 1) {
            delFragmentCount();
        }
        restartFragment = 0;
        // Cleared so a picture chosen in an earlier dialog is not saved with this member.
        image_pick = false;
        // A fresh helper, since earlier paths may have closed the previous one.
        dbHelper = new FamilyDBHelper(getContext());
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View view = getLayoutInflater().inflate(R.layout.silsilah_dialog_title, null);

        View v = getLayoutInflater().inflate(R.layout.silsilah_dialog, null);
        fotox = v.findViewById(R.id.foto);
        final ImageButton imgPick = v.findViewById(R.id.imgPick);
        final TextInputEditText et_nama = v.findViewById(R.id.nama);
        final TextInputEditText et_panggilan = v.findViewById(R.id.panggilan);
        final TextInputEditText et_tanggal_lahir = v.findViewById(R.id.tanggal_lahir);
        final AppCompatImageView opt_tanggal_lahir = v.findViewById(R.id.tanggal_lahir_picker);
        final TextInputEditText et_tanggal_meninggal = v.findViewById(R.id.tanggal_meninggal);
        final AppCompatImageView opt_tanggal_meninggal = v.findViewById(R.id.tanggal_meninggal_picker);
        TextInputLayout et_input_jenis_member = v.findViewById(R.id.input_jenis_member);
        et_alamat = v.findViewById(R.id.alamat);
        final TextInputEditText et_pekerjaan = v.findViewById(R.id.pekerjaan);
        final TextInputEditText et_telephone = v.findViewById(R.id.telephone);
        final TextInputEditText et_status_perkawinan = v.findViewById(R.id.status_perkawinan);
        et_latitude = v.findViewById(R.id.latitude);
        et_longtitude = v.findViewById(R.id.longtitude);

        final AppCompatImageView location_picker = v.findViewById(R.id.location_picker);
        location_picker.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), MapsPickerActivity.class);
                startActivityForResult(intent, PLACE_PICKER_FLAG);
            }
        });

        imgPick.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPictureDialog(v.getContext());
            }
        });


        ImageView closeView = view.findViewById(R.id.closeClick);

        et_tanggal_lahir.setText("");
        et_tanggal_meninggal.setText("");
        // Both pickers start on today's date because a new member has no stored dates.
        final Date[] tanggalLahir = {new Date()};
        Calendar sekarang = Calendar.getInstance();
        sekarang.setTime(tanggalLahir[0]);

        int y = sekarang.get(Calendar.YEAR);
        int m = sekarang.get(Calendar.MONTH);
        int d = sekarang.get(Calendar.DATE);
        String[] get_date = {(y) + "-" + (m + 1) + "-" + d};

        // The death picker shares y, m and d, so it also opens on today.
        String[] get_date_die = {(y) + "-" + (m + 1) + "-" + d};

        opt_tanggal_lahir.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() { //명시적인 리스너
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        get_date[0] = (year) + "-" + (month + 1) + "-" + dayOfMonth;
                        et_tanggal_lahir.setText(get_date[0]);
                    }
                }, y, m, d);
                datePickerDialog.show();
            }
        });
        opt_tanggal_meninggal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() { //명시적인 리스너
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        get_date_die[0] = (year) + "-" + (month + 1) + "-" + dayOfMonth;
                        et_tanggal_meninggal.setText(get_date_die[0]);
                    }
                }, y, m, d);
                datePickerDialog.show();
            }
        });


        // Stays empty until the sex spinner is used; a root saved without a pick stores an empty
        // sex, which the avatars treat as male.
        final String[] jk_value = {""};
        List<String> list = new ArrayList<>();
        list.add("Pria");
        list.add("Wanita");
        ArrayAdapter dataSingkatan = new ArrayAdapter(getContext(), android.R.layout.simple_dropdown_item_1line, list);
        MaterialBetterSpinner materialDesignSpinner =
                v.findViewById(R.id.jenis_kelamin);
        materialDesignSpinner.setAdapter(dataSingkatan);
        materialDesignSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String item_text = parent.getItemAtPosition(position).toString();
                if (item_text.contentEquals("Pria")) {
                    jk_value[0] = SEX_MALE;
                } else if (item_text.contentEquals("Wanita")){
                    jk_value[0] = SEX_FEMALE;
                }
            }
        });

        builder.setCustomTitle(view);
        builder.setView(v);
        // Saves the form as the root member, then redraws; the first save also stores counter 1
        // and restarts the fragment.
        builder.setPositiveButton("Tambah", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int pos) {
                FamilyBean model = new FamilyBean();
                // An empty string means no picture, so the sex avatar is shown later.
                String img = "";
                if (image_pick) {
                    Fungsi func = new Fungsi();
                    img = func.BitmapToString(bitmap);
                }

                // The root always takes the fixed id MY_ID.
                model.setMemberId(MY_ID);
                model.setMemberName(String.valueOf(et_nama.getText()));
                model.setMemberImg(img);
                model.setCall("");
                model.setAddress(String.valueOf(et_alamat.getText())); // 주소 설정
                model.setSex(jk_value[0]); // 성별 설정
                model.setBirthday(String.valueOf(et_tanggal_lahir.getText())); // 생년월일 설정
                model.setDie(String.valueOf(et_tanggal_meninggal.getText()));
                model.setNumberPhone(String.valueOf(et_telephone.getText())); // 전화번호 설정
                model.setLatitude(String.valueOf(et_latitude.getText()));
                model.setLongtitude(String.valueOf(et_longtitude.getText()));

                // Cleared right after encoding so the picked picture cannot leak into the next
                // dialog's save.
                image_pick = false;

                // 데이터베이스에 저장
                long id = dbHelper.save(model);
                dbHelper.closeDB();
                // A returned id above 0 is treated as success; anything else only logs and leaves
                // the tree as it was.
                if (id > 0) {
                    
                    // First successful root save. The counter becomes 1 and is stored, then the
                    // view is rebuilt once.
                    if(restartFragment==0) {
                        restartFragment = restartFragment + 1;
                        addFragmentCount();
                        restartFragment();
                    }
                    
                    // Redraws from the root; when the restart above ran, the re-created view draws
                    // from MY_ID again in onCreateView.
                    showFamily(MY_ID);
                    Log.d(TAG, "Menampilkan Family");
                } else {
                    Log.e(TAG, "Gagal menambah Family");
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Created before the close icon is wired, since that listener dismisses this instance.
        final AlertDialog alert = builder.create();
        alert.show();

        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
                Toast.makeText(getContext(), "Close", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Adds a relative of the member with the given id. The chosen sex limits the relationship
     * list, and on save the new member's ids and the existing members' ids are updated so the link
     * exists on both sides.
     */
    public void addFamily(String id, final AlertDialog diag) {
        // Cleared so a picture chosen in an earlier dialog is not saved with this member.
        image_pick = false;
        dbHelper = new FamilyDBHelper(getContext());
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // The selected member is read once when the dialog opens; its sex and spouse, father and
        // mother ids drive the links written on save.
        final FamilyBean my = dbHelper.findFamilyById(id);
        View view = getLayoutInflater().inflate(R.layout.silsilah_dialog_title, null);

        View v = getLayoutInflater().inflate(R.layout.silsilah_dialog, null);
        fotox = v.findViewById(R.id.foto);
        final ImageButton imgPick = v.findViewById(R.id.imgPick);
        final TextInputEditText et_nama = v.findViewById(R.id.nama);
        final TextInputEditText et_panggilan = v.findViewById(R.id.panggilan);
        final TextInputEditText et_tanggal_lahir = v.findViewById(R.id.tanggal_lahir);
        final AppCompatImageView opt_tanggal_lahir = v.findViewById(R.id.tanggal_lahir_picker);
        final TextInputEditText et_tanggal_meninggal = v.findViewById(R.id.tanggal_meninggal);
        final AppCompatImageView opt_tanggal_meninggal = v.findViewById(R.id.tanggal_meninggal_picker);
        final TextInputLayout et_input_jenis_member = v.findViewById(R.id.input_jenis_member);
        et_alamat = v.findViewById(R.id.alamat);
        final TextInputEditText et_pekerjaan = v.findViewById(R.id.pekerjaan);
        final TextInputEditText et_telephone = v.findViewById(R.id.telephone);
        final TextInputEditText et_status_perkawinan = v.findViewById(R.id.status_perkawinan);
        et_latitude = v.findViewById(R.id.latitude);
        et_longtitude = v.findViewById(R.id.longtitude);


        final AppCompatImageView location_picker = v.findViewById(R.id.location_picker);
        location_picker.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), MapsPickerActivity.class);
                startActivityForResult(intent, PLACE_PICKER_FLAG);
            }
        });


        imgPick.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPictureDialog(v.getContext());
            }
        });


        ImageView closeView = view.findViewById(R.id.closeClick);

        et_tanggal_lahir.setText("");
        et_tanggal_meninggal.setText("");
        final Date[] tanggalLahir = {new Date()};
        Calendar sekarang = Calendar.getInstance();
        sekarang.setTime(tanggalLahir[0]);

        int y = sekarang.get(Calendar.YEAR);
        int m = sekarang.get(Calendar.MONTH);
        int d = sekarang.get(Calendar.DATE);
        String[] get_date = {(y) + "-" + (m + 1) + "-" + d};

        String[] get_date_die = {(y) + "-" + (m + 1) + "-" + d};

        opt_tanggal_lahir.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() { //명시적인 리스너
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        get_date[0] = (year) + "-" + (month + 1) + "-" + dayOfMonth;
                        et_tanggal_lahir.setText(get_date[0]);
                    }
                }, y, m, d);
                datePickerDialog.show();
            }
        });
        opt_tanggal_meninggal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() { //명시적인 리스너
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        get_date_die[0] = (year) + "-" + (month + 1) + "-" + dayOfMonth;
                        et_tanggal_meninggal.setText(get_date_die[0]);
                    }
                }, y, m, d);
                datePickerDialog.show();
            }
        });


        final String[] jk_value = {""};
        final String[] jm_value = {""};
        List<String> list = new ArrayList<>();
        list.add("Pria");
        list.add("Wanita");


        ArrayAdapter dataSingkatan = new ArrayAdapter(getContext(), android.R.layout.simple_dropdown_item_1line, list);
        MaterialBetterSpinner materialDesignSpinner =
                v.findViewById(R.id.jenis_kelamin);
        final MaterialBetterSpinner materialDesignSpinnerJenisMember =
                v.findViewById(R.id.jenis_member);
        materialDesignSpinner.setAdapter(dataSingkatan);
        // Hidden until a sex is chosen, because its options depend on that choice.
        et_input_jenis_member.setVisibility(View.GONE);
        // Each sex pick rebuilds the relationship list and rebinds its listener; jm_value keeps
        // the last type picked, and changing the sex does not clear it.
        materialDesignSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                String item_text = parent.getItemAtPosition(position).toString();
                et_input_jenis_member.setVisibility(View.VISIBLE);
                // This inner list shadows the outer one and is new on every pick, so earlier
                // options never pile up.
                List<String> list = new ArrayList<String>();

                if (item_text.contentEquals("Pria")) {
                    list.add("Ayah");
                    list.add("Suami");
                    jk_value[0] = SEX_MALE;
                } else if (item_text.contentEquals("Wanita")){
                    list.add("Ibu");
                    list.add("Istri");
                    jk_value[0] = SEX_FEMALE;
                }
                // Anak is offered for both sexes and added last, so it is index 2 either way.
                list.add("Anak");
                ArrayAdapter dataSingkatanJenisMember = new ArrayAdapter(getContext(),  android.R.layout.simple_dropdown_item_1line, list);
                dataSingkatanJenisMember.notifyDataSetChanged();
                materialDesignSpinnerJenisMember.setAdapter(dataSingkatanJenisMember);
                materialDesignSpinnerJenisMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String item_text = parent.getItemAtPosition(position).toString();
                        jm_value[0] = item_text;
                    }
                });
            }
        });


        builder.setCustomTitle(view);
        builder.setView(v);
        // Writes the new member with ids derived from the chosen relationship, then updates the
        // other side of each link, restarts once if this is the first relative, and redraws around
        // the new member.
        builder.setPositiveButton("Tambahkan", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int pos) {
                FamilyBean model = new FamilyBean();
                // The new id is fetched before the insert and reused for the link updates and the
                // final lookup.
                String idNewMember = dbHelper.getIdNewMember();
                String img = "";
                if(image_pick) {
                    Fungsi func = new Fungsi();
                    img = func.BitmapToString(bitmap);
                }
                model.setMemberId(idNewMember);
                model.setMemberName(String.valueOf(et_nama.getText()));
                model.setMemberImg(img);

                model.setCall("");
                model.setAddress(String.valueOf(et_alamat.getText())); // 주소 설정
                model.setSex(jk_value[0]); // 성별 설정
                model.setBirthday(String.valueOf(et_tanggal_lahir.getText())); // 생년월일 설정
                model.setDie(String.valueOf(et_tanggal_meninggal.getText()));
                // For a child, the selected member fills the parent slot matching its sex and that
                // member's spouse fills the other; for example a SEX_FEMALE member X with spouse Y
                // gives father Y and mother X. A selected member whose sex is neither code gives
                // the child no parent ids.
                if(jm_value[0].equals("Anak")){
                    if(my.getSex().equals(SEX_MALE)) {
                        model.setFatherId(id);
                        model.setMotherId(my.getSpouseId());
                    }else if(my.getSex().equals(SEX_FEMALE)){
                        model.setFatherId(my.getSpouseId());
                        model.setMotherId(id);
                    }
                } else if(jm_value[0].equals("Suami") || jm_value[0].equals("Istri")) {
                    model.setSpouseId(id);
                } else if(jm_value[0].equals("Ayah")){
                    if(my.getMotherId()!=null) {
                        model.setSpouseId(my.getMotherId());
                    }
                } else if(jm_value[0].equals("Ibu")){
                    if(my.getFatherId()!=null) {
                        model.setSpouseId(my.getFatherId());
                    }
                }
                // Copied before the save so the after-insert updates below branch on the same
                // choice; an empty type skips all of them.
                String picJenisMember = jm_value[0];

                // Written empty for every new member.
                model.setFathersId("");
                model.setMothersId("");

                model.setNumberPhone(String.valueOf(et_telephone.getText())); // 전화번호 설정
                model.setLatitude(String.valueOf(et_latitude.getText()));
                model.setLongtitude(String.valueOf(et_longtitude.getText()));

                // diag may be null here, unlike in editFamily and delFamily.
                if(diag!=null) {
                    diag.dismiss();
                }

                // 데이터베이스에 저장
                dbHelper.save(model);

                if(picJenisMember.equals("Suami") || picJenisMember.equals("Istri")) {
                    //pasangan hidup
                    dbHelper.updateSpouseId(id, idNewMember);
                    dbHelper.updateSpouseId(idNewMember, id);

                    // The new spouse also becomes the other parent of each child of the selected
                    // member: a member whose father id equals the selected id gets the new member
                    // as mother, and one whose mother id matches gets it as father.
                    List<FamilyBean> alID = dbHelper.findAllMember();
                    for(FamilyBean i : alID) {
                        // Null checks skip missing rows and members without parent ids.
                        if(i != null){
                            if (i.getFatherId() != null && i.getFatherId().equals(id)) {
                                dbHelper.updateMotherId(i.getMemberId(), idNewMember);
                                Log.e("updateMotherCurrentId",i.getMemberId()+","+idNewMember);
                            } else if (i.getMotherId() != null && i.getMotherId().equals(id)) {
                                dbHelper.updateFatherId(i.getMemberId(), idNewMember);
                                Log.e("updateFatherCurrentId",i.getMemberId()+","+idNewMember);
                            }
                        }
                    }

                } else if(picJenisMember.equals("Ayah")) {
                    // The selected member now records the new member as its father.
                    dbHelper.updateFatherId(id, idNewMember);
                    // Re-read after the update so the member's current mother id is used; the new
                    // father and that mother are then set as each other's spouse in both
                    // directions.
                    FamilyBean newMemberInDb = dbHelper.findFamilyById(id);
                    if(newMemberInDb != null) { //mencoba update spouse Id
                        dbHelper.updateSpouseId(idNewMember, newMemberInDb.getMotherId());
                        dbHelper.updateSpouseId(newMemberInDb.getMotherId(), idNewMember);
                    }
                } else if(picJenisMember.equals("Ibu")) {
                    // Mirror of the father case: the selected member's mother becomes the new
                    // member, and the new mother and the recorded father become spouses.
                    dbHelper.updateMotherId(id, idNewMember);
                    FamilyBean newMemberInDb = dbHelper.findFamilyById(id);
                    if(newMemberInDb != null) { //mencoba update spouse Id
                        dbHelper.updateSpouseId(idNewMember, newMemberInDb.getFatherId());
                        dbHelper.updateSpouseId(newMemberInDb.getFatherId(), idNewMember);
                    }

                }

                // Second one-time restart, after the first relative is added. The counter becomes
                // 2 and is stored.
                if(restartFragment==1) {
                    restartFragment = restartFragment + 1;
                    addFragmentCount();
                    restartFragment();
                }

                // Looks up the new member after all updates; when its id is non-empty the tree is
                // redrawn around it, otherwise around the root.
                FamilyBean bean = dbHelper.findFamilyById(idNewMember);
                dbHelper.closeDB();
                if (!bean.getMemberId().equals("")) {
                    showFamily(idNewMember);
                } else {
                    showFamily(MY_ID);
                }
                // Cleared after the save so the picture cannot be reused by the next dialog.
                image_pick = false;
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final AlertDialog alert = builder.create();
        alert.show();

        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
                Toast.makeText(getContext(), "Close", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Closes the detail dialog, removes that one member row and redraws from the root.
     */
    public void delFamily(String id, final AlertDialog diag) {
        dbHelper = new FamilyDBHelper(getContext());
        diag.dismiss();
        dbHelper.deletMemberById(id);
        dbHelper.closeDB();
        showFamily(MY_ID);

    }
    /**
     * Each pass over the list deletes every stored member other than the current entry and the
     * root id MY_ID.
     */
    public void delNotParentFamily(List<FamilyBean> list) {
        // An empty list deletes nothing; closeDB still runs.
        if(list.size() > 0){
            for (FamilyBean i : list) {
                List<FamilyBean> al = dbHelper.findAllMember();
                if(al.size()>0){
                    for(FamilyBean e : al){
                        Log.e("x",e.getMemberId());
                        if(!e.getMemberId().equals(i.getMemberId()) && !e.getMemberId().equals(MY_ID)) {
                            dbHelper.deletMemberById(e.getMemberId());
                        }
                    }
                }
            }
        }
        dbHelper.closeDB();

    }
    /**
     * For each member whose father id or mother id equals the given id, deletes every member
     * sharing that parent id. Every member's father and mother ids must be non-null here, since
     * equals is called on them; this method uses the dbHelper field as it stands.
     */
    public void deleteFamilyFromRoot(String id){
        List<FamilyBean> alFaIn = dbHelper.findAllMember();
        for (FamilyBean e: alFaIn){
            if(e.getFatherId().equals(id)){
                List<FamilyBean> alFather = dbHelper.findAllMemberByFatherId(e.getFatherId());
                for(FamilyBean x : alFather) {
                    dbHelper.deletMemberById(x.getMemberId());
                }
            }else if(e.getMotherId().equals(id)){
                List<FamilyBean> alMother = dbHelper.findAllMemberByMotherId(e.getMotherId());
                for(FamilyBean x : alMother) {
                    dbHelper.deletMemberById(x.getMemberId());
                }
            }
        }
    }



    /**
     * Two-item chooser: index 0 opens the gallery and index 1 the camera, each finishing in
     * onActivityResult.
     */
    private void showPictureDialog(Context v){
        AlertDialog.Builder pictureDialog = new AlertDialog.Builder(v);
        pictureDialog.setTitle("Select Action");
        String[] pictureDialogItems = {
                "Photo Gallery",
                "Camera" };
        pictureDialog.setItems(pictureDialogItems,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                choosePhotoFromGallary();
                                break;
                            case 1:
                                takePhotoFromCamera();
                                break;
                        }
                    }
                });
        // Dim is cleared so the member dialog underneath does not darken a second time behind the
        // chooser.
        pictureDialog.show().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);


    }

    /**
     * Picks one image from shared storage; the returned content URI is scaled in onActivityResult.
     */
    public void choosePhotoFromGallary() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_GALLERY);

    }
    /**
     * No output URI is given, so the camera returns only a small bitmap in the "data" extra, which
     * onActivityResult reads.
     */
    private void takePhotoFromCamera() {
        Intent requestCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(requestCameraIntent, REQUEST_CAMERA);
    }

    private Uri picUri;
    /**
     * Routes all returned results: gallery and camera pictures are scaled into bitmap, a pick with
     * PICK_IMAGE_REQUEST goes on to a crop, a crop result is shown directly, and a map result
     * fills the open dialog's address and coordinate fields.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared first for a picture result, so a cancelled or failed pick leaves no stale flag
        // from an earlier pick. A location result keeps the picture already picked.
        if (requestCode != PLACE_PICKER_FLAG) image_pick = false;
        // Cancelled or empty results match no branch, so image_pick stays false.
        if (requestCode == REQUEST_GALLERY && resultCode == RESULT_OK && data!=null) {
            Uri contentURI = data.getData();
            image_pick =  true;
            scaleImage(contentURI,350);
        }
        else if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && data!=null) {
            // The thumbnail from the "data" extra is written to MediaStore by getImageUri so
            // scaleImage can read it through the same URI path as a gallery pick.
            Bitmap image = (Bitmap) data.getExtras().get("data");
            Uri contentURI = getImageUri(getContext(), image);
            image_pick =  true;
            scaleImage(contentURI,350);
        }else if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK) {
            if(data!=null) {
                picUri = data.getData();
                try {

                    // This crop action is not part of the public platform API, so devices without
                    // a handler throw ActivityNotFoundException, caught below.
                    Intent cropIntent = new Intent("com.android.camera.action.CROP");

                    cropIntent.setDataAndType(picUri, "image/*");

                    //set crop properties

                    cropIntent.putExtra("crop", "true");

                    //indicate aspect of desired crop

                    cropIntent.putExtra("aspectX", 1);

                    // A 1:1 aspect ratio and a 256 by 256 output keep the crop square, matching
                    // the circular display.
                    cropIntent.putExtra("aspectY", 1);

                    //indicate output X and Y

                    cropIntent.putExtra("outputX", 256);

                    cropIntent.putExtra("outputY", 256);

                    //retrieve data on return

                    cropIntent.putExtra("return-data", true);

                    //start the activity - we handle returning in onActivityResult

                    startActivityForResult(cropIntent, PIC_CROP);
                } catch (ActivityNotFoundException anfe) {
                    //display an error message
                    String errorMessage = "Whoops - your device doesn't support the crop action!";
                    Toast toast = Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        }else if(requestCode == PIC_CROP && resultCode == RESULT_OK){
            if (data != null) {
                Bundle extras = data.getExtras();
                // Cropped bitmap returned through "return-data"; it is kept unscaled for saving
                // and shown as a circle.
                bitmap = (Bitmap) extras.get("data");
                fotox.setImageBitmap(Fungsi.getCircleBitmap(bitmap));
                image_pick =  true;
            }

        }

        // A separate if rather than another else branch, since none of the picture branches can
        // match PLACE_PICKER_FLAG.
        if (requestCode == PLACE_PICKER_FLAG && resultCode == RESULT_OK && data != null){
            // Keys filled by MapsPickerActivity; a missing key would fail the unboxing.
            double lat = (double) data.getExtras().get("location_lat");
            double lng = (double) data.getExtras().get("location_lng");
            String address = (String) data.getExtras().get("location_address");
            pickedLocation = new LatLng(lat, lng);
            // Writes into whichever dialog last assigned these field views, so the map picker must
            // be opened from the dialog still on screen.
            et_latitude.setText(String.valueOf(lat));
            et_longtitude.setText(String.valueOf(lng));
            et_alamat.setText(String.valueOf(address));
            Toast.makeText(getContext(), "{lat:"+lat+",lng:"+lng+"}", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Loads the image at contentURI, scales it so its larger side equals maxLength, keeps the
     * result in the bitmap field for saving and shows a circular copy in fotox.
     */
    private void scaleImage(Uri contentURI, int maxLength) {
        Bitmap bitmap = null;
        // The stream is closed by try-with-resources even when decoding fails.
        try (InputStream is = getActivity().getContentResolver().openInputStream(contentURI)) {
            Drawable drawable = BitmapDrawable.createFromStream(is, contentURI.toString());
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A picture that can't be opened is not kept; the dialog shows what it showed before.
        if (bitmap == null) {
            image_pick = false;
            return;
        }
        //Get the current bitmap width and height
        int bWidth = bitmap.getWidth();
        int bHeight = bitmap.getHeight();
        // Scale so that the larger side becomes maxLength
        float scale1 = (1f*maxLength)/bWidth;
        float scale2 = (1f*maxLength)/bHeight;
        float scale = ((scale1<=scale2)?scale1:scale2);
        //缩放的矩阵
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        //生成图片
        Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bWidth, bHeight, matrix, true);

        // The local bitmap shadows this field; only the resized copy is stored for saving, while
        // the circular copy is for display only.
        this.bitmap = resizeBitmap;
        fotox.setImageBitmap(Fungsi.getCircleBitmap(resizeBitmap));
        fotox.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }


    /**
     * Saves the bitmap into the device's image collection titled "Title" and returns its content
     * URI, so a camera thumbnail can be read like a gallery pick.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }


    /**
     * Shared by both zoom buttons; the view id picks zoom in or zoom out on the tree.
     */
    private View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            switch (id) {
                case R.id.btn_enlarge:
                    ftvTree.zoomIn(ftvTree);
                    break;
                case R.id.btn_shrink_down:
                    ftvTree.zoomOut(ftvTree);
                    break;
            }
        }
    };

    /**
     * A selected member opens the detail dialog with call, location, add, edit and delete actions;
     * any other member reported by the tree becomes the new center of the drawing.
     */
    private OnFamilyClickListener familyClick = new OnFamilyClickListener() {
        @Override
        public void onFamilySelect(final FamilyBean family) {
            if (family.isSelect()) {
                // Toasts the member's name before the detail dialog appears.
                ToastMaster.toast(family.getMemberName());
                final Fungsi fungsi = new Fungsi();

                AlertDialog.Builder mBuild = new AlertDialog.Builder(getContext());
                View mView = getLayoutInflater().inflate(R.layout.silsilah_detail_title, null);
                View v = getLayoutInflater().inflate(R.layout.silsilah_detail, null);
                ImageView foto = v.findViewById(R.id.foto);
                TextView isiBio1 = v.findViewById(R.id.isiBio1);
                TextView isiBio2 = v.findViewById(R.id.isiBio2);
                TextView isiBio9 = v.findViewById(R.id.isiBio9);
                TextView isiBio3 = v.findViewById(R.id.isiBio3);
                TextView isiBio4 = v.findViewById(R.id.isiBio4);
                TextView isiBio5 = v.findViewById(R.id.isiBio5);
                TextView isiBio6 = v.findViewById(R.id.isiBio6);
                TextView bioText6 = v.findViewById(R.id.bioText6);
                TextView isiBio7 = v.findViewById(R.id.isiBio7);
                TextView isiBio8 = v.findViewById(R.id.isiBio8);
                LinearLayout bio9 = v.findViewById(R.id.bio9);

                ImageView closeClick = mView.findViewById(R.id.closeClick);
                ImageView addClick = mView.findViewById(R.id.addClick);
                ImageView delClick = mView.findViewById(R.id.delClick);
                ImageView editClick = mView.findViewById(R.id.editClick);
                ImageView call = mView.findViewById(R.id.callClick);
                ImageView locationClick = mView.findViewById(R.id.locationClick);

                mBuild.setCustomTitle(mView);
                mBuild.setView(v);
                // Shown before the icon listeners are wired because they close this instance, and
                // it is passed on to add, edit and delete so saving there closes it too.
                final AlertDialog show = mBuild.create();
                show.show();
                closeClick.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        show.dismiss();
                        Toast.makeText(getContext(), "Close", Toast.LENGTH_SHORT).show();
                    }
                });
                delClick.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(getContext())
                                .setTitle("Konfirmasi")
                                .setMessage("Melakukukkan tindakan ini akan menghapus data yang berkaitan!")
                                .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // The root member MY_ID is never deleted here; a Snackbar
                                        // on the tapped icon offers to edit it instead, passing
                                        // the detail dialog so saving closes it.
                                        if (family.getMemberId().equals(MY_ID)) {
                                            Snackbar.make(v, "Item ini hanya bisa di edit", Snackbar.LENGTH_LONG)
                                                    .setAction("Edit", new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            editFamily(family.getMemberId(), show);
                                                        }
                                                    }).show();
                                        } else {
                                            delFamily(family.getMemberId(), show);
                                        }

                                    }})
                                .setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
                    }
                });
                // Opens the add-relative dialog for this member; on save it links the new member
                // to this one.
                addClick.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addFamily(family.getMemberId(), show);
                    }
                });
                // Opens the edit dialog for this member, which closes the detail dialog when it
                // saves.
                editClick.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editFamily(family.getMemberId(), show);
                    }
                });

                // An empty number shows a toast instead of an intent.
                call.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String uri = family.getNumberPhone();
                        if(!uri.equals("")) {
                            // ACTION_CALL places the call directly and needs the CALL_PHONE
                            // permission; ACTION_DIAL would only open the dialer.
                            Intent intent = new Intent(Intent.ACTION_CALL,
                                    Uri.parse("tel:" + uri));
                            startActivity(intent);
                        } else {
                            Toast.makeText(getContext(), "Nomor masih kosong", Toast.LENGTH_LONG).show();
                        }
                    }
                });

                locationClick.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Both coordinates must be non-empty; otherwise a toast explains they are
                        // missing.
                        String lat = family.getLatitude();
                        String lng = family.getLongtitude();
                        if(!lat.equals("") && !lng.equals("")) {
                            // The google.navigation URI starts route guidance to the coordinates;
                            // setPackage limits the intent to the maps app package, so without
                            // that app startActivity throws and the toast asks for it to be
                            // installed.
                            String uri = "google.navigation:q="+lat+","+lng;
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                            String strPackage = "com.google.android.apps.maps";
                            intent.setPackage(strPackage);
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException ex) {
                                Toast.makeText(getContext(), "Harap install aplikasi maps", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getContext(), "Lat dan Long masih kosong", Toast.LENGTH_LONG).show();
                        }

                    }
                });

                // Colored icons mark that a phone number or both coordinates are stored; otherwise
                // the layout's default icons stay.
                if(!family.getNumberPhone().equals("")) {
                    call.setImageResource(R.drawable.ic_call_color_24dp);
                }
                if(!family.getLatitude().equals("") && !family.getLongtitude().equals("")) {
                    locationClick.setImageResource(R.drawable.ic_location_on_color_24dp);
                }

                // Same avatar rule as editFamily: the sex avatar first, replaced by a stored
                // picture string when there is one.
                String img = family.getMemberImg();
                String sex = family.getSex();
                foto.setImageResource(SEX_FEMALE.equals(sex) ? AVATAR_FEMALE : AVATAR_MALE);
                if(!TextUtils.isEmpty(img)){
                    Fungsi func = new Fungsi();
                    Bitmap bitmap = func.StringToBitMap(img);
                    foto.setImageBitmap(bitmap);
                }

                isiBio1.setText(family.getMemberName());
                // Default text, replaced below when a spouse row is found.
                isiBio6.setText("Belum Menikah");

                // Empty for a sex other than the two codes.
                isiBio5.setText("");
                if(SEX_MALE.equals(family.getSex())){
                    isiBio5.setText(sex_option[0]);
                } else if (SEX_FEMALE.equals(family.getSex())){
                    isiBio5.setText(sex_option[1]);
                }
                // Without a birthday the birth, death and age rows are left as the layout has
                // them.
                if(!TextUtils.isEmpty(family.getBirthday())){
                    isiBio2.setText(fungsi.toReadableDate(family.getBirthday(), null));
                    // The death row is hidden unless a death date is also stored.
                    bio9.setVisibility(View.GONE);
                    if(!TextUtils.isEmpty(family.getDie())){
                        isiBio9.setText(fungsi.toReadableDate(family.getDie(), null));
                        bio9.setVisibility(View.VISIBLE);
                        Calendar sekarang = fungsi.toDate(family.getBirthday(), null);
                        Calendar kematian = fungsi.toDate(family.getDie(), null);

                        int birthYear = sekarang.get(Calendar.YEAR);
                        int dieYear = kematian.get(Calendar.YEAR);

                        // Age at death counts calendar years only, death year minus birth year,
                        // ignoring months and days.
                        int umur = dieYear - birthYear;
                        isiBio7.setText(umur+" tahun ");
                    } else {
                        // Living members get years, months and days up to today.
                        Calendar sekarang = fungsi.toDate(family.getBirthday(), null);
                        int birthYear = sekarang.get(Calendar.YEAR);
                        int birthMonth = sekarang.get(Calendar.MONTH);
                        int birthDay = sekarang.get(Calendar.DAY_OF_MONTH);

                        Calendar dueDate = Calendar.getInstance();

                        // Borrowing runs from days to months to years; for example birth month 10
                        // day 25 and today month 3 day 5 give days −20, so months drop by one and
                        // days gain the current month's length, say 30, giving 10; months 3 − 10 −
                        // 1 = −8 then become 4 with one year taken off.
                        int ageYear = dueDate.get(Calendar.YEAR) - birthYear;
                        int ageMonth = dueDate.get(Calendar.MONTH) - birthMonth;
                        int ageDay = dueDate.get(Calendar.DAY_OF_MONTH) - birthDay;

                        if (ageDay < 0) {
                            ageMonth -= 1;
                            ageDay += dueDate.getActualMaximum(Calendar.DAY_OF_MONTH);
                        }
                        if (ageMonth < 0) {
                            ageYear -= 1;
                            ageMonth += 12;
                        }
                        isiBio7.setText(ageYear+" tahun "+ageMonth+" bulan "+ageDay+" hari");
                    }
                }

                // Address is shown as stored, empty if none.
                isiBio8.setText(family.getAddress());

                FamilyDBHelper dbHelper;
                // A local helper shadows the field, so this lookup does not replace the helper the
                // dialogs use.
                dbHelper = new FamilyDBHelper(getContext());
                if(family != null){
                    dbHelper.setSpouse(family);
                    // getCouple returns one parent; its sex decides whether it or its spouse is
                    // shown as father, with anything but SEX_MALE treated as mother.
                    FamilyBean parent = dbHelper.getCouple(family.getFatherId(), family.getMotherId());
                    if(parent != null) {
                        FamilyBean bapak = null;
                        FamilyBean ibu = null;

                        if(SEX_MALE.equals(parent.getSex())) {
                            bapak = parent;
                            ibu = parent.getSpouse();
                        } else {
                            ibu = parent;
                            bapak = parent.getSpouse();
                        }
                        if(bapak != null)
                            isiBio3.setText(bapak.getMemberName());
                        if(ibu != null)
                            isiBio4.setText(ibu.getMemberName());
                    }
                    // A found spouse changes the label and shows the spouse's name instead of the
                    // default status.
                    FamilyBean spouse = dbHelper.findFamilyById(family.getSpouseId());
                    if(spouse != null){
                        bioText6.setText("Menikah dengan");
                        isiBio6.setText(spouse.getMemberName());
                    }

                }
                dbHelper.closeDB();
            } else {
                // Redraws the whole tree around the member reported by the tree.
                ftvTree.drawFamilyTree(family);
            }
        }
    };

    /**
     * Detaching and attaching the same fragment rebuilds its view, so onCreateView runs again with
     * a fresh tree, re-reading the counter the caller just stored.
     */
    public void restartFragment(){
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // On Android O and later, reordering is turned off so the detach and attach are not merged
        // away inside the same transaction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ft.setReorderingAllowed(false);
        }
        ft.detach(this).attach(this).commit();
    }
    /**
     * Persists the current counter value. Callers increment first, so the stored value matches the
     * field.
     */
    public void addFragmentCount(){
        // apply updates the in-memory preferences at once, so the onCreateView triggered next
        // already reads the new value.
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt("restartFragment", restartFragment);
        editor.apply();
        Log.e(TAG, String.valueOf(restartFragment));
    }
    /**
     * Removing the key makes the next getInt return its default 0, matching the reset in
     * addNewFamily.
     */
    public void delFragmentCount(){
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.remove("restartFragment");
        editor.apply();
        Log.e(TAG, String.valueOf(restartFragment));
    }
}
