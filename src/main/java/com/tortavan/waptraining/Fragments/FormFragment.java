/*
 * Collects one training-session report, validates it and either keeps it as a local draft or
 * uploads it. onCreateView binds the views, loads profile data and spinner lists from PrefManager,
 * reloads a stored record through DatabaseHandler when a record id arrives in the arguments, and
 * attaches the two save buttons. A draft save reads the fields with blank counts as 0, fills the
 * remaining blanks with defaults and adds or updates one Formation row; a complete save reads the
 * fields, applies strict checks, writes every value and the Base64 photos into one delimited text
 * file and posts it with OkHttp from an AsyncTask. Most state lives in fields shared by these
 * steps, so each read method must run before its validator, and each validator before its send
 * method. Up to four photos come from the camera or the gallery; the isImg flags pick which slot a
 * result fills and are cleared after the result is shown.
 */
package com.tortavan.waptraining.Fragments;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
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
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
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

import com.google.android.material.textfield.TextInputEditText;
import com.tortavan.waptraining.Activities.MainActivity;
import com.tortavan.waptraining.Models.Fichier;
import com.tortavan.waptraining.Models.Formation;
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

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreate reads the record id and onCreateView builds everything else. The two result launchers
 * are field initializers, so they are registered while the fragment is constructed, before it is
 * created, as the Activity Result API requires.
 */
public class FormFragment extends Fragment {
    /**
     * Keys written by newInstance; onCreate reads an int under the key "formIdSelected" instead,
     * so a caller opening a stored record puts that key in the arguments itself.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Host callback, set in onAttach only when the host implements the interface and cleared in
     * onDetach, so it is null outside attachment.
     */
    private FormFragment.OnFragmentInteractionListener mListener;
    private LinearLayout lytFormFrag;
    private AutoCompleteTextView editNomForm;
    private EditText editDebForm, editFinForm;
    private TextInputEditText editCommuneForm, editNbrH, editNbrF, editVillageForm, editNbrMembreGrp, editNbrMembreActif;
    private TextInputEditText editNbrDeplaceIntH, editNbrDeplaceIntF, editNbrJeuneH, editNbrJeuneF;
    private TextInputEditText editOrgBene, editCtcForm, editSatis1, editSatis2, editSatis3, editSatis4, editSatis5;
    private Spinner editPaysForm, editThemeForm, editOrgForm;
    private ImageView imgClasse, imgEval, imgPresence, imgPresence2;
    private Button btnSaveComplete, btnImgClasse, btnImgEval, btnImgPresence, btnSaveTampon, btnImgPresence2;
    protected static final int CAMERA_REQUEST = 0;
    protected static final int GALLERY_PICTURE = 1;
    private ArrayAdapter<String> adapterListeThemeForm, adapterListeOrgForm;
    private String txtNomForm, txtDebForm, txtFinForm, txtCommuneForm;
    /**
     * txtNbrDeplaceInt and txtJeune hold a two-part count as "men*women" text, for example "3*5",
     * rebuilt from the parsed values just before each save.
     */
    private String chNbrH, chNbrF, txtVillageForm, txtOrgBene, txtCtc, txtNbrDeplaceInt = "", txtJeune = "";
    private TextView txtHintImgClasse, txtHintImgEval, txtHintImgPresence, txtHintImgPresence2;
    private String txtPaysForm, txtThemeForm, txtOrgForm, txtSatis1, txtSatis2, txtSatis3, txtSatis4, txtSatis5, chMGrp, chMActif;
    private String txtNbrJeuneH, txtNbrJeuneF, txtNbrDeplaceIntH, txtNbrDeplaceIntF;
    private String txtNomEditeur, txtTitreEditeur;
    /**
     * Initial date of the start-date picker, refreshed to today each time the field gains focus.
     */
    private int mYear, mMonth, mDay;
    private int mYearFin, mMonthFin, mDayFin;
    /**
     * jour to minute hold the last time read by loadDatePicker or by a camera result. valOnlineId
     * and valEtatData start at 0, go into every saved draft and data file, and are replaced from
     * the server reply; valEtatData becomes 1 after an accepted upload. The val counts for
     * displaced people and youth are 0 when their field is blank.
     */
    private int jour, mois, annee, heure, minute, valOnlineId=0, valEtatData=0, valJeuneH, valJeuneF, valDeplaceIntH, valDeplaceIntF;
    private ArrayList<String> listeThemeForm = new ArrayList<>(), listeOrgForm = new ArrayList<>();
    private OkHttpClient client;
    private String urlSaveFormation = "", reponseHttp;
    /**
     * Parsed counts. txtNbrTotal is men plus women, so 12 and 9 give 21, and it bounds both member
     * counts during a complete save. txtIdEditeur comes from the saved profile.
     */
    private int txtNbrH, txtNbrF, txtNbrTotal, txtNbrMembreGrp, txtNbrMembreActif, txtIdEditeur;
    /**
     * pDialogFile is the horizontal progress dialog of the complete save, dismissed in
     * onPostExecute or right after a failed file write; progressDialogTampon spins during a draft
     * save.
     */
    private ProgressDialog pDialogFile, progressDialogTampon;
    /**
     * Data file written by generateImgInFile and then uploaded by saveDataToServer, which reads it
     * in that order.
     */
    private File fileData;
    private PrefManager prefManForm;
    private MainActivity mainActivityInstance;
    private Context fragContext = null;
    /**
     * Shared decode options with inSampleSize 4: every bitmap decoded here keeps a quarter of each
     * dimension, so a 4000x3000 photo becomes 1000x750 and needs a sixteenth of the memory.
     */
    private BitmapFactory.Options optionsGlobale;
    /**
     * One stamp per photo slot, written as "latitude***longitude***d/m/y h:m" when a camera photo
     * arrives with a fix; empty until then, or taken back from a stored record.
     */
    private String strCoord1 = "", strCoord2 = "", strCoord3 = "", strCoord4 = "";
    /**
     * Non-null only for a photo taken or picked in this view; the validators, the draft save and
     * generateImgInFile all branch on null to choose between the new photo and the one stored with
     * the record.
     */
    private Bitmap bitmapClasse, bitmapEval, bitmapPresence, bitmapPresence2;
    /**
     * Request codes passed to ActivityCompat.requestPermissions with the host Activity, so the
     * grant result is delivered to that Activity's onRequestPermissionsResult.
     */
    final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;
    final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 124;
    final int MY_PERMISSIONS_REQUEST_CAMERA = 125;
    final int PICK_IMAGE_REQUEST = 111;
    /**
     * Photo slot flags. A button sets one to true before launching the camera; createImageFile and
     * displayPicture use an if/else chain that takes only the first true flag, and both result
     * callbacks reset the flag they used.
     */
    private boolean isImgClasse = false, isImgEval = false, isImgPresence = false, isImgPresence2 = false;
    /**
     * JPEG bytes of each slot, kept only as an intermediate step of the Base64 encoding.
     */
    private byte[] imgBytesClasse, imgBytesEval, imgBytesPresence, imgBytesPresence2;
    /**
     * Per slot, a file path after a camera capture or gallery pick; during a complete save it is
     * replaced by Base64 JPEG text, and in a draft save it becomes null when no new bitmap exists.
     * currentPhotoPath is the last file created for the camera.
     */
    private String imageClasse = "", imageEval = "", imagePresence = "", currentPhotoPath = "", imagePresence2 = "";
    private Calendar calFile;
    /**
     * dbExiste turns true once a stored record is loaded and switches both saves to edit mode.
     * tailleDB is the stored formation count read at load, used to number a new draft;
     * formIdSelected is the id from the arguments, 0 for a new form.
     */
    private boolean dbExiste = false;
    private int tailleDB = 0, formIdSelected = 0;
    private DatabaseHandler dbForm;
    private String[] tabAutoComplete;
    /**
     * Names from transformNom collected by draft saves in this view and handed to PrefManager
     * after each one.
     */
    private Set autoCompleteSet;
    private String txtAutoComplete = "";
    /**
     * True when no GPS fix existed at view creation; both validators then ask MainActivity again
     * before reading tableauCoord.
     */
    private boolean attendreGps = false;
    /**
     * formLati and formLongi are the coordinates saved with the form, and the complete validator
     * reads 1.0 as not yet set. tableauCoord starts with a fixed pair and is replaced by
     * MainActivity's position once a fix exists.
     */
    private double formLati = 1.0, formLongi = 1.0, tableauCoord[] = {10.311, 1.382};

