/*
 * Runs the data-entry form for one activity record. It can fill the form from a stored local
 * record or from user preferences, attach up to four photos from the camera or gallery, and
 * validate the fields. It then either keeps a temporary copy in the local database or uploads a
 * complete text file to the server. recupDataField copies the views into the str/val fields and
 * must run before either validation method; those methods add defaults, coordinates and image data
 * that sendProdDataTampon and generateImgInFile then read. formIdSelected and dbExiste, set once
 * in loadLocalDBProd, decide whether a save updates or inserts, and whether a successful upload
 * deletes the local copy.
 */
package com.tortavan.waptraining.Fragments;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.textfield.TextInputEditText;
import com.tortavan.waptraining.Activities.MainActivity;
import com.tortavan.waptraining.Models.Fichier;
import com.tortavan.waptraining.Models.ProdBio;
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
import java.util.List;
import java.util.Locale;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Keeps the whole form state in instance fields that view callbacks write and the save paths read,
 * so one instance serves exactly one record. Most fields are only meaningful after onCreateView
 * has run its setup sequence.
 */
public class ProductionFragment extends Fragment {
    /**
     * Bundle keys for the two string arguments that newInstance stores and onCreate reads back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    /**
     * Backed directly by listeOrgProd, so inserting into this adapter also changes that list;
     * loadLocalDBProd inserts the stored organisation at position 0 so the spinner shows it first.
     */
    private ArrayAdapter<String> adapterListeOrgProd;
    /**
     * Filled by recupDataProfil before loadSpinnerProd wraps it in an adapter; recupDataProfil
     * adds a fixed default entry when preferences give none, so the spinner is never empty.
     */
    private ArrayList<String> listeOrgProd =new ArrayList<>();
    /**
     * Replaced in onCreateView by the preference list; showDescription splits every entry on "___"
     * and reads three parts from it, so each entry is expected to hold at least three segments.
     */
    private ArrayList<String> listeIntituleProd =new ArrayList<>();
    private String[] tabAutoComplete;

    /**
     * CAMERA_REQUEST is the only request code onActivityResult tests; every other successful
     * result, from GALLERY_PICTURE or PICK_IMAGE_REQUEST, is read as a gallery pick through the
     * returned Intent data.
     */
    protected final static int CAMERA_REQUEST = 0;
    protected final static int GALLERY_PICTURE = 1;
    final int PICK_IMAGE_REQUEST = 111;
    /**
     * The permission request codes select the branch in onRequestPermissionsResult; the camera
     * code has no case of its own there and goes to the default branch.
     */
    final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;
    final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 124;
    final int MY_PERMISSIONS_REQUEST_CAMERA = 125;

    /**
     * Null until the user picks an image for that slot in this session; a non-null bitmap means a
     * new image, and the validation and save paths fall back to the stored file path when the
     * bitmap is null.
     */
    private Bitmap bitmapProd1, bitmapProd2, bitmapProd3, bitmapProd4;
    /**
     * Holds "file:" followed by the absolute path of the temp file created before the camera
     * opens; onActivityResult parses it to reopen the photo the camera wrote.
     */
    private String currentPhotoPathProd = "";
    private byte[] imgBytes1, imgBytes2, imgBytes3, imgBytes4;

    private PrefManager prefManProd;
    private Button btnSaveTamponProd, btnSaveCompleteProd, btnImgProd1, btnImgProd2,  btnImgProd3,  btnImgProd4;
    /**
     * A click sets exactly one flag before a picker opens; onActivityResult tests them in order 1
     * to 4 and clears the first true one, so the flag tells which image slot receives the result.
     */
    private boolean isImg1=false, isImg2=false, isImg3=false, isImg4=false;
    private ImageView imgProd1, imgProd2, imgProd3, imgProd4;

    private RadioButton rdBtnProd1, rdBtnProd2, rdBtnProd3, rdBtnProd4;
    private RadioGroup rdBtnGroupProd;
    private Spinner editPaysProd, editOrgProd;
    private TextInputEditText editCvaCulinaireProd, editCtcProd, editHomProd, editFemProd, editMembreGrpProd, editMembreActifProd, editDescriptProd, editLieuProd, editVillageProd ;
    private AutoCompleteTextView editNomProd;
    private EditText editDebProd, editFinProd;
    private TextView txtHintImg1, txtHintImg2, txtHintImg3, txtHintImg4;

    /**
     * The strImg fields hold a stored-path string in "directory---filename" form on the
     * temporary-save path, but Base64 JPEG text on the upload path; which form they contain
     * depends on the last method that wrote them.
     */
    private String strEditeurProd, strNomProd, strTypeProd, strDebutProd,        strFinProd,  strPaysProd, strLieuProd, strVillageProd, strDescriptProd, strOrgProd,
            strMembreGrpProd, strMembreActifProd, strImg1 = "", strImg2 = "",   strImg3 = "",  strImg4 = "", strFemProd, strHomProd, strCtcProd ;
    private int mYear, mMonth, mDay, mYearFin, mMonthFin, mDayFin, valIdUser;
    /**
     * formIdSelected stays 0 for a new record; a positive value is the local database id of a
     * record being edited.
     */
    private int formIdSelected=0,  valNbHom, valNbFem, valMembreGrp, valMembreActif;
    /**
     * Both coordinates start at 1.0; validateInputProd replaces a value still equal to 1 with the
     * matching entry of tabCoordProd, so 1.0 acts as the "not yet set" mark for a new record.
     */
    private double prodLati = 1.0, prodLongi = 1.0;
    private OkHttpClient client;
    private Context prodContext = null;
    private LinearLayout lytProdFrag;
    private Set autoCompleteSet;
    private DatabaseHandler dbProd;
    private boolean dbExiste=false, findItem  ;
    private String strCvaCulinaireProd;
    private String txtAutoComplete = "";
    private Calendar calFile;
    private String urlSaveProd = "", currentDateFile = "" ;
    /**
     * tailleDB is the local record count read in loadLocalDBProd; sendProdDataTampon uses it plus
     * one as the id of a new temporary record.
     */
    private int serverResponseCode = 202, tailleDB=0;
    private String response;
    private Intent pictureActionIntent = null ;

    private MainActivity mainActivityInstance = null;
    private BitmapFactory.Options optionsGlobale;
    /**
     * Default coordinate pair used until MainActivity reports a fetched position; it is replaced
     * in onCreateView or in a validation method once isCoordGpsFetch returns true.
     */
    private double[] tabCoordProd = new double[]{10.311, 1.382};
    /**
     * Set when no position was available at view creation; both validation methods then ask
     * MainActivity again before using tabCoordProd.
     */
    private boolean attendreGps = false;
    /**
     * reponseOkHttp is written on the OkHttp callback thread and read inside runOnUiThread, which
     * hands the outcome string to dialogueBox.
     */
    private String finalFichierPath ="", reponseOkHttp="";
    private ProgressDialog progressDialogTampon, pDialogFile;
    /**
     * Temp text file written by generateImgInFile, read by saveDataToServer or
     * oldSaveDataToServer, and removed by deleteGeneratedFiles after the upload finishes.
     */
    private File fileData;

    public ProductionFragment() {
        // Required empty public constructor
    }


