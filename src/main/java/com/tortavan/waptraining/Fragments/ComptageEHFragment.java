/*
 * Collects one field count record (observer name, date, commune, village, totals for groups,
 * branches and trees with up to five per-row values each, a comment, four photos and GPS
 * coordinates) and either keeps it as a local draft or uploads it. Input always flows through
 * recupDataField, then one of two validators, then either sendRecupDataTampon for a draft in the
 * SQLite handler or generateImgInFile followed by saveDataToServer for an upload. Form state lives
 * in instance fields shared by these steps, so each step relies on the previous one having filled
 * them. When opened with a stored draft id, loadLocalData refills the form and switches both save
 * paths into update mode through dbExiste. Photos come from the camera or the gallery through two
 * result launchers, and the isImg flags tell the callbacks which of the four slots to fill.
 */
package com.tortavan.waptraining.Fragments;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.google.android.material.textfield.TextInputEditText;
import com.tortavan.waptraining.Activities.MainActivity;
import com.tortavan.waptraining.Models.ComptageEH;
import com.tortavan.waptraining.Models.Fichier;
import com.tortavan.waptraining.R;
import com.tortavan.waptraining.Utils.ApiOkHttp;
import com.tortavan.waptraining.Utils.CountingRequestBody;
import com.tortavan.waptraining.Utils.CustomDialogView;
import com.tortavan.waptraining.Utils.DatabaseHandler;
import com.tortavan.waptraining.Utils.PrefManager;
import com.tortavan.waptraining.Utils.RequestBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;

import org.osmdroid.config.Configuration;

/**
 * The form values are kept as fields instead of being passed between methods, so the order of
 * calls matters: recupDataField before either validator, and a validator before the matching save.
 */
public class ComptageEHFragment extends Fragment {

    /**
     * Keys under which newInstance stores its two strings in the arguments bundle.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Root view inflated in onCreateView; every lookup in initializeComponents searches inside it.
     */
    private LinearLayout lytComptageEH;
    private AutoCompleteTextView editNomObserv;
    private EditText editDateObserv;
    private TextInputEditText editCommune;
    private TextInputEditText editVillage;
    private TextInputEditText editNbrTotalEH;
    private TextInputEditText editNbrGroup;
    private TextInputEditText editNbrGroupBranch;
    private TextInputEditText editNbrBranchArbre;
    private TextInputEditText editNbrArbre;
    private TextInputEditText editCommentaire;


    /**
     * Per-row values for groups; the five texts are joined into one dash-separated string such as
     * "3-0-0-0-0" before saving, and the branch and tree rows below follow the same scheme.
     */
    private TextInputEditText editNbrByGroup1;
    private TextInputEditText editNbrByGroup2;
    private TextInputEditText editNbrByGroup3;
    private TextInputEditText editNbrByGroup4;
    private TextInputEditText editNbrByGroup5;

    private TextInputEditText editNbrByBranch1;
    private TextInputEditText editNbrByBranch2;
    private TextInputEditText editNbrByBranch3;
    private TextInputEditText editNbrByBranch4;
    private TextInputEditText editNbrByBranch5;

    private TextInputEditText editNbrByArbre1;
    private TextInputEditText editNbrByArbre2;
    private TextInputEditText editNbrByArbre3;
    private TextInputEditText editNbrByArbre4;
    private TextInputEditText editNbrByArbre5;

    /**
     * Photo slots: slot n has its view, hint label, button, bitmap, byte array, text field and
     * selection flag, all carrying the same number n.
     */
    private ImageView imgView1;
    private ImageView imgView2;
    private ImageView imgView3;
    private ImageView imgView4;

    private TextView txtHintImg1;
    private TextView txtHintImg2;
    private TextView txtHintImg3;
    private TextView txtHintImg4;

    private Button btnImg1;
    private Button btnImg2;
    private Button btnImg3;
    private Button btnImg4;

    private Button btnSaveTampon;
    private Button btnSaveComplete;


    /**
     * Today's date, set each time the date picker opens and used as its initial selection.
     */
    private int mYear;
    private int mMonth;
    private int mDay;


    /**
     * One client per view creation, reused by every upload from this form.
     */
    private OkHttpClient client;
    private PrefManager prefMan;
    /**
     * Server reply written by the background upload and read again for logging once it finishes.
     */
    private String response;


    /**
     * Local SQLite access used for drafts, their deletion after upload and the sent-files list.
     */
    private DatabaseHandler dbComptageEH;



    /**
     * Trimmed copies of the form texts taken by recupDataField; the draft validator may replace
     * empty ones with defaults.
     */
    private String strNomObserv;
    private String strDateObserv;
    private String strCommune;
    private String strVillage, strNbrTotalEH, strNbrGroup, strNbrGroupBranch, strNbrBranchArbre, strNbrArbre;
    private String strCommentaire;


   private String strByGroup1, strByGroup2, strByGroup3, strByGroup4, strByGroup5;
   private String strByBranch1, strByBranch2, strByBranch3, strByBranch4, strByBranch5;
   private String strByArbre1, strByArbre2, strByArbre3, strByArbre4, strByArbre5;

    /**
     * Five per-row values joined with "-"; empty rows become "0" only in the draft validator.
     */
    private String strByGroup = "";
    private String strByBranch = "";
    private String strByArbre = "";

    /**
     * Parsed counts: recupDataField uses 0 for an empty field, validateInputRecup rejects values
     * below 1, and validateInputRecupTampon uses 1 for an empty field.
     */
    private int nbrTotalEH, nbrGroup, nbrGroupBranch, nbrBranchArbre, nbrArbre;

    final int PICK_IMAGE_REQUEST= 111;

    /**
     * Request codes passed to ActivityCompat.requestPermissions and to the rationale dialogs, one
     * per permission.
     */
    final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;
    final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 124;
    final int MY_PERMISSIONS_REQUEST_CAMERA = 125;

    protected static final int CAMERA_REQUEST = 0;
    protected static final int GALLERY_PICTURE = 1;
    /**
     * Absolute path of the last file created for a camera photo; displayPicture decodes this file
     * once the camera returns.
     */
    private  String currentPhotoPathEH = "";

    /**
     * A button click sets one flag just before the source dialog opens, and the result callback
     * clears it, so the callback knows which slot the picture belongs to; a cancelled capture or
     * an empty gallery result clears all four.
     */
    private boolean isImg1 = false;
    private boolean isImg2 = false;
    private boolean isImg3 = false;
    private boolean isImg4 = false;

    /**
     * Per slot, either a "directory---file" path (drafts), a plain path from the camera or
     * gallery, or Base64 JPEG text (upload), depending on which step last set it.
     */
    private String strImg1 = "";
    private String strImg2 = "";
    private String strImg3 = "";
    private String strImg4 = "";


    /**
     * Pictures decoded in this session; null means the slot was not replaced, which both save
     * paths read as "reuse the stored image" when editing a draft.
     */
    private Bitmap bitmap1;
    private Bitmap bitmap2;
    private Bitmap bitmap3;
    private Bitmap bitmap4;
    /**
     * JPEG bytes at quality 100, produced just before Base64 encoding.
     */
    private byte[] imgBytes1;
    private byte[] imgBytes2;
    private byte[] imgBytes3;
    private byte[] imgBytes4;
    /**
     * Local id of the draft being edited; Bundle.getInt returns 0 when the key is absent, and 0
     * means a new record.
     */
    private int formIdSelected = 0;

    private Intent pictureActionIntent = null;
    /**
     * True once loadLocalData has loaded a draft; both save paths then update or delete that
     * record instead of inserting a new one.
     */
    private boolean dbExiste = false;


    /**
     * Number of stored records; a new draft gets tailleDB + 1 as its id.
     */
    private int tailleDB = 0;
    /**
     * Context cached for callbacks and helpers that run after the view is built.
     */
    private Context comptageEHCtx = null;
    /**
     * The host activity, which owns the GPS requests used throughout.
     */
    private MainActivity mainActivityInstance = null;


    private String txtAutoComplete = "";


    /**
     * Coordinates used until a GPS fix is copied in; index 0 goes to latitude and index 1 to
     * longitude.
     */
    private double[] tabCoordRecup = {10.311, 1.382};
    /**
     * Set when no GPS fix was available at view creation, so each validator asks the activity
     * again before saving.
     */
    private boolean attendreGps = false;
    private boolean findItem = false;
    /**
     * 1.0 works as the "not set" marker: validateInputRecup replaces only a coordinate still equal
     * to 1 with the GPS value.
     */
    private double coordLati = 1.0, coordLongi = 1.0;
    private String finalFichierPath = "";
    private String reponseOkHttp = "";
    /**
     * Label for the sent-files list, "Donnée envoyée le d/m/yyyy", extended with the upload time
     * on success.
     */
    private String currentDateFile = "";
    private String urlSaveData = "";
    private int userId;
    /**
     * Raw set; only normalized names from transformNom are added to it, then it is handed to
     * PrefManager.
     */
    private Set autoCompleteSet;


    /**
     * pDialogTampon is indeterminate and closed inside sendRecupDataTampon; pDialogFile shows the
     * upload percentage and is closed in onPostExecute or when the file cannot be written.
     */
    private ProgressDialog pDialogTampon;
    private ProgressDialog pDialogFile;
    /**
     * Temp text file written by generateImgInFile and read by saveDataToServer, so each upload
     * sends the file from the latest full-save click.
     */
    private File fileData;
    private Calendar calFile;
    /**
     * Suggestion array built by loadSpinner for the name field's adapter.
     */
    private String[] tabAutoComplete;


    /**
     * Decoding options shared by every camera decode in displayPicture.
     */
    private BitmapFactory.Options optionsGlobale;

    public ComptageEHFragment() {
        // Required empty public constructor
    }