    public FormFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the two strings as arguments; the record id read by onCreate is not among them.
     */
    public static FormFragment newInstance(String param1, String param2) {
        FormFragment fragment = new FormFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getInt returns 0 for a missing key, so a bundle without "formIdSelected" opens an
        // empty form rather than a stored record.
        if (getArguments() != null) {
            formIdSelected= this.getArguments().getInt("formIdSelected");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        lytFormFrag = (LinearLayout) inflater.inflate(R.layout.fragment_form, container, false);
        // The context, HTTP client, preferences and database handler are rebuilt on every view
        // creation and used by every step that follows.
        fragContext = getContext();
        client = new OkHttpClient();
        prefManForm = new PrefManager(fragContext);
        autoCompleteSet = new HashSet();
        dbForm = new DatabaseHandler(fragContext);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Formation CVA");
        // The cast requires MainActivity as host; in any other activity it throws
        // ClassCastException, and every GPS call below goes through it.
        mainActivityInstance = (MainActivity)getActivity();
        // Asks MainActivity to refresh the position first; if a fix already exists it is copied
        // now, otherwise attendreGps makes each validator retry before it reads tableauCoord.
        mainActivityInstance.currentPositionByGps();
        if(mainActivityInstance.isCoordGpsFetch()){
            tableauCoord = mainActivityInstance.currentPosition();
        } else{
            attendreGps = true;
        }

        //********************/Option de réduction des images
        optionsGlobale = new BitmapFactory.Options();
        // Set once here and shared by the draft loader, both photo displays and the photo
        // re-encoding in the complete validator.
        optionsGlobale.inSampleSize = 4;

        // Order matters: views are bound first; recupDataProfil fills the editor name and the
        // theme and organisation lists that loadSpinnerCva wraps in adapters; loadLocalDBCva
        // inserts stored values into those adapters, so it must follow them; loadDatePicker also
        // sets currentDateFile, read after an upload.
        initializeComponents();
        recupDataProfil();
        loadSpinnerCva();
        loadDatePicker();
        loadLocalDBCva();
        initBtnListeners();
        //*****************/Clique sur le bouton Sauvegarder
        btnSaveComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are read into the shared String fields, validated, and only then written
                // to the file, because generateImgInFile reads the values that validation
                // normalised, such as the "0" given to a blank satisfaction field.
                recupFieldSaveComplete();
                if (validateInputFormation()) {
                    // The dialog is not cancelable, so the screen stays blocked until
                    // onPostExecute dismisses it or the file write below fails.
                    pDialogFile = new ProgressDialog(getContext());
                    pDialogFile.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    pDialogFile.setCancelable(false);
                    pDialogFile.setMessage("Sauvegarde complète en cours ...");
                    pDialogFile.show();
                    //****Génération du fichier et enreg des images*/
                    if (generateImgInFile("cva.txt").isEmpty()) {
                        pDialogFile.dismiss();
                        dialogueBox("Impossible d'écrire le fichier de données.");
                    } else {
                        //***Envoi de toutes les données
                        saveDataToServer();
                    }
                }
            }
        });
        btnSaveTampon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every field is read with blanks turned into 0, then the lenient validator fills
                // the other blanks with defaults and always returns true, so the draft save always
                // runs.
                recupFieldSaveTampon();
                if (validateInputFormationTampon()) {
                    if (!dbExiste) {
                        // A new draft records the position current at the moment of the tap.
                        formLati = tableauCoord[0];
                        formLongi = tableauCoord[1];
                    }
                    progressDialogTampon = new ProgressDialog(getContext());
                    progressDialogTampon.setIndeterminate(true);
                    progressDialogTampon.setMessage("Sauvegarde temporaire en cours ...");
                    progressDialogTampon.show();
                    // Runs on the UI thread; the spinner is dismissed inside as soon as the
                    // database call returns.
                    sendFormationDataTampon(tailleDB);
                }
            }
        });
        return lytFormFrag;
    }

    /**
     * Forwards a Uri to the host when one is attached; after onDetach it does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only hosts implementing the interface become the listener; any other host leaves it null
        // without error.
        if (context instanceof FormFragment.OnFragmentInteractionListener) {
            mListener = (FormFragment.OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Binds every view from the inflated layout, so it needs lytFormFrag from onCreateView; a cast
     * throws ClassCastException if an id holds another widget type.
     */
    private void initializeComponents() {
        editNomForm = (AutoCompleteTextView) lytFormFrag.findViewById(R.id.editNomForm);
        editDebForm = (EditText) lytFormFrag.findViewById(R.id.editDebForm);
        editFinForm = (EditText) lytFormFrag.findViewById(R.id.editFinForm);
        editCommuneForm = (TextInputEditText) lytFormFrag.findViewById(R.id.editCommuneForm);
        editPaysForm = (Spinner) lytFormFrag.findViewById(R.id.editPaysForm);
        editThemeForm = (Spinner) lytFormFrag.findViewById(R.id.editThemeForm);
        editOrgForm = (Spinner) lytFormFrag.findViewById(R.id.editOrgForm);
        editNbrH = (TextInputEditText) lytFormFrag.findViewById(R.id.editNbrH);
        editNbrF = (TextInputEditText) lytFormFrag.findViewById(R.id.editNbrF);

        imgClasse = (ImageView) lytFormFrag.findViewById(R.id.imgClasse);
        imgEval = (ImageView) lytFormFrag.findViewById(R.id.imgEval);
        imgPresence = (ImageView) lytFormFrag.findViewById(R.id.imgPresence);
        txtHintImgClasse = (TextView) lytFormFrag.findViewById(R.id.txtHintImgClasse);
        txtHintImgEval = (TextView) lytFormFrag.findViewById(R.id.txtHintImgEval);
        txtHintImgPresence = (TextView) lytFormFrag.findViewById(R.id.txtHintImgPresence);
        btnImgClasse = (Button) lytFormFrag.findViewById(R.id.btnImgClasse);
        btnImgEval = (Button) lytFormFrag.findViewById(R.id.btnImgEval);
        btnImgPresence = (Button) lytFormFrag.findViewById(R.id.btnImgPresence);
        btnSaveComplete = (Button) lytFormFrag.findViewById(R.id.btnSaveComplete);
        btnSaveTampon = (Button) lytFormFrag.findViewById(R.id.btnSaveTampon);
        editOrgBene = (TextInputEditText) lytFormFrag.findViewById(R.id.editOrgBene);
        editCtcForm = (TextInputEditText) lytFormFrag.findViewById(R.id.editCtcForm);
        editSatis1 = (TextInputEditText) lytFormFrag.findViewById(R.id.editSatis1);
        editSatis2 = (TextInputEditText) lytFormFrag.findViewById(R.id.editSatis2);
        editSatis3 = (TextInputEditText) lytFormFrag.findViewById(R.id.editSatis3);
        editSatis4 = (TextInputEditText) lytFormFrag.findViewById(R.id.editSatis4);
        editSatis5 = (TextInputEditText) lytFormFrag.findViewById(R.id.editSatis5);
        imgPresence2 = (ImageView) lytFormFrag.findViewById(R.id.imgPresence2);
        txtHintImgPresence2 = (TextView) lytFormFrag.findViewById(R.id.txtHintImgPresence2);
        btnImgPresence2 = (Button) lytFormFrag.findViewById(R.id.btnImgPresence2);
        editVillageForm = (TextInputEditText) lytFormFrag.findViewById(R.id.editVillageForm);
        editNbrMembreGrp = (TextInputEditText) lytFormFrag.findViewById(R.id.editNbrMembreGrp);
        editNbrMembreActif = (TextInputEditText) lytFormFrag.findViewById(R.id.editNbrMembreActif);
        editNbrDeplaceIntH = (TextInputEditText) lytFormFrag.findViewById(R.id.editNbrDeplaceIntH);
        editNbrDeplaceIntF = (TextInputEditText) lytFormFrag.findViewById(R.id.editNbrDeplaceIntF);
        editNbrJeuneH = (TextInputEditText) lytFormFrag.findViewById(R.id.editNbrJeuneH);
        editNbrJeuneF = (TextInputEditText) lytFormFrag.findViewById(R.id.editNbrJeuneF);
    }

    /**
     * The four required counts stay raw text (chNbrH, chNbrF, chMGrp, chMActif) so
     * validateInputFormation can flag an empty one; only the optional displaced and youth counts
     * are parsed here, blank giving 0. Text that is not an integer makes Integer.parseInt throw
     * NumberFormatException.
     */
    private void recupFieldSaveComplete(){//Récupération des champs du formulaire

        txtNomForm = editNomForm.getText().toString().trim();
        txtDebForm = editDebForm.getText().toString().trim();
        txtFinForm = editFinForm.getText().toString().trim();
        txtCommuneForm = editCommuneForm.getText().toString().trim();
        chNbrH = editNbrH.getText().toString().trim();
        chNbrF = editNbrF.getText().toString().trim();
        txtOrgBene = editOrgBene.getText().toString().trim();
        txtCtc = editCtcForm.getText().toString().trim();

        txtSatis1 = editSatis1.getText().toString().trim();
        txtSatis2 = editSatis2.getText().toString().trim();
        txtSatis3 = editSatis3.getText().toString().trim();
        txtSatis4 = editSatis4.getText().toString().trim();
        txtSatis5 = editSatis5.getText().toString().trim();

        txtVillageForm = editVillageForm.getText().toString().trim();
        chMGrp = editNbrMembreGrp.getText().toString().trim();
        chMActif = editNbrMembreActif.getText().toString().trim();
        txtNbrDeplaceIntH = editNbrDeplaceIntH.getText().toString().trim();
        txtNbrDeplaceIntF = editNbrDeplaceIntF.getText().toString().trim();
        txtNbrJeuneH = editNbrJeuneH.getText().toString().trim();
        txtNbrJeuneF = editNbrJeuneF.getText().toString().trim();
        valDeplaceIntH = txtNbrDeplaceIntH.isEmpty() ? 0 : Integer.parseInt(txtNbrDeplaceIntH);
        valDeplaceIntF = txtNbrDeplaceIntF.isEmpty() ? 0 : Integer.parseInt(txtNbrDeplaceIntF);
        valJeuneH = txtNbrJeuneH.isEmpty() ? 0 : Integer.parseInt(txtNbrJeuneH);
        valJeuneF = txtNbrJeuneF.isEmpty() ? 0 : Integer.parseInt(txtNbrJeuneF);
    }

    /**
     * Unlike the complete read, the required counts are parsed at once with a blank field read as
     * "0", so a draft never stops on an empty count.
     */
    private void recupFieldSaveTampon(){//Récupération des champs du formulaire, vides remplacés par 0

        txtNomForm = editNomForm.getText().toString().trim();
        txtDebForm = editDebForm.getText().toString().trim();
        txtFinForm = editFinForm.getText().toString().trim();
        txtCommuneForm = editCommuneForm.getText().toString().trim();
        String strNbrH = editNbrH.getText().toString().trim();
        if (strNbrH.isEmpty() || strNbrH.length() == 0){
            strNbrH = "0";
        }
        txtNbrH = Integer.parseInt(strNbrH);

        String strNbrF = editNbrF.getText().toString().trim();
        if (strNbrF.isEmpty() || strNbrF.length() == 0){
            strNbrF = "0";
        }
        txtNbrF = Integer.parseInt(strNbrF);

        // The draft validator does not compute the total, so it is set here: 12 men and 9 women
        // give 21.
        txtNbrTotal = txtNbrH + txtNbrF;
        txtOrgBene = editOrgBene.getText().toString().trim();
        txtCtc = editCtcForm.getText().toString().trim();

        txtSatis1 = editSatis1.getText().toString().trim();
        txtSatis2 = editSatis2.getText().toString().trim();
        txtSatis3 = editSatis3.getText().toString().trim();
        txtSatis4 = editSatis4.getText().toString().trim();
        txtSatis5 = editSatis5.getText().toString().trim();

        txtVillageForm = editVillageForm.getText().toString().trim();
        String strMGrp = editNbrMembreGrp.getText().toString().trim();
        if (strMGrp.isEmpty() || strMGrp.length() == 0){
            strMGrp = "0";
        }
        txtNbrMembreGrp = Integer.parseInt(strMGrp);

        String strMActif = editNbrMembreActif.getText().toString().trim();
        if (strMActif.isEmpty() || strMActif.length() == 0){
            strMActif = "0";
        }
        txtNbrMembreActif = Integer.parseInt(strMActif);
        txtNbrDeplaceIntH = editNbrDeplaceIntH.getText().toString().trim();
        txtNbrDeplaceIntF = editNbrDeplaceIntF.getText().toString().trim();
        txtNbrJeuneH = editNbrJeuneH.getText().toString().trim();
        txtNbrJeuneF = editNbrJeuneF.getText().toString().trim();
        valDeplaceIntH = txtNbrDeplaceIntH.isEmpty() ? 0 : Integer.parseInt(txtNbrDeplaceIntH);
        valDeplaceIntF = txtNbrDeplaceIntF.isEmpty() ? 0 : Integer.parseInt(txtNbrDeplaceIntF);
        valJeuneH = txtNbrJeuneH.isEmpty() ? 0 : Integer.parseInt(txtNbrJeuneH);
        valJeuneF = txtNbrJeuneF.isEmpty() ? 0 : Integer.parseInt(txtNbrJeuneF);
    }

    /**
     * Builds the name suggestions and the theme and organisation adapters from lists that
     * recupDataProfil has filled. With no saved names the only suggestion is the editor's own
     * name. The country spinner gets only a listener here; its entries are not set in this method.
     */
    private void loadSpinnerCva() {
        ArrayList<String> prefNomAutoComplete = prefManForm.getPrefNomAutoComplete();
        if(prefNomAutoComplete == null){
            prefNomAutoComplete = new ArrayList<>();
            prefNomAutoComplete.add(txtNomEditeur);
        }
        tabAutoComplete = new String[prefNomAutoComplete.size()];
        for (int i=0; i<prefNomAutoComplete.size(); i++){
            tabAutoComplete[i] = prefNomAutoComplete.get(i);
        }
        ArrayAdapter adapter = new ArrayAdapter(fragContext, android.R.layout.simple_list_item_1, tabAutoComplete);
        editNomForm.setAdapter(adapter);
        // ArrayAdapter keeps the given list as its backing list, so inserting through the adapter
        // in loadLocalDBCva also changes listeThemeForm and listeOrgForm.
        adapterListeThemeForm = new ArrayAdapter<String>(getContext(), R.layout.support_simple_spinner_dropdown_item, listeThemeForm);
        adapterListeThemeForm.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        editThemeForm.setAdapter(adapterListeThemeForm);
        editThemeForm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // txtThemeForm stays null until the spinner reports a selection;
                // validateInputFormation turns null or empty into "Neant".
                txtThemeForm = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        editPaysForm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // txtPaysForm is only set through this listener and goes into both saves as it is.
                txtPaysForm = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        adapterListeOrgForm = new ArrayAdapter<String>(getContext(), R.layout.support_simple_spinner_dropdown_item, listeOrgForm);
        adapterListeOrgForm.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        editOrgForm.setAdapter(adapterListeOrgForm);
        editOrgForm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                txtOrgForm = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Reads the stored formation count, then, for an id above 0, copies every stored value back
     * into the form. Each spinner gets the stored value inserted at position 0, the spinner's
     * default selection. Combined values are split apart again: satisfaction on "-", the two-part
     * counts on "*". Stored photo paths are decoded with the shared options, and the stored
     * coordinates and stamps are kept so a later save can reuse them.
     */
    private void loadLocalDBCva() {
        tailleDB = dbForm.getFormationsCount();
        if(formIdSelected>0){
            Formation localFormation = dbForm.getLocalFormation(formIdSelected);
            String pays_form = localFormation.getPays_form();
            List<String> listeSpinner = new ArrayList<String>();
            // The country adapter is built here only for stored records, and the stored country is
            // then placed first: "Niger" gives Niger, Bénin, Burkina-Faso, Niger with Niger
            // selected.
            listeSpinner.add("Bénin");
            listeSpinner.add("Burkina-Faso");
            listeSpinner.add("Niger");
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(fragContext, android.R.layout.simple_spinner_item, listeSpinner);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            editPaysForm.setAdapter(dataAdapter);
            dataAdapter.insert(pays_form, 0);
            dataAdapter.notifyDataSetChanged();
            String theme = localFormation.getTheme();
            // Prepending keeps the stored theme selected even when the profile no longer lists it;
            // when it is still listed it appears twice.
            adapterListeThemeForm.insert(theme, 0);
            adapterListeThemeForm.notifyDataSetChanged();
            String org_form = localFormation.getOrg_form();
            adapterListeOrgForm.insert(org_form, 0);
            adapterListeOrgForm.notifyDataSetChanged();
            editNomForm.setText(localFormation.getNom_form());
            editDebForm.setText(localFormation.getDeb_form());
            editFinForm.setText(localFormation.getFin_form());
            editCommuneForm.setText(localFormation.getLieu_form());
            editNbrH.setText(String.valueOf(localFormation.getNb_h()));
            editNbrF.setText(String.valueOf(localFormation.getNb_f()));
            editOrgBene.setText(localFormation.getOrg_bene());
            editCtcForm.setText(localFormation.getContact_groupe());
            String satis = localFormation.getSatisfaction();
            // Satisfaction is stored as five values joined by "-", for example "40-30-20-10-0"; a
            // stored string with fewer than five parts makes the indexing throw
            // ArrayIndexOutOfBoundsException.
            String[] tabSatis = satis.split("-");
            editSatis1.setText(tabSatis[0]);
            editSatis2.setText(tabSatis[1]);
            editSatis3.setText(tabSatis[2]);
            editSatis4.setText(tabSatis[3]);
            editSatis5.setText(tabSatis[4]);
            editVillageForm.setText(localFormation.getVillage_form());
            editNbrMembreGrp.setText(String.valueOf(localFormation.getMembre_grp()));
            editNbrMembreActif.setText(String.valueOf(localFormation.getMembre_actif()));
            String[] tabNbrDeplaceInt;
            String strNbrDeplaceInt = localFormation.getNbr_deplace_interne();
            // split takes a regular expression, so "*" is escaped; "3*5" gives 3 men and 5 women.
            // A value without "*" leaves one part and index 1 throws.
            tabNbrDeplaceInt = strNbrDeplaceInt.split("\\*");
            editNbrDeplaceIntH.setText(tabNbrDeplaceInt[0]);
            editNbrDeplaceIntF.setText(tabNbrDeplaceInt[1]);
            String[] tabNbrJeune;
            String strNbrJeune = localFormation.getNbr_jeune();
            tabNbrJeune = strNbrJeune.split("\\*");
            editNbrJeuneH.setText(tabNbrJeune[0]);
            editNbrJeuneF.setText(tabNbrJeune[1]);
            // For a stored record the saved position takes precedence over the current GPS fix,
            // and the four photo stamps are restored with it.
            formLati = localFormation.getLati();
            formLongi = localFormation.getLongi();
            strCoord1 = localFormation.getCoord1();
            strCoord2 = localFormation.getCoord2();
            strCoord3 = localFormation.getCoord3();
            strCoord4 = localFormation.getCoord4();
            String img_classe = localFormation.getImg_classe();
            String img_eval = localFormation.getImg_eval();
            String img_presence = localFormation.getImg_presence();
            String img_presence2 = localFormation.getImg_presence2();
            // A stored photo field is a file path; BitmapFactory.decodeFile returns null for a
            // missing or unreadable file, which clears the view while the hint is still emptied.
            if(img_classe != null) {
                String[] tabImgNames = img_classe.split("---");
                try {
                    Bitmap b = BitmapFactory.decodeFile(img_classe, optionsGlobale);
                    imgClasse.setImageBitmap(b);
                    txtHintImgClasse.setText("");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if(img_eval != null) {
                String[] tabImgNames = img_eval.split("---");
                try {
                    Bitmap b = BitmapFactory.decodeFile(img_eval, optionsGlobale);
                    imgEval.setImageBitmap(b);
                    txtHintImgEval.setText("");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if(img_presence != null) {
                String[] tabImgNames = img_presence.split("---");
                try {
                    Bitmap b = BitmapFactory.decodeFile(img_presence, optionsGlobale);
                    imgPresence.setImageBitmap(b);
                    txtHintImgPresence.setText("");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if(img_presence2 != null) {
                String[] tabImgNames = img_presence2.split("---");
                try {
                    Bitmap b = BitmapFactory.decodeFile(img_presence2, optionsGlobale);
                    imgPresence2.setImageBitmap(b);
                    txtHintImgPresence2.setText("");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // From here on both saves work in edit mode: the draft save updates this id and the
            // complete save reuses the stored photos and coordinates.
            dbExiste = true;
        } else{
            // New form: the name defaults to the editor's name from the profile.
            editNomForm.setText(txtNomEditeur);
        }
        //***********FIN DB LOCALE***************/
    }

    /**
     * Sets the upload date text and the two date pickers. Calendar.MONTH starts at 0, so it is
     * shifted by one wherever it is written: MONTH 2 is written as 3.
     */
    private void loadDatePicker() {
        //*********Gestion des prompteur de date
        //Obtenir la date du système
        calFile = Calendar.getInstance();
        annee = calFile.get(Calendar.YEAR);
        mois = calFile.get(Calendar.MONTH);
        jour = calFile.get(Calendar.DAY_OF_MONTH);
        heure = calFile.get(Calendar.HOUR_OF_DAY);
        minute = calFile.get(Calendar.MINUTE);

        // Date part of the label stored locally after a successful upload; onPostExecute appends
        // the time of the upload.
        currentDateFile = "Donnée envoyée le "+jour+"/"+(mois + 1)+"/"+annee;

        // Locale.setDefault is static, so French becomes the default locale of the whole process,
        // and updateConfiguration switches this context's resources, which the date pickers use.
        Locale locale = new Locale("FR");
        locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getContext().getResources().updateConfiguration(config, null);
        // The picker opens each time the field gains focus and always starts on today, not on the
        // date already in the field. The result is "d-m-yyyy" without padding: day 7 of MONTH 2
        // gives "7-3-" plus the year, 8 characters, the minimum the complete validator accepts.
        editDebForm.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Obtenir la date du système
                    final Calendar c = Calendar.getInstance();
                    mYear = c.get(Calendar.YEAR);
                    mMonth = c.get(Calendar.MONTH);
                    mDay = c.get(Calendar.DAY_OF_MONTH);

                    DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),
                            new DatePickerDialog.OnDateSetListener() {

                                @Override
                                public void onDateSet(DatePicker view, int year,
                                                      int monthOfYear, int dayOfMonth) {

                                    String dateDeb = (dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                                    editDebForm.setText(dateDeb);
                                }
                            }, mYear, mMonth, mDay);
                    datePickerDialog.show();
                }
            }
        });
        //*****************Gestion des fin de date
        editFinForm.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // Same behaviour as the start date, writing the chosen date into the end-date field.
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Obtenir la date du système
                    final Calendar cFin = Calendar.getInstance();
                    mYearFin = cFin.get(Calendar.YEAR);
                    mMonthFin = cFin.get(Calendar.MONTH);
                    mDayFin = cFin.get(Calendar.DAY_OF_MONTH);

                    DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),
                            new DatePickerDialog.OnDateSetListener() {

                                @Override
                                public void onDateSet(DatePicker view, int year,
                                                      int monthOfYear, int dayOfMonth) {

                                    String dateFin = (dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                                    editFinForm.setText(dateFin);
                                }
                            }, mYearFin, mMonthFin, mDayFin);
                    datePickerDialog.show();
                }
            }
        });
    }

    //*************Demande des permissions READ_EXTERNAL_STORAGE
    private boolean checkPermissionREAD_EXTERNAL_STORAGE(
            final Context context) {
        int currentAPIVersion = Build.VERSION.SDK_INT;
        if (currentAPIVersion >= android.os.Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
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
    //*************Demande des permissions WRITE_EXTERNAL_STORAGE
    private boolean checkPermissionWRITE_EXTERNAL_STORAGE(
            final Context context) {
        // Same pattern for WRITE_EXTERNAL_STORAGE, with its rationale shown by
        // showDialogCameraPerm and request code 124.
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
    //*************Demande des permissions CAMERA
    private boolean checkPermissionCAMERA(
            final Context context) {
        // Same pattern for CAMERA, with request code 125.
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
    //***********Dialog showDialogGaleriePerm
    private void showDialogGaleriePerm(final String msg, final Context context, final String permission){
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setCancelable(true);
        alertBuilder.setTitle("Permission requise");
        alertBuilder.setMessage(msg + " permission nécessaire");
        alertBuilder.setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions((Activity) context,
                                new String[] { permission },
                                MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                    }
                });
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }
    //***********Dialog MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE
    private void showDialogCameraPerm(final String msg, final Context context, final String permission){
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setCancelable(true);
        alertBuilder.setTitle("Permission requise");
        alertBuilder.setMessage(msg + " permission nécessaire");
        alertBuilder.setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions((Activity) context,
                                new String[] { permission },
                                MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                    }
                });
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }
    //***********Dialog MY_PERMISSIONS_REQUEST_CAMERA
    private void showDialogCamPerm(final String msg, final Context context, final String permission){
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setCancelable(true);
        alertBuilder.setTitle("Permission requise");
        alertBuilder.setMessage(msg + " permission nécessaire");
        alertBuilder.setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions((Activity) context,
                                new String[] { permission },
                                MY_PERMISSIONS_REQUEST_CAMERA);
                    }
                });
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }
    //****Entrée dans la galerie
    private void startDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle("Charger une image");
        alertDialogBuilder.setMessage("Comment désirez-vous choisir l'image ?");
        alertDialogBuilder.setPositiveButton("Galerie",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int id) {
                        launchGalleryActivity.launch("image/*");
                    }
                });
        alertDialogBuilder.setNegativeButton("Camera",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Camera.
                        dispatchTakePictureIntent();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * The capture was written straight to the file passed as EXTRA_OUTPUT, so only the result code
     * matters and the image is read back from currentPhotoPath.
     */
    private ActivityResultLauncher<Intent> launchCameraActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            // Only RESULT_OK displays a photo. On any other result code the slot flags are cleared
            // and the empty file created for the photo remains on disk.
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();
                // displayPicture reads the flag to store the bitmap in bitmapClasse, so the flag
                // is cleared only after it returns.
                if (isImgClasse) {
                    displayPicture(imgClasse, bitmapClasse);
                    isImgClasse = false;
                    txtHintImgClasse.setText("");
                    // The position is refreshed and, when a fix exists whose latitude is not 1.0,
                    // stamped with the current time: a fix 10.5, 1.2 at 9:05 on day 7 of MONTH 2
                    // gives "10.5***1.2***7/3/<year> 9:5", minutes unpadded. Without a fix only a
                    // toast appears and the slot keeps its earlier stamp.
                    mainActivityInstance.currentPositionByGps();
                    if(mainActivityInstance.isCoordGpsFetch()){
                        double coordGps[] = mainActivityInstance.currentPosition();
                        if(coordGps[0]!=1.0){
                            final Calendar c = Calendar.getInstance();
                            annee = c.get(Calendar.YEAR);
                            mois = c.get(Calendar.MONTH);
                            jour = c.get(Calendar.DAY_OF_MONTH);
                            heure = c.get(Calendar.HOUR_OF_DAY);
                            minute = c.get(Calendar.MINUTE);
                            strCoord1 = String.valueOf(coordGps[0])+"***"+String.valueOf(coordGps[1])+"***"+jour+"/"+(mois + 1)+"/"+annee+" "+heure+":"+minute;
                        } else{
                            displayToast("Patientez un instant le temps de localisation");
                        }
                    } else{
                        displayToast("Patientez un instant le temps de localisation");
                    }
                }
                // Same steps for the evaluation slot, stamping strCoord2.
                if (isImgEval) {
                    displayPicture(imgEval, bitmapEval);
                    isImgEval = false;
                    txtHintImgEval.setText("");
                    mainActivityInstance.currentPositionByGps();
                    if(mainActivityInstance.isCoordGpsFetch()){
                        double coordGps[] = mainActivityInstance.currentPosition();
                        if(coordGps[0]!=1.0){
                            final Calendar c = Calendar.getInstance();
                            annee = c.get(Calendar.YEAR);
                            mois = c.get(Calendar.MONTH);
                            jour = c.get(Calendar.DAY_OF_MONTH);
                            heure = c.get(Calendar.HOUR_OF_DAY);
                            minute = c.get(Calendar.MINUTE);
                            strCoord2 = String.valueOf(coordGps[0])+"***"+String.valueOf(coordGps[1])+"***"+jour+"/"+(mois + 1)+"/"+annee+" "+heure+":"+minute;
                        } else{
                            displayToast("Patientez un instant le temps de localisation");
                        }
                    } else{
                        displayToast("Patientez un instant le temps de localisation");
                    }
                }
                // Same steps for the first presence slot, stamping strCoord3.
                if (isImgPresence) {
                    displayPicture(imgPresence, bitmapPresence);
                    isImgPresence = false;
                    txtHintImgPresence.setText("");
                    mainActivityInstance.currentPositionByGps();
                    if(mainActivityInstance.isCoordGpsFetch()){
                        double coordGps[] = mainActivityInstance.currentPosition();
                        if(coordGps[0]!=1.0){
                            final Calendar c = Calendar.getInstance();
                            annee = c.get(Calendar.YEAR);
                            mois = c.get(Calendar.MONTH);
                            jour = c.get(Calendar.DAY_OF_MONTH);
                            heure = c.get(Calendar.HOUR_OF_DAY);
                            minute = c.get(Calendar.MINUTE);
                            strCoord3 = String.valueOf(coordGps[0])+"***"+String.valueOf(coordGps[1])+"***"+jour+"/"+(mois + 1)+"/"+annee+" "+heure+":"+minute;
                        } else{
                            displayToast("Patientez un instant le temps de localisation");
                        }
                    } else{
                        displayToast("Patientez un instant le temps de localisation");
                    }
                }
                // The fourth slot is optional for a complete save, but its stamp is recorded the
                // same way in strCoord4.
                if (isImgPresence2) {
                    displayPicture(imgPresence2, bitmapPresence2);
                    isImgPresence2 = false;
                    txtHintImgPresence2.setText("");
                    mainActivityInstance.currentPositionByGps();
                    if(mainActivityInstance.isCoordGpsFetch()){
                        double coordGps[] = mainActivityInstance.currentPosition();
                        if(coordGps[0]!=1.0){
                            final Calendar c = Calendar.getInstance();
                            annee = c.get(Calendar.YEAR);
                            mois = c.get(Calendar.MONTH);
                            jour = c.get(Calendar.DAY_OF_MONTH);
                            heure = c.get(Calendar.HOUR_OF_DAY);
                            minute = c.get(Calendar.MINUTE);
                            strCoord4 = String.valueOf(coordGps[0])+"***"+String.valueOf(coordGps[1])+"***"+jour+"/"+(mois + 1)+"/"+annee+" "+heure+":"+minute;
                        } else{
                            displayToast("Patientez un instant le temps de localisation");
                        }
                    } else{
                        displayToast("Patientez un instant le temps de localisation");
                    }
                }
            } else {
                isImgClasse = false;
                isImgEval = false;
                isImgPresence = false;
                isImgPresence2 = false;
            }
        }
    });

    /**
     * Creates the target file first, so createImageFile records its path in the flagged slot, then
     * hands the camera a FileProvider content Uri for it. If no app resolves the capture intent or
     * the file cannot be created, nothing is launched and the flag stays set until a later result
     * clears it.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(fragContext.getPackageManager()) != null) {
            // Crée le fichier où la photo doit aller
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
                Log.e("dispatchTakePictureInte", "Erreur lors de la création du fichier photo");
            }
            // Continue seulement si le fichier a été créé avec succès
            if (photoFile != null) {
                // The authority must match a FileProvider declared for this app, or getUriForFile
                // throws IllegalArgumentException.
                Uri photoURI = FileProvider.getUriForFile(fragContext,
                        "com.tortavan.waptraining.fileprovider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                launchCameraActivity.launch(takePictureIntent);
            }
        }
    }

    /**
     * createTempFile inserts random digits between prefix and suffix, so two captures in the same
     * second still get distinct names; the file already exists, empty, before the camera writes
     * into it. The directory is the app's own Pictures folder on external storage.
     */
    private File createImageFile() throws IOException {
        // Crée un nom de fichier image
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = fragContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  // préfixe
                ".jpg",         // suffixe
                storageDir      // dossier de stockage
        );
        // Sauvegarde un chemin d'accès de fichier pour une utilisation future
        currentPhotoPath = image.getAbsolutePath();
        // Only the first true flag receives the path; with no flag set, currentPhotoPath changes
        // but no slot does.
        if(isImgClasse) {
            imageClasse = currentPhotoPath;
        } else if(isImgEval) {
            imageEval = currentPhotoPath;
        } else if(isImgPresence) {
            imagePresence = currentPhotoPath;
        } else if(isImgPresence2) {
            imagePresence2 = currentPhotoPath;
        }
        return image;
    }

    /**
     * Decodes currentPhotoPath at a quarter of each dimension with the shared options, shows it,
     * and stores it in the slot whose flag is still set. The view must already be measured: a
     * width or height of 0 makes the integer division in the scale factor throw
     * ArithmeticException.
     */
    private void displayPicture(ImageView mImageView, Bitmap mBitmap){
        // Obtenez les dimensions de la vue
        int targetW = mImageView.getWidth();
        int targetH = mImageView.getHeight();

        // Obtenez les dimensions du bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only the image size is read and no pixels are allocated.
        BitmapFactory.decodeFile(currentPhotoPath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Déterminer de combien la mise à l'échelle de l'image
        int scaleFactor = Math.max(1, Math.min(photoW/targetW, photoH/targetH));

        // Décodez l'image de fichier dans une ImageView de taille
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;

        Bitmap bitmap = BitmapFactory.decodeFile(currentPhotoPath, optionsGlobale);
        mImageView.setImageBitmap(bitmap);
        if(isImgClasse) {
            bitmapClasse = bitmap;
        } else if(isImgEval) {
            bitmapEval = bitmap;
        } else if(isImgPresence) {
            bitmapPresence = bitmap;
        } else if(isImgPresence2) {
            bitmapPresence2 = bitmap;
        }
    }

    /**
     * GetContent yields a null Uri when the user leaves without picking, and then every flag is
     * cleared.
     */
    private ActivityResultLauncher<String> launchGalleryActivity = registerForActivityResult(new ActivityResultContracts.GetContent(), new ActivityResultCallback<Uri>() {
        @Override
        public void onActivityResult(Uri uri) {
            if (uri != null) {
                if (isImgClasse) {
                    // As with the camera, the flag is cleared only after displayPictureGallery has
                    // used it to choose the slot.
                    displayPictureGallery(uri, imgClasse, bitmapClasse);
                    isImgClasse = false;
                    txtHintImgClasse.setText("");
                }
                if (isImgEval) {
                    displayPictureGallery(uri, imgEval, bitmapEval);
                    isImgEval = false;
                    txtHintImgEval.setText("");
                }
                if (isImgPresence) {
                    displayPictureGallery(uri, imgPresence, bitmapPresence);
                    isImgPresence = false;
                    txtHintImgPresence.setText("");
                }
                if (isImgPresence2) {
                    displayPictureGallery(uri, imgPresence2, bitmapPresence2);
                    isImgPresence2 = false;
                    txtHintImgPresence2.setText("");
                }
            } else {
                displayToast("Aucune image sélectionnnée");
                isImgClasse = isImgEval = isImgPresence = isImgPresence2 = false;
            }
        }
    });

     /**
      * Decodes the picked image through the content resolver with the shared options, shows it,
      * and stores the bitmap and a file path resolved from the Uri in the flagged slot. The path
      * is null when the Uri cannot be resolved to a file. A Uri that cannot be opened raises
      * FileNotFoundException, which is caught, and nothing is stored. Like displayPicture, it
      * needs a measured view.
      */
     private void displayPictureGallery(Uri uri, ImageView mImageView, Bitmap mBitmap){
         try {
             // Obtenez les dimensions de la vue
             int targetW = mImageView.getWidth();
             int targetH = mImageView.getHeight();

             // Obtenez les dimensions du bitmap
             BitmapFactory.Options bmOptions = new BitmapFactory.Options();
             bmOptions.inJustDecodeBounds = true;
             BitmapFactory.decodeFile(currentPhotoPath, bmOptions);
             int photoW = bmOptions.outWidth;
             int photoH = bmOptions.outHeight;

             // Déterminer de combien la mise à l'échelle de l'image
             int scaleFactor = Math.max(1, Math.min(photoW / targetW, photoH / targetH));

             // Décodez l'image de fichier dans une ImageView de taille
             bmOptions.inJustDecodeBounds = false;
             bmOptions.inSampleSize = scaleFactor;
             bmOptions.inPurgeable = true;

             InputStream inputStream = fragContext.getContentResolver().openInputStream(uri);
             Bitmap bitmap;
             // The stream is closed in finally whether decoding succeeds or throws.
             try {
                 bitmap = BitmapFactory.decodeStream(inputStream, null, optionsGlobale);
             } finally {
                 if (inputStream != null) {
                     try {
                         inputStream.close();
                     } catch (IOException e) {
                         e.printStackTrace();
                     }
                 }
             }
             mImageView.setImageBitmap(bitmap);
             if (isImgClasse) {
                 bitmapClasse = bitmap;
                 imageClasse = getRealPathFromUri(fragContext, uri);
             } else if (isImgEval) {
                 bitmapEval = bitmap;
                 imageEval = getRealPathFromUri(fragContext, uri);
             } else if (isImgPresence) {
                 bitmapPresence = bitmap;
                 imagePresence = getRealPathFromUri(fragContext, uri);
             } else if (isImgPresence2) {
                 bitmapPresence2 = bitmap;
                 imagePresence2 = getRealPathFromUri(fragContext, uri);
             }
         } catch (FileNotFoundException e) {
             e.printStackTrace();
         }
    }

    /**
     * Turns a content or file Uri into a file system path, or null. A media document id has the
     * form "type:id", for example "image:42", and the part after ":" is looked up as _id in the
     * external images table; a downloads document id is parsed as a long, so a non-numeric id
     * throws NumberFormatException; other content Uris are queried for their data column; file
     * Uris give their path directly.
     */
    private static String getRealPathFromUri(Context context, Uri uri) {
        String filePath = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            if (isMediaDocument(uri)) {
                String[] split = docId.split(":");
                // An id without ":" leaves a single part, and index 1 throws
                // ArrayIndexOutOfBoundsException.
                String type = split[1];
                Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                String selection = "_id=?";
                String[] selectionArgs = {type};
                filePath = getDataColumn(context, contentUri, selection, selectionArgs);
            } else if (isDownloadsDocument(uri)) {
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                filePath = getDataColumn(context, contentUri, null, null);
            }
        } else if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            filePath = getDataColumn(context, uri, null, null);
        } else if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            filePath = uri.getPath();
        }
        return filePath;
    }

    /**
     * Returns the data column of the first matching row, or null when there is no row or the query
     * throws; the cursor is closed in every case.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String filePath = null;
        Cursor cursor = null;
        String[] projection = {MediaStore.MediaColumns.DATA};
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(projection[0]);
                filePath = cursor.getString(columnIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return filePath;
    }

    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * Strict check before upload. It marks every invalid field instead of stopping at the first,
     * fills defaults for theme, organisation, satisfaction and optional counts, and prepares
     * photos and coordinates. For a stored record, each slot without a new bitmap is filled from
     * the record: its stamp is restored and its photo file re-encoded as Base64, because
     * generateImgInFile only encodes non-null bitmaps. For a new form the first three photos are
     * required.
     */
    private boolean validateInputFormation() {

        boolean valid = true;
        //*****************/Attente de la position GPS
        if(attendreGps){
            mainActivityInstance.currentPositionByGps();
            if(mainActivityInstance.isCoordGpsFetch()){
                tableauCoord = mainActivityInstance.currentPosition();
            } else{
                attendreGps = true;
            }
        }
        //**************Vérification des champs vides
        if (txtNomForm.isEmpty() || txtNomForm.length() < 4) {
            editNomForm.setError("Veuillez entrer au moins 4 caractères");
            valid = false;
        } else {
            editNomForm.setError(null);
        }
        // A date needs at least 8 characters, which the pickers' unpadded "d-m-yyyy" always
        // reaches: "7-3-" plus a 4-digit year is exactly 8.
        if (txtDebForm.isEmpty() || txtDebForm.length() < 8) {
            editDebForm.setError("Veuillez entrer une date JJ-MM-AA");
            valid = false;
        } else {
            editDebForm.setError(null);
        }
        if (txtFinForm.isEmpty() || txtFinForm.length() < 8) {
            editFinForm.setError("Veuillez entrer une date JJ-MM-AA");
            valid = false;
        } else {
            editFinForm.setError(null);
        }
        if (txtCommuneForm.isEmpty() || txtCommuneForm.length() < 3) {
            editCommuneForm.setError("Commune incorrecte");
            valid = false;
        } else {
            editCommuneForm.setError(null);
        }
        // A spinner that has reported no selection leaves these null; the defaults keep the text
        // "null" out of the file.
        if(txtThemeForm == null || txtThemeForm.isEmpty()){
            txtThemeForm = "Neant";
        }
        if(txtOrgForm == null || txtOrgForm.isEmpty()){
            txtOrgForm = "RBT-WAP/GIC-WAP";
        }

        if (chNbrH.isEmpty()) {
            editNbrH.setError("Doit être au moins 0");
            valid = false;
        } else {
            // parseInt throws NumberFormatException on text that is not an integer; the check
            // below then rejects negative counts.
            txtNbrH = Integer.parseInt(chNbrH);
            if(txtNbrH >= 0) {
                editNbrH.setError(null);
            } else {
                editNbrH.setError("Doit être au moins 0");
                valid = false;
            }
        }

        if (chNbrF.isEmpty()) {
            editNbrF.setError("Doit être au moins 0");
            valid = false;
        } else {
            txtNbrF = Integer.parseInt(chNbrF);
            // The total is refreshed only when the women count is present and reuses txtNbrH from
            // just above; when that field is empty the earlier total remains, but valid is already
            // false.
            txtNbrTotal = txtNbrH+txtNbrF;

            if(txtNbrF >= 0) {
                editNbrF.setError(null);
            } else {
                editNbrF.setError("Doit être au moins 0");
                valid = false;
            }
        }
        if (txtOrgBene.isEmpty() || txtOrgBene.length() < 4) {
            editOrgBene.setError("Veuillez entrer au moins 4 caractères");
            valid = false;
        } else {
            editOrgBene.setError(null);
        }
        //***************/Information sur le contact du groupe
        if(txtCtc.isEmpty() || txtCtc.length()<3 || !txtCtc.matches(".*[0-9].*")) {
            editCtcForm.setError("Numéro de téléphone manquant");
            valid = false;
        } else {
            editCtcForm.setError(null);
        }
        //***************/Informations portant sur la satisfaction des bénéficiaires
        if(txtSatis1.isEmpty()){
            txtSatis1 = "0";
        }
        if(txtSatis2.isEmpty()){
            txtSatis2 = "0";
        }
        if(txtSatis3.isEmpty()){
            txtSatis3 = "0";
        }
        if(txtSatis4.isEmpty()){
            txtSatis4 = "0";
        }
        if(txtSatis5.isEmpty()){
            txtSatis5 = "0";
        }
        //***************/Informations complémentaires
        if (txtVillageForm.isEmpty() || txtVillageForm.length() < 3) {
            editVillageForm.setError("Village incorrect");
            valid = false;
        } else {
            editVillageForm.setError(null);
        }
        // Group members may not exceed the participants: with 12 men and 9 women, 21 passes and 22
        // fails. Active members are held to the same total, not to the group count.
        if (chMGrp.isEmpty()) {
            editNbrMembreGrp.setError("Doit être au moins 0");
            valid = false;
        } else {
            txtNbrMembreGrp = Integer.parseInt(chMGrp);
            if(txtNbrMembreGrp <= txtNbrTotal) {
                editNbrMembreGrp.setError(null);
            } else {
                editNbrMembreGrp.setError("Le nbr de membres doit être <= le nbr total de participants");
                valid = false;
            }
        }
        if (chMActif.isEmpty()) {
            editNbrMembreActif.setError("Doit être au moins 0");
            valid = false;
        } else {
            txtNbrMembreActif = Integer.parseInt(chMActif);
            if(txtNbrMembreActif <= txtNbrTotal) {
                editNbrMembreActif.setError(null);
            } else {
                editNbrMembreActif.setError("Le nbr de Membres actifs doit être <= le nbr total de participants");
                valid = false;
            }
        }//**********Déplacés internes, jeunes hommes et femmes
        // Blank optional counts are written back as "0" so the form shows what is sent; the val
        // fields are already 0 from recupFieldSaveComplete.
        if (txtNbrDeplaceIntH.isEmpty()) {
            editNbrDeplaceIntH.setText("0");
            valDeplaceIntH = 0;
        }
        if (txtNbrDeplaceIntF.isEmpty()) {
            editNbrDeplaceIntF.setText("0");
            valDeplaceIntF = 0;
        }
        if (txtNbrJeuneH.isEmpty()) {
            editNbrJeuneH.setText("0");
            valJeuneH = 0;
        }
        if (txtNbrJeuneF.isEmpty()) {
            editNbrJeuneF.setText("0");
            valJeuneF = 0;
        }
        // The five satisfaction values must sum to between 100 and 102 inclusive: 40+30+20+10+0 =
        // 100 passes, five times 20.5 = 102.5 fails. A value Float.parseFloat cannot read throws
        // NumberFormatException. The error is attached to the first field only.
        float valSatisGlobal = Float.parseFloat(txtSatis1) + Float.parseFloat(txtSatis2) + Float.parseFloat(txtSatis3) + Float.parseFloat(txtSatis4) + Float.parseFloat(txtSatis5);
        if( valSatisGlobal < 100 || valSatisGlobal > 102) {
            editSatis1.setError("La satisfaction globale doit faire 100% et être conforme à la grille");
            valid = false;
        }
        //*******Vérification sur les photos de l'application
        if(dbExiste){
            // The record is read again from the database; its position replaces whatever the form
            // holds, and each slot without a new photo takes back the stored stamp.
            Formation localFormation = dbForm.getLocalFormation(formIdSelected);
            formLati = localFormation.getLati();
            formLongi = localFormation.getLongi();
            if (bitmapClasse == null) {
                strCoord1 = localFormation.getCoord1();
            }
            if (bitmapEval == null) {
                strCoord2 = localFormation.getCoord2();
            }
            if (bitmapPresence == null) {
                strCoord3 = localFormation.getCoord3();
            }
            if (bitmapPresence2 == null) {
                strCoord4 = localFormation.getCoord4();
            }

            // The stored photo path is decoded, recompressed as JPEG at quality 100 and
            // Base64-encoded into imageClasse. If the file no longer decodes, decodeFile returns
            // null, compress throws NullPointerException, and the catch turns that into a field
            // error.
            if (bitmapClasse == null) {
                String img_classe = localFormation.getImg_classe();
                if(img_classe == null){
                    txtHintImgClasse.setError("Veuillez sélectionner une image de la classe");
                    valid = false;
                } else{
                    String[] tabImgNames = img_classe.split("---");
                    Bitmap bmpClasse = null;
                    ByteArrayOutputStream bYteArrayOuputStream;
                    try {
                        bmpClasse = BitmapFactory.decodeFile(img_classe, optionsGlobale);
                        bYteArrayOuputStream = new ByteArrayOutputStream();
                        bmpClasse.compress(Bitmap.CompressFormat.JPEG, 100, bYteArrayOuputStream);

                        imgBytesClasse = bYteArrayOuputStream.toByteArray();
                        imageClasse = Base64.encodeToString(imgBytesClasse, Base64.DEFAULT);
                    } catch (Exception e) {
                        e.printStackTrace();
                        txtHintImgClasse.setError("Veuillez sélectionner une image de la classe");
                        valid = false;
                    }
                }
            }
            // The evaluation and first presence photos are handled like the class photo and are
            // required in the same way.
            if (bitmapEval == null) {
                String img_eval = localFormation.getImg_eval();
                if(img_eval == null) {
                    txtHintImgEval.setError("Veuillez sélectionner une image de l'évaluation");
                    valid = false;
                } else{
                    String[] tabImgNames = img_eval.split("---");
                    Bitmap bmpEval = null;
                    ByteArrayOutputStream bYteArrayOuputStream;
                    try {
                        bmpEval = BitmapFactory.decodeFile(img_eval, optionsGlobale);
                        bYteArrayOuputStream = new ByteArrayOutputStream();
                        bmpEval.compress(Bitmap.CompressFormat.JPEG, 100, bYteArrayOuputStream);

                        imgBytesEval = bYteArrayOuputStream.toByteArray();
                        imageEval = Base64.encodeToString(imgBytesEval, Base64.DEFAULT);
                    } catch (Exception e) {
                        e.printStackTrace();
                        txtHintImgEval.setError("Veuillez sélectionner une image de l'évaluation");
                        valid = false;
                    }
                }
            }
            if (bitmapPresence == null) {
                String img_presence = localFormation.getImg_presence();
                if(img_presence == null) {
                    txtHintImgPresence.setError("Veuillez sélectionner une image de la présence");
                    valid = false;
                } else{
                    String[] tabImgNames = img_presence.split("---");
                    Bitmap bmpPresence = null;
                    ByteArrayOutputStream bYteArrayOuputStream;
                    try {
                        bmpPresence = BitmapFactory.decodeFile(img_presence, optionsGlobale);
                        bYteArrayOuputStream = new ByteArrayOutputStream();
                        bmpPresence.compress(Bitmap.CompressFormat.JPEG, 100, bYteArrayOuputStream);

                        imgBytesPresence = bYteArrayOuputStream.toByteArray();
                        imagePresence = Base64.encodeToString(imgBytesPresence, Base64.DEFAULT);
                    } catch (Exception e) {
                        e.printStackTrace();
                        txtHintImgPresence.setError("Veuillez sélectionner une image de la présence");
                        valid = false;
                    }
                }
            }
            // The fourth photo is optional: with nothing stored, or a file that cannot be read, it
            // becomes null, which is written into the data file as the text "null".
            if (bitmapPresence2 == null) {
                String img_presence2 = localFormation.getImg_presence2();
                if(img_presence2 == null) {
                    imagePresence2 = null;
                } else{
                    String[] tabImgNames = img_presence2.split("---");
                    Bitmap bmpPresence2 = null;
                    ByteArrayOutputStream bYteArrayOuputStream;
                    try {
                        bmpPresence2 = BitmapFactory.decodeFile(img_presence2, optionsGlobale);
                        bYteArrayOuputStream = new ByteArrayOutputStream();
                        bmpPresence2.compress(Bitmap.CompressFormat.JPEG, 100, bYteArrayOuputStream);

                        imgBytesPresence2 = bYteArrayOuputStream.toByteArray();
                        imagePresence2 = Base64.encodeToString(imgBytesPresence2, Base64.DEFAULT);
                    } catch (Exception e) {
                        e.printStackTrace();
                        imagePresence2 = null;
                    }
                }
            }
        } else{
            // New form: the first three photos must have been taken or picked in this view; the
            // fourth is optional.
            if (bitmapClasse == null) {
                txtHintImgClasse.setError("Veuillez sélectionner une image de la classe");
                valid = false;
            } else {
                txtHintImgClasse.setError(null);
            }
            if (bitmapEval == null) {
                txtHintImgEval.setError("Veuillez sélectionner une image de l'évaluation");
                valid = false;
            } else {
                txtHintImgEval.setError(null);
            }
            if (bitmapPresence == null) {
                txtHintImgPresence.setError("Veuillez sélectionner une image de la présence");
                valid = false;
            } else {
                txtHintImgPresence.setError(null);
            }

            // A coordinate still at 1.0 takes the current tableauCoord value, which is the initial
            // pair if no fix has arrived yet.
            if(formLati==1.0){
                formLati = tableauCoord[0];
            }
            if(formLongi==1.0){
                formLongi = tableauCoord[1];
            }
        }
        return valid;
    }

    /**
     * Reads the profile and the option lists from PrefManager. A theme entry has the form
     * "prefix___title" and is kept only when the prefix starts with "CVA": "CVA1___Irrigation"
     * adds "Irrigation". An entry with that prefix but no "___" makes index 1 throw. An empty list
     * gets a single default entry, so neither spinner is ever empty.
     */
    protected void recupDataProfil() {
        // Récupérer le profil enregistré
        final int prefUserId = prefManForm.getPrefUserId();
        final String prefUserNom = prefManForm.getPrefUserNom();
        final String prefUserTitre = prefManForm.getPrefUserTitre();
        txtIdEditeur = prefUserId;
        txtNomEditeur = prefUserNom;
        txtTitreEditeur = prefUserTitre;
        //*********Récupération des thèmes et des Organisations de formation
        ArrayList<String> prefThemeIntitule = prefManForm.getPrefThemeIntitule();
        for(String theme: prefThemeIntitule) {
            String[] tabThemeCompose = theme.split("___");
            if(tabThemeCompose[0].startsWith("CVA")) {
                listeThemeForm.add(tabThemeCompose[1]);
            }
        }
        if(listeThemeForm.size()==0){
            listeThemeForm.add("Néant");
        }
        ArrayList<String> prefOrgForm = prefManForm.getPrefOrgForm();
        for(String org: prefOrgForm) {
            listeOrgForm.add(org);
        }
        if(listeOrgForm.size()==0){
            listeOrgForm.add("RBT-WAP/GIC-WAP");
        }
    }

    /**
     * Lenient check for a draft that never rejects and always returns true. Blank text becomes
     * "Neant", blank dates become today as "d-m-yyyy", the name falls back to the editor's name,
     * and slots without a new bitmap get a null image so sendFormationDataTampon can restore the
     * stored ones. It also records the formatted name for autocompletion.
     */
    private boolean validateInputFormationTampon() {
        // The local annee, mois and jour shadow the fields, so the fragment's own date fields are
        // left unchanged.
        final Calendar c = Calendar.getInstance();
        int annee = c.get(Calendar.YEAR);
        int mois = c.get(Calendar.MONTH);
        int jour = c.get(Calendar.DAY_OF_MONTH);

        //*****************/Attente de la position GPS
        if(attendreGps){
            mainActivityInstance.currentPositionByGps();
            if(mainActivityInstance.isCoordGpsFetch()){
                tableauCoord = mainActivityInstance.currentPosition();
            } else{
                attendreGps = true;
            }
        }
        //**************Remplissage des champs vides
        if (txtNomForm.isEmpty()) {
            txtNomForm = txtNomEditeur;
        }
        if (txtDebForm.isEmpty()) {
            txtDebForm = (jour + "-" + (mois + 1) + "-" + annee);
        }
        if (txtFinForm.isEmpty()) {
            txtFinForm = (jour + "-" + (mois + 1) + "-" + annee);
        }
        // txtThemeForm and txtOrgForm must be non-null here, which holds once the spinners have
        // reported a selection; isEmpty on null throws NullPointerException.
        if(txtThemeForm.isEmpty()){
            txtThemeForm = "Neant";
        }
        if(txtOrgForm.isEmpty()){
            txtOrgForm = "RBT-WAP/GIC-WAP";
        }
        if (txtCommuneForm.isEmpty()) {
            txtCommuneForm = "Neant";
        }
        if (txtVillageForm.isEmpty()) {
            txtVillageForm = "Neant";
        }

        // recupFieldSaveTampon already turns blanks into 0; these checks also turn negative counts
        // into 0, so -3 becomes 0.
        if(txtNbrH <= 0){
            txtNbrH = 0;
        }
        if(txtNbrF <= 0){
            txtNbrF = 0;
        }
        if(txtNbrMembreGrp <= 0){
            txtNbrMembreGrp = 0;
        }
        if(txtNbrMembreActif <= 0){
            txtNbrMembreActif = 0;
        }
        if (txtOrgBene.isEmpty()) {
            txtOrgBene = "Neant";
        }
        if(txtCtc.isEmpty()) {
            txtCtc = "Neant";
        }

        // Slots with a new bitmap keep the file path from the capture or pick, so a draft stores
        // paths, which loadLocalDBCva later decodes.
        if (bitmapClasse == null) {
            imageClasse = null;
        }
        if (bitmapEval == null) {
            imageEval = null;
        }
        if (bitmapPresence == null) {
            imagePresence = null;
        }
        if (bitmapPresence2 == null) {
            imagePresence2 = null;
        }

        // An edited record keeps the position loaded from the database; only a new draft takes the
        // current tableauCoord.
        if (!dbExiste) {
            formLati = tableauCoord[0];
            formLongi = tableauCoord[1];
        }
        //******Remplissage des champs vides***************/
        if(txtSatis1.isEmpty()){
            txtSatis1 = "0";
        }
        if(txtSatis2.isEmpty()){
            txtSatis2 = "0";
        }
        if(txtSatis3.isEmpty()){
            txtSatis3 = "0";
        }
        if(txtSatis4.isEmpty()){
            txtSatis4 = "0";
        }
        if(txtSatis5.isEmpty()){
            txtSatis5 = "0";
        }

        // transformNom needs a non-empty name; a blank one was already replaced by the editor's
        // name above.
        txtAutoComplete = transformNom(txtNomForm);
        if(!autoCompleteSet.contains(txtAutoComplete)) {
            autoCompleteSet.add(txtAutoComplete);
        }
        prefManForm.setPrefNomAutoComplete(autoCompleteSet);

        return true;
    }

    /**
     * Writes the draft through DatabaseHandler on the UI thread. The satisfaction values and the
     * two-part counts are joined into the stored text forms that loadLocalDBCva splits again.
     */
    private void sendFormationDataTampon(int tailleDB) {
        // A new draft takes the stored count plus one: with 3 records stored it gets id 4.
        int valIdFormation = tailleDB + 1;
        //*************/Regroupement de différentes informations
        String strSatis = txtSatis1+"-"+txtSatis2+"-"+txtSatis3+"-"+txtSatis4+"-"+txtSatis5;
        txtNbrDeplaceInt = valDeplaceIntH+"*"+valDeplaceIntF;
        txtJeune = valJeuneH+"*"+valJeuneF;

        // Edit mode keeps the loaded id, and slots without a new photo take back the stored path,
        // so an update keeps any photo that was not replaced.
        if(dbExiste){
            Formation localFormation = dbForm.getLocalFormation(formIdSelected);
            if(bitmapClasse == null){
                imageClasse = localFormation.getImg_classe();
            }
            if(bitmapEval == null){
                imageEval = localFormation.getImg_eval();
            }
            if(bitmapPresence == null){
                imagePresence = localFormation.getImg_presence();
            }
            if(bitmapPresence2 == null){
                imagePresence2 = localFormation.getImg_presence2();
            }
            Formation formationTampon = new Formation(formIdSelected, txtIdEditeur, valOnlineId, valEtatData, txtNomEditeur, txtTitreEditeur, txtNomForm, txtDebForm, txtFinForm, txtPaysForm,
                    txtCommuneForm, txtVillageForm, txtThemeForm, txtOrgForm, txtOrgBene, txtCtc, strSatis, txtNbrMembreGrp, txtNbrMembreActif, txtNbrH, txtNbrF, txtNbrTotal,
                    imageClasse, imageEval, imagePresence, imagePresence2, formLati, formLongi, txtNbrDeplaceInt, txtJeune, strCoord1, strCoord2, strCoord3, strCoord4);
            //*********Enregistrement dans DB
            int top = dbForm.updateLocalFormation(formationTampon);
            progressDialogTampon.dismiss();
            if (top >= 1) {
                String msg = "TemporaireModOk";
                dialogueBox(msg);
            } else {
                String msg = "TemporaireErreur";
                dialogueBox(msg);
            }
        } else{
            Formation formationTampon = new Formation(valIdFormation, txtIdEditeur, valOnlineId, valEtatData, txtNomEditeur, txtTitreEditeur, txtNomForm, txtDebForm, txtFinForm, txtPaysForm,
                    txtCommuneForm, txtVillageForm, txtThemeForm, txtOrgForm, txtOrgBene, txtCtc, strSatis, txtNbrMembreGrp, txtNbrMembreActif, txtNbrH, txtNbrF, txtNbrTotal,
                    imageClasse, imageEval, imagePresence, imagePresence2, formLati, formLongi, txtNbrDeplaceInt, txtJeune, strCoord1, strCoord2, strCoord3, strCoord4);
            //*********Enregistrement dans DB
            long idEnreg = dbForm.addLocalFormation(formationTampon);
            progressDialogTampon.dismiss();
            if (idEnreg >= 1) {
                String msg = "TemporaireOk";
                dialogueBox(msg);
            } else {
                String msg = "TemporaireErreur";
                dialogueBox(msg);
            }
        }
    }

    //***************************************Génération du fichier de données à envoyer au serveur
    private String generateImgInFile(String namefile){
        //*********Compression des images et encodage en Base64
        if(bitmapClasse != null) {
            // Base64.DEFAULT inserts a line break every 76 characters, so an image value spans
            // many lines between two separators.
            ByteArrayOutputStream bYteArrayOuputStream = new ByteArrayOutputStream();
            bitmapClasse.compress(Bitmap.CompressFormat.JPEG, 100, bYteArrayOuputStream);

            imgBytesClasse = bYteArrayOuputStream.toByteArray();
            imageClasse = Base64.encodeToString(imgBytesClasse, Base64.DEFAULT);
        }
        if(bitmapEval != null) {
            ByteArrayOutputStream bYteArrayOuputStream = new ByteArrayOutputStream();
            bitmapEval.compress(Bitmap.CompressFormat.JPEG, 100, bYteArrayOuputStream);

            imgBytesEval = bYteArrayOuputStream.toByteArray();
            imageEval = Base64.encodeToString(imgBytesEval, Base64.DEFAULT);
        }
        if(bitmapPresence != null) {
            ByteArrayOutputStream bYteArrayOuputStream = new ByteArrayOutputStream();
            bitmapPresence.compress(Bitmap.CompressFormat.JPEG, 100, bYteArrayOuputStream);

            imgBytesPresence = bYteArrayOuputStream.toByteArray();
            imagePresence = Base64.encodeToString(imgBytesPresence, Base64.DEFAULT);
        }
        if(bitmapPresence2 != null) {
            ByteArrayOutputStream bYteArrayOuputStream = new ByteArrayOutputStream();
            bitmapPresence2.compress(Bitmap.CompressFormat.JPEG, 100, bYteArrayOuputStream);

            imgBytesPresence2 = bYteArrayOuputStream.toByteArray();
            imagePresence2 = Base64.encodeToString(imgBytesPresence2, Base64.DEFAULT);
        }

        //*************/Regroupement de différentes informations
        String strSatis = txtSatis1+"-"+txtSatis2+"-"+txtSatis3+"-"+txtSatis4+"-"+txtSatis5;
        txtNbrDeplaceInt = valDeplaceIntH+"*"+valDeplaceIntF;
        txtJeune = valJeuneH+"*"+valJeuneF;

        //***************************Contenu du fichier de données
        String content = txtIdEditeur+
                "\n\r***\n\r"+valOnlineId+
                "\n\r***\n\r"+valEtatData+
                "\n\r***\n\r"+txtNomEditeur+
                "\n\r***\n\r"+txtNomForm+
                "\n\r***\n\r"+new String("Néant")+
                "\n\r***\n\r"+txtDebForm+
                "\n\r***\n\r"+txtFinForm+
                "\n\r***\n\r"+txtPaysForm+
                "\n\r***\n\r"+txtCommuneForm+
                "\n\r***\n\r"+txtVillageForm+
                "\n\r***\n\r"+txtThemeForm+
                "\n\r***\n\r"+new String("Néant")+
                "\n\r***\n\r"+txtOrgForm+
                "\n\r***\n\r"+txtOrgBene+
                "\n\r***\n\r"+txtCtc+
                "\n\r***\n\r"+strSatis+
                "\n\r***\n\r"+txtNbrH+
                "\n\r***\n\r"+txtNbrF+
                "\n\r***\n\r"+txtNbrTotal+
                "\n\r***\n\r"+txtNbrMembreGrp+
                "\n\r***\n\r"+txtNbrMembreActif+
                "\n\r***\n\r"+formLati+
                "\n\r***\n\r"+formLongi+
                "\n\r***\n\r"+imageClasse+
                "\n\r***\n\r"+imageEval+
                "\n\r***\n\r"+imagePresence+
                "\n\r***\n\r"+imagePresence2+
                "\n\r***\n\r"+txtNbrDeplaceInt+
                "\n\r***\n\r"+txtJeune+
                "\n\r***\n\r"+strCoord1+
                "\n\r***\n\r"+strCoord2+
                "\n\r***\n\r"+strCoord3+
                "\n\r***\n\r"+strCoord4;

        String filePath = "";
        try {
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
            final String time = sdf.format(new Date());
            // createTempFile adds random digits to "cva", so each save creates a new file;
            // fileData keeps it for saveDataToServer.
            fileData = File.createTempFile("cva", ".txt", fragContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS));

            // The writer is closed in finally even when writing throws; the IOException is then
            // caught below and the empty path returned.
            FileWriter fileWriter = new FileWriter(fileData);
            try {
                fileWriter.write(content);
                fileWriter.flush();
            } finally {
                fileWriter.close();
            }

            filePath = fileData.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return filePath;
    }

    /**
     * Formats a name for autocompletion: every word but the last in upper case, the last
     * capitalised with the rest lower case, so "groupe des femmes" becomes "GROUPE DES Femmes". A
     * single word comes back with a leading space, as " Femmes". The last word must be non-empty,
     * or substring(0, 1) throws StringIndexOutOfBoundsException, as it does for an empty name.
     */
    private String transformNom(String nomEvent){
        String eventBef = "", eventEnd = "", eventTotal = "";
        String[] tabNomSplit = nomEvent.split(" ");
        for(int i=0; i< (tabNomSplit.length-1); i++){
            eventBef = eventBef+" "+tabNomSplit[i].toUpperCase();
        }
        int indMaxW = tabNomSplit.length - 1;
        eventEnd = tabNomSplit[indMaxW].substring(0, 1).toUpperCase()+tabNomSplit[indMaxW].substring(1).toLowerCase();

        eventTotal = eventBef.trim() + " " + eventEnd;
        return eventTotal;
    }

    //**************/POST de la formation
    private String currentDateFile = "";
    /**
     * Posts fileData to the API base URL from the string resources plus "cva". The upload runs on
     * an AsyncTask background thread, while progress and the result are handled on the UI thread.
     * The multipart body is wrapped in a CountingRequestBody that publishes the percentage written
     * so far.
     */
    private void saveDataToServer() {
        pDialogFile.setProgress(0);
        urlSaveFormation = getString(R.string.app_url_api)+"cva";
        // The file reference is captured in a final local before the background thread starts.
        final File file = fileData;
        new AsyncTask<Integer, Integer, String>() {
            protected String doInBackground(Integer... progress) {
                try {
                    String extension = getFileExt(file.getName());
                    MultipartBody requestBody = RequestBuilder.uploadRequestBody(file.getName(), extension, "someUploadTok", file, "cva");
                    CountingRequestBody countingRequestBody = new CountingRequestBody(requestBody, new CountingRequestBody.Listener() {
                        @Override
                        public void onRequestProgress(long bytesWritten, long contentLength) {
                            // Percent written: 250000 of 1000000 bytes gives 25. A negative
                            // content length yields a negative value, which is only logged.
                            float totalBytesRead = ((float) bytesWritten * 100) / contentLength;
                            if(totalBytesRead >= 0) {
                                publishProgress(Math.round(totalBytesRead));
                            } else{
                                Log.e("********No progress ", "Something went wrong");
                            }
                        }
                    });
                    // reponseHttp is a field. If POST throws, "connexion_interrompue" is returned,
                    // and onPostExecute shows it through the JSON error branch.
                    reponseHttp = ApiOkHttp.POST(client, urlSaveFormation, countingRequestBody);
                } catch (IOException e) {
                    e.printStackTrace();
                    reponseHttp = "connexion_interrompue";
                }
                return reponseHttp;
            }
            // Runs on the UI thread. The reply is parsed as JSON with a "result" string and an
            // "online_id" int; online_id is read before result is compared, so a reply lacking it
            // goes to the catch branch, which shows the raw body. On "ok" the upload is recorded
            // and the stored record deleted; "duplique" and "500" get their own messages; any
            // other value is shown as it is.
            protected void onPostExecute(String result) {
                pDialogFile.dismiss();
                if(result != null) {
                    try {
                        JSONObject json = new JSONObject(result);
                        String reponse = json.getString("result");
                        valOnlineId = json.getInt("online_id");
                        if (reponse.equalsIgnoreCase("ok")) {
                            valEtatData = 1;
                            // Hour and minute are read when the upload succeeds. The date in
                            // currentDateFile was captured when the view was created.
                            final Calendar calEnvoi = Calendar.getInstance();
                            final int heure = calEnvoi.get(Calendar.HOUR_OF_DAY);
                            final int minute = calEnvoi.get(Calendar.MINUTE);
                            // Minutes are not padded: 9:05 gives "9h:5min".
                            currentDateFile = currentDateFile+"  à  "+heure+"h:"+minute+"min";
                            //***********Enregistrement du thème et du lieu dans la base locale
                            dbForm.addLocalFichier(new Fichier(txtThemeForm, txtCommuneForm + " " + txtVillageForm, currentDateFile));
                            // The record with formIdSelected is deleted; for a form that was never
                            // saved as a draft that id is 0.
                            dbForm.deleteLocalFormation(new Formation(formIdSelected, txtIdEditeur, valOnlineId, valEtatData));
                            String msg = "ok";
                            dialogueBox(msg);
                        } else {
                            if(reponse.equalsIgnoreCase("duplique")){
                                String msg = "duplique";
                                dialogueBox(msg);
                            } else if(reponse.equalsIgnoreCase("500")){
                                String msg = "echec_serveur";
                                dialogueBox(msg);
                            } else{
                                Log.e("*****PROGRESS RESULT", "Erreur onPostExecute "+reponse+"---"+reponseHttp);
                                dialogueBox(reponse);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("*****PROGRESS RESULT", "Erreur onPostExecute "+result+"---"+reponseHttp);
                        dialogueBox(result);
                    }
                } else{
                    // A null result reaches here only when POST returned null; the same null is
                    // passed on, so equalsIgnoreCase throws inside dialogueBox and no dialog
                    // appears.
                    Log.e("*****SEND RESULT", "Erreur onPostExecute "+result+"---"+reponseHttp);
                    dialogueBox(reponseHttp);
                }
            }
            protected void onPreExecute() {}
            // Moves the horizontal bar to the published percentage.
            protected void onProgressUpdate(Integer... progress){
                pDialogFile.setProgress(progress[0]);
            }
        }.execute();
    }

    /**
     * Returns the text after the last dot: "cva123.txt" gives "txt". Without a dot lastIndexOf
     * gives -1 and the whole name is returned.
     */
    private static String getFileExt(String fileName) {
        int result = fileName.lastIndexOf("."), length = fileName.length();
        return fileName.substring(result + 1, length);
    }

    //*****************Dialog
    private void dialogueBox(String msg){
        CustomDialogView dialog = new CustomDialogView();
        try {
            if (msg.equalsIgnoreCase("ok")) {
                msg = "Données sauvegardées et envoyées avec succès !";
                dialog.showCustomDialog(getActivity(), msg, 1);
                afficherFrag();
            } else if (msg.equalsIgnoreCase("echec")) {
                msg = getString(R.string.volley_error_network);
                dialog.showCustomDialog(getActivity(), msg
                        , 0);
            } else if (msg.equalsIgnoreCase("duplique")) {
                msg = "Donnée doublon. Veuillez corriger les informations et renvoyer.\n Merci";
                dialog.showCustomDialog(getActivity(), msg, 2);
                afficherFrag();
            } else if (msg.equalsIgnoreCase("TemporaireOk")) {
                msg = "Enregistrement temporaire effectué avec succès.";
                dialog.showCustomDialog(getActivity(), msg, 1);
                afficherFrag();
            } else if (msg.equalsIgnoreCase("TemporaireModOk")) {
                msg = "Données temporaires modifiées avec succès.";
                dialog.showCustomDialog(getActivity(), msg, 1);
                afficherFrag();
            } else if (msg.equalsIgnoreCase("TemporaireErreur")) {
                msg = "Erreur lors de l'enregistrement temporaire. Veuillez réessayer s'il vous plait";
                dialog.showCustomDialog(getActivity(), msg, 0);
            } else if (msg.equalsIgnoreCase("connexion_interrompue")) {
                msg = "Connexion interrompue. Veuillez vérifier votre connexion internet et réessayer";
                dialog.showCustomDialog(getActivity(), msg, 0);
            } else{
                msg = "Erreur !!! \n" + msg;
                dialog.showCustomDialog(getActivity(), msg, 0);
            }
        } catch (NullPointerException e){
            e.printStackTrace();
        }
    }
    //*********************************Retour au fragment des thèmes
    private void afficherFrag() {
        final FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.lytMainActivity, ThemeFragment.newInstance("Ok", "Ok"));
        ft.commit();
    }
    //*******************Deletion des fichiers générés
    private void deleteGeneratedFiles(){
        try {
            boolean deleted = fileData.delete();
            if (!deleted) {
                fileData.getCanonicalFile().delete();
                if (fileData.exists()) {
                    fragContext.deleteFile(fileData.getName());
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each photo button checks read storage, write storage and camera in that order. A missing
     * permission is requested and ends the chain for that tap, so several taps may be needed; the
     * slot flag is set only once all three are granted, just before the capture starts.
     */
    private void initBtnListeners() {//***********Réaction au clique des boutons Image
        btnImgClasse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vje) {
                if (checkPermissionREAD_EXTERNAL_STORAGE(getContext())) {
                    if (checkPermissionWRITE_EXTERNAL_STORAGE(getContext())) {
                        if(checkPermissionCAMERA(getContext())){
                            isImgClasse = true;
                            dispatchTakePictureIntent();
                        }
                    }
                }
            }
        });
        btnImgEval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vje) {
                if (checkPermissionREAD_EXTERNAL_STORAGE(getContext())) {
                    if (checkPermissionWRITE_EXTERNAL_STORAGE(getContext())) {
                        if(checkPermissionCAMERA(getContext())){
                            isImgEval = true;
                            dispatchTakePictureIntent();
                        }
                    }
                }
            }
        });
        btnImgPresence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vje) {
                if (checkPermissionREAD_EXTERNAL_STORAGE(getContext())) {
                    if (checkPermissionWRITE_EXTERNAL_STORAGE(getContext())) {
                        if(checkPermissionCAMERA(getContext())){
                            isImgPresence = true;
                            dispatchTakePictureIntent();
                        }
                    }
                }
            }
        });
        btnImgPresence2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vje) {
                if (checkPermissionREAD_EXTERNAL_STORAGE(getContext())) {
                    if (checkPermissionWRITE_EXTERNAL_STORAGE(getContext())) {
                        if(checkPermissionCAMERA(getContext())){
                            isImgPresence2 = true;
                            dispatchTakePictureIntent();
                        }
                    }
                }
            }
        });
    }

    /**
     * Long toast on the fragment's context, used for GPS waits and an empty gallery pick.
     */
    private void displayToast(String toastMessage) {
        Toast toast = Toast.makeText(fragContext,toastMessage,Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Implemented by a host that wants onButtonPressed calls forwarded to it.
     */
    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(Uri uri);
    }
}