    /**
     * Stores only the two string arguments; loadLocalDBProd reads an int "formIdSelected" key that
     * this method never sets, and Bundle.getInt returns 0 for a missing key, so instances built
     * here start a new record.
     */
    public static ProductionFragment newInstance(String param1, String param2) {
        ProductionFragment fragment = new ProductionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments can be absent when the fragment is created through the empty constructor, so
        // both strings then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    /**
     * Setup order matters: recupDataProfil fills strEditeurProd and listeOrgProd, loadSpinnerProd
     * needs both, and loadLocalDBProd inserts into the adapter that loadSpinnerProd creates.
     * listeIntituleProd must be loaded before evaluateDescription, because that method calls
     * showDescription immediately.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        lytProdFrag = (LinearLayout) inflater.inflate(R.layout.fragment_production, container, false);

        prodContext = getContext();
        prefManProd = new PrefManager(prodContext);
        client = new OkHttpClient();

        autoCompleteSet = new HashSet<>();

        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Démo culinaire");
        //Récupération de la position GPS

        mainActivityInstance = (MainActivity) getActivity();

        // Asks MainActivity for a position and takes it at once if one is already available;
        // otherwise attendreGps defers the lookup to validation time, and tabCoordProd keeps its
        // default pair until then.
        mainActivityInstance.currentPositionByGps();
        if (mainActivityInstance.isCoordGpsFetch()){
            tabCoordProd = mainActivityInstance.currentPosition();
        } else {
            attendreGps = true;
        }

        optionsGlobale = new BitmapFactory.Options();
        // A sample size of 4 makes every decode that uses these options return a bitmap at a
        // quarter of the width and height; a 4000 by 3000 photo becomes 1000 by 750.
        optionsGlobale.inSampleSize = 4;

        editNomProd = (AutoCompleteTextView) lytProdFrag.findViewById(R.id.editNomProd);
        editCvaCulinaireProd = (TextInputEditText)lytProdFrag.findViewById(R.id.editCvaCulinaireProd);
        editDescriptProd = (TextInputEditText)lytProdFrag.findViewById(R.id.editDescriptProd);
        editDebProd = (EditText) lytProdFrag.findViewById(R.id.editDebProd);
        editFinProd = (EditText) lytProdFrag.findViewById(R.id.editFinProd);
        editLieuProd = (TextInputEditText)lytProdFrag.findViewById(R.id.editCommuneProd);
        editVillageProd = (TextInputEditText)lytProdFrag.findViewById(R.id.editVillageProd);
        editPaysProd = (Spinner) lytProdFrag.findViewById(R.id.editPaysProd);

        editOrgProd = (Spinner) lytProdFrag.findViewById(R.id.editOrgProd);

        editCtcProd = (TextInputEditText)lytProdFrag.findViewById(R.id.editCtcProd);

        editHomProd = (TextInputEditText)lytProdFrag.findViewById(R.id.editHomProd);
        editFemProd = (TextInputEditText)lytProdFrag.findViewById(R.id.editFemProd);

        editMembreGrpProd = (TextInputEditText)lytProdFrag.findViewById(R.id.editMembreGrpProd);
        editMembreActifProd = (TextInputEditText)lytProdFrag.findViewById(R.id.editMembreActifProd);

        rdBtnGroupProd = (RadioGroup) lytProdFrag.findViewById(R.id.rdBtnGroupProd);
        rdBtnProd3 = (RadioButton)lytProdFrag.findViewById(R.id.rdBtnProd3);
        rdBtnProd4 = (RadioButton)lytProdFrag.findViewById(R.id.rdBtnProd4);

        imgProd1 = (ImageView)lytProdFrag.findViewById(R.id.imgProd1);
        imgProd2 = (ImageView)lytProdFrag.findViewById(R.id.imgProd2);
        imgProd3 = (ImageView)lytProdFrag.findViewById(R.id.imgProd3);
        imgProd4 = (ImageView)lytProdFrag.findViewById(R.id.imgProd4);

        txtHintImg1 = (TextView)lytProdFrag.findViewById(R.id.txtHintImg1);
        txtHintImg2 = (TextView)lytProdFrag.findViewById(R.id.txtHintImg2);
        txtHintImg3 = (TextView)lytProdFrag.findViewById(R.id.txtHintImg3);
        txtHintImg4 = (TextView)lytProdFrag.findViewById(R.id.txtHintImg4);

        btnImgProd1 = (Button)lytProdFrag.findViewById(R.id.btnImgProd1);
        btnImgProd2 = (Button)lytProdFrag.findViewById(R.id.btnImgProd2);
        btnImgProd3 = (Button)lytProdFrag.findViewById(R.id.btnImgProd3);
        btnImgProd4 = (Button)lytProdFrag.findViewById(R.id.btnImgProd4);

        btnSaveTamponProd = (Button)lytProdFrag.findViewById(R.id.btnSaveTamponProd);
        btnSaveCompleteProd = (Button)lytProdFrag.findViewById(R.id.btnSaveCompleteProd);

        // These three calls must keep this order: the profile supplies the editor name and
        // organisation list used by the spinners, and the date pickers only attach focus
        // listeners.
        recupDataProfil();
        loadSpinnerProd();
        loadDatePickerProd();
        calFile = Calendar.getInstance();
        int yearFile = calFile.get(Calendar.YEAR);
        int monthFile = calFile.get(Calendar.MONTH);
        int dayFile = calFile.get(Calendar.DATE);
        // Calendar.MONTH is zero-based, hence the +1. The text is fixed at view creation, and the
        // upload success handlers later append an hour and minute to it.
        currentDateFile = "Donnée envoyée le "+dayFile+"/"+(monthFile+1)+"/"+yearFile;
        //Population des informations selon l'indicateur
        loadLocalDBProd();


        btnImgProd1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The three permission checks run in sequence and stop at the first one not
                // granted, which starts a request instead; isImg1 is set, and the picture dialog
                // opens, only when all three are already granted.
                if (checkPermissionREAD_EXTERNAL_STORAGE(getContext())){
                    if (checkPermissionWRITE_EXTERNAL_STORAGE(getContext())){
                        if (checkPermissionCAMERA(getContext())){
                            isImg1=true;
                            startDialog();
                        }
                    }
                }
            }
        });

        // Same sequence as the first image button, marking slot 2 for the next activity result.
        btnImgProd2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (checkPermissionREAD_EXTERNAL_STORAGE(getContext())){
                    if (checkPermissionWRITE_EXTERNAL_STORAGE(getContext())){
                        if (checkPermissionCAMERA(getContext())){
                            isImg2=true;
                            startDialog();
                        }
                    }
                }
            }
        });

        // Same sequence as the first image button, marking slot 3 for the next activity result.
        btnImgProd3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (checkPermissionREAD_EXTERNAL_STORAGE(getContext())){
                    if (checkPermissionWRITE_EXTERNAL_STORAGE(getContext())){
                        if (checkPermissionCAMERA(getContext())){
                            isImg3=true;
                            startDialog();
                        }
                    }
                }
            }
        });

        // Same sequence as the first image button, marking slot 4 for the next activity result.
        btnImgProd4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (checkPermissionREAD_EXTERNAL_STORAGE(getContext())){
                    if (checkPermissionWRITE_EXTERNAL_STORAGE(getContext())){
                        if (checkPermissionCAMERA(getContext())){
                            isImg4=true;
                            startDialog();
                        }
                    }
                }
            }
        });

        listeIntituleProd = prefManProd.getPrefThemeIntitule();

        // Must follow the assignment above, because it calls showDescription right away when no
        // radio button is checked, and that method reads listeIntituleProd.
        evaluateDescription();




        btnSaveCompleteProd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fields are read from the views first because validateInputProd works only on the
                // str fields. generateImgInFile returns an empty string when writing the file
                // fails, and the "no" dialog is then shown instead of uploading; onPostExecute
                // dismisses the progress dialog otherwise.
                recupDataField();
                if (validateInputProd()) {
                    pDialogFile = new ProgressDialog(getContext());
                    pDialogFile.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    pDialogFile.setCancelable(false);
                    pDialogFile.setMessage("Sauvegarde complète en cours ...");
                    pDialogFile.show();
                    if (generateImgInFile("prod.txt").isEmpty()) {
                        pDialogFile.dismiss();
                        dialogueBox("no");
                    } else {
                        saveDataToServer();
                    }
                }
            }
        });

        btnSaveTamponProd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // validateInputProdTampon fills defaults for every empty field and returns true,
                // so a partial form can be stored; tailleDB, read when the view was created, gives
                // the id for a new record.
                recupDataField();
                if (validateInputProdTampon()) {
                    if (!dbExiste) {
                        prodLati = tabCoordProd[0];
                        prodLongi = tabCoordProd[1];
                    }
                    progressDialogTampon = new ProgressDialog(getContext());
                    progressDialogTampon.setIndeterminate(true);
                    progressDialogTampon.setMessage("Sauvegarde temporaire en cours ...");
                    progressDialogTampon.show();
                    sendProdDataTampon(tailleDB);
                }
            }

        });

        return lytProdFrag;
    }

    /**
     * Builds the name auto-complete from saved names, or from just the editor name when
     * preferences return null, then attaches the organisation adapter and the selection listeners.
     * The listeners write strOrgProd and strPaysProd, which stay null until a spinner reports a
     * selection.
     */
    private void loadSpinnerProd() {

        //Liste saisine déja enregistrées pour autocomplete
        ArrayList<String> nomArray = prefManProd.getPrefNomAutoComplete();
        if (nomArray == null){
            nomArray = new ArrayList<>();
            nomArray.add(strEditeurProd);
        }
        // The saved names are copied into a String array because this ArrayAdapter is built from
        // an array.
        tabAutoComplete = new String[nomArray.size()];
        for (int i = 0; i <nomArray.size(); i++) {
            tabAutoComplete[i] = nomArray.get(i);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(prodContext, android.R.layout.simple_list_item_1, tabAutoComplete);
        editNomProd.setAdapter(adapter);

        adapterListeOrgProd = new ArrayAdapter<String>(getContext(), R.layout.support_simple_spinner_dropdown_item, listeOrgProd );
        adapterListeOrgProd.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        editOrgProd.setAdapter(adapterListeOrgProd);
        editOrgProd.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // This is the only place strOrgProd gets a spinner value; both validation methods
                // substitute a fixed default organisation while it is still null.
                strOrgProd = adapterView.getItemAtPosition(i).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        editPaysProd.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong) {
                // strPaysProd is written only here, from whatever item the country spinner reports
                // as selected.
                strPaysProd = paramAdapterView.getItemAtPosition(paramInt).toString();
            }

            public void onNothingSelected(AdapterView<?> paramAdapterView) {

            }
        });

    }

    /**
     * Gestion des DatePicker selon le style local
     */
    private void loadDatePickerProd(){
        //Default Locale for all locale sensitive method of java by using this locale
        Locale locale = new Locale("FR");
        // Locale.setDefault changes the default for the whole process, not just this screen, and
        // updateConfiguration applies French to this context's resources, so the date picker
        // dialogs are shown in French.
        Locale.setDefault(locale);
        //New locale for any locale sensitive code
        Configuration config = new Configuration();
        config.locale = locale;
        getContext().getResources().updateConfiguration(config, null);

        //Mis en place des date picker

        editDebProd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // The picker opens only when the field gains focus and starts on today's date. The
                // chosen date is written as day-month-year without zero padding: day 7 of month
                // index 0 becomes "7-1-" followed by the year.
                if (b){
                    //Ouverture d'un DatePicker
                    // On récupère la date courante
                    final Calendar cal = Calendar.getInstance();
                    mYear = cal.get(Calendar.YEAR);
                    mMonth = cal.get(Calendar.MONTH);  // month is 0 based
                    mDay = cal.get(Calendar.DAY_OF_MONTH);
                    DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int day) {
                            String chosenDate = day + "-" + (month+1) + "-"  + year;
                            editDebProd.setText(chosenDate);
                        }
                    }, mYear, mMonth, mDay);
                    datePickerDialog.show();
                }
            }
        });

        editFinProd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Same flow as the start-date field, but it writes the end-date field and uses its
                // own set of date fields.
                if (b){
                    //Ouverture d'un DatePicker
                    // On récupère la date courante
                    final Calendar cal = Calendar.getInstance();
                    mYearFin = cal.get(Calendar.YEAR);
                    mMonthFin = cal.get(Calendar.MONTH);  // month is 0 based
                    mDayFin = cal.get(Calendar.DAY_OF_MONTH);
                    DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int day) {
                            String chosenDate = day + "-" + (month+1) + "-"  + year;
                            editFinProd.setText(chosenDate);
                        }
                    }, mYearFin, mMonthFin, mDayFin);
                    datePickerDialog.show();
                }
            }
        });

    }

    /**
     * Opens the local database, records the current record count, and, when a positive
     * formIdSelected arrives in the arguments, copies that stored record into every view and marks
     * dbExiste so later saves update instead of insert.
     */
    private void loadLocalDBProd(){

        //base locale pour les fiches
        dbProd = new DatabaseHandler(prodContext);

        tailleDB = dbProd.getProdsCount();

        if (getArguments()!= null){
            formIdSelected = getArguments().getInt("formIdSelected");
        }

        //Population des informations selon l'indicateur
        if (formIdSelected > 0) {

            // Only reached for a positive id; the returned record is used without a null check, so
            // the id is expected to exist locally.
            ProdBio prodResultat = dbProd.getLocalProd(formIdSelected);

            //Spinner Pays
            String payCible = prodResultat.getPays_prod();
            List<String> paysList = new ArrayList<>();
            paysList.add("Bénin");
            paysList.add("Burkina-Faso");
            paysList.add("Niger");

            ArrayAdapter<String> paysAdapter = new ArrayAdapter<String>(prodContext, android.R.layout.simple_spinner_item, paysList);
            paysAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            editPaysProd.setAdapter(paysAdapter);
            // The stored country is inserted at position 0 so the spinner selects it first; if it
            // equals one of the three fixed names, that name then appears twice in the list.
            paysAdapter.insert(payCible, 0);
            paysAdapter.notifyDataSetChanged();

            //Spinner Organisation

            String orgCible = prodResultat.getOrg_prod();
            // Inserting into the shared adapter also puts the stored organisation at the head of
            // listeOrgProd.
            adapterListeOrgProd.insert(orgCible, 0);
            adapterListeOrgProd.notifyDataSetChanged();


            editNomProd.setText(prodResultat.getNom_resp());
            editCvaCulinaireProd.setText(prodResultat.getCva_culinaire_prod());
            editDescriptProd.setText(prodResultat.getDescript_prod());
            editDebProd.setText(prodResultat.getDebut_prod());
            editFinProd.setText(prodResultat.getFin_prod());
            editLieuProd.setText(prodResultat.getLieu_prod());
            editVillageProd.setText(prodResultat.getVillage_prod());

            editCtcProd.setText(prodResultat.getContact_grp());
            editHomProd.setText(String.valueOf(prodResultat.getNb_h_prod()));
            editFemProd.setText(String.valueOf(prodResultat.getNb_f_prod()));
            editMembreGrpProd.setText(String.valueOf(prodResultat.getMembre_grp()));
            editMembreActifProd.setText(String.valueOf(prodResultat.getMembre_actif()));

            // Only the two types with a radio button are restored; any other stored type leaves no
            // button checked.
            String prodType = prodResultat.getType_prod();
            if (prodType.equalsIgnoreCase(getString(R.string.prod_type_3))) {
                rdBtnProd3.setChecked(true);
            } else if (prodType.equalsIgnoreCase(getString(R.string.prod_type_4))) {
                rdBtnProd4.setChecked(true);
            }

            // The stored coordinates are kept, so editing a record never replaces its position
            // with a fresh GPS reading.
            prodLati = prodResultat.getLati();
            prodLongi = prodResultat.getLongi();

            String pathImg1 = prodResultat.getImg_prod1();
            String pathImg2 = prodResultat.getImg_prod2();
            String pathImg3 = prodResultat.getImg_prod3();
            String pathImg4 = prodResultat.getImg_prod4();
            // Stored image paths use the "directory---filename" form written by
            // saveToInternalStorage; splitting on "---" and joining with "/" rebuilds the file
            // path. The decode here uses no sample size, so the image loads at full resolution.
            if (pathImg1 != null) {
                String[] tab = pathImg1.split("---");
                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(tab[0]+"/"+tab[1]);
                    imgProd1.setImageBitmap(bitmap);
                    txtHintImg1.setText("");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (pathImg2 != null) {
                String[] tab = pathImg2.split("---");
                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(tab[0]+"/"+tab[1]);
                    imgProd2.setImageBitmap(bitmap);
                    txtHintImg2.setText("");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (pathImg3 != null) {
                String[] tab = pathImg3.split("---");
                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(tab[0]+"/"+tab[1]);
                    imgProd3.setImageBitmap(bitmap);
                    txtHintImg3.setText("");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (pathImg4 != null) {
                String[] tab = pathImg4.split("---");
                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(tab[0]+"/"+tab[1]);
                    imgProd4.setImageBitmap(bitmap);
                    txtHintImg4.setText("");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // From here on every save updates this record, and a successful upload deletes it from
            // the local database.
            dbExiste =true;
        } else {
            // A new record starts with the logged-in editor's name in the responsible-person
            // field.
            editNomProd.setText(strEditeurProd);
        }
    }

    /**
     * Copies every view into its str field, trimmed, and derives strTypeProd from the checked
     * radio button. Both validation methods and both save paths depend on this having run first.
     */
    private void recupDataField(){
        strNomProd =editNomProd.getText().toString().trim();
        strCvaCulinaireProd =editCvaCulinaireProd.getText().toString().trim();
        strDescriptProd=editDescriptProd.getText().toString().trim();
        strDebutProd=editDebProd.getText().toString().trim();
        strFinProd=editFinProd.getText().toString().trim();
        strLieuProd=editLieuProd.getText().toString().trim();
        strVillageProd=editVillageProd.getText().toString().trim();

        strCtcProd=editCtcProd.getText().toString().trim();
        strHomProd=editHomProd.getText().toString().trim();
        strFemProd=editFemProd.getText().toString().trim();
        strMembreGrpProd=editMembreGrpProd.getText().toString().trim();
        strMembreActifProd=editMembreActifProd.getText().toString().trim();

        //Récup et traitement Type prod
        int selectedId = rdBtnGroupProd.getCheckedRadioButtonId();
        // getCheckedRadioButtonId returns -1 when nothing is checked, and findViewById(-1) returns
        // null, which leads to the default type below.
        RadioButton radioTypeProdButton = (RadioButton)lytProdFrag.findViewById(selectedId);

        //Cas où aucun radiobutton est coché
        if (radioTypeProdButton == null) {
            strTypeProd = getString(R.string.prod_type_1);
        } else {
            String optionRecup = radioTypeProdButton.getText().toString();
            if (optionRecup == null || optionRecup.isEmpty()) {
                strTypeProd = getString(R.string.prod_type_1);
            } else {
                strTypeProd = optionRecup;
            }
        }

    }

    /**
     * Registers the listener that sets the type and its description text on every radio change,
     * then handles the case where nothing starts checked.
     */
    private void evaluateDescription() {

        rdBtnGroupProd.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // findItem must be reset before each lookup, because showDescription only ever
                // sets it to true.
                findItem = false;
                switch (i) {
                    case R.id.rdBtnProd3:
                        strTypeProd = getString(R.string.prod_type_3);
                        showDescription(strTypeProd);
                        break;
                    case R.id.rdBtnProd4:
                        strTypeProd = getString(R.string.prod_type_4);
                        showDescription(strTypeProd);
                        break;
                    default:
                        // Any id other than the two known buttons is treated as type 3.
                        strTypeProd = getString(R.string.prod_type_3);
                        showDescription(strTypeProd);
                        break;
                }
            }
        });
        // Cas où aucun élément n'est coché par défaut
        int selectedId = rdBtnGroupProd.getCheckedRadioButtonId();
        RadioButton radioAlimManifestButton = (RadioButton)lytProdFrag.findViewById(selectedId);
        // With nothing checked at setup, the type defaults to type 1 and its description text is
        // loaded.
        if(radioAlimManifestButton == null) {
            strTypeProd = getString(R.string.prod_type_1);
            showDescription(strTypeProd);

        }
    }

    /**
     * For type 4 the description becomes a single space; for any other type it becomes the third
     * segment of a matching theme entry, or "Néant" when none matches. Example: an entry
     * "Production bio..." + "___" + the type + "___" + a text gives that text. The loop does not
     * stop at the first match, so the last matching entry wins.
     */
    private void showDescription(String typeProd) {
        if (typeProd.equalsIgnoreCase(getString(R.string.prod_type_4))) {
            // An input type of 0 means the field opens no soft keyboard.
            editDescriptProd.setInputType(0);
            editDescriptProd.setKeyListener(editDescriptProd.getKeyListener());
            editDescriptProd.setText(" ");
        } else {
            editDescriptProd.setInputType(0);
            // Clearing the key listener also blocks hardware-key input, so the description is only
            // set from the theme list.
            editDescriptProd.setKeyListener(null);

            for (String s : listeIntituleProd) {
                String[] temp = s.split("___");
                if (temp[0].startsWith("Production bio") && temp[1].startsWith(typeProd)) {
                    editDescriptProd.setText(temp[2]);
                    findItem = true;
                }
            }

            if (!findItem) {
                editDescriptProd.setText("Néant");
            }
        }
    }

    /**
     * Forwards a URI to the host when the host implements the listener interface; does nothing
     * otherwise.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mListener is set only when the host context implements the interface and is cleared
        // again in onDetach.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Returns true when the permission is granted or the device runs below API 23, where
     * permissions are granted at install. Otherwise it starts either a rationale dialog or a
     * direct request through the host activity and returns false, so the caller stops; the answer
     * arrives later in onRequestPermissionsResult.
     */
    private boolean checkPermissionREAD_EXTERNAL_STORAGE( final Context context)
    {
        int currentAPIVersion = Build.VERSION.SDK_INT;
        if(currentAPIVersion>= android.os.Build.VERSION_CODES.M)
        {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.READ_EXTERNAL_STORAGE))
                {
                    showDialogGaleriePerm("Stockage externe", context,
                            Manifest.permission.READ_EXTERNAL_STORAGE);

                } else
                {
                    ActivityCompat
                            .requestPermissions((Activity) context,
                                    new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                                    MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                }
                return false;
            }
            else
            {
                return true;
            }

        }
        else
        {
            return true;
        }
    }

    /**
     * Same pattern as the read check, for write access; its rationale dialog re-requests with the
     * write request code.
     */
    private boolean checkPermissionWRITE_EXTERNAL_STORAGE(final Context context)
    {
        int currentAPIVersion = Build.VERSION.SDK_INT;
        if(currentAPIVersion>= android.os.Build.VERSION_CODES.M)
        {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                {
                    showDialogCameraPerm("Stockage externe", context,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);

                } else
                {
                    ActivityCompat
                            .requestPermissions((Activity) context,
                                    new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                }
                return false;
            }
            else
            {
                return true;
            }

        }
        else
        {
            return true;
        }
    }

    /**
     * Same pattern for the camera permission, with its own request code and rationale dialog.
     */
    private boolean checkPermissionCAMERA( final Context context)
    {
        int currentAPIVersion = Build.VERSION.SDK_INT;
        if(currentAPIVersion>= android.os.Build.VERSION_CODES.M)
        {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.CAMERA))
                {
                    showDialogCamPerm("Stockage externe", context,
                            Manifest.permission.CAMERA);

                } else
                {
                    ActivityCompat
                            .requestPermissions((Activity) context,
                                    new String[] {Manifest.permission.CAMERA},
                                    MY_PERMISSIONS_REQUEST_CAMERA);
                }
                return false;
            }
            else
            {
                return true;
            }

        }
        else
        {
            return true;
        }
    }

    /**
     * Explains the need for the permission and, on the positive button, repeats the request with
     * the read-storage request code.
     */
    private void showDialogGaleriePerm(final String msg, final Context context, final String permission)
    {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setCancelable(true);
        alertBuilder.setTitle("Permission requise");
        alertBuilder.setMessage(msg + " permission nécessaire");
        alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions((Activity) context, new String[] {permission},
                        MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE );
            }
        });
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    /**
     * Same dialog, repeating the request with the write-storage request code.
     */
    private void showDialogCameraPerm(final String msg, final Context context, final String permission)
    {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setCancelable(true);
        alertBuilder.setTitle("Permission requise");
        alertBuilder.setMessage(msg + " permission nécessaire");
        alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions((Activity) context, new String[] {permission},
                        MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE );
            }
        });
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    /**
     * Same dialog, repeating the request with the camera request code.
     */
    private void showDialogCamPerm(final String msg, final Context context, final String permission)
    {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setCancelable(true);
        alertBuilder.setTitle("Permission requise");
        alertBuilder.setMessage(msg + " permission nécessaire");
        alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions((Activity) context, new String[] {permission},
                        MY_PERMISSIONS_REQUEST_CAMERA );
            }
        });
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    /**
     * A granted read permission opens an image chooser whose result arrives under
     * PICK_IMAGE_REQUEST, which onActivityResult treats as a gallery pick. A granted write
     * permission opens the camera directly with a new temp file. Refusals show a toast, and any
     * other request code goes to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Intent imageIntent = new Intent();
                    imageIntent.setType("image/*");
                    imageIntent.setAction(Intent.ACTION_PICK);
                    startActivityForResult(Intent.createChooser(imageIntent, "Choisissez une image"), PICK_IMAGE_REQUEST);

                } else {
                    Toast.makeText(getContext(), "Permission refusée", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:{
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // **** Ouverture de la camera
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        // création du nom unique du fichier
                        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                        String imageFileName = "JPEG_" + timeStamp + "_";
                        File storageDir = new File(
                                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                                "Camera"
                        );

                        File image = File.createTempFile(
                                imageFileName,  /* prefix */
                                ".jpg",         /* suffix */
                                storageDir      /* directory */
                        );
                        //récupération du chemin d'accès
                        currentPhotoPathProd = "file:" + image.getAbsolutePath();
                        // FileProvider requires this authority to match a provider declared for
                        // the app; getUriForFile throws IllegalArgumentException otherwise.
                        Uri photoURI = FileProvider.getUriForFile(prodContext,
                                "com.tortavan.waptraining.fileprovider",
                                image);

                        //envoi de l'URI vers APP CAMERA
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        startActivityForResult(intent, CAMERA_REQUEST);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getContext(), "Permission refusée", Toast.LENGTH_SHORT).show();
                }

                return;

            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    /**
     * Handles both picture sources for the slot whose isImg flag is set: each image is decoded at
     * quarter scale with optionsGlobale, shown in its ImageView, and its hint text is cleared. Any
     * result that is not RESULT_OK clears all four flags, so a later result cannot land in a stale
     * slot.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && requestCode == CAMERA_REQUEST) {
            Uri imageUri = null;
            try {
                // The camera returns no data Intent when EXTRA_OUTPUT was given, so the photo is
                // reopened from the path saved before launch.
                imageUri = Uri.parse(currentPhotoPathProd);
                InputStream inputStream  = prodContext.getContentResolver().openInputStream(imageUri);
                //récupération et redimension de l'image
                if (isImg1) {
                    bitmapProd1 = BitmapFactory.decodeStream(inputStream,null,optionsGlobale);
                    imgProd1.setImageBitmap(bitmapProd1);
                    isImg1 = false;
                    txtHintImg1.setText("");
                    // The camera branch also writes a JPEG copy of the decoded bitmap into the
                    // private image folder; the gallery branch below does not.
                    saveToInternalStorage(bitmapProd1);
                } else if (isImg2) {
                    bitmapProd2 = BitmapFactory.decodeStream(inputStream,null,optionsGlobale);
                    imgProd2.setImageBitmap(bitmapProd2);
                    isImg2 = false;
                    txtHintImg2.setText("");
                    saveToInternalStorage(bitmapProd2);
                } else if (isImg3) {
                    bitmapProd3 = BitmapFactory.decodeStream(inputStream,null,optionsGlobale);
                    imgProd3.setImageBitmap(bitmapProd3);
                    isImg3 = false;
                    txtHintImg3.setText("");
                    saveToInternalStorage(bitmapProd3);
                } else if (isImg4) {
                    bitmapProd4 = BitmapFactory.decodeStream(inputStream,null,optionsGlobale);
                    imgProd4.setImageBitmap(bitmapProd4);
                    isImg4 = false;
                    txtHintImg4.setText("");
                    saveToInternalStorage(bitmapProd4);
                }
                closeStream(inputStream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(getContext(), "Image non trouvée", Toast.LENGTH_LONG).show();
            }
        } else if (resultCode == Activity.RESULT_OK) {
            Uri imageUri = null;
            try {
                // Gallery results carry the picked image's URI in the Intent data.
                imageUri  = data.getData();
                InputStream inputStream  = prodContext.getContentResolver().openInputStream(imageUri);
                //récupération et redimension de l'image
                if (isImg1) {
                    bitmapProd1 = BitmapFactory.decodeStream(inputStream,null,optionsGlobale);
                    imgProd1.setImageBitmap(bitmapProd1);
                    isImg1 = false;
                    txtHintImg1.setText("");
                } else if (isImg2) {
                    bitmapProd2 = BitmapFactory.decodeStream(inputStream,null,optionsGlobale);
                    imgProd2.setImageBitmap(bitmapProd2);
                    isImg2 = false;
                    txtHintImg2.setText("");
                } else if (isImg3) {
                    bitmapProd3 = BitmapFactory.decodeStream(inputStream,null,optionsGlobale);
                    imgProd3.setImageBitmap(bitmapProd3);
                    isImg3 = false;
                    txtHintImg3.setText("");
                } else if (isImg4) {
                    bitmapProd4 = BitmapFactory.decodeStream(inputStream,null,optionsGlobale);
                    imgProd4.setImageBitmap(bitmapProd4);
                    isImg4 = false;
                    txtHintImg4.setText("");
                }
                // closeStream ignores a null stream, so it is safe even if openInputStream
                // returned null.
                closeStream(inputStream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(getContext(), "Image non trouvée", Toast.LENGTH_LONG).show();
            }

        } else {
            isImg1 = false;
            isImg2 = false;
            isImg3 = false;
            isImg4 = false;
            Toast.makeText(getContext(), "Aucune image sélectionnée", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Lets the user choose gallery or camera for the slot already marked by its isImg flag; both
     * choices report back through onActivityResult.
     */
    private void startDialog() {
        //Choix entre prendre Photo ou choisir dans la galerie
        AlertDialog.Builder myPictureDialogBox = new AlertDialog.Builder(getActivity());

        myPictureDialogBox.setTitle("Charger une image");
        myPictureDialogBox.setMessage("Comment désirez-vous choisir l'image ?");

        myPictureDialogBox.setPositiveButton("Galerie", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // The gallery intent asks for an item from the external images collection, and its
                // result arrives under GALLERY_PICTURE.
                pictureActionIntent = null;
                pictureActionIntent = new Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pictureActionIntent, GALLERY_PICTURE);
            }
        });

        myPictureDialogBox.setNegativeButton("Camera", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // **** Ouverture de la camera
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Same camera launch as in onRequestPermissionsResult: a unique temp JPEG in the
                // public DCIM Camera folder, whose path is stored for onActivityResult.
                try {
                    // création du nom unique du fichier
                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                    String imageFileName = "JPEG_" + timeStamp + "_";
                    File storageDir = new File(
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                            "Camera"
                    );

                    File image = File.createTempFile(
                            imageFileName,  /* prefix */
                            ".jpg",         /* suffix */
                            storageDir      /* directory */
                    );
                    //récupération du chemin d'accès
                    currentPhotoPathProd  = "file:" + image.getAbsolutePath();
                    Uri photoURI = FileProvider.getUriForFile(prodContext,
                            "com.tortavan.waptraining.fileprovider",
                            image);

                    //envoi de l'URI vers APP CAMERA
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(intent, CAMERA_REQUEST);

                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        });

        myPictureDialogBox.show();
    }

    /**
     * Checks every field for the complete save without stopping at the first failure, so all
     * errors show at once, and returns false if any check failed. Along the way it sets defaults
     * for organisation and contact, final coordinates, and, for an edited record, Base64 image
     * text for slots without a new bitmap.
     */
    private boolean validateInputProd() {

        // Retries the position lookup deferred in onCreateView; tabCoordProd keeps its previous
        // value if the position is still not ready.
        if (attendreGps){
            mainActivityInstance.currentPositionByGps();
            if (mainActivityInstance.isCoordGpsFetch()){
                tabCoordProd = mainActivityInstance.currentPosition();
            } else {
                attendreGps= true;
            }
        }

        boolean check = true;
        // A name needs at least three characters after trimming; "Al" fails, "Ali" passes.
        if (strNomProd.isEmpty() || strNomProd.length() < 3) {
            editNomProd.setError("Veuillez entrer le nom du responsable chargé de l'activité");
            check = false;
        } else {
            editNomProd.setError(null);
        }

        if (strOrgProd == null) {
            strOrgProd = "RBT-WAP/GIC-WAP";
        }

        if (strDescriptProd.isEmpty() || strDescriptProd.length() < 3) {
            editDescriptProd.setError("Veuillez entrer une description de l'activité menée");
            check = false;
        } else {
            editDescriptProd.setError(null);
        }

        if (strTypeProd.isEmpty()) {
            rdBtnProd3.setChecked(true);
            strTypeProd = getString(R.string.prod_type_3);
        }

        // The date checks only test length, so any text of three or more characters passes.
        if (strDebutProd.isEmpty() || strDebutProd.length() < 3) {
            editDebProd.setError("Veuillez entrer une date jj-mm-aaaa");
            check = false;
        } else {
            editDebProd.setError(null);
        }

        if (strFinProd.isEmpty() || strFinProd.length() < 3) {
            editFinProd.setError("Veuillez entrer une date jj-mm-aaaa");
            check = false;
        } else {
            editFinProd.setError(null);
        }

        if (strLieuProd.isEmpty() || strLieuProd.length() < 3) {
            editLieuProd.setError("Veuillez entrer une commune correcte");
            check = false;
        } else {
            editLieuProd.setError(null);
        }

        if (strVillageProd.isEmpty() || strVillageProd.length() < 3) {
            editVillageProd.setError("Veuillez entrer un village correcte");
            check = false;
        } else {
            editVillageProd.setError(null);
        }

        if (strCvaCulinaireProd.isEmpty() || strCvaCulinaireProd.length() < 3) {
            editCvaCulinaireProd.setError("Veuillez entrer la CVA concernée");
            check = false;
        } else {
            editCvaCulinaireProd.setError(null);
        }

        // An empty or short contact is replaced by a fixed default instead of raising an error.
        if (strCtcProd.isEmpty() || strCtcProd.length() < 3) {
            strCtcProd = "00000000";
        }


        if (strHomProd.isEmpty()) {
            editHomProd.setError("Doit être au moins 0");
            check = false;
        } else {
            valNbHom = Integer.parseInt(strHomProd);
            if (valNbHom < 0){
                editHomProd.setError("Doit être au moins 0");
                check = false;

            } else {
                editHomProd.setError(null);
            }
        }
        if (strFemProd.isEmpty()) {
            editFemProd.setError("Doit être au moins 0");
            check = false;
        } else {
            valNbFem = Integer.parseInt(strFemProd);
            if (valNbFem < 0){
                editFemProd.setError("Doit être au moins 0");
                check = false;

            } else {
                editFemProd.setError(null);
            }
        }

        // Membership counts are capped by men plus women: with 12 men and 8 women the total is 20,
        // so 20 group members pass and 21 fail.
        int nbTotal = valNbHom+valNbFem;
        if (strMembreGrpProd.isEmpty()) {
            editMembreGrpProd.setError("Doit être au moins 0");
            check = false;
        } else {
            valMembreGrp = Integer.parseInt(strMembreGrpProd);
            if (valMembreGrp > nbTotal){
                editMembreGrpProd.setError("Le nbr de Membres doit être <= nbr total");
                check = false;

            } else {
                editMembreGrpProd.setError(null);
            }
        }

        if (strMembreActifProd.isEmpty()) {
            editMembreActifProd.setError("Doit être au moins 0");
            check = false;
        } else {
            valMembreActif = Integer.parseInt(strMembreActifProd);
            if (valMembreActif > nbTotal){
                editMembreActifProd.setError("Le nbr de Membres actifs doit être <= nbr total");
                check = false;

            } else {
                editMembreActifProd.setError(null);
            }
        }

        // For an edited record the stored coordinates are reloaded, and every slot without a new
        // bitmap is rebuilt from its stored file as full-quality JPEG encoded in Base64 into
        // strImg. A missing path fails the check, and so does a file that cannot be decoded, since
        // compress on a null bitmap throws and is caught.
        if (dbExiste) {
            ProdBio itemLocalResult = dbProd.getLocalProd(formIdSelected);
            prodLati = itemLocalResult.getLati();
            prodLongi = itemLocalResult.getLongi();

            if (bitmapProd1 == null ){
                String bitmapData = itemLocalResult.getImg_prod1();
                if (bitmapData == null ){
                    txtHintImg1.setError("Veuillez sélectionner une image de l'activité");
                    check = false;
                } else {
                    String[] tab = bitmapData.split("---");
                    try {
                        Bitmap bitmap = BitmapFactory.decodeFile(tab[0]+"/"+tab[1]);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        imgBytes1 = stream.toByteArray();
                        strImg1 = Base64.encodeToString(imgBytes1, Base64.DEFAULT);

                    } catch (Exception e) {
                        e.printStackTrace();
                        txtHintImg1.setError("Veuillez sélectionner une image de l'activité");
                        check = false;
                    }

                }
            }
            if (bitmapProd2 == null ){
                String bitmapData = itemLocalResult.getImg_prod2();
                if (bitmapData == null ){
                    txtHintImg2.setError("Veuillez sélectionner une image de l'activité");
                    check = false;
                } else {
                    String[] tab = bitmapData.split("---");
                    try {
                        Bitmap bitmap = BitmapFactory.decodeFile(tab[0]+"/"+tab[1]);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        imgBytes2 = stream.toByteArray();
                        strImg2 = Base64.encodeToString(imgBytes2, Base64.DEFAULT);

                    } catch (Exception e) {
                        e.printStackTrace();
                        txtHintImg2.setError("Veuillez sélectionner une image de l'activité");
                        check = false;
                    }

                }
            }
            if (bitmapProd3 == null ){
                String bitmapData = itemLocalResult.getImg_prod3();
                if (bitmapData == null ){
                    txtHintImg3.setError("Veuillez sélectionner une image de l'activité");
                    check = false;
                } else {
                    String[] tab = bitmapData.split("---");
                    try {
                        Bitmap bitmap = BitmapFactory.decodeFile(tab[0]+"/"+tab[1]);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        imgBytes3 = stream.toByteArray();
                        strImg3 = Base64.encodeToString(imgBytes3, Base64.DEFAULT);

                    } catch (Exception e) {
                        e.printStackTrace();
                        txtHintImg3.setError("Veuillez sélectionner une image de l'activité");
                        check = false;
                    }

                }
            }

            if (bitmapProd4 == null ){
                String bitmapData = itemLocalResult.getImg_prod4();
                if (bitmapData == null ){
                    txtHintImg4.setError("Veuillez sélectionner une image de l'activité");
                    check = false;
                } else {
                    String[] tab = bitmapData.split("---");
                    try {
                        Bitmap bitmap = BitmapFactory.decodeFile(tab[0]+"/"+tab[1]);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        imgBytes4 = stream.toByteArray();
                        strImg4 = Base64.encodeToString(imgBytes4, Base64.DEFAULT);

                    } catch (Exception e) {
                        e.printStackTrace();
                        txtHintImg4.setError("Veuillez sélectionner une image de l'activité");
                        check = false;
                    }

                }
            }
        }  else {

            if (bitmapProd1 == null) {
                txtHintImg1.setError("Veuillez sélectionner une image de l'activité");
                check = false;
            } else {
                txtHintImg1.setError(null);
            }
            if (bitmapProd2 == null) {
                txtHintImg2.setError("Veuillez sélectionner une image de l'activité");
                check = false;
            } else {
                txtHintImg2.setError(null);
            }
            if (bitmapProd3 == null) {
                txtHintImg3.setError("Veuillez sélectionner une image de l'activité");
                check = false;
            } else {
                txtHintImg3.setError(null);
            }

            if (bitmapProd4 == null) {
                txtHintImg4.setError("Veuillez sélectionner une image de l'activité");
                check = false;
            } else {
                txtHintImg4.setError(null);
            }
            // A coordinate still at its initial 1.0 is replaced by the matching GPS or default
            // coordinate.
            if (prodLati == 1) {
                prodLati = tabCoordProd[0];
            }
            if (prodLongi == 1) {
                prodLongi = tabCoordProd[1];
            }
        }

        return check;
    }

    /**
     * Loads the user id, editor name and organisation list from preferences; a fixed default
     * organisation is added when the list comes back empty.
     */
    private void recupDataProfil() {
        //Réception des informations de l'utilisateur
        int prodId = prefManProd.getPrefUserId();
        String prodEditeur = prefManProd.getPrefUserNom();

        valIdUser= prodId;
        strEditeurProd= prodEditeur;

        ArrayList<String> list = prefManProd.getPrefOrgForm();
        for (String s :list){
            listeOrgProd.add(s);
        }

        if (listeOrgProd.size() == 0) {
            listeOrgProd.add("RBT-WAP/GIC-WAP");
        }

    }

    /**
     * Maps an outcome key to a message and dialog type. Success, duplicate, server error and both
     * temporary-save successes also replace this fragment, while the remaining failures keep the
     * form so the user can retry. Any unknown string is shown after an error prefix. A
     * NullPointerException raised while showing the dialog or replacing the fragment is caught and
     * logged.
     */
    private void dialogueBox(String myString) {
        //Lancement d'une alerte

        CustomDialogView customDialog =  new CustomDialogView();
        try {
            if (myString.equalsIgnoreCase("ok")) {
                customDialog.showCustomDialog(getActivity(),"Données de l'activité sauvegardées et envoyées avec succès !",1);
                afficherFrag();
            } else if (myString.equalsIgnoreCase("no")){
                customDialog.showCustomDialog(getActivity(),"Données non enregistrées. Veuillez réessayer s'il vous plaît !",0);

            } else if (myString.equalsIgnoreCase("duplique")){
                customDialog.showCustomDialog(getActivity(),"Donnée doublon. Veuillez corriger les informations et renvoyer.\n Merci",2);
                afficherFrag();

            } else if (myString.equalsIgnoreCase("echec_serveur")){
                customDialog.showCustomDialog(getActivity(),"Erreur lors de l'enregistrement !",1);
                afficherFrag();


            } else if (myString.equalsIgnoreCase("TemporaireOk")){
                customDialog.showCustomDialog(getActivity(),"Enregistrement temporaire effectué avec succès. \n Merci",1);
                afficherFrag();

            } else if (myString.equalsIgnoreCase("TemporaireModOk")){
                customDialog.showCustomDialog(getActivity(),"Données temporaires modifiées avec succès.",1);
                afficherFrag();

            }else if (myString.equalsIgnoreCase("TemporaireErreur")){
                customDialog.showCustomDialog(getActivity(),"Erreur lors de l'enregistrement temporaire. Veuillez réessayer s'il vous plait",0);

            } else if (myString.equalsIgnoreCase("connexion_interrompue")){
                customDialog.showCustomDialog(getActivity(),"Connexion interrompue. Veuillez vérifier votre connexion internet et réessayer",0);
            } else {
                myString = "Erreur !!! \n"+myString;
                customDialog.showCustomDialog(getActivity(),myString,0);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }


    }

    /**
     * Replaces the main container's content with a new ThemeFragment, which discards this form and
     * any unsaved input.
     */
    private void afficherFrag(){
        //Renouvellement de la fragment
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.lytMainActivity, ThemeFragment.newInstance("Ok", "Ok"));
        transaction.commit();

    }

    /**
     * Prepares a temporary save from whatever is filled in: each empty text field gets a
     * placeholder, each empty count becomes 0, a new record takes the current coordinates, and the
     * normalised name is saved for auto-complete. Its only return value is true.
     */
    private boolean validateInputProdTampon(){
        if (attendreGps){
            mainActivityInstance.currentPositionByGps();
            if (mainActivityInstance.isCoordGpsFetch()){
                tabCoordProd = mainActivityInstance.currentPosition();
            } else {
                attendreGps= true;
            }
        }
        //Validation des informations de l'indicateur pour eviter des erreurs

        //Valeurs par défaut
        Calendar cal = Calendar.getInstance();
        // Empty dates default to today in the picker's day-month-year form, with the month made
        // one-based.
        int yearDefaut = cal.get(Calendar.YEAR);
        int monthDefaut = cal.get(Calendar.MONTH);  // month is 0 based
        int dayDefaut = cal.get(Calendar.DAY_OF_MONTH);

        //Valeurs par défaut des champs vides
        if (strNomProd.isEmpty()) {
            strNomProd = "Neant";
        }

        if (strOrgProd == null) {
            strOrgProd = "RBT-WAP/GIC-WAP";
        }

        // Only an empty type string is replaced; recupDataField always sets a type, so this
        // default applies only if that value is empty.
        if (strTypeProd.isEmpty()) {
            strTypeProd = "Transformation sans intrants chimiques";
        }

        if (strDescriptProd.isEmpty()) {
            strDescriptProd = "Neant";
        }

        if (strDebutProd.isEmpty()) {
            //valeur par défaut
            strDebutProd = dayDefaut+"-"+(monthDefaut+1)+"-"+yearDefaut;
        }

        if (strFinProd.isEmpty()) {
            //valeur par défaut
            strFinProd = dayDefaut+"-"+(monthDefaut+1)+"-"+yearDefaut;
        }

        if (strLieuProd.isEmpty()) {
            strLieuProd = "Neant";
        }

        if (strVillageProd.isEmpty()) {
            strVillageProd = "Neant";
        }

        if (strCvaCulinaireProd.isEmpty()) {
            strCvaCulinaireProd = "Neant";
        }

        if (strOrgProd.isEmpty()) {
            strOrgProd = "Neant";
        }

        if (strCtcProd.isEmpty()) {
            strCtcProd = "00000000";
        }

        if (strHomProd.isEmpty()) {
            valNbHom = 0;
        } else {
            // An empty count means 0 here, unlike validateInputProd, which flags it as an error.
            valNbHom = Integer.parseInt(strHomProd);
        }

        if (strFemProd.isEmpty()) {
            valNbFem = 0;
        } else {
            valNbFem = Integer.parseInt(strFemProd);
        }

        if (strMembreGrpProd.isEmpty()) {
            valMembreGrp = 0;
        } else {
            valMembreGrp = Integer.parseInt(strMembreGrpProd);
        }
        if (strMembreActifProd.isEmpty()) {
            valMembreActif = 0;
        } else {
            valMembreActif = Integer.parseInt(strMembreActifProd);
        }


        if (bitmapProd1 == null){
            bitmapProd1 = null;
        }

        if (bitmapProd2 == null){
            bitmapProd2 = null;
        }

        if (bitmapProd3 == null){
            bitmapProd3 = null;
        }

        if (bitmapProd4 == null){
            bitmapProd4 = null;
        }

        // A new temporary save stores the current or default position; an edited record keeps
        // the coordinates loaded with it.
        if (!dbExiste) {
            prodLati = tabCoordProd[0];
            prodLongi = tabCoordProd[1];
        }

        // transformNom upper-cases every word but the last and capitalises the last, so "ab cd ef"
        // becomes "AB CD Ef". The set is created empty in onCreateView, so it holds only names
        // saved while this view exists.
        txtAutoComplete = transformNom(strNomProd);
        if(!autoCompleteSet.contains(txtAutoComplete)) {
            autoCompleteSet.add(txtAutoComplete);
        }
        //shared preferences for AutoComplete
        prefManProd.setPrefNomAutoComplete(autoCompleteSet);

        return true;
    }

    /**
     * Writes each new bitmap to private storage and keeps the returned paths in strImg. It then
     * updates the edited record or inserts a new one, dismisses the progress dialog and reports
     * the outcome. The id of a new record is the count passed in plus one: with 3 stored records
     * the new one gets id 4.
     */
    public void sendProdDataTampon(int tailleDB) {

        int idEnr = tailleDB +1;

        //Save image in internal storage and returns the path
        if (bitmapProd1 != null){
            strImg1 = saveToInternalStorage(bitmapProd1);
        }
        if (bitmapProd2 != null){
            strImg2 = saveToInternalStorage(bitmapProd2);
        }
        if (bitmapProd3 != null){
            strImg3 = saveToInternalStorage(bitmapProd3);
        }
        if (bitmapProd4 != null){
            strImg4 = saveToInternalStorage(bitmapProd4);
        }

        // When editing, slots without a new bitmap keep the paths already stored in the record, so
        // a temporary save never loses an earlier image.
        if (dbExiste) {
            ProdBio itemLocalResult = dbProd.getLocalProd(formIdSelected);

            if (bitmapProd1 == null) {
                strImg1 = itemLocalResult.getImg_prod1();
            }
            if (bitmapProd2 == null) {
                strImg2 = itemLocalResult.getImg_prod2();
            }
            if (bitmapProd3 == null) {
                strImg3 = itemLocalResult.getImg_prod3();
            }
            if (bitmapProd4 == null) {
                strImg4 = itemLocalResult.getImg_prod4();
            }

            // **--- Saisine locale existante mise à jour -----*
            int getCodeRetour = dbProd.updateLocalProd(new ProdBio(formIdSelected,
                    valIdUser, strNomProd, strTypeProd, strDescriptProd, strDebutProd, strFinProd, strPaysProd, strLieuProd,
                    strVillageProd, strOrgProd, strCtcProd, valMembreGrp,
                    valMembreActif, "100-0-0-0-0", valNbHom, valNbFem,
                    strImg1, strImg2, strImg3, strImg4,
                    prodLati, prodLongi, strCvaCulinaireProd));

            progressDialogTampon.dismiss();

            // updateLocalProd returns a count, and 1 or more means the record was changed.
            if (getCodeRetour >= 1) {
                dialogueBox("TemporaireModOk");
            } else {
                dialogueBox("TemporaireErreur");
            }

        } else {
            // **---- Nouvelle Saisine locale --- *
            long getCodeRetour = dbProd.addLocalProd(new ProdBio(idEnr, valIdUser, strNomProd,
                    strTypeProd, strDescriptProd, strDebutProd, strFinProd, strPaysProd, strLieuProd, strVillageProd,
                    strOrgProd, strCtcProd, valMembreGrp, valMembreActif,
                    "100-0-0-0-0", valNbHom, valNbFem,
                    strImg1, strImg2, strImg3, strImg4, prodLati, prodLongi, strCvaCulinaireProd));

            // A new record counts as saved when addLocalProd returns 1 or more.
            progressDialogTampon.dismiss();

            if (getCodeRetour >= 1) {
                dialogueBox("TemporaireOk");
            } else {
                dialogueBox("TemporaireErreur");
            }
        }

    }

    /**
     * Writes the bitmap as a full-quality JPEG into the app-private "WAPImages" folder, named
     * after the current time in milliseconds. It returns "directory---filename", the form that
     * loadLocalDBProd, validateInputProd and sendProdDataTampon split on "---".
     */
    private String saveToInternalStorage(Bitmap bitmapImage){
        // dossier privé WAPImages de l'application
        ContextWrapper cw = new ContextWrapper(getContext());
        // Context.getDir creates the folder when needed and prefixes its name with "app_" inside
        // the app's private data area.
        File directory = cw.getDir("WAPImages", Context.MODE_PRIVATE);

        String timeStamp = String.format("%d.jpg", System.currentTimeMillis());
        File mypath = new File(directory, timeStamp);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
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
        // The path string is built and returned whether or not the compress call succeeded.
        String fullPath = directory.getAbsolutePath()+"---"+timeStamp;
        return fullPath;
    }

    /**
     * Turns every new bitmap into Base64 JPEG text. Slots without one keep whatever strImg already
     * holds, which validateInputProd fills from stored files for an edited record. All values are
     * joined into one text, written to a new temp file, and its absolute path is returned, or an
     * empty string when an IOException occurs.
     */
    private String generateImgInFile(String dataFileName){
        //Insertion Image dans .txt
        if (bitmapProd1 != null) {
            ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
            bitmapProd1.compress(Bitmap.CompressFormat.JPEG, 100, stream1);
            imgBytes1 = stream1.toByteArray();
            // Base64.DEFAULT wraps output lines with "\n", which cannot be confused with the "***"
            // separator used below.
            strImg1 = Base64.encodeToString(imgBytes1, Base64.DEFAULT);
        }
        if (bitmapProd2 != null) {
            ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
            bitmapProd2.compress(Bitmap.CompressFormat.JPEG, 100, stream2);
            imgBytes2 = stream2.toByteArray();
            strImg2 = Base64.encodeToString(imgBytes2, Base64.DEFAULT);
        }
        if (bitmapProd3 != null) {
            ByteArrayOutputStream stream3 = new ByteArrayOutputStream();
            bitmapProd3.compress(Bitmap.CompressFormat.JPEG, 100, stream3);
            imgBytes3 = stream3.toByteArray();
            strImg3 = Base64.encodeToString(imgBytes3, Base64.DEFAULT);
        }
        if (bitmapProd4 != null) {
            ByteArrayOutputStream stream4 = new ByteArrayOutputStream();
            bitmapProd4.compress(Bitmap.CompressFormat.JPEG, 100, stream4);
            imgBytes4 = stream4.toByteArray();
            strImg4 = Base64.encodeToString(imgBytes4, Base64.DEFAULT);
        }

        // Values carry no labels, so position alone identifies each one: the type appears twice, a
        // fixed "Neant" and a fixed literal sit in set places, and the total is men plus women, so
        // 12 and 8 write 20.
        String textData = valIdUser + "\n\r***\n\r" + strEditeurProd + "\n\r***\n\r" + strNomProd + "\n\r***\n\r" +
                strTypeProd+ "\n\r***\n\r" + strDebutProd + "\n\r***\n\r" + strFinProd + "\n\r***\n\r" +
                strPaysProd+ "\n\r***\n\r" + strLieuProd+ "\n\r***\n\r" + strVillageProd+ "\n\r***\n\r" +
                strTypeProd+ "\n\r***\n\r" + strDescriptProd+ "\n\r***\n\r" + strOrgProd+ "\n\r***\n\r" +
                "Neant" + "\n\r***\n\r" + strCtcProd+ "\n\r***\n\r" +"100-0-0-0-0"+ "\n\r***\n\r" +
                valNbHom+ "\n\r***\n\r" + valNbFem+ "\n\r***\n\r" + (valNbHom+valNbFem)+ "\n\r***\n\r" +
                valMembreGrp+ "\n\r***\n\r" + valMembreActif+ "\n\r***\n\r" + prodLati+ "\n\r***\n\r" +
                prodLongi+ "\n\r***\n\r" + strImg1 + "\n\r***\n\r" + strImg2 + "\n\r***\n\r" +
                strImg3+ "\n\r***\n\r" + strImg4 + "\n\r***\n\r" + strCvaCulinaireProd;


        try {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            // The name is "prod" plus generated characters plus ".txt". When the external
            // Documents folder is unavailable, getExternalFilesDir returns null and createTempFile
            // then uses the default temp directory.
            fileData = File.createTempFile(
                    "prod",  /* prefix */
                    ".txt",         /* suffix */
                    prodContext.getExternalFilesDir(
                            Environment.DIRECTORY_DOCUMENTS)         /* directory */
            );
            FileWriter out = new FileWriter(fileData);
            try {
                out.write(textData);
                out.flush();
            } finally {
                out.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return fileData.getAbsolutePath();
    }

    /**
     * Splits on single spaces; every word but the last is upper-cased, and the last gets an
     * upper-case first letter and a lower-case rest. Callers pass trimmed text, or the placeholder
     * for an empty name, so the last word always has at least one character for substring.
     */
    private String transformNom(String nomBrut){
        //Met les premiers mots en majuscules et capitalise le dernier
        String[] tabNom = nomBrut.split(" ");
        int longueurNom = tabNom.length;
        String nomRetour="";
        for (int i = 0; i<longueurNom-1; i++){
            String upperCaseNom = tabNom[i].toUpperCase();
            nomRetour += " "+upperCaseNom;
        }
        String firstLatter=tabNom[longueurNom-1].substring(0, 1).toUpperCase();
        String troncNom=tabNom[longueurNom-1].substring(1).toLowerCase();
        nomRetour = nomRetour.trim() + " " + firstLatter + troncNom;
        return nomRetour;
    }

    /**
     * Uploads fileData, which generateImgInFile must have written, on a background AsyncTask while
     * the horizontal progress dialog tracks bytes sent. The server's reply string picks the dialog
     * shown afterwards. The temp file is deleted whatever the outcome.
     */
    private void saveDataToServer() {
        pDialogFile.setProgress(0);

        String appPath = getString(R.string.app_url_api);
        urlSaveProd = appPath+"prod";

        File file = fileData;

        new AsyncTask<Integer, Integer, String>() {
            @Override
            protected void onPreExecute() {

            }
            @Override
            protected String doInBackground(Integer... params) {
                try {
                    // The extension is the text after the last dot, so "prod123.txt" gives "txt".
                    String extension = getFileExt(file.getName());
                    String token = "prodUploadToken";
                    MultipartBody requestBody = RequestBuilder.uploadRequestBody(file.getName(), extension, token, file, "prod");
                    //Update progress bar
                    CountingRequestBody.Listener progressListener = new CountingRequestBody.Listener() {
                        @Override
                        public void onRequestProgress(long bytesWritten, long contentLength) {
                            // Example: 512 of 2048 bytes written gives 25. A negative
                            // contentLength gives a negative percentage, which is only logged and
                            // not shown.
                            final float percentage = (float) bytesWritten * 100 / contentLength;
                            if (percentage >= 0)
                                publishProgress(Math.round(percentage));
                            else
                                Log.e("********No progress ", "Something went wrong");

                        }
                    };
                    //Update progress
                    CountingRequestBody requestBody1 = new CountingRequestBody(requestBody, progressListener);
                    // An IOException from the POST leaves the "connexion_interrompue" key, which
                    // dialogueBox shows as a connection message.
                    response = ApiOkHttp.POST(client, urlSaveProd, requestBody1);
                } catch (IOException e) {
                    e.printStackTrace();
                    response = "connexion_interrompue";
                }
                // response is a field, not a local. If the POST throws, "connexion_interrompue" is
                // returned.
                return response;
            }
            @Override
            protected void onPostExecute(String result) {
                // onPostExecute runs on the main thread, so the dialogs and database writes here
                // run on the UI thread.
                pDialogFile.dismiss();
                deleteGeneratedFiles();
                if (result != null) {
                    if (result.equalsIgnoreCase("ok")) {
                        if (dbExiste){
                            // The other constructor values are fixed placeholder text; deleteProd
                            // receives this object with formIdSelected as its id.
                            ProdBio itemSupp = new ProdBio(formIdSelected, "Type de prod", "Début", "Fin", "Lieu", "Village", 0.0, 0.0);
                            dbProd.deleteProd(itemSupp);
                        }
                        // The hour and minute appended here are read when the upload finished.
                        Calendar calEnvoi = Calendar.getInstance();
                        int heureFile = calEnvoi.get(Calendar.HOUR_OF_DAY);
                        int minuteFile = calEnvoi.get(Calendar.MINUTE);
                        // Minutes are not zero-padded, so 14:07 is appended as "14h:7min". The
                        // record goes into the sent-files list under the type and the place text.
                        currentDateFile += "  à  "+heureFile+"h:"+minuteFile+"min";
                        dbProd.addLocalFichier(new Fichier(strTypeProd, strLieuProd+" "+strVillageProd, currentDateFile));
                        dialogueBox("ok");

                    } else if (result.equalsIgnoreCase("duplique")) {

                        dialogueBox("duplique");

                    } else if (result.equalsIgnoreCase("500")) {

                        dialogueBox("echec_serveur");

                    } else {
                        Log.e("*****PROGRESS RESULT", "Erreur onPostExecute " + result + "---"+response);
                        // Any reply other than the known keys is shown as error text.
                        dialogueBox(result);
                    }
                } else {
                    Log.e("*****SEND RESULT", "Erreur onPostExecute " + result + "---"+response);
                    // A null result falls back to the response field.
                    dialogueBox(response);
                }

            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                // publishProgress values arrive here on the main thread, where the dialog can be
                // updated.
                int pro = values[0];
                pDialogFile.setProgress(pro);
            }

        }.execute();
    }
    /**
     * With no dot, lastIndexOf returns -1, so the whole name is returned.
     */
    private static String getFileExt(String fileName) {
        return fileName.substring((fileName.lastIndexOf(".") + 1), fileName.length());
    }

    /**
     * Null-tolerant close that logs an IOException instead of passing it on.
     */
    private static void closeStream(InputStream stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the upload as an OkHttp multipart form, with the file under "prod0" plus each field
     * as a named part, and sends it asynchronously. The callbacks run on an OkHttp thread, so
     * every dialog is posted through runOnUiThread. A failure whose message is exactly "timeout"
     * is handled like a success.
     */
    private void oldSaveDataToServer(){
        //Versions de la transmission

        String appPath = getString(R.string.app_url_api);
        urlSaveProd = appPath+"prod";

        ArrayList <File> filesToSend = new ArrayList<>();
        File file1Temp = fileData;
        filesToSend.add(file1Temp);

        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (int index = 0; index < filesToSend.size(); index++) {
            File file = filesToSend.get(index);

            // The MIME type comes from the file's extension, so a ".txt" file is sent as
            // text/plain.
            String fileExt = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
            String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt.toLowerCase());
            multipartBuilder.addFormDataPart("prod" + index, file.getName(), RequestBody.create(file, MediaType.parse(mimetype)));
        }

        multipartBuilder.addFormDataPart("user_id", valIdUser + "");
        multipartBuilder.addFormDataPart("nom_editeur",strEditeurProd );
        multipartBuilder.addFormDataPart("nom_form", strNomProd);
        multipartBuilder.addFormDataPart("type_recup", strTypeProd);
        multipartBuilder.addFormDataPart("debut_form", strDebutProd);
        multipartBuilder.addFormDataPart("fin_form", strFinProd);
        multipartBuilder.addFormDataPart("pays_form", strPaysProd);
        multipartBuilder.addFormDataPart("lieu_form", strLieuProd);
        multipartBuilder.addFormDataPart("village_form", strVillageProd);
        multipartBuilder.addFormDataPart("theme", strTypeProd);
        multipartBuilder.addFormDataPart("descript_form", strDescriptProd);
        multipartBuilder.addFormDataPart("org_form", strOrgProd);
        multipartBuilder.addFormDataPart("org_bene", "Neant");
        multipartBuilder.addFormDataPart("contact_groupe", strCtcProd);
        multipartBuilder.addFormDataPart("satisfaction", "100-0-0-0-0");
        multipartBuilder.addFormDataPart("nb_h", valNbHom+"");
        multipartBuilder.addFormDataPart("nb_f", valNbFem+"");
        multipartBuilder.addFormDataPart("nb_total", (valNbHom+valNbFem)+"");
        multipartBuilder.addFormDataPart("membre_grp", valMembreGrp+"");
        multipartBuilder.addFormDataPart("membre_actif", valMembreActif+"");
        multipartBuilder.addFormDataPart("lati", prodLati+"");
        multipartBuilder.addFormDataPart("longi", prodLongi+"");

        //Update progress bar
        CountingRequestBody.Listener progressListener = new CountingRequestBody.Listener() {
            @Override
            public void onRequestProgress(long bytesWritten, long contentLength) {
                // Progress is reported only while bytes remain and the length is known: 300 of
                // 1200 bytes gives 25.
                if (bytesWritten < contentLength && contentLength > 0) {
                    int coeffPercentage = (int) Math.round(((double) bytesWritten / (double) contentLength) * 100);
                    pDialogFile.setProgress(coeffPercentage);
                }
            }
        };
        // A network interceptor wraps each request body in a CountingRequestBody, so progress is
        // counted as the bytes are actually written.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request originalRequest = chain.request();
                if (originalRequest.body() == null) {
                    return chain.proceed(originalRequest);
                }
                Request progressRequest = originalRequest.newBuilder()
                        .method(originalRequest.method(), new CountingRequestBody(originalRequest.body(), progressListener))
                        .build();
                return chain.proceed(progressRequest);
            }
        }).build();


        MultipartBody multipartBody = multipartBuilder.build();

        Request request1 = new Request.Builder().url(urlSaveProd).header("Accept", "application/json")
                .header("Content-Type", "application/json").post(multipartBody).build();
        Call call = okHttpClient.newCall(request1);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                pDialogFile.dismiss();
                deleteGeneratedFiles();
                // Some IOExceptions carry no message, so the exception's own text is used in that
                // case.
                String messageReponse = e.getMessage() != null ? e.getMessage() : e.toString();
                Log.e("****TRANSFERT***","Erreur: "+messageReponse);
                if (messageReponse.equalsIgnoreCase("timeout")){
                    if (dbExiste){
                        ProdBio itemSupp = new ProdBio(formIdSelected, "Type de prod", "Début", "Fin", "Lieu", "Village", 0.0, 0.0);
                        dbProd.deleteProd(itemSupp);
                    }
                    // The hour and minute here come from calFile, captured when the view was
                    // created, not from the time of the upload.
                    int heureFile = calFile.get(Calendar.HOUR_OF_DAY);
                    int minuteFile = calFile.get(Calendar.MINUTE);
                    currentDateFile += "  à  "+heureFile+"h:"+minuteFile+"min";
                    dbProd.addLocalFichier(new Fichier(strTypeProd, strLieuProd+" "+strVillageProd, currentDateFile));
                    messageReponse= "ok";
                }
                reponseOkHttp = messageReponse;

                mainActivityInstance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialogueBox(reponseOkHttp);
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                pDialogFile.dismiss();
                deleteGeneratedFiles();
                // ResponseBody.string() consumes the body, so it cannot be read again after this
                // log call.
                Log.e("****TRANSFERT***","Reponse: "+response.body().string() );
                if (response.isSuccessful()) {
                    reponseOkHttp ="ok";
                    if (dbExiste){
                        ProdBio itemSupp = new ProdBio(formIdSelected, "Type de prod", "Début", "Fin", "Lieu", "Village", 0.0, 0.0);
                        dbProd.deleteProd(itemSupp);
                    }
                    int heureFile = calFile.get(Calendar.HOUR_OF_DAY);
                    int minuteFile = calFile.get(Calendar.MINUTE);
                    currentDateFile += "  à  "+heureFile+"h:"+minuteFile+"min";
                    dbProd.addLocalFichier(new Fichier(strTypeProd, strLieuProd+" "+strVillageProd, currentDateFile));

                } else {
                    // An HTTP 400 reply is treated as a duplicate record; any other failing status
                    // becomes the generic "error" text.
                    if (response.code() == 400) {
                        reponseOkHttp ="duplique";
                    } else {
                        reponseOkHttp = "error";
                    }
                }

                mainActivityInstance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialogueBox(reponseOkHttp);
                    }
                });

            }
        });

    }

    /**
     * Tries File.delete first, then the canonical file, and finally Context.deleteFile by name if
     * the file still exists. Any exception, including one from a null fileData, is caught and
     * logged.
     */
    private void deleteGeneratedFiles() {
        try{
            if (!fileData.delete()) {
                fileData.getCanonicalFile().delete();
                if (fileData.exists()) {
                    prodContext.deleteFile(fileData.getName());
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A host activity that implements this interface receives the URIs passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