    /**
     * Stores param1 and param2 in the arguments under ARG_PARAM1 and ARG_PARAM2.
     */
    public static ComptageEHFragment newInstance(String param1, String param2) {
        ComptageEHFragment fragment = new ComptageEHFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a positive "formIdSelected" argument switches the form to editing a stored draft
        // (see loadLocalData).
        if (getArguments() != null) {
            formIdSelected = getArguments().getInt("formIdSelected");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        lytComptageEH = (LinearLayout) inflater.inflate(R.layout.fragment_comptage_e_h, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Comptage Roussette paillée");

        // Cached because several callbacks and static helpers need a context after the view is
        // built.
        comptageEHCtx = getContext();
        // Loads osmdroid's configuration from the app's default shared preferences.
        Configuration.getInstance().load(comptageEHCtx, PreferenceManager.getDefaultSharedPreferences(comptageEHCtx));
        prefMan = new PrefManager(comptageEHCtx);
        client = new OkHttpClient();
        autoCompleteSet = new HashSet();
        dbComptageEH = new DatabaseHandler(comptageEHCtx);
        // The host must be MainActivity; the cast fails otherwise, and GPS positions are requested
        // from it throughout.
        mainActivityInstance = (MainActivity) getActivity();
        // Starts a position request. If a fix is already available it is copied now; otherwise
        // attendreGps makes both validators retry at save time.
        mainActivityInstance.currentPositionByGps();
        if(mainActivityInstance.isCoordGpsFetch()) {
            tabCoordRecup = mainActivityInstance.currentPosition();
        } else {
            attendreGps = true;
        }

        // With inSampleSize 4, a 4000x3000 photo decodes to 1000x750, a sixteenth of the pixels.
        optionsGlobale = new BitmapFactory.Options();
        optionsGlobale.inSampleSize = 4;


        // Widgets must be looked up before the loaders below, which all write into them.
        initializeComponents();

        // Récup des données de PrefManager
        recupDataProfil();

        // loadSpinner fills the name suggestions, loadDatePicker hooks the date field, and
        // loadLocalData refills the form when a draft id was passed.
        loadSpinner();
        loadDatePicker();

        loadLocalData();


        // Recounted after loadLocalData; this value sets the id of a new draft.
        tailleDB = dbComptageEH.countComptageEH();

        calFile = Calendar.getInstance();
        int annee = calFile.get(Calendar.YEAR);
        int month = calFile.get(Calendar.MONTH);
        // Calendar months start at 0, hence +1; day 5 of month index 2 gives "5/3/" followed by
        // the year, without zero padding.
        currentDateFile = "Donnée envoyée le " + calFile.get(Calendar.DAY_OF_MONTH) + "/" + (month+1) + "/" + annee;

        // With input type TYPE_NULL and no key listener, the field cannot be typed into, so its
        // text comes from the profile or the loaded draft.
        editNomObserv.setInputType(InputType.TYPE_NULL);
        editNomObserv.setKeyListener(null);

        // on the app button clicks
        btnImg1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The three checks run in order, and each returns false after requesting a missing
                // permission; the picker opens only on a click made once all three are granted.
                if(checkPermissionREAD_EXTERNAL_STORAGE(getContext())) {
                    if(checkPermissionWRITE_EXTERNAL_STORAGE(getContext())) {
                        if(checkPermissionCAMERA(getContext())) {
                            isImg1 = true;
                            startDialog();
                        }
                    }
                }

            }
        });
        // Same permission chain as slot 1, marking slot 2 as the target.
        btnImg2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(checkPermissionREAD_EXTERNAL_STORAGE(getContext())) {
                    if(checkPermissionWRITE_EXTERNAL_STORAGE(getContext())) {
                        if(checkPermissionCAMERA(getContext())) {
                            isImg2 = true;
                            startDialog();
                        }
                    }
                }
            }
        });
        // Same permission chain, marking slot 3 as the target.
        btnImg3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(checkPermissionREAD_EXTERNAL_STORAGE(getContext())) {
                    if(checkPermissionWRITE_EXTERNAL_STORAGE(getContext())) {
                        if(checkPermissionCAMERA(getContext())) {
                            isImg3 = true;
                            startDialog();
                        }
                    }
                }
            }
        });
        // Same permission chain, marking slot 4 as the target.
        btnImg4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkPermissionREAD_EXTERNAL_STORAGE(getContext())) {
                    if(checkPermissionWRITE_EXTERNAL_STORAGE(getContext())) {
                        if(checkPermissionCAMERA(getContext())) {
                            isImg4 = true;
                            startDialog();
                        }
                    }
                }
            }
        });

        // Full save: read the fields, validate strictly, write the upload file, then upload in the
        // background. The dialog is horizontal and cannot be cancelled, so upload percentages can
        // be shown until the reply arrives.
        btnSaveComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                recupDataField();
                if(validateInputRecup()) {

                    pDialogFile = new ProgressDialog(getContext());
                    pDialogFile.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    pDialogFile.setCancelable(false);
                    pDialogFile.setMessage("Sauvegarde complète en cours ...");
                    pDialogFile.show();


                    // generateImgInFile returns "" when the file could not be written; the dialog
                    // is then closed and the failure message shown without any upload.
                    if (generateImgInFile("comptageeh.txt").isEmpty()) {
                        pDialogFile.dismiss();
                        dialogueBox("no");
                    } else {
                        saveDataToServer();
                    }
                }
            }
        });

        // Draft save: the lenient validator fills in defaults, then the record is stored locally
        // on the UI thread.
        btnSaveTampon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                recupDataField();
                // Sauvegarde temporaire
                if(validateInputRecupTampon()) {

                    // Coordinates come from the last GPS copy; when a draft is being edited,
                    // sendRecupDataTampon replaces them with the stored ones.
                    coordLati = tabCoordRecup[0];
                    coordLongi = tabCoordRecup[1];

                    pDialogTampon = new ProgressDialog(getContext());
                    pDialogTampon.setIndeterminate(true);
                    pDialogTampon.setMessage("Sauvegarde temporaire en cours ...");
                    pDialogTampon.show();

                    // The new id is computed inside the method from tailleDB.
                    sendRecupDataTampon(tailleDB);

                }

            }
        });

        return lytComptageEH;
    }


    /**
     * Binds every widget field to the inflated layout; this must run before any method that reads
     * or writes the form.
     */
    private void initializeComponents() {

        editNomObserv = (AutoCompleteTextView) lytComptageEH.findViewById(R.id.editNomObserv);
        editDateObserv = (EditText) lytComptageEH.findViewById(R.id.editDateObserv);
        editCommune = (TextInputEditText) lytComptageEH.findViewById(R.id.editCommune);
        editVillage = (TextInputEditText) lytComptageEH.findViewById(R.id.editVillage);
        editNbrTotalEH = (TextInputEditText) lytComptageEH.findViewById(R.id.editNbrTotalEH);
        editNbrGroup = (TextInputEditText) lytComptageEH.findViewById(R.id.editNbrGroup);
        editNbrGroupBranch = (TextInputEditText) lytComptageEH.findViewById(R.id.editNbrGroupBranch);
        editNbrBranchArbre = (TextInputEditText) lytComptageEH.findViewById(R.id.editNbrBranchArbre);
        editNbrArbre = (TextInputEditText) lytComptageEH.findViewById(R.id.editNbrArbre);
        editCommentaire = (TextInputEditText) lytComptageEH.findViewById(R.id.editCommentaire);


        editNbrByGroup1 = (TextInputEditText) lytComptageEH.findViewById(R.id.editNbrByGroup1);
        editNbrByGroup2 = (TextInputEditText) lytComptageEH.findViewById(R.id.editNbrByGroup2);
        editNbrByGroup3 = (TextInputEditText) lytComptageEH.findViewById(R.id.editNbrByGroup3);
        editNbrByGroup4 = (TextInputEditText) lytComptageEH.findViewById(R.id.editNbrByGroup4);
        editNbrByGroup5 = (TextInputEditText) lytComptageEH.findViewById(R.id.editNbrByGroup5);

        editNbrByBranch1 = (TextInputEditText) lytComptageEH.findViewById(R.id.editNbrByBranch1);
        editNbrByBranch2 = (TextInputEditText) lytComptageEH.findViewById(R.id.editNbrByBranch2);
        editNbrByBranch3 = (TextInputEditText) lytComptageEH.findViewById(R.id.editNbrByBranch3);
        editNbrByBranch4 = (TextInputEditText) lytComptageEH.findViewById(R.id.editNbrByBranch4);
        editNbrByBranch5 = (TextInputEditText) lytComptageEH.findViewById(R.id.editNbrByBranch5);

        editNbrByArbre1 = (TextInputEditText) lytComptageEH.findViewById(R.id.editNbrByArbre1);
        editNbrByArbre2 = (TextInputEditText) lytComptageEH.findViewById(R.id.editNbrByArbre2);
        editNbrByArbre3 = (TextInputEditText) lytComptageEH.findViewById(R.id.editNbrByArbre3);
        editNbrByArbre4 = (TextInputEditText) lytComptageEH.findViewById(R.id.editNbrByArbre4);
        editNbrByArbre5 = (TextInputEditText) lytComptageEH.findViewById(R.id.editNbrByArbre5);


        imgView1 = (ImageView) lytComptageEH.findViewById(R.id.imgView1);
        imgView2 = (ImageView) lytComptageEH.findViewById(R.id.imgView2);
        imgView3 = (ImageView) lytComptageEH.findViewById(R.id.imgView3);
        imgView4 = (ImageView) lytComptageEH.findViewById(R.id.imgView4);

        txtHintImg1 = (TextView) lytComptageEH.findViewById(R.id.txtHintImg1);
        txtHintImg2 = (TextView) lytComptageEH.findViewById(R.id.txtHintImg2);
        txtHintImg3 = (TextView) lytComptageEH.findViewById(R.id.txtHintImg3);
        txtHintImg4 = (TextView) lytComptageEH.findViewById(R.id.txtHintImg4);

        btnImg1 = (Button) lytComptageEH.findViewById(R.id.btnImg1);
        btnImg2 = (Button) lytComptageEH.findViewById(R.id.btnImg2);
        btnImg3 = (Button) lytComptageEH.findViewById(R.id.btnImg3);
        btnImg4= (Button) lytComptageEH.findViewById(R.id.btnImg4);

        btnSaveTampon = (Button) lytComptageEH.findViewById(R.id.btnSaveTampon);
        btnSaveComplete = (Button) lytComptageEH.findViewById(R.id.btnSaveComplete);

    }

    /**
     * Fills the observer-name suggestions from the names saved in preferences, copying the list
     * into an array for ArrayAdapter.
     */
    private void loadSpinner() {


        //Récup AutoCompleteTextView preference
        ArrayList<String> lstAutoCompleteStr = prefMan.getPrefNomAutoComplete();
        if(lstAutoCompleteStr == null) {
            lstAutoCompleteStr.add(strNomObserv);
        }
        tabAutoComplete = new String[lstAutoCompleteStr.size()];

        for(int i=0; i < lstAutoCompleteStr.size(); i++) {
            tabAutoComplete[i] = lstAutoCompleteStr.get(i);
        }

        // Fill le spinner
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(comptageEHCtx, android.R.layout.simple_list_item_1, tabAutoComplete);
        editNomObserv.setAdapter(adapter);

    }


    /**
     * Forces the French locale for the whole process and its resources, so the picker and later
     * formatting follow it app-wide, then hooks a date picker to the date field.
     */
    private void loadDatePicker() {

        Locale locale = new Locale("FR");
        Locale.setDefault(locale);
        android.content.res.Configuration config = new android.content.res.Configuration();
        config.locale = locale;
        getContext().getResources().updateConfiguration(config, null);

        //S'exécute au changement de focus de edittext de l'édition de la date
        editDateObserv.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                // Only a gain of focus opens the picker; tapping the field while it already has
                // focus does not reopen it.
                if (hasFocus) {

                    // The picker starts on today's date each time it opens.
                    final Calendar c = Calendar.getInstance();
                    mYear = c.get(Calendar.YEAR);
                    mMonth = c.get(Calendar.MONTH);
                    mDay = c.get(Calendar.DAY_OF_MONTH);


                    // Lance le datePickerDialog juste après l'apparition du focus sur l'edittext
                    DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),
                            new DatePickerDialog.OnDateSetListener() {

                                @Override
                                public void onDateSet(DatePicker view, int year,
                                                      int monthOfYear, int dayOfMonth) {
                                    // Affiche la date sélectionnée par l'user

                                    String cantste = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
                                    // Day 5 and month index 2 give "5-3-" followed by the year,
                                    // with no zero padding; validateInputRecupTampon builds the
                                    // same dash format.
                                    editDateObserv.setText(cantste);
                                }
                            }, mYear, mMonth, mDay);
                    datePickerDialog.show();
                }
            }
        });

    }

    /**
     * Copies the trimmed text of every field into the str fields and parses the five counts, using
     * 0 when a count field is empty; per-row values stay as text. Both validators read only these
     * fields, so this must run first.
     */
    private void recupDataField() {

        strNomObserv = editNomObserv.getText().toString().trim();
        strDateObserv = editDateObserv.getText().toString().trim();
        strCommune = editCommune.getText().toString().trim();
        strVillage = editVillage.getText().toString().trim();
        strCommentaire = editCommentaire.getText().toString().trim();


        // Récup des données entrantes
        strNbrTotalEH = editNbrTotalEH.getText().toString().trim();
        strNbrGroup = editNbrGroup.getText().toString().trim();
        strNbrGroupBranch = editNbrGroupBranch.getText().toString().trim();
        strNbrBranchArbre = editNbrBranchArbre.getText().toString().trim();
        strNbrArbre = editNbrArbre.getText().toString().trim();

        // Only an empty field falls back to 0; any other text goes through Integer.parseInt.
        if(strNbrTotalEH != null && !strNbrTotalEH.isEmpty() && strNbrTotalEH != "") {
            nbrTotalEH = Integer.parseInt(strNbrTotalEH);
        } else {
            nbrTotalEH = 0;
        }
        if(strNbrGroup != null && !strNbrGroup.isEmpty() && strNbrGroup != "") {
            nbrGroup = Integer.parseInt(strNbrGroup);
        } else {
            nbrGroup = 0;
        }

        strByGroup1 = editNbrByGroup1.getText().toString().trim();
        strByGroup2 = editNbrByGroup2.getText().toString().trim();
        strByGroup3 = editNbrByGroup3.getText().toString().trim();
        strByGroup4 = editNbrByGroup4.getText().toString().trim();
        strByGroup5 = editNbrByGroup5.getText().toString().trim();

        if(strNbrGroupBranch != null && !strNbrGroupBranch.isEmpty() && strNbrGroupBranch != "") {
            nbrGroupBranch = Integer.parseInt(strNbrGroupBranch);
        } else {
            nbrGroupBranch = 0;
        }

        strByBranch1 = editNbrByBranch1.getText().toString().trim();
        strByBranch2 = editNbrByBranch2.getText().toString().trim();
        strByBranch3 = editNbrByBranch3.getText().toString().trim();
        strByBranch4 = editNbrByBranch4.getText().toString().trim();
        strByBranch5 = editNbrByBranch5.getText().toString().trim();

        if(strNbrBranchArbre != null && !strNbrBranchArbre.isEmpty() && strNbrBranchArbre != "") {
            nbrBranchArbre = Integer.parseInt(strNbrBranchArbre);
        } else {
            nbrBranchArbre = 0;
        }

        strByArbre1 = editNbrByArbre1.getText().toString().trim();
        strByArbre2 = editNbrByArbre2.getText().toString().trim();
        strByArbre3 = editNbrByArbre3.getText().toString().trim();
        strByArbre4 = editNbrByArbre4.getText().toString().trim();
        strByArbre5 = editNbrByArbre5.getText().toString().trim();


        if(strNbrArbre != null && !strNbrArbre.isEmpty() && strNbrArbre != "") {
            nbrArbre = Integer.parseInt(strNbrArbre);
        } else {
            nbrArbre = 0;
        }

    }


    /**
     * Strict check before upload. Each failing field gets an error message and sets isValid to
     * false, but checking continues so all errors show at once. Texts need at least 3 characters
     * ("Al" fails, "Ali" passes), and each count must be at least 1. When a draft is being edited,
     * slots without a new picture are reloaded from their stored paths and Base64-encoded for the
     * upload file; for a new record, all four pictures must have been picked in this session.
     */
    private boolean validateInputRecup() {

        // GPS is retried only if no fix existed at view creation; the fix goes into tabCoordRecup,
        // and coordLati and coordLongi are set further down.
        if(attendreGps) {
            mainActivityInstance.currentPositionByGps();
            if(mainActivityInstance.isCoordGpsFetch()) {
                tabCoordRecup = mainActivityInstance.currentPosition();
            } else {
                attendreGps = true;
            }
        }



        boolean isValid = true;


        if (strNomObserv.isEmpty() || strNomObserv.length() < 3) {
            editNomObserv.setError("Veuillez entrer le nom du responsable chargé de l'activité");
            isValid = false;
        } else {
            editNomObserv.setError(null);
        }
        if (strDateObserv.isEmpty() || strDateObserv.length() < 3) {
            editDateObserv.setError("Veuillez entrer une date jj-mm-aaaa");
            isValid = false;
        } else {
            editDateObserv.setError(null);
        }
        if (strCommune.isEmpty() || strCommune.length() < 3) {
            editCommune.setError("Veuillez entrer une commune correcte");
            isValid = false;
        } else {
            editCommune.setError(null);
        }
        if (strVillage.isEmpty() || strVillage.length() < 3) {
            editVillage.setError("Veuillez entrer un village correcte");
            isValid = false;
        } else {
            editVillage.setError(null);
        }

        if (strNbrTotalEH.isEmpty()) {
            editNbrTotalEH.setError("Doit être au moins 1");
            isValid = false;
        } else {
            nbrTotalEH = Integer.parseInt(strNbrTotalEH);
            if (nbrTotalEH <= 0) {
                editNbrTotalEH.setError("Doit être au moins 1");
                isValid = false;
            } else {
                editNbrTotalEH.setError(null);
            }

        }

        if (strNbrGroup.isEmpty()) {
            editNbrGroup.setError("Doit être au moins 1");
            isValid = false;
        } else {
            nbrGroup = Integer.parseInt(strNbrGroup);
            if (nbrGroup <= 0) {
                editNbrGroup.setError("Doit être au moins 1");
                isValid = false;
            } else {
                editNbrGroup.setError(null);
            }
        }

        if (strNbrGroupBranch.isEmpty()) {
            editNbrGroupBranch.setError("Doit être au moins 1");
            isValid = false;
        } else {
            nbrGroupBranch = Integer.parseInt(strNbrGroupBranch);
            if (nbrGroupBranch <= 0) {
                editNbrGroupBranch.setError("Doit être au moins 1");
                isValid = false;
            } else {
                editNbrGroupBranch.setError(null);
            }
        }
        if (strNbrBranchArbre.isEmpty()) {
            editNbrBranchArbre.setError("Doit être au moins 1");
            isValid = false;
        } else {
            nbrBranchArbre = Integer.parseInt(strNbrBranchArbre);
            if (nbrBranchArbre <= 0) {
                editNbrBranchArbre.setError("Doit être au moins 1");
                isValid = false;
            } else {
                editNbrBranchArbre.setError(null);
            }
        }
        if (strNbrArbre.isEmpty()) {
            editNbrArbre.setError("Doit être au moins 1");
            isValid = false;
        } else {
            nbrArbre = Integer.parseInt(strNbrArbre);
            if (nbrArbre <= 0) {
                editNbrArbre.setError("Doit être au moins 1");
                isValid = false;
            } else {
                editNbrArbre.setError(null);
            }
        }


        // Editing a stored draft: the coordinates come from the stored record rather than the
        // current fix.
        if(dbExiste) {
            // Récupération de la donnée existante en local si modif de la donnée
            ComptageEH existEnLocalEH = dbComptageEH.getLocalComptageEH(formIdSelected);
            coordLati = existEnLocalEH.getLati();
            coordLongi = existEnLocalEH.getLongi();

            // A null bitmap means the slot was not replaced. The stored path is decoded,
            // recompressed as JPEG at quality 100 and Base64-encoded into strImg1, which
            // generateImgInFile then leaves alone because bitmap1 is null.
            if (bitmap1 == null) {

                // recup de l'image 1 enregistrée en local
                String img1Exist = existEnLocalEH.getImg_colonie1();
                if(img1Exist == null) {
                    txtHintImg1.setError("Veuillez sélectionner une image");
                    isValid = false;
                } else {
                    // Décomposition du chemin répertoire---fichier
                    String[] tabImg1 = img1Exist.split("---");
                    // If the file is missing, decodeFile returns null and compress throws, so the
                    // catch marks the slot as missing.
                    try {
                        Bitmap bmp1R = BitmapFactory.decodeFile(tabImg1[0] +"/"+ tabImg1[1]);
                        ByteArrayOutputStream bStream1 = new ByteArrayOutputStream();
                        bmp1R.compress(Bitmap.CompressFormat.JPEG, 100, bStream1);
                        imgBytes1 = bStream1.toByteArray();
                        strImg1 = Base64.encodeToString(imgBytes1, Base64.DEFAULT);
                    } catch (Exception e) {
                        e.printStackTrace();
                        txtHintImg1.setError("Veuillez sélectionner une image");
                        isValid = false;
                    }
                }
            }


            // Same reload as slot 1, for slot 2.
            if (bitmap2 == null) {

                // recup de l'image 2 enregistrée en local
                String img2Exist = existEnLocalEH.getImg_colonie2();
                if(img2Exist == null) {
                    txtHintImg2.setError("Veuillez sélectionner une image");
                    isValid = false;
                } else {

                    // Décomposition du chemin répertoire---fichier
                    String[] tabImg2 = img2Exist.split("---");
                    try {
                        Bitmap bmp2R = BitmapFactory.decodeFile(tabImg2[0] +"/"+ tabImg2[1]);
                        ByteArrayOutputStream bStream2 = new ByteArrayOutputStream();
                        bmp2R.compress(Bitmap.CompressFormat.JPEG, 100, bStream2);
                        imgBytes2 = bStream2.toByteArray();
                        strImg2 = Base64.encodeToString(imgBytes2, Base64.DEFAULT);
                    } catch (Exception e) {
                        e.printStackTrace();
                        txtHintImg2.setError("Veuillez sélectionner une image");
                        isValid = false;
                    }

                }
            }

            // Same reload as slot 1, for slot 3.
            if (bitmap3 == null) {

                // recup de l'image 3 enregistrée en local
                String img3Exist = existEnLocalEH.getImg_colonie3();
                if(img3Exist == null) {
                    txtHintImg3.setError("Veuillez sélectionner une image");
                    isValid = false;
                } else {

                    // Décomposition du chemin répertoire---fichier
                    String[] tabImg3 = img3Exist.split("---");
                    try {
                        Bitmap bmp3R = BitmapFactory.decodeFile(tabImg3[0] +"/"+ tabImg3[1]);
                        ByteArrayOutputStream bStream3 = new ByteArrayOutputStream();
                        bmp3R.compress(Bitmap.CompressFormat.JPEG, 100, bStream3);
                        imgBytes3 = bStream3.toByteArray();
                        strImg3 = Base64.encodeToString(imgBytes3, Base64.DEFAULT);
                    } catch (Exception e) {
                        e.printStackTrace();
                        txtHintImg3.setError("Veuillez sélectionner une image");
                        isValid = false;
                    }

                }

            }

            // Same reload as slot 1, for slot 4.
            if (bitmap4 == null) {

                // recup de l'image 4 enregistrée en local
                String img4Exist = existEnLocalEH.getImg_colonie4();
                if(img4Exist == null) {
                    txtHintImg4.setError("Veuillez sélectionner une image");
                    isValid = false;
                } else {

                    // Décomposition du chemin répertoire---fichier
                    String[] tabImg4 = img4Exist.split("---");
                    try {
                        Bitmap bmp4R = BitmapFactory.decodeFile(tabImg4[0] +"/"+ tabImg4[1]);
                        ByteArrayOutputStream bStream4 = new ByteArrayOutputStream();
                        bmp4R.compress(Bitmap.CompressFormat.JPEG, 100, bStream4);
                        imgBytes4 = bStream4.toByteArray();
                        strImg4 = Base64.encodeToString(imgBytes4, Base64.DEFAULT);
                    } catch (Exception e) {
                        e.printStackTrace();
                        txtHintImg4.setError("Veuillez sélectionner une image");
                        isValid = false;
                    }
                }
            }



        } else {

            // New record: every slot needs a picture chosen in this session.
            if (bitmap1 == null) {
                txtHintImg1.setError("Veuillez sélectionner une image");
                isValid = false;
            } else {
                txtHintImg1.setError(null);
            }

            if (bitmap2 == null) {
                txtHintImg2.setError("Veuillez sélectionner une image");
                isValid = false;
            } else {
                txtHintImg2.setError(null);
            }

            if (bitmap3 == null) {
                txtHintImg3.setError("Veuillez sélectionner une image");
                isValid = false;
            } else {
                txtHintImg3.setError(null);
            }

            if (bitmap4 == null) {
                txtHintImg4.setError("Veuillez sélectionner une image");
                isValid = false;
            } else {
                txtHintImg4.setError(null);
            }

            // Only a coordinate still at the 1.0 marker takes the value from tabCoordRecup.
            if (coordLati == 1) {
                coordLati = tabCoordRecup[0];
            }
            if (coordLongi == 1) {
                coordLongi = tabCoordRecup[1];
            }
        }
        return isValid;
    }


    /**
     * Reads the user id from preferences; it is stored with every draft and is the first value in
     * the upload file.
     */
    private void recupDataProfil() {

        // Récup des préférences utilisateur partagées via PrefManager
        userId = prefMan.getPrefUserId();

    }


    // Affiche le résultat de l'enregistrement à savoir réussite ou échec et action sur le formulaire avec reset si réussite
    private void dialogueBox(String code) {

        // Maps a result code to a message dialog, ignoring case. The upload-success, duplicate and
        // draft-success codes also replace the form with ThemeFragment; error codes leave the form
        // as it is so the user can retry. An unknown code is shown after "Erreur !!!"; for
        // example, "echec_serveur" from a 500 reply matches none of the branches.
        CustomDialogView dbv = new CustomDialogView();
        try {

            if (code.equalsIgnoreCase("OK")) {
                dbv.showCustomDialog(getActivity(), "Données du comptage sauvegardées et envoyées avec succès !", 1);

                afficherFrag();

            } else if (code.equalsIgnoreCase("no")) {
                dbv.showCustomDialog(getActivity(), "Données non enregistrées. Veuillez réessayer s'il vous plaît !", 0);
            } else if (code.equalsIgnoreCase("duplique")) {
                dbv.showCustomDialog(getActivity(), "Donnée doublon. Veuillez corriger les informations et renvoyer.\n Merci", 2);
                afficherFrag();
            } else if (code.equalsIgnoreCase("TemporaireOk")) {
                dbv.showCustomDialog(getActivity(), "Enregistrement temporaire effectué avec succès. \n Merci", 1);
                afficherFrag();
            } else if (code.equalsIgnoreCase("TemporaireModOk")) {
                dbv.showCustomDialog(getActivity(), "Données temporaires modifiées avec succès.", 1);
                afficherFrag();
            } else if (code.equalsIgnoreCase("TemporaireErreur")) {
                dbv.showCustomDialog(getActivity(), "Erreur lors de l'enregistrement temporaire. Veuillez réessayer s'il vous plait", 0);
            } else if (code.equalsIgnoreCase("connexion_interrompue")) {
                dbv.showCustomDialog(getActivity(), "Connexion interrompue. Veuillez vérifier votre connexion internet et réessayer", 0);
            } else {
                String resulatdecode = "Erreur !!! \n" + code;
                dbv.showCustomDialog(getActivity(), resulatdecode, 0);
            }
        } catch(NullPointerException ex) {
            // A NullPointerException while building or showing the dialog is only printed, and the
            // caller carries on.
            ex.printStackTrace();
        }

    }


    /**
     * Replaces the content of lytMainActivity with a new ThemeFragment; no back-stack entry is
     * added, so Back does not return to the filled form.
     */
    private void afficherFrag() {
        FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.lytMainActivity, ThemeFragment.newInstance("Ok", "Ok"));
        fragmentTransaction.commit();
    }

    /**
     * Lenient check for drafts. Empty fields get defaults instead of errors: the profile name,
     * today's date, "Neant" for texts, 1 for counts and "0" for each per-row value. isValid is
     * never set to false, so the method returns true. It also builds the three joined rows, clears
     * strImg for slots without a new picture, copies the GPS pair into the coordinates and records
     * the normalized name for suggestions.
     */
    private boolean validateInputRecupTampon() {
        boolean isValid = true;

        if(attendreGps) {
            mainActivityInstance.currentPositionByGps();
            if(mainActivityInstance.isCoordGpsFetch()) {
                tabCoordRecup = mainActivityInstance.currentPosition();
            } else {
                attendreGps = true;
            }
        }

        // These locals shadow the mYear and mDay fields, so the date picker's values are left
        // unchanged.
        Calendar calendar = Calendar.getInstance();

        int mYear = calendar.get(Calendar.YEAR);

        int month = calendar.get(Calendar.MONTH);

        int mDay = calendar.get(Calendar.DAY_OF_MONTH);

        if(strNomObserv.isEmpty()) {
            strNomObserv = prefMan.getPrefUserNom();
        }

        if(strDateObserv.isEmpty()) {
            // Day 5 of month index 2 gives "5-3-" followed by the year, the same format the picker
            // writes.
            strDateObserv = mDay + "-" + (month +1) + "-" + mYear;
        }

        if(strCommune.isEmpty()) {
            strCommune = "Neant";
        }

        if(strVillage.isEmpty()) {
            strVillage = "Neant";
        }

        if(strCommentaire.isEmpty()) {
            strCommentaire = "Neant";
        }

        // Empty counts become 1 here rather than 0, so a reloaded draft shows 1 in each count
        // field and passes the "at least 1" rule of a later full save.
        if(strNbrTotalEH != null && !strNbrTotalEH.isEmpty() && strNbrTotalEH != "") {
            nbrTotalEH = Integer.parseInt(strNbrTotalEH);
        } else {
            nbrTotalEH = 1;
        }
        if(strNbrGroup != null && !strNbrGroup.isEmpty() && strNbrGroup != "") {
            nbrGroup = Integer.parseInt(strNbrGroup);
        } else {
            nbrGroup = 1;
        }

        if(strNbrGroupBranch != null && !strNbrGroupBranch.isEmpty() && strNbrGroupBranch != "") {
            nbrGroupBranch = Integer.parseInt(strNbrGroupBranch);
        } else {
            nbrGroupBranch = 1;
        }


        if(strNbrBranchArbre != null && !strNbrBranchArbre.isEmpty() && strNbrBranchArbre != "") {
            nbrBranchArbre = Integer.parseInt(strNbrBranchArbre);
        } else {
            nbrBranchArbre = 1;
        }

        if(strNbrArbre != null && !strNbrArbre.isEmpty() && strNbrArbre != "") {
            nbrArbre = Integer.parseInt(strNbrArbre);
        } else {
            nbrArbre = 1;
        }

        // Filling in "0" keeps five parts in each joined string, which loadLocalData needs when it
        // splits a draft into five fields; "3----" would split into just ["3"], because
        // String.split drops trailing empty strings.
        if(strByGroup1.isEmpty()) {
            strByGroup1 = "0";
        }
        if(strByGroup2.isEmpty()) {
            strByGroup2 = "0";
        }
        if(strByGroup3.isEmpty()) {
            strByGroup3 = "0";
        }
        if(strByGroup4.isEmpty()) {
            strByGroup4 = "0";
        }
        if(strByGroup5.isEmpty()) {
            strByGroup5 = "0";
        }

        if(strByBranch1.isEmpty()) {
            strByBranch1 = "0";
        }
        if(strByBranch2.isEmpty()) {
            strByBranch2 = "0";
        }
        if(strByBranch3.isEmpty()) {
            strByBranch3 = "0";
        }
        if(strByBranch4.isEmpty()) {
            strByBranch4 = "0";
        }
        if(strByBranch5.isEmpty()) {
            strByBranch5 = "0";
        }

        if(strByArbre1.isEmpty()) {
            strByArbre1 = "0";
        }
        if(strByArbre2.isEmpty()) {
            strByArbre2 = "0";
        }
        if(strByArbre3.isEmpty()) {
            strByArbre3 = "0";
        }
        if(strByArbre4.isEmpty()) {
            strByArbre4 = "0";
        }
        if(strByArbre5.isEmpty()) {
            strByArbre5 = "0";
        }


        // Group rows of 4, empty, 2, empty and empty give "4-0-2-0-0".
        strByGroup = strByGroup1 + "-" + strByGroup2 + "-" + strByGroup3 + "-" + strByGroup4 + "-" + strByGroup5;
        strByBranch = strByBranch1 + "-" + strByBranch2 + "-" + strByBranch3 + "-" + strByBranch4 + "-" + strByBranch5;
        strByArbre = strByArbre1 + "-" + strByArbre2 + "-" + strByArbre3 + "-" + strByArbre4 + "-" + strByArbre5;


        // null marks "no new picture": when editing, sendRecupDataTampon keeps the stored path;
        // for a new draft, null is saved.
        if(bitmap1 == null) {
            strImg1 = null;
        }
        if(bitmap2 == null) {
            strImg2 = null;
        }
        if(bitmap3 == null) {
            strImg3 = null;
        }
        if(bitmap4 == null) {
            strImg4 = null;
        }

        // Overrides any coordinates loaded by loadLocalData; for an edited draft,
        // sendRecupDataTampon later restores the stored ones.
        coordLati = tabCoordRecup[0];
        coordLongi = tabCoordRecup[1];



        // "jean paul dupont" is stored as "JEAN PAUL Dupont".
        txtAutoComplete = transformNom(strNomObserv);
        if(!autoCompleteSet.contains(txtAutoComplete)) {
            autoCompleteSet.add(txtAutoComplete);
        }

        // The whole set collected by this fragment is handed to PrefManager.
        prefMan.setPrefNomAutoComplete(autoCompleteSet);


        return isValid;
    }


    /**
     * Saves the draft in SQLite on the calling UI thread. Each newly picked picture is written as
     * a JPEG in the app's private WAPImages directory, and its "directory---file" path is stored.
     * When editing, slots without a new picture keep their stored path. The progress dialog opened
     * by the caller is closed here before the result dialog appears.
     */
    public void sendRecupDataTampon(int curIdLocal) {


        // The passed value is replaced: a new draft takes the record count plus one, so 3 stored
        // records give id 4.
        curIdLocal = tailleDB + 1;
        // These paths replace any camera or gallery path set while picking, so a draft always
        // points to the app's own copy.
        if(bitmap1 != null) {
            strImg1 = saveToInternalStorage(bitmap1);
        }
        if(bitmap2 != null) {
           strImg2 = saveToInternalStorage(bitmap2);
        }
        if(bitmap3 != null) {
            strImg3 = saveToInternalStorage(bitmap3);
        }
        if(bitmap4 != null) {
            strImg4 = saveToInternalStorage(bitmap4);
        }


        // Rebuilt from the row fields, which validateInputRecupTampon has already set to "0" where
        // empty.
        strByGroup = strByGroup1 + "-" + strByGroup2 + "-" + strByGroup3 + "-" + strByGroup4 + "-" + strByGroup5;
        strByBranch = strByBranch1 + "-" + strByBranch2 + "-" + strByBranch3 + "-" + strByBranch4 + "-" + strByBranch5;
        strByArbre = strByArbre1 + "-" + strByArbre2 + "-" + strByArbre3 + "-" + strByArbre4 + "-" + strByArbre5;



        if(dbExiste) {
            // Modification des informations de la BD
            // Récupération de la donnée existante en local si modif de la donnée
            ComptageEH existEnLocalEH = dbComptageEH.getLocalComptageEH(formIdSelected);

            // The draft keeps the coordinates stored with it.
            coordLati = existEnLocalEH.getLati();
            coordLongi = existEnLocalEH.getLongi();

            if(bitmap1 == null) {
                strImg1 = existEnLocalEH.getImg_colonie1();
            }
            if(bitmap2 == null) {
                strImg2 = existEnLocalEH.getImg_colonie2();
            }
            if(bitmap3 == null) {
                strImg3 = existEnLocalEH.getImg_colonie3();
            }
            if(bitmap4 == null) {
                strImg4 = existEnLocalEH.getImg_colonie4();
            }

            ComptageEH comptageEHLocal = new ComptageEH(formIdSelected, userId, strNomObserv, strDateObserv, strCommune, strVillage,
                    nbrTotalEH, nbrGroup, nbrGroupBranch, nbrBranchArbre,
                    nbrArbre, strByGroup, strByBranch, strByArbre, strCommentaire, strImg1, strImg2, strImg3, strImg4, coordLati, coordLongi);


            // Success when at least one row was updated.
            int updId = dbComptageEH.updateLocalComptageEH(comptageEHLocal);

            pDialogTampon.dismiss();
            if (updId >= 1) {
                dialogueBox("TemporaireModOk");
            } else {
                dialogueBox("TemporaireErreur");
            }
        } else {
            // Sauvegarde des informations dans la base de données
            // insertion de la donnée dans la base de donnée

            ComptageEH comptageEHLocal = new ComptageEH(curIdLocal, userId, strNomObserv, strDateObserv, strCommune, strVillage,
                    nbrTotalEH, nbrGroup, nbrGroupBranch, nbrBranchArbre,
                    nbrArbre, strByGroup, strByBranch, strByArbre, strCommentaire, strImg1, strImg2, strImg3, strImg4, coordLati, coordLongi);


            // Any returned id below 1 leads to the error dialog.
            long saveId = dbComptageEH.addLocalComptageEH(comptageEHLocal);

            pDialogTampon.dismiss();
            if (saveId >= 1) {
                dialogueBox("TemporaireOk");
            } else {
                dialogueBox("TemporaireErreur");
            }
        }

    }

    /**
     * Writes the bitmap as a quality-100 JPEG, named after the current time in milliseconds,
     * inside the private WAPImages directory (getDir creates it on first use). Returns
     * "directory---name", the form every reader in this class splits on "---".
     */
    private String saveToInternalStorage(Bitmap bitmapImage) {
        String strImgname = "";
        ContextWrapper cw = new ContextWrapper(getContext());
        // Répertoire privé WAPImages de l'application
        File directory = cw.getDir("WAPImages", Context.MODE_PRIVATE);
        strImgname = String.format("%d.jpg", System.currentTimeMillis());
        File mypath = new File(directory,strImgname);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return directory.getAbsolutePath() + "---" + strImgname;
    }

    /**
     * Builds the upload file. Each newly picked picture is encoded as a Base64 JPEG, while slots
     * without a new picture keep what validateInputRecup put in strImg. The values are joined with
     * a fixed separator and written to a new temp file in the app's external Documents directory.
     * Returns the file's absolute path, or "" when writing fails.
     */
    private String generateImgInFile(String fileName) {


        if(bitmap1 != null) {



            ByteArrayOutputStream bStream1 = new ByteArrayOutputStream();
            bitmap1.compress(Bitmap.CompressFormat.JPEG, 100, bStream1);
            imgBytes1 = bStream1.toByteArray();
            strImg1 = Base64.encodeToString(imgBytes1, Base64.DEFAULT);
        }
        if(bitmap2 != null) {

            ByteArrayOutputStream bStream2 = new ByteArrayOutputStream();
            bitmap2.compress(Bitmap.CompressFormat.JPEG, 100, bStream2);
            imgBytes2 = bStream2.toByteArray();
            strImg2 = Base64.encodeToString(imgBytes2, Base64.DEFAULT);
        }
        if(bitmap3 != null) {
            ByteArrayOutputStream bStream3 = new ByteArrayOutputStream();
           bitmap3.compress(Bitmap.CompressFormat.JPEG, 100, bStream3);
            imgBytes3 = bStream3.toByteArray();
            strImg3 = Base64.encodeToString(imgBytes3, Base64.DEFAULT);
        }
        if(bitmap4 != null) {
            ByteArrayOutputStream bStream4 = new ByteArrayOutputStream();
            bitmap4.compress(Bitmap.CompressFormat.JPEG, 100, bStream4);
            imgBytes4 = bStream4.toByteArray();
            strImg4 = Base64.encodeToString(imgBytes4, Base64.DEFAULT);
        }


        strByGroup = strByGroup1 + "-" + strByGroup2 + "-" + strByGroup3 + "-" + strByGroup4 + "-" + strByGroup5;
        strByBranch = strByBranch1 + "-" + strByBranch2 + "-" + strByBranch3 + "-" + strByBranch4 + "-" + strByBranch5;
        strByArbre = strByArbre1 + "-" + strByArbre2 + "-" + strByArbre3 + "-" + strByArbre4 + "-" + strByArbre5;

        // Values follow this order: user id, name, date, commune, village, total, group count,
        // group rows, group-branch count, branch rows, branch-tree count, tree rows, tree count,
        // comment, four images, latitude, longitude. That makes 20 values and 19 separators.
        String separator = "\n\r***\n\r";
        String infosForms = "";

        infosForms += userId + separator + strNomObserv + separator + strDateObserv + separator +
                strCommune + separator + strVillage + separator + nbrTotalEH + separator + nbrGroup + separator + strByGroup + separator + nbrGroupBranch +
                separator + strByBranch + separator + nbrBranchArbre + separator +
                strByArbre + separator + nbrArbre + separator +
                strCommentaire + separator +
                strImg1 + separator +
                strImg2 + separator +
                strImg3  + separator +
                strImg4 + separator +
                coordLati + separator +
                coordLongi;

        String filePath = "";
        FileWriter fWriter = null;

        try {

            // createTempFile inserts a unique number between "comptageeh" and ".txt", so repeated
            // saves do not overwrite an earlier file; fileData keeps the latest one for
            // saveDataToServer.
            fileData = File.createTempFile("comptageeh", ".txt", comptageEHCtx.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS));

            fWriter = new FileWriter(fileData);
            fWriter.write(infosForms);

            // The text is flushed and closed before the path is reported; on IOException, the
            // writer is closed in the catch and filePath stays "".
            fWriter.flush();
            fWriter.close();

            filePath = fileData.getAbsolutePath();



        } catch (IOException e) {
            e.printStackTrace();
            if (fWriter != null) {
                try {
                    fWriter.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return filePath;
    }


    // Met en majuscules tous les mots sauf le dernier, dont seule la première lettre est en majuscule
    private String transformNom(String strNom) {
        // Splits on single spaces. With a single word the loop does not run and the result begins
        // with a space: "marie" gives " Marie".
        String strPrenom = "";
        String[] tabUser = strNom.split(" ");
        int dernier = tabUser.length - 1;
        for(int i=0; i < dernier; i++) {
            strPrenom += " " + tabUser[i].toUpperCase();
        }
        String nomCasse = tabUser[dernier].substring(0,1).toUpperCase() + tabUser[dernier].substring(1).toLowerCase();
        return strPrenom.trim() + " " + nomCasse;
    }


    /**
     * Uploads fileData as a multipart request in an AsyncTask and updates the horizontal dialog
     * from the byte counts. On "ok" it deletes the edited draft, adds an entry to the sent-files
     * list and shows success. "duplique", "500" and other replies go to dialogueBox, and a null
     * reply is reported as an interrupted connection.
     */
    private void saveDataToServer() {
        pDialogFile.setProgress(0);
        // The endpoint is the app_url_api string resource with "comptage_eh" appended.
        urlSaveData = getString(R.string.app_url_api) + "comptage_eh";

        // Captured as a final local so the background thread uses the file chosen when the upload
        // started.
        final File uploadFile = fileData;
        final AsyncTask<Integer, Integer, String> asyncTask = new AsyncTask<Integer, Integer, String>() {
            @Override
            protected String doInBackground(Integer... integers) {
                MultipartBody requestBody = null;
                try {
                    String fileName = uploadFile.getName();
                    String fileExt = getFileExt(fileName);
                    requestBody = RequestBuilder.uploadRequestBody(fileName, fileExt, "comptageEHUploadToken", uploadFile, "comptageeh");

                    final CountingRequestBody countingBody = new CountingRequestBody(requestBody, new CountingRequestBody.Listener() {
                        @Override
                        public void onRequestProgress(long bytesWritten, long contentLength) {
                            // 512 of 2048 bytes gives 25.0, published as 25; a negative
                            // contentLength makes the ratio negative, and only a log line is
                            // written.
                            float progress = 100f * bytesWritten / contentLength;
                            if (progress >= 0) {
                                publishProgress(Math.round(progress));
                            } else {
                                Log.e("********No PROGRESS ", "Something went wrong");
                            }
                        }
                    });

                    // On IOException, null is returned.
                    response = ApiOkHttp.POST(client, urlSaveData, countingBody);
                } catch (IOException e) {
                    e.printStackTrace();
                    response = null;
                }

                // Handed to onPostExecute, which runs on the UI thread.
                return response;
            }

            @Override
            protected void onPreExecute() {


            }


            @Override
            protected void onPostExecute(String result) {

                // Runs on the UI thread, so dialogs and the local database are touched from there.
                pDialogFile.dismiss();
                if (result != null) {
                    if (result.equalsIgnoreCase("ok")) {

                        // Only an edited draft is removed after upload; the record passed here
                        // carries formIdSelected as its id.
                        if (dbExiste) {
                            ComptageEH backupComptage = new ComptageEH(formIdSelected, "Nom_benef_site", "Date", "Commune", "Village", 0, 0.0, 0.0);
                            dbComptageEH.deleteLocalComptageEH(backupComptage);
                        }
                        // The upload time. Minutes are not padded: 9 and 5 give "9h:5min".
                        Calendar calEnvoi = Calendar.getInstance();
                        int heure = calEnvoi.get(Calendar.HOUR_OF_DAY);
                        int mint = calEnvoi.get(Calendar.MINUTE);
                        currentDateFile += "  à  " + heure + "h:" + mint + "min";


                        // Sauvegarde la donnée dans la liste des fichiers soumis si envoi sur le serveur de wap
                        // Ajout du fichier dans la base de données SQLITE pour affichage éventuellement dans la liste des fichiers envoyés
                        Fichier nouveauFichier = new Fichier("Comptage Chauve-souris " + nbrTotalEH, strCommune + " " + strVillage, currentDateFile);
                        // The entry reads "Comptage Chauve-souris" plus the total, then commune
                        // and village joined by a space, then currentDateFile with the upload
                        // time.
                        dbComptageEH.addLocalFichier(nouveauFichier);

                        dialogueBox("ok");


                    } else if (result.equalsIgnoreCase("duplique")) {

                        dialogueBox("duplique");

                    } else if (result.equalsIgnoreCase("500")) {
                        // "echec_serveur" matches no branch in dialogueBox, so the user sees
                        // "Erreur !!!" followed by that code.
                        dialogueBox("echec_serveur");
                    } else {
                        Log.e("*****PROGRESS RESULT", "Erreur onPostExecute " + result + "---" + response);
                        // Any other reply text is shown to the user as the error detail.
                        dialogueBox(result);
                    }


                } else {
                    Log.e("*****SEND RESULT", "Erreur onPostExecute " + result + "---" + response);

                    // No reply was received, so the connection failure is reported.
                    dialogueBox("connexion_interrompue");

                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                // Values arrive on the UI thread from publishProgress; a ProgressDialog's default
                // maximum is 100, which matches the percentage.
                pDialogFile.setProgress(values[0]);
            }

        }; // Fin asyncTask
        // One task per click, started from the UI thread.
        asyncTask.execute();

    }

    /**
     * Returns the text after the last dot: "comptageeh123.txt" gives "txt". A name with no dot
     * gives the whole name, since lastIndexOf returns -1 and adding 1 makes 0.
     */
    private static String getFileExt(String fileName) {
        return fileName.substring((fileName.lastIndexOf(".") + 1), fileName.length());
    }

    /**
     * Refills the form from the draft with id formIdSelected and sets dbExiste. Per-row strings
     * are split on "-" into five fields, so a stored "4-0-2-0-0" fills rows 1 to 5 with 4, 0, 2,
     * 0, 0. Pictures are only displayed; bitmap1 to bitmap4 stay null, which tells later saves to
     * reuse the stored files. For a new record, only the profile name is filled in.
     */
    private void loadLocalData() {

        tailleDB = dbComptageEH.countComptageEH();
        if (formIdSelected > 0) {
            ComptageEH comptageEnLocal = dbComptageEH.getLocalComptageEH(formIdSelected);
            editNomObserv.setText(comptageEnLocal.getNom_observ());
            editDateObserv.setText(comptageEnLocal.getDate_observ());
            editCommune.setText(comptageEnLocal.getCommune());
            editVillage.setText(comptageEnLocal.getVillage());
            editNbrTotalEH.setText(String.valueOf(comptageEnLocal.getNbr_total_eh()));
            editNbrGroup.setText(String.valueOf(comptageEnLocal.getNbr_group()));
            editNbrGroupBranch.setText(String.valueOf(comptageEnLocal.getNbr_group_branch()));
            editNbrBranchArbre.setText(String.valueOf(comptageEnLocal.getNbr_branch_arbre()));
            editNbrArbre.setText(String.valueOf(comptageEnLocal.getNbr_arbre()));
            editCommentaire.setText(comptageEnLocal.getCommentaire());


            // Needs five parts, which validateInputRecupTampon guarantees by filling empty rows
            // with "0".
            String[] tabGroup = comptageEnLocal.getNbr_by_group().split("-");
            editNbrByGroup1.setText(tabGroup[0]);
            editNbrByGroup2.setText(tabGroup[1]);
            editNbrByGroup3.setText(tabGroup[2]);
            editNbrByGroup4.setText(tabGroup[3]);
            editNbrByGroup5.setText(tabGroup[4]);

            String[] tabBranch = comptageEnLocal.getNbr_by_branch().split("-");
            editNbrByBranch1.setText(tabBranch[0]);
            editNbrByBranch2.setText(tabBranch[1]);
            editNbrByBranch3.setText(tabBranch[2]);
            editNbrByBranch4.setText(tabBranch[3]);
            editNbrByBranch5.setText(tabBranch[4]);


            String[] tabArbre = comptageEnLocal.getNbr_by_arbre().split("-");
            editNbrByArbre1.setText(tabArbre[0]);
            editNbrByArbre2.setText(tabArbre[1]);
            editNbrByArbre3.setText(tabArbre[2]);
            editNbrByArbre4.setText(tabArbre[3]);
            editNbrByArbre5.setText(tabArbre[4]);


            // Stored coordinates; both save paths also read them from the database again while
            // dbExiste is true.
            coordLati = comptageEnLocal.getLati();
            coordLongi = comptageEnLocal.getLongi();

            String img1Exist = comptageEnLocal.getImg_colonie1();
            String img2Exist = comptageEnLocal.getImg_colonie2();
            String img3Exist = comptageEnLocal.getImg_colonie3();
            String img4Exist = comptageEnLocal.getImg_colonie4();

            // A null path means the slot had no picture when the draft was saved. If the file is
            // gone, decodeFile returns null, the view shows nothing, and the hint is still
            // cleared.
            if(img1Exist != null) {
                // Décomposition du chemin répertoire---fichier
                String[] tabImg1 = img1Exist.split("---");
                try{
                    Bitmap bmp = BitmapFactory.decodeFile(tabImg1[0] +"/"+ tabImg1[1]);
                    imgView1.setImageBitmap(bmp);
                    txtHintImg1.setText("");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Same display step for slot 2.
            if(img2Exist != null) {
                // Décomposition du chemin répertoire---fichier
                String[] tabImg2 = img2Exist.split("---");
                try{
                    Bitmap bmp = BitmapFactory.decodeFile(tabImg2[0] +"/"+ tabImg2[1]);
                    imgView2.setImageBitmap(bmp);
                    txtHintImg2.setText("");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Same display step for slot 3.
            if(img3Exist != null) {
                // Décomposition du chemin répertoire---fichier
                String[] tabImg3 = img3Exist.split("---");
                try{
                    Bitmap bmp = BitmapFactory.decodeFile(tabImg3[0] +"/"+ tabImg3[1]);
                    imgView3.setImageBitmap(bmp);
                    txtHintImg3.setText("");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Same display step for slot 4.
            if(img4Exist != null) {
                // Décomposition du chemin répertoire---fichier
                String[] tabImg4 = img4Exist.split("---");
                try{
                    Bitmap bmp = BitmapFactory.decodeFile(tabImg4[0] +"/"+ tabImg4[1]);
                    imgView4.setImageBitmap(bmp);
                    txtHintImg4.setText("");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Set last, after the form is filled, which switches both save buttons into update
            // mode.
            dbExiste = true;
        } else {
            // New record: the observer name defaults to the profile name.
            editNomObserv.setText(prefMan.getPrefUserNom());
        }
    }

    /**
     * Returns true when READ_EXTERNAL_STORAGE is granted, or below API 23 where permissions are
     * granted at install. When it is missing, the method shows an explanation dialog if the system
     * asks for one and otherwise requests the permission directly. It returns false in both cases
     * so the caller stops, and the user must tap again after granting.
     */
    private boolean checkPermissionREAD_EXTERNAL_STORAGE(
            final Context context) {
        int currentAPIVersion = Build.VERSION.SDK_INT;
        if (currentAPIVersion >= android.os.Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // The context is cast to Activity; callers pass getContext(), which is the hosting
                // activity.
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    showDialogGaleriePerm("Stockage externe", context,
                            Manifest.permission.READ_EXTERNAL_STORAGE);

                } else {
                    ActivityCompat
                            .requestPermissions(
                                    (Activity) context,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                    MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                }
                return false;
            } else {
                return true;
            }

        } else {
            return true;
        }
    }
    /**
     * Same pattern for WRITE_EXTERNAL_STORAGE, using showDialogCameraPerm for the explanation and
     * MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE as the request code.
     */
    private boolean checkPermissionWRITE_EXTERNAL_STORAGE(
            final Context context) {
        int currentAPIVersion = Build.VERSION.SDK_INT;
        if (currentAPIVersion >= android.os.Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showDialogCameraPerm("Stockage externe", context,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);

                } else {
                    ActivityCompat
                            .requestPermissions(
                                    (Activity) context,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                }
                return false;
            } else {
                return true;
            }

        } else {
            return true;
        }
    }



    /**
     * Same pattern for CAMERA, using showDialogCamPerm for the explanation and
     * MY_PERMISSIONS_REQUEST_CAMERA as the request code.
     */
    private boolean checkPermissionCAMERA(
            final Context context) {
        int currentAPIVersion = Build.VERSION.SDK_INT;
        if (currentAPIVersion >= android.os.Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                        Manifest.permission.CAMERA)) {
                    showDialogCamPerm("Stockage externe", context,
                            Manifest.permission.CAMERA);

                } else {
                    ActivityCompat
                            .requestPermissions(
                                    (Activity) context,
                                    new String[]{Manifest.permission.CAMERA},
                                    MY_PERMISSIONS_REQUEST_CAMERA);
                }
                return false;
            } else {
                return true;
            }

        } else {
            return true;
        }
    }

    /**
     * Explanation dialog whose positive button requests the given permission with the read-storage
     * request code; dismissing it requests nothing.
     */
    private void showDialogGaleriePerm(String msg, final Context context, final String permission){
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setCancelable(true);
        alertBuilder.setTitle("Permission requise");
        alertBuilder.setMessage(msg + " permission nécessaire");
        alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{permission},MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE );
            }
        });


        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    /**
     * Same dialog, requesting with the write-storage request code.
     */
    private void showDialogCameraPerm(String msg, final Context context, final String permission){
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setCancelable(true);
        alertBuilder.setTitle("Permission requise");
        alertBuilder.setMessage(msg + " permission nécessaire");
        alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{permission},MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE );
            }
        });


        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    /**
     * Same dialog, requesting with the camera request code.
     */
    private void showDialogCamPerm(String msg, final Context context, final String permission){
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setCancelable(true);
        alertBuilder.setTitle("Permission requise");
        alertBuilder.setMessage(msg + " permission nécessaire");
        alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{permission},MY_PERMISSIONS_REQUEST_CAMERA );
            }
        });


        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    /**
     * Lets the user choose the source for the slot whose flag was just set: Galerie opens
     * GetContent filtered to images, and Camera starts a full-size capture.
     */
    private void startDialog() {
        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(
                getActivity());
        myAlertDialog.setTitle("Charger une image");
        myAlertDialog.setMessage("Comment désirez-vous choisir l'image ?");
        myAlertDialog.setPositiveButton("Galerie",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {

                        launchGalleryActivity.launch("image/*");
                    }
                });
        myAlertDialog.setNegativeButton("Camera",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        dispatchTakePictureIntent();
                    }
                });
        myAlertDialog.show();
    }

    /**
     * Creates a file for the capture, exposes it through the app's FileProvider authority and
     * passes that URI as EXTRA_OUTPUT, so the camera writes the full image into the file. Nothing
     * starts when no camera app resolves the intent or the file cannot be created.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(comptageEHCtx.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
                Log.e("dispatchTakePictureInte", "Erreur lors de la création du fichier photo");
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority must match a provider declared in the manifest; from API 24, the
                // platform refuses to pass a plain file URI to another app.
                Uri newUri = FileProvider.getUriForFile(comptageEHCtx,"com.tortavan.waptraining.fileprovider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, newUri);
                launchCameraActivity.launch(takePictureIntent);
            }
        }
    }


    /**
     * Creates an empty, uniquely named JPEG in the app's external Pictures directory. It remembers
     * the path for displayPicture and stores it in the strImg field of the first slot whose flag
     * is set.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // Names look like "JPEG_<yyyyMMdd_HHmmss>_<unique number>.jpg".
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = comptageEHCtx.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        currentPhotoPathEH = image.getAbsolutePath();
        if(isImg1){
            strImg1 = currentPhotoPathEH;
        } else if(isImg2) {
            strImg2 = currentPhotoPathEH;
        } else if(isImg3) {
            strImg3 = currentPhotoPathEH;
        }else if(isImg4) {
            strImg4 = currentPhotoPathEH;
        }

        return image;
    }


    /**
     * Registered as a field initializer because result launchers must be registered before the
     * fragment is started.
     */
    private ActivityResultLauncher<Intent> launchCameraActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // The picture is in the file at currentPhotoPathEH, so the returned intent is
                    // not needed to read it.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        result.getData();

                        if(isImg1){
                            // displayPicture reads isImg1 to choose the bitmap field, so the flag
                            // is cleared only afterwards.
                            displayPicture(imgView1,bitmap1);
                            isImg1 = false;
                            txtHintImg1.setText("");
                            // Asks for a fresh fix; the toast appears while no fix exists or while
                            // the first coordinate is still the 1.0 marker.
                            mainActivityInstance.currentPositionByGps();
                            if(mainActivityInstance.isCoordGpsFetch()) {
                                if(mainActivityInstance.currentPosition()[0] == 1.0) {
                                    displayToast("Patientez un instant le temps de localisation");
                                }
                            } else {
                                displayToast("Patientez un instant le temps de localisation");
                            }
                        }

                        // Same handling for slot 2.
                        if(isImg2){
                            displayPicture(imgView2,bitmap2);
                            isImg2 = false;
                            txtHintImg2.setText("");
                            mainActivityInstance.currentPositionByGps();
                            if(mainActivityInstance.isCoordGpsFetch()) {
                                if(mainActivityInstance.currentPosition()[0] == 1.0) {
                                    displayToast("Patientez un instant le temps de localisation");
                                }
                            } else {
                                displayToast("Patientez un instant le temps de localisation");
                            }
                        }

                        // Same handling for slot 3.
                        if(isImg3){
                            displayPicture(imgView3,bitmap3);
                            isImg3 = false;
                            txtHintImg3.setText("");
                            mainActivityInstance.currentPositionByGps();
                            if(mainActivityInstance.isCoordGpsFetch()) {
                                if(mainActivityInstance.currentPosition()[0] == 1.0) {
                                    displayToast("Patientez un instant le temps de localisation");
                                }
                            } else {
                                displayToast("Patientez un instant le temps de localisation");
                            }
                        }

                        // Same handling for slot 4.
                        if(isImg4){
                            displayPicture(imgView4,bitmap4);
                            isImg4 = false;
                            txtHintImg4.setText("");
                            mainActivityInstance.currentPositionByGps();
                            if(mainActivityInstance.isCoordGpsFetch()) {
                                if(mainActivityInstance.currentPosition()[0] == 1.0) {
                                    displayToast("Patientez un instant le temps de localisation");
                                }
                            } else {
                                displayToast("Patientez un instant le temps de localisation");
                            }
                        }

                    } else {
                        // On a cancelled or failed capture, all flags are cleared so a later
                        // result is not routed to a stale slot.
                        isImg1 = isImg2 = isImg3 = isImg4 = false;
                    }
                }
            });

    private ActivityResultLauncher<String> launchGalleryActivity = registerForActivityResult(
            new ActivityResultContracts.GetContent(),
            new ActivityResultCallback<Uri>() {
                @Override
                public void onActivityResult(Uri uri) {
                    // GetContent returns null when the user backs out of the picker.
                    if (uri != null) {
                        if(isImg1){
                            // displayPictureGallery reads isImg1 to choose the bitmap and path
                            // fields, so the flag is cleared only afterwards.
                            displayPictureGallery(uri, imgView1, bitmap1);
                            isImg1 = false;
                            txtHintImg1.setText("");
                        }
                        if(isImg2){
                            displayPictureGallery(uri, imgView2, bitmap2);
                            isImg2 = false;
                            txtHintImg2.setText("");
                        }
                        if(isImg3){
                            displayPictureGallery(uri, imgView3, bitmap3);
                            isImg3 = false;
                            txtHintImg3.setText("");
                        }
                        if(isImg4){
                            displayPictureGallery(uri, imgView4, bitmap4);
                            isImg4 = false;
                            txtHintImg4.setText("");
                        }
                    } else {
                        displayToast("Aucune image sélectionnnée");
                        isImg1 = isImg2 = isImg3 = isImg4 = false;
                    }
                }
            });



    /**
     * Decodes the captured file into the slot's view and bitmap field. The bounds pass computes a
     * fit factor (a 4000x3000 photo in a 400x300 view gives 10), but the pixels are decoded with
     * optionsGlobale, so the size does not depend on the view. The bitmap parameter acts only as a
     * local; the isImg flags choose the field.
     */
    private void displayPicture(ImageView imgV, Bitmap bitmap) {
        // Get the dimensions of the View
        int targetW = imgV.getWidth();
        int targetH = imgV.getHeight();

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // loaded.
        BitmapFactory.decodeFile(currentPhotoPathEH, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Determine how much to scale down the image
        int scaleFactor = Math.max(1,Math.min(photoW/targetW, photoH/targetH));
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;

        // Décodage avec les options globales (inSampleSize = 4)
        bitmap = BitmapFactory.decodeFile(currentPhotoPathEH, optionsGlobale);
        imgV.setImageBitmap(bitmap);
        if(isImg1){
            bitmap1 = bitmap;
        } else if(isImg2) {
            bitmap2 = bitmap;
        } else if(isImg3) {
            bitmap3 = bitmap;
        } else if(isImg4) {
            bitmap4 = bitmap;
        }

    }

    /**
     * Decodes a gallery image in two passes, bounds first and then pixels with inSampleSize set to
     * the fit factor (4000x3000 into 400x300 gives 10). It then sets the slot's bitmap field and a
     * file path from getRealPathFromUri, which may be null when the provider gives none. An
     * IOException leaves the slot as it was.
     */
    private void displayPictureGallery(Uri imageUri, ImageView imgV, Bitmap bitmap) {

        try {
            // Get the dimensions of the View
            int targetW = imgV.getWidth();
            int targetH = imgV.getHeight();

            // Get the dimensions of the bitmap
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inJustDecodeBounds = true;
            // The bounds pass consumes this stream, so a second stream is opened for the pixel
            // pass.
            InputStream boundsStream = comptageEHCtx.getContentResolver().openInputStream(imageUri);
            BitmapFactory.decodeStream(boundsStream, null, bmOptions);
            boundsStream.close();
            int photoW = bmOptions.outWidth;
            int photoH = bmOptions.outHeight;

            // Determine how much to scale down the image
            int scaleFactor = Math.max(1,Math.min(photoW/targetW, photoH/targetH));
            // Decode the image into a Bitmap sized to fill the View
            bmOptions.inJustDecodeBounds = false;
            bmOptions.inSampleSize = scaleFactor;
            bmOptions.inPurgeable = true;

            InputStream inputStream = comptageEHCtx.getContentResolver().openInputStream(imageUri);
            bitmap = BitmapFactory.decodeStream(inputStream, null, bmOptions);
            inputStream.close();
            imgV.setImageBitmap(bitmap);
            if(isImg1){
                bitmap1 = bitmap;
                strImg1 = getRealPathFromUri(comptageEHCtx, imageUri);
            } else if(isImg2) {
                bitmap2 = bitmap;
                strImg2 = getRealPathFromUri(comptageEHCtx, imageUri);
            } else if(isImg3) {
                bitmap3 = bitmap;
                strImg3 = getRealPathFromUri(comptageEHCtx, imageUri);
            } else if(isImg4) {
                bitmap4 = bitmap;
                strImg4 = getRealPathFromUri(comptageEHCtx, imageUri);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves a URI to a file path through the _data column. For a media document id such as
     * "image:42", the part after ":" is the row id looked up in the images table. A downloads
     * document id is parsed as a number and looked up under public downloads, giving null if it is
     * not numeric. Other content URIs are queried directly, file URIs return their path, and
     * anything else gives null.
     */
    private static String getRealPathFromUri(Context context, Uri contentUri) {
        String realPath = null;
        if (DocumentsContract.isDocumentUri(context, contentUri)) {
            final String docId = DocumentsContract.getDocumentId(contentUri);
            if (isMediaDocument(contentUri)) {
                String[] split = docId.split(":");
                String[] selectionArgs = new String[]{split[1]};
                realPath = getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?", selectionArgs);
            } else if (isDownloadsDocument(contentUri)) {
                try {
                    Uri contentUri2 = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    realPath = getDataColumn(context, contentUri2, null, null);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        } else if ("content".equalsIgnoreCase(contentUri.getScheme())) {
            // MEDIA GALLERY
            realPath = getDataColumn(context, contentUri, null, null);
        } else if ("file".equals(contentUri.getScheme())) {
            realPath = contentUri.getPath();
        }
        return realPath;
    }

    /**
     * Returns _data from the first matching row, or null when the query finds nothing or throws;
     * the cursor is closed in every case, including the early return.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {column};
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                final int columnIndex = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(columnIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return  null;

    }

    /**
     * True for URIs from the platform's media documents provider.
     */
    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * True for URIs from the platform's downloads documents provider.
     */
    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }




    /**
     * Long toast shown with the cached context.
     */
    private void displayToast(String msg) {
        Toast.makeText(comptageEHCtx, msg, Toast.LENGTH_LONG).show();
    }
}
