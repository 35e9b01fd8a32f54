/*
 * Drives an Android form that creates or edits a Pepiniere record: text fields, three spinners, a
 * species table whose rows can be added at run time, and four photo slots, with camera photos also
 * tagged with GPS coordinates and time. onCreateView binds the views, fills the spinners, arms the
 * date pickers and, when a positive pepiniereId argument arrived, prefills everything from the
 * local DatabaseHandler record and switches to edit mode. Both save buttons run getFieldData,
 * validateInput and getEspecePepiniereData in that order, because each step reads fields the one
 * before it filled. The server path writes every value into a text file, uploads it as multipart
 * through OkHttp on an AsyncTask, and stores the record locally only when the JSON reply carries a
 * positive pepiniere_id. The buffer path, saveDataToTampon, writes straight to the local database,
 * and both paths end by opening HomePepiniereActivity.
 */
package com.tortavan.waptraining.Fragments.Pepiniere;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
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
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.tortavan.waptraining.Activities.Pepiniere.AddPepiniereActivity;
import com.tortavan.waptraining.Activities.Pepiniere.HomePepiniereActivity;
import com.tortavan.waptraining.Models.Pepiniere;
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
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class AddPepiniereFragment extends Fragment {

    /**
     * Adapter over listeOrg for spinOngAppartenance; it is created in loadSpinner and
     * loadPepiniereForEdit inserts the stored value into it, so loadSpinner must run first.
     */
    private ArrayAdapter<String> adapterListeOrg;
    /**
     * Context taken in onCreateView and used for dialogs, toasts, the database, file directories
     * and content queries; the permission checks cast it to Activity.
     */
    private Context ceCtx;
    /**
     * Calendar snapshot taken once in loadDatePicker; generateDataOnSD reads its hour and minute,
     * so the created-at stamp shows when the form was opened, not when it was saved.
     */
    private Calendar calFile;
    private PrefManager prefMan;
    private DatabaseHandler dbPepiniere;
    private OkHttpClient client;

    /**
     * Host activity cast in onCreateView; it supplies currentPositionByGps, isCoordGpsFetch and
     * currentPosition, and the cast throws ClassCastException if the fragment sits in any other
     * activity.
     */
    private AddPepiniereActivity mainActivityInstance = null;

    private LinearLayout lytAddPep;
    private Button btnAddRowPep;
    private Spinner spinNomEspece0, spinOngAppartenance, spinCommunePep, spinStatutSite;
    private EditText editVariete0, editDateSemis0, editPotInit0, editPotActu0, editPrixPot0, editRacineInit0, editRacineActu0, editPrixRacine0, editDateActu;
    private TextInputEditText editNomPepiniere, editVillagePep, editNomPep, editPhone1Pep, editPhone2Pep, editAnExp, editCapacity;
    private TextInputEditText editMaterialPep, editSuperficieDeclare;
    private ImageView imgView1, imgView2, imgView3, imgView4;
    private Button btnImg1, btnImg2, btnImg3, btnImg4, btnSavePep, btnSaveTampon;
    private TextView txtHintImg1, txtHintImg2, txtHintImg3, txtHintImg4;
    private TableLayout lytTable;
    /**
     * Pixel sizes read from dimension resources in initComponents and applied to every species row
     * built at run time, so added rows match the layout's own row.
     */
    private int hauteur, largeur, largeur2, sizePadding;
    private LinearLayout vertLytEspece;
    /**
     * Date and time fields snapshotted in loadDatePicker; they feed both the created-at string and
     * every photo coordinate string.
     */
    private int annee, mois, jour, heure, minute;
    /**
     * Index of the last species row; rows carry tags with suffixes 0 through rowPep, and
     * getEspecePepiniereData loops over exactly that range, so the value must equal the row count
     * minus one.
     */
    private int rowPep = 0;
    private ArrayList<String> listeEspece;
    private String strNomPepiniere, strCommune, strVillage, strNomPep, strPhone1, strPhone2, strAnExp, strCapacity, strMaterial;
    private String strOng, strStatutSite, strDateActu, strSuperficie;
    private String strEspecePepiniere = "";

    /**
     * Request codes handed to ActivityCompat.requestPermissions by the checks and rationale
     * dialogs; a check that requests always returns false, so the user taps the image button again
     * after granting.
     */
    final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;
    final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 125;
    final int MY_PERMISSIONS_REQUEST_CAMERA = 125;

    /**
     * Marks which photo slot the pending camera or gallery result belongs to; a button tap sets
     * one, and the result callback clears it once processed or clears all four on cancel.
     */
    private boolean isImg1 = false, isImg2 = false, isImg3 = false, isImg4 = false;
    /**
     * Photo tags of the form lat***lon***d/m/yyyy h:m, filled when a camera photo returns with a
     * GPS fix; in edit mode they start from the stored record.
     */
    private String strCoord1, strCoord2, strCoord3, strCoord4;
    /**
     * Per-slot image strings: a file path after capture or gallery pick, replaced by Base64 JPEG
     * text in generateDataOnSD or, for untouched slots in edit mode, in validateInput.
     */
    private String strImg1 = "", strImg2 = "", strImg3 = "";
    /**
     * Absolute path of the last file created by createImageFile; displayPicture decodes the camera
     * result from it, so it must be set before the camera opens.
     */
    private String currentPhotoPath = "";
    private String strImg4 = "";
    /**
     * JPEG bytes at quality 100 produced just before Base64 encoding; they are rebuilt at each
     * save.
     */
    private byte[] imgBytes1, imgBytes2, imgBytes3, imgBytes4;
    /**
     * Horizontal progress dialog created by each save click; onProgressUpdate moves it and
     * onPostExecute, a failed file write or saveDataToTampon's caller flow ends it.
     */
    private ProgressDialog pDialogSave;
    private int mYear, mMonth, mDay;

    private Bitmap bitmap1, bitmap2, bitmap3, bitmap4;
    /**
     * Shared decode options with inSampleSize 4, so every decoded photo has a quarter of the width
     * and height: a 4000 x 3000 file becomes 1000 x 750.
     */
    private BitmapFactory.Options optionsGlobale;

    /**
     * Totals over all species rows, reset and summed in getEspecePepiniereData, then written into
     * the upload and the local record.
     */
    private int valCapacity, valAnExp, valPotInit, valPotActu, valRacineInit,valRacineActu;
    private String strUrlSavePep,strCreatedAt, strUpdatedAt;
    /**
     * valEtatData comes from the stored record in edit mode and is set to 1 before upload and
     * after a good reply; onlineIdPep is the server id, 0 until a reply gives one; valIdPepiniere
     * is the local id from the arguments.
     */
    private int valEtatData, onlineIdPep, valIdPepiniere;
    private double valSuperficie;

    private int valUserId = 0;
    /**
     * Number of species rows in edit mode, taken from the stored record and raised by each added
     * row; the add-row click uses it to find the last row.
     */
    private int nbrEspeceEdition = 0;
    private boolean isForEdition=false;

    /**
     * The coordinates 1.0 are treated as unset by validateInput; tableauCoord starts as a fixed
     * default pair and is replaced once the host activity reports a GPS fix.
     */
    private double formLati = 1.0, formLongi = 1.0, tableauCoord[]= {10.311,1.382};
    /**
     * Set when no GPS fix existed in onCreateView; validateInput polls again at each save while it
     * stays true.
     */
    private boolean attendreGps = false;

    private ArrayList<String> listeOrg = new ArrayList<String>();

    /**
     * Temporary data file written by generateDataOnSD and read by the upload task; a new file is
     * created at every server save.
     */
    private File fileData;
    private String finalFichierPath ="";
    private String resuServer = "";
    private String currentDateFile;
    /**
     * Last upload reply, or connexion_interrompue after an IOException; onPostExecute and
     * dialogueBox read it.
     */
    private String reponseOkHttp = "";

    /**
     * Keys used by newInstance; onCreate reads only the int argument pepiniereId, so a fragment
     * built by newInstance starts in create mode.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public AddPepiniereFragment() {
    }

    /**
     * Builds the fragment with two string arguments in a Bundle; edit mode needs a caller that
     * puts a positive int under pepiniereId instead.
     */
    public static AddPepiniereFragment newInstance(String param1, String param2) {
        AddPepiniereFragment fragment = new AddPepiniereFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the local record id from the arguments, default 0; a positive value later makes
     * loadPepiniereForEdit switch the form to edit mode.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            valIdPepiniere = getArguments().getInt("pepiniereId", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Every later findViewById and findViewWithTag goes through this root, so species rows
        // built at run time must be added inside it to be found at save time.
        lytAddPep = (LinearLayout) inflater.inflate(
                R.layout.fragment_add_pepiniere, container, false);

        ceCtx = getContext();
        prefMan = new PrefManager(ceCtx);
        dbPepiniere = new DatabaseHandler(ceCtx);
        client = new OkHttpClient();
        optionsGlobale = new BitmapFactory.Options();
        // Quarter-size decoding keeps four photos in memory at once; each later decode in this
        // class passes these options.
        optionsGlobale.inSampleSize = 4;

        // Starts a GPS request on the host and uses the fix at once if one is already there;
        // otherwise attendreGps makes later code poll again.
        mainActivityInstance = (AddPepiniereActivity) getActivity();
        mainActivityInstance.currentPositionByGps();

        if(mainActivityInstance.isCoordGpsFetch())
        {
            tableauCoord = mainActivityInstance.currentPosition();
        }
        else {
            attendreGps = true;
        }

        // The order matters: initComponents binds the views the rest use, loadSpinner creates
        // adapterListeOrg that edit mode inserts into, and loadPepiniereForEdit runs last so the
        // stored record overwrites the profile values prefilled from preferences.
        initComponents();
        loadSpinner();
        loadDatePicker();
        initializeImgButton();
        loadPepiniereForEdit();

        btnAddRowPep.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // In edit mode the last row index comes from nbrEspeceEdition. Example: a stored
                // record with 3 rows gives rowPep 2, so editPrixRacine2 is checked, and adding a
                // row raises rowPep to 3 and nbrEspeceEdition to 4.
                if(isForEdition) {
                    rowPep = nbrEspeceEdition-1;
                }

                // Only the last column of the last row is tested as the sign that the row is
                // filled; the full check of every column waits for getEspecePepiniereData at save
                // time.
                EditText edit = (EditText) lytAddPep.findViewWithTag("editPrixRacine" + rowPep);
                String strPrixRacine = edit.getText().toString();

                if(!strPrixRacine.isEmpty()) {
                    addRowEspecePepiniere();
                }
                else
                {
                    Toast.makeText(ceCtx, "Veuillez remplir la ligne avant d'en ajouter à nouveau", Toast.LENGTH_LONG).show();
                }
            }
        });

        btnSavePep.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // getFieldData must run first because validateInput and the save methods read the
                // str and val fields it fills; the && stops before reading species rows when the
                // main fields fail, though every field error has already been shown.
                getFieldData();

                if (validateInput() && getEspecePepiniereData()) {

                    // These copies run after validateInput, so the coordinates held in
                    // tableauCoord at this moment are the ones written to the file and the record.
                    formLati = tableauCoord[0];
                    formLongi = tableauCoord[1];

                    pDialogSave = new ProgressDialog(ceCtx);
                    pDialogSave.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    pDialogSave.setCancelable(false);
                    pDialogSave.setMessage("Enregistrement en cours ...");
                    pDialogSave.show();

                    // generateDataOnSD returns an empty string when the file cannot be written;
                    // the dialog is dismissed here because no upload task will do it.
                    finalFichierPath = generateDataOnSD("wapPepiniereFile.txt");
                    if (finalFichierPath.isEmpty()) {
                        pDialogSave.dismiss();
                        dialogueBox("Impossible d'écrire le fichier de données.");
                    } else {
                        // The upload runs asynchronously; this click handler returns at once and
                        // the AsyncTask's onPostExecute finishes the flow.
                        saveDataToServer();
                    }
                }
                else {
                    Toast.makeText(ceCtx, "Formulaire incomplet", Toast.LENGTH_LONG).show();
                }
            }
        });

        btnSaveTampon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                getFieldData();

                // The buffer save runs the same validation as the server save but writes no file
                // and makes no request; the progress dialog it shows stays up until the new
                // activity covers it.
                if (validateInput() && getEspecePepiniereData()) {

                    formLati = tableauCoord[0];
                    formLongi = tableauCoord[1];

                    pDialogSave = new ProgressDialog(ceCtx);
                    pDialogSave.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    pDialogSave.setCancelable(false);
                    pDialogSave.setMessage("Sauvegarde temporaire ...");
                    pDialogSave.show();

                    saveDataToTampon();
                }
                else {
                    Toast.makeText(ceCtx, "Formulaire incomplet", Toast.LENGTH_LONG).show();
                }

            }
        });

        // A second GPS poll at the end of onCreateView; if there is still no fix, attendreGps
        // stays true and validateInput retries at save time.
        if(attendreGps) {
            mainActivityInstance.currentPositionByGps();

            if(mainActivityInstance.isCoordGpsFetch())
            {
                tableauCoord = mainActivityInstance.currentPosition();
            }
            else {
                attendreGps = true;
            }
        }

        return lytAddPep;
    }

    /**
     * Binds the fixed views of the layout, including the row-0 species views; later tag lookups
     * with suffix 0 rely on the layout's row-0 views carrying tags such as editPrixRacine0.
     */
    private void initComponents() {

        editNomPepiniere = lytAddPep.findViewById(R.id.editNomPepiniere);
        spinCommunePep = lytAddPep.findViewById(R.id.spinCommunePep);
        editVillagePep = lytAddPep.findViewById(R.id.editVillagePep);
        editNomPep = lytAddPep.findViewById(R.id.editNomPep);
        editPhone1Pep = lytAddPep.findViewById(R.id.editPhone1Pep);
        editPhone2Pep = lytAddPep.findViewById(R.id.editPhone2Pep);
        editAnExp = lytAddPep.findViewById(R.id.editAnExp);
        editCapacity = lytAddPep.findViewById(R.id.editCapacity);
        editMaterialPep = lytAddPep.findViewById(R.id.editMaterialPep);

        spinStatutSite = lytAddPep.findViewById(R.id.spinStatutSite);
        spinOngAppartenance = lytAddPep.findViewById(R.id.spinOngAppartenance);
        editDateActu = lytAddPep.findViewById(R.id.editDateActu);
        editSuperficieDeclare = lytAddPep.findViewById(R.id.editSuperficieDeclare);

        spinNomEspece0 = lytAddPep.findViewById(R.id.spinNomEspece0);
        editVariete0 = lytAddPep.findViewById(R.id.editVariete0);
        editDateSemis0 = lytAddPep.findViewById(R.id.editDateSemis0);
        editPotInit0 = lytAddPep.findViewById(R.id.editPotInit0);
        editPotActu0 = lytAddPep.findViewById(R.id.editPotActu0);
        editPrixPot0 = lytAddPep.findViewById(R.id.editPrixPot0);
        editRacineInit0 = lytAddPep.findViewById(R.id.editRacineInit0);
        editRacineActu0 = lytAddPep.findViewById(R.id.editRacineActu0);
        editPrixRacine0 = lytAddPep.findViewById(R.id.editPrixRacine0);

        vertLytEspece = lytAddPep.findViewById(R.id.vertLytEspece);
        btnAddRowPep = lytAddPep.findViewById(R.id.btnAddRowPep);

        btnImg1 = lytAddPep.findViewById(R.id.btnImg1);
        btnImg2 = lytAddPep.findViewById(R.id.btnImg2);
        btnImg3 = lytAddPep.findViewById(R.id.btnImg3);
        btnImg4 = lytAddPep.findViewById(R.id.btnImg4);

        btnSavePep = lytAddPep.findViewById(R.id.btnSavePep);
        btnSaveTampon = lytAddPep.findViewById(R.id.btnSaveTampon);

        imgView1 = lytAddPep.findViewById(R.id.imgView1);
        imgView2 = lytAddPep.findViewById(R.id.imgView2);
        imgView3 = lytAddPep.findViewById(R.id.imgView3);
        imgView4 = lytAddPep.findViewById(R.id.imgView4);

        txtHintImg1 = lytAddPep.findViewById(R.id.txtHintImg1);
        txtHintImg2 = lytAddPep.findViewById(R.id.txtHintImg2);
        txtHintImg3 = lytAddPep.findViewById(R.id.txtHintImg3);
        txtHintImg4 = lytAddPep.findViewById(R.id.txtHintImg4);
        lytTable = lytAddPep.findViewById(R.id.idTableLytEsp);

        // Pixel sizes used by the run-time species rows so they line up with the row defined in
        // the layout.
        hauteur = getResources().getDimensionPixelSize(R.dimen.form_row_height_2);
        largeur = getResources().getDimensionPixelSize(R.dimen.form_row_width);
        largeur2 = getResources().getDimensionPixelSize(R.dimen.form_row_width_2);
        sizePadding = getResources().getDimensionPixelSize(R.dimen.form_row_padding);

        // Owner name and phones are prefilled from the saved profile; in edit mode
        // loadPepiniereForEdit overwrites them with the stored values.
        valUserId = prefMan.getPrefUserPepId();
        editNomPep.setText(prefMan.getPrefUserPepNom()+" "+prefMan.getPrefUserPepPrenom());
        editPhone1Pep.setText(prefMan.getPrefUserPepPhone1());
        editPhone2Pep.setText(prefMan.getPrefUserPepPhone2());

        editMaterialPep.setText("");

        // If the ong string array is empty, one fixed entry is added so the spinner has a
        // selectable item and strOng can get a value.
        final String[] items = getResources().getStringArray(R.array.liste_ong);
        listeOrg = new ArrayList<String>(Arrays.asList(items));
        if(listeOrg.size() == 0)
        {
           listeOrg.add("RBT-WAP/GIC-WAP");
        }
    }

    /**
     * Wires the spinners: each listener copies the selected text into strOng, strCommune or
     * strStatutSite, which are read only at save time. Spinner reports its first position once
     * laid out, so those fields get the first item without a user choice.
     */
    private void loadSpinner() {

        adapterListeOrg = new ArrayAdapter<String>(ceCtx, R.layout.support_simple_spinner_dropdown_item, listeOrg);
        adapterListeOrg.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        spinOngAppartenance.setAdapter(adapterListeOrg);
        spinOngAppartenance.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                strOng = adapterView.getItemAtPosition(pos).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        // No adapter is set here for spinCommunePep; in edit mode loadPepiniereForEdit gives it
        // one with the stored commune first.
        spinCommunePep.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                strCommune = parent.getItemAtPosition(position).toString();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spinStatutSite.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                strStatutSite = adapterView.getItemAtPosition(pos).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });


        // The species list loaded here backs row 0 and is handed to every row added later by
        // addRowEspecePepiniere.
        final String[] items = getResources().getStringArray(R.array.liste_espece_pepiniere);
        listeEspece = new ArrayList<String>(Arrays.asList(items));

        ArrayAdapter adapter2 = new ArrayAdapter(ceCtx, android.R.layout.simple_spinner_item, listeEspece);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinNomEspece0.setAdapter(adapter2);
    }

    /**
     * Snapshots the date and time into fields, switches the default locale and resource
     * configuration to French for the whole process, and arms the two fixed date fields to open a
     * picker on focus.
     */
    private void loadDatePicker() {

        calFile = Calendar.getInstance();
        annee = calFile.get(Calendar.YEAR);
        mois = calFile.get(Calendar.MONTH);
        jour = calFile.get(Calendar.DAY_OF_MONTH);
        heure = calFile.get(Calendar.HOUR_OF_DAY);
        minute = calFile.get(Calendar.MINUTE);

        // Text of the form Donnée envoyée le d/m/yyyy; mois is zero-based, so one is added.
        currentDateFile = "Donnée envoyée le "+jour + "/" + (mois + 1) + "/" + annee;

        Locale locale = new Locale("FR");
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, null);


        // Gaining focus opens a DatePickerDialog preset to today; the chosen date replaces the
        // field text.
        editDateSemis0.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {

                    final Calendar c = Calendar.getInstance();
                    mYear = c.get(Calendar.YEAR);
                    mMonth = c.get(Calendar.MONTH);
                    mDay = c.get(Calendar.DAY_OF_MONTH);


                    DatePickerDialog datePickerDialog = new DatePickerDialog(ceCtx,
                            new DatePickerDialog.OnDateSetListener() {

                                @Override
                                public void onDateSet(DatePicker view, int year,
                                                      int monthOfYear, int dayOfMonth) {

                                    // Built without zero padding and with the zero-based month
                                    // raised by one: day 5 with month index 2 gives 5-3 followed
                                    // by the year.
                                    String dte = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
                                    editDateSemis0.setText(dte);

                                }
                            }, mYear, mMonth, mDay);
                    datePickerDialog.show();
                }
            }
        });

        editDateActu.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {

                    final Calendar c = Calendar.getInstance();
                    mYear = c.get(Calendar.YEAR);
                    mMonth = c.get(Calendar.MONTH);
                    mDay = c.get(Calendar.DAY_OF_MONTH);


                    DatePickerDialog datePickerDialog = new DatePickerDialog(ceCtx,
                            new DatePickerDialog.OnDateSetListener() {

                                @Override
                                public void onDateSet(DatePicker view, int year,
                                                      int monthOfYear, int dayOfMonth) {

                                    String dte = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
                                    editDateActu.setText(dte);

                                }
                            }, mYear, mMonth, mDay);
                    datePickerDialog.show();
                }
            }
        });

    }

    /**
     * Appends one editable species row; rowPep rises first so all nine views get the new index in
     * their tags. The nine views and their tag prefixes must stay in the order and spelling of row
     * 0, because getEspecePepiniereData and the add-row click look them up by tag.
     */
    private void addRowEspecePepiniere() {

        rowPep++;
        if(isForEdition) {
            nbrEspeceEdition++;
        }

        Spinner rowSpinNomEspece = new Spinner(ceCtx);
        LinearLayout.LayoutParams spinNomEspeceParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rowSpinNomEspece.setBackgroundResource(R.drawable.form_item_border);
        rowSpinNomEspece.setLayoutParams(spinNomEspeceParam);
        rowSpinNomEspece.setMinimumHeight(hauteur);
        rowSpinNomEspece.setMinimumWidth(largeur2);
        // The tag suffix is the new rowPep, so this spinner is found as spinNomEspece plus that
        // index at save time.
        rowSpinNomEspece.setTag("spinNomEspece"+rowPep);
        final ArrayAdapter adapterEspece = new ArrayAdapter(ceCtx, android.R.layout.simple_spinner_item, listeEspece);
        adapterEspece.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        rowSpinNomEspece.setAdapter(adapterEspece);
        // The selection is read later with getSelectedItem in getEspecePepiniereData, so this
        // listener keeps no state.
        rowSpinNomEspece.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String strCultureType = parent.getItemAtPosition(position).toString();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        adapterEspece.notifyDataSetChanged();

        EditText rowEditVariete = new EditText(ceCtx);
        LinearLayout.LayoutParams editVarieteParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rowEditVariete.setBackgroundResource(R.drawable.form_item_border);
        rowEditVariete.setLayoutParams(editVarieteParam);
        // The variety field accepts several lines; the other numeric columns take only digits.
        rowEditVariete.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        rowEditVariete.setWidth(largeur);
        rowEditVariete.setHeight(hauteur);
        rowEditVariete.setTag("editVariete"+rowPep);

        EditText rowEditDateSemis = new EditText(ceCtx);
        LinearLayout.LayoutParams editDateSemisParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rowEditDateSemis.setBackgroundResource(R.drawable.form_item_border);
        rowEditDateSemis.setLayoutParams(editDateSemisParam);
        rowEditDateSemis.setInputType(InputType.TYPE_CLASS_DATETIME );
        rowEditDateSemis.setWidth(largeur);
        rowEditDateSemis.setHeight(hauteur);
        rowEditDateSemis.setTag("editDateSemis"+rowPep);
        // Same picker behavior as the fixed date field; the listener writes into this row's own
        // date field, captured from the enclosing method.
        rowEditDateSemis.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {

                    final Calendar c = Calendar.getInstance();
                    mYear = c.get(Calendar.YEAR);
                    mMonth = c.get(Calendar.MONTH);
                    mDay = c.get(Calendar.DAY_OF_MONTH);


                    DatePickerDialog datePickerDialog = new DatePickerDialog(ceCtx,
                            new DatePickerDialog.OnDateSetListener() {

                                @Override
                                public void onDateSet(DatePicker view, int year,
                                                      int monthOfYear, int dayOfMonth) {

                                    String dte = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
                                    rowEditDateSemis.setText(dte);

                                }
                            }, mYear, mMonth, mDay);
                    datePickerDialog.show();
                }
            }
        });

        EditText rowEditPotInit = new EditText(ceCtx);
        LinearLayout.LayoutParams editPotInitParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rowEditPotInit.setBackgroundResource(R.drawable.form_item_border);
        rowEditPotInit.setLayoutParams(editPotInitParam);
        // Digit-only input; getEspecePepiniereData parses pot and root counts with
        // Integer.parseInt, so a count above 2147483647 throws NumberFormatException.
        rowEditPotInit.setInputType(InputType.TYPE_CLASS_NUMBER);
        rowEditPotInit.setWidth(largeur);
        rowEditPotInit.setHeight(hauteur);
        rowEditPotInit.setTag("editPotInit"+rowPep);

        EditText rowEditPotActu = new EditText(ceCtx);
        LinearLayout.LayoutParams editPotActuParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rowEditPotActu.setBackgroundResource(R.drawable.form_item_border);
        rowEditPotActu.setLayoutParams(editPotActuParam);
        rowEditPotActu.setInputType(InputType.TYPE_CLASS_NUMBER);
        rowEditPotActu.setWidth(largeur);
        rowEditPotActu.setHeight(hauteur);
        rowEditPotActu.setTag("editPotActu"+rowPep);

        EditText rowEditPrixPot = new EditText(ceCtx);
        LinearLayout.LayoutParams editPrixPotParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rowEditPrixPot.setBackgroundResource(R.drawable.form_item_border);
        rowEditPrixPot.setLayoutParams(editPrixPotParam);
        rowEditPrixPot.setInputType(InputType.TYPE_CLASS_NUMBER);
        rowEditPrixPot.setWidth(largeur);
        rowEditPrixPot.setHeight(hauteur);
        rowEditPrixPot.setTag("editPrixPot"+rowPep);

        EditText rowEditRacineInit = new EditText(ceCtx);
        LinearLayout.LayoutParams editRacineInitParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rowEditRacineInit.setBackgroundResource(R.drawable.form_item_border);
        rowEditRacineInit.setLayoutParams(editRacineInitParam);
        rowEditRacineInit.setInputType(InputType.TYPE_CLASS_NUMBER);
        rowEditRacineInit.setWidth(largeur);
        rowEditRacineInit.setHeight(hauteur);
        rowEditRacineInit.setTag("editRacineInit"+rowPep);

        EditText rowEditRacineActu = new EditText(ceCtx);
        LinearLayout.LayoutParams editRacineActuParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rowEditRacineActu.setBackgroundResource(R.drawable.form_item_border);
        rowEditRacineActu.setLayoutParams(editRacineActuParam);
        rowEditRacineActu.setInputType(InputType.TYPE_CLASS_NUMBER);
        rowEditRacineActu.setWidth(largeur);
        rowEditRacineActu.setHeight(hauteur);
        rowEditRacineActu.setTag("editRacineActu"+rowPep);

        EditText rowEditPrixRacine = new EditText(ceCtx);
        LinearLayout.LayoutParams editPrixRacineParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rowEditPrixRacine.setBackgroundResource(R.drawable.form_item_border);
        rowEditPrixRacine.setLayoutParams(editPrixRacineParam);
        rowEditPrixRacine.setInputType(InputType.TYPE_CLASS_NUMBER);
        rowEditPrixRacine.setWidth(largeur);
        rowEditPrixRacine.setHeight(hauteur);
        rowEditPrixRacine.setTag("editPrixRacine"+rowPep);

        // The nine views sit side by side in a horizontal layout with top padding, and that layout
        // is appended to vertLytEspece below the existing rows.
        LinearLayout rowHorzLytTable = new LinearLayout(ceCtx);
        rowHorzLytTable.setOrientation(LinearLayout.HORIZONTAL);
        rowHorzLytTable.setPadding(0,sizePadding,0,0);

        rowHorzLytTable.addView(rowSpinNomEspece);
        rowHorzLytTable.addView(rowEditVariete);
        rowHorzLytTable.addView(rowEditDateSemis);
        rowHorzLytTable.addView(rowEditPotInit);
        rowHorzLytTable.addView(rowEditPotActu);
        rowHorzLytTable.addView(rowEditPrixPot);
        rowHorzLytTable.addView(rowEditRacineInit);
        rowHorzLytTable.addView(rowEditRacineActu);
        rowHorzLytTable.addView(rowEditPrixRacine);

        vertLytEspece.addView(rowHorzLytTable);

    }

    /**
     * Each image button checks read storage, write storage and camera permission in that order; a
     * missing one starts a request and returns false, so the chooser opens only on a tap where all
     * three are already granted. The slot flag is set before startDialog so the result callbacks
     * route the picture to this slot.
     */
    private void initializeImgButton() {

        btnImg1.setOnClickListener( new View.OnClickListener(){
            public void onClick(View view) {

                try
                {
                    // Any exception in the checks, such as a failed cast of the context to
                    // Activity, is caught and the user is asked to tap again.
                    if(checkPermissionREAD_EXTERNAL_STORAGE(ceCtx))
                    {
                        if(checkPermissionWRITE_EXTERNAL_STORAGE(ceCtx))
                        {
                            if(checkPermissionCAMERA(ceCtx))
                            {
                                isImg1 = true;
                                startDialog();
                            }
                        }
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    Toast.makeText(ceCtx, "Veuillez appuyer à nouveau sur le bouton", Toast.LENGTH_LONG).show();
                }
            }
        });

        btnImg2.setOnClickListener( new View.OnClickListener(){
            public void onClick(View view) {

                try
                {
                    if(checkPermissionREAD_EXTERNAL_STORAGE(ceCtx))
                    {
                        if(checkPermissionWRITE_EXTERNAL_STORAGE(ceCtx))
                        {
                            if(checkPermissionCAMERA(ceCtx))
                            {
                                isImg2 = true;
                                startDialog();
                            }
                        }
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    Toast.makeText(ceCtx, "Veuillez appuyer à nouveau sur le bouton", Toast.LENGTH_LONG).show();
                }



            }
        });

        btnImg3.setOnClickListener( new View.OnClickListener(){
            public void onClick(View view) {

                try
                {
                    if(checkPermissionREAD_EXTERNAL_STORAGE(ceCtx))
                    {
                        if(checkPermissionWRITE_EXTERNAL_STORAGE(ceCtx))
                        {
                            if(checkPermissionCAMERA(ceCtx))
                            {
                                isImg3 = true;
                                startDialog();
                            }
                        }
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    Toast.makeText(ceCtx, "Veuillez appuyer à nouveau sur le bouton", Toast.LENGTH_LONG).show();
                }
            }
        });

        btnImg4.setOnClickListener( new View.OnClickListener(){
            public void onClick(View view) {

                try
                {
                    if(checkPermissionREAD_EXTERNAL_STORAGE(ceCtx))
                    {
                        if(checkPermissionWRITE_EXTERNAL_STORAGE(ceCtx))
                        {
                            if(checkPermissionCAMERA(ceCtx))
                            {
                                isImg4 = true;
                                startDialog();
                            }
                        }
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    Toast.makeText(ceCtx, "Veuillez appuyer à nouveau sur le bouton", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Below API 23 permissions are granted at install, so it returns true. From API 23 on, a
     * denied permission leads to a rationale dialog if the system asks for one, or to a direct
     * request otherwise; either way the method returns false.
     */
    private boolean checkPermissionREAD_EXTERNAL_STORAGE(
            final Context context) {
        int currentAPIVersion = Build.VERSION.SDK_INT;
        if(currentAPIVersion>= Build.VERSION_CODES.M)
        {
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
                                    new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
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
     * Same three-way logic as the read check, for write storage, using showDialogCameraPerm as the
     * rationale dialog.
     */
    private boolean checkPermissionWRITE_EXTERNAL_STORAGE(
            final Context context) {
        int currentAPIVersion = Build.VERSION.SDK_INT;
        if(currentAPIVersion>= Build.VERSION_CODES.M)
        {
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
                                    new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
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
     * Same three-way logic for the camera permission, using showDialogCamPerm; the rationale text
     * it passes is Stockage externe.
     */
    private boolean checkPermissionCAMERA(
            final Context context) {
        int currentAPIVersion = Build.VERSION.SDK_INT;
        if(currentAPIVersion>= Build.VERSION_CODES.M)
        {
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
                                    new String[] {Manifest.permission.CAMERA},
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
     * Rationale dialog: the message is msg followed by permission nécessaire, and the positive
     * button requests the permission again; dismissing it requests nothing.
     */
    private void showDialogGaleriePerm(final String msg, final Context context,
                                 final String permission) 
    {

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

    /**
     * Same dialog shape as showDialogGaleriePerm, re-requesting with the write storage request
     * code.
     */
    private void showDialogCameraPerm(final String msg, final Context context,
                                       final String permission)
    {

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

    /**
     * Same dialog shape, re-requesting with the camera request code.
     */
    private void showDialogCamPerm(final String msg, final Context context,
                                      final String permission)
    {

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

    /**
     * Lets the user pick the image source: Galerie launches the GetContent contract filtered to
     * image types, and Camera goes through dispatchTakePictureIntent; both results land in the
     * launchers declared as fields.
     */
    private void startDialog() {
        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(getActivity());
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
     * Registered as a field initializer so registration happens while the fragment is being
     * created, before it starts; the camera writes into the file passed as EXTRA_OUTPUT, so the
     * image is read from currentPhotoPath rather than from the returned intent.
     */
    private ActivityResultLauncher<Intent> launchCameraActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            // A cancelled capture clears the flags, so the next result goes to the slot whose
            // button is tapped next.
            if(result.getResultCode() == Activity.RESULT_OK)
            {
                Intent intent = result.getData();

                // displayPicture must run while isImg1 is still true, since it uses the flag to
                // store the decoded bitmap into bitmap1; the flag is cleared right after.
                if(isImg1)
                {
                    displayPicture(imgView1, bitmap1);
                    isImg1 = false;
                    txtHintImg1.setText("");

                    // Polls GPS again for this photo; a first coordinate of exactly 1.0 counts as
                    // no fix, and then only a toast appears and strCoord1 keeps its previous
                    // value.
                    mainActivityInstance.currentPositionByGps();

                    if(mainActivityInstance.isCoordGpsFetch())
                    {
                        double[] tableauCoord = mainActivityInstance.currentPosition();

                        if(tableauCoord[0]!=1.0)
                        {
                            // Example: a fix of 12.5 and 2.1 with hour 9 and minute 7 gives
                            // 12.5***2.1*** then the day/month/year, a space and 9:7; the time is
                            // the form-opening snapshot, not the capture time.
                            strCoord1 = tableauCoord[0]+"***"+tableauCoord[1]+"***"+jour+"/"+(mois+1)+"/"+annee+" "+heure+":"+minute;
                        }
                        else
                        {
                            displayToast("Patientez un instant le temps de localisation");
                        }
                    }
                    else
                    {
                        displayToast("Patientez un instant le temps de localisation");
                    }
                }

                // Slots 2 to 4 repeat slot 1 with their own view, hint, bitmap field and
                // coordinate string.
                if(isImg2)
                {
                    displayPicture(imgView2, bitmap2);
                    isImg2 = false;
                    txtHintImg2.setText("");

                    mainActivityInstance.currentPositionByGps();

                    if(mainActivityInstance.isCoordGpsFetch())
                    {
                        double[] tableauCoord = mainActivityInstance.currentPosition();

                        if(tableauCoord[0]!=1.0)
                        {
                            strCoord2 = tableauCoord[0]+"***"+tableauCoord[1]+"***"+jour+"/"+(mois+1)+"/"+annee+" "+heure+":"+minute;
                        }
                        else
                        {
                            displayToast("Patientez un instant le temps de localisation");
                        }
                    }
                    else
                    {
                        displayToast("Patientez un instant le temps de localisation");
                    }
                }

                if(isImg3)
                {
                    displayPicture(imgView3, bitmap3);
                    isImg3 = false;
                    txtHintImg3.setText("");

                    mainActivityInstance.currentPositionByGps();

                    if(mainActivityInstance.isCoordGpsFetch())
                    {
                        double[] tableauCoord = mainActivityInstance.currentPosition();

                        if(tableauCoord[0]!=1.0)
                        {
                            strCoord3 = tableauCoord[0]+"***"+tableauCoord[1]+"***"+jour+"/"+(mois+1)+"/"+annee+" "+heure+":"+minute;
                        }
                        else
                        {
                            displayToast("Patientez un instant le temps de localisation");
                        }
                    }
                    else
                    {
                        displayToast("Patientez un instant le temps de localisation");
                    }
                }

                if(isImg4)
                {
                    displayPicture(imgView4, bitmap4);
                    isImg4 = false;
                    txtHintImg4.setText("");

                    mainActivityInstance.currentPositionByGps();

                    if(mainActivityInstance.isCoordGpsFetch())
                    {
                        double[] tableauCoord = mainActivityInstance.currentPosition();

                        if(tableauCoord[0]!=1.0)
                        {
                            strCoord4 = tableauCoord[0]+"***"+tableauCoord[1]+"***"+jour+"/"+(mois+1)+"/"+annee+" "+heure+":"+minute;
                        }
                        else
                        {
                            displayToast("Patientez un instant le temps de localisation");
                        }
                    }
                    else
                    {
                        displayToast("Patientez un instant le temps de localisation");
                    }
                }

            }
            else
            {
                isImg1 = isImg2 = isImg3 = isImg4 = false;
            }
        }
    });

    /**
     * Does nothing when no app can take the capture intent. The file is created before launch so
     * currentPhotoPath and the slot's strImg already point to it; the FileProvider URI lets the
     * camera app write into this app's private pictures folder, and its authority must match the
     * provider declared for the app.
     */
    private void dispatchTakePictureIntent() {

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (takePictureIntent.resolveActivity(ceCtx.getPackageManager()) != null) {
            File photoFile = null;
            try {
                // An IOException here is logged and leaves photoFile null, so the camera is not
                // launched and the tap has no visible effect.
                photoFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
                Log.e("dispatchTakePictureInte", "Erreur lors de la création du fichier photo");
            }

            if (photoFile != null) {
                Uri photoURI = FileProvider.getUriForFile(ceCtx,
                        "com.tortavan.waptraining.fileprovider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

                launchCameraActivity.launch(takePictureIntent);
            }
        }
    }


    /**
     * GetContent returns a content URI, or null when the user backs out; a null URI shows a toast
     * and clears all four slot flags.
     */
    private ActivityResultLauncher<String> launchGalleryActivity = registerForActivityResult(new ActivityResultContracts.GetContent(), new ActivityResultCallback<Uri>() {
        @Override
        public void onActivityResult(Uri contentUri) {
            if (contentUri != null) {

                // displayPictureGallery also relies on the flag still being set, to choose which
                // bitmap and path fields to fill.
                if (isImg1) {
                    displayPictureGallery(contentUri, imgView1, bitmap1);
                    isImg1 = false;
                    txtHintImg1.setText("");
                }

                if (isImg2) {
                    displayPictureGallery(contentUri, imgView2, bitmap2);
                    isImg2 = false;
                    txtHintImg2.setText("");
                }

                if (isImg3) {
                    displayPictureGallery(contentUri, imgView3, bitmap3);
                    isImg3 = false;
                    txtHintImg3.setText("");
                }

                if (isImg4) {
                    displayPictureGallery(contentUri, imgView4, bitmap4);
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
     * Creates an empty JPEG file in the app's own pictures folder, which needs no storage
     * permission from API 19 on. createTempFile adds a random part, giving names like
     * JPEG_<stamp>_<digits>.jpg, so two captures in the same second do not collide.
     */
    private File createImageFile() throws IOException {

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = ceCtx.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,
                ".jpg",
                storageDir
        );

        currentPhotoPath = image.getAbsolutePath();
       


        // The first set flag decides which slot records the path; the chain checks slots in order
        // 1 to 4.
        if(isImg1)
        {
            strImg1 = currentPhotoPath;
            
        }
        else if(isImg2)
        {
            strImg2 = currentPhotoPath;
            
        }
        else if(isImg3)
        {
            strImg3 = currentPhotoPath;
           
        }
        else if(isImg4)
        {
            strImg4 = currentPhotoPath;
           
        }

        return image;
    }

    /**
     * Decodes the camera file at quarter size into the view and stores the result in the slot
     * field chosen by the flags. Assigning the bitmap parameter does not change bitmap1 to
     * bitmap4, since Java passes the reference by value, which is why the flag chain below stores
     * it.
     */
    private void displayPicture(ImageView imageV, Bitmap bitmap) {

        int targetWidth = imageV.getWidth();
        int targetHeight = imageV.getHeight();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(currentPhotoPath, options);
        int actualWidth = options.outWidth;
        int actualHeight = options.outHeight;

        int scaleFactor = Math.max(1, Math.min(actualWidth / targetWidth, actualHeight / targetHeight));

        options.inJustDecodeBounds = false;
        options.inSampleSize = scaleFactor;
        options.inPurgeable = true;

        // Decoded with optionsGlobale, so the bitmap is a quarter of the photo's width and height.
        bitmap = BitmapFactory.decodeFile(currentPhotoPath, optionsGlobale);

        imageV.setImageBitmap(bitmap);

        if(isImg1)
        {
            bitmap1 = bitmap;

        }
        else if(isImg2)
        {
            bitmap2 = bitmap;

        }
        else if(isImg3)
        {
            bitmap3 = bitmap;

        }
        else if(isImg4)
        {
            bitmap4 = bitmap;

        }

    }

    /**
     * Reads the picked image through the content resolver, which works for any content URI,
     * decodes it at quarter size into the view and records both the bitmap and a file path for the
     * slot chosen by the flags.
     */
    private void displayPictureGallery(Uri selectedImage, ImageView imageV, Bitmap bitmap) {

        InputStream imageStream;

        try
        {
            int targetWidth = imageV.getWidth();
            int targetHeight = imageV.getHeight();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(currentPhotoPath, options);
            int actualWidth = options.outWidth;
            int actualHeight = options.outHeight;

            int scaleFactor = Math.max(1, Math.min(actualWidth / targetWidth, actualHeight / targetHeight));

            options.inJustDecodeBounds = false;
            options.inSampleSize = scaleFactor;
            options.inPurgeable = true;


            // On an IOException from opening or closing the stream the catch only logs it; the
            // slot's bitmap stays null, so validateInput later flags that slot.
            imageStream = ceCtx.getContentResolver().openInputStream(selectedImage);
            bitmap = BitmapFactory.decodeStream(imageStream, null,optionsGlobale);
            imageStream.close();
            imageV.setImageBitmap(bitmap);

            if(isImg1)
            {
                bitmap1 = bitmap;
                // The resolved path can be null when the provider exposes no file path; the bitmap
                // alone is what validateInput checks.
                strImg1 = getRealPathFromUri(ceCtx, selectedImage);
            }
            else if(isImg2)
            {
                bitmap2 = bitmap;
                strImg2 = getRealPathFromUri(ceCtx, selectedImage);
            }
            else if(isImg3)
            {
                bitmap3 = bitmap;
                strImg3 = getRealPathFromUri(ceCtx, selectedImage);
            }
            else if(isImg4)
            {
                bitmap4 = bitmap;
                strImg4 = getRealPathFromUri(ceCtx, selectedImage);
            }

        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Tries to turn a content URI into a file path. Media provider documents carry ids like
     * image:42, whose part after the colon is looked up by _ID in external images; download
     * documents have a numeric id appended to the public downloads URI; other content URIs are
     * queried directly; file URIs give their path. Any other case returns null.
     */
    private static String getRealPathFromUri(Context context, Uri contentUri) {
        String filePath = null;

        if (DocumentsContract.isDocumentUri(context, contentUri)) {
            final String docId = DocumentsContract.getDocumentId(contentUri);

            if (isMediaDocument(contentUri)) {
                final String id = docId.split(":")[1];
                final String selection = MediaStore.Images.Media._ID + "=?";
                filePath = getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection,
                        new String[]{id});
            } else if (isDownloadsDocument(contentUri)) {
                Uri mediaUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                filePath = getDataColumn(context, mediaUri, null, null);
            }
        } else if ("content".equalsIgnoreCase(contentUri.getScheme())) {
            filePath = getDataColumn(context, contentUri, null, null);
        } else if ("file".equals(contentUri.getScheme())) {
            filePath = contentUri.getPath();
        }

        return filePath;
    }

    /**
     * Queries only the media DATA column and returns the first row's value, or null when there is
     * no row or any exception occurs; the cursor is closed in finally on every path.
     */
    private static String getDataColumn(Context context, Uri contentUri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        final String column = MediaStore.Images.Media.DATA;
        final String[] projection = {column};

        try {
            cursor = context.getContentResolver().query(contentUri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                final int columnIndex = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(columnIndex);
            }
        }
        catch (Exception ex)
        {
            // the path stays unknown
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * True only for URIs whose authority is the platform media documents provider.
     */
    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * True only for URIs whose authority is the platform downloads documents provider.
     */
    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * Copies the trimmed text of the main fields into the str fields and parses the numeric ones.
     * An empty field becomes 0 and its string becomes "0"; digits beyond int or double range, or
     * non-numeric text, throw NumberFormatException out of the click handler.
     */
    private void getFieldData() {

        strNomPepiniere = editNomPepiniere.getText().toString().trim();
        strVillage = editVillagePep.getText().toString().trim();
        strNomPep = editNomPep.getText().toString().trim();
        strPhone1 = editPhone1Pep.getText().toString().trim();
        strPhone2 = editPhone2Pep.getText().toString().trim();
        strAnExp = editAnExp.getText().toString().trim();
        strCapacity = editCapacity.getText().toString().trim();
        strMaterial = editMaterialPep.getText().toString().trim();
        strDateActu = editDateActu.getText().toString().trim();
        strSuperficie = editSuperficieDeclare.getText().toString().trim();


        if((strAnExp != null) && !strAnExp.isEmpty() && strAnExp!="") {
            valAnExp = Integer.parseInt(strAnExp);
        }
        else {
            valAnExp = 0;
            strAnExp = "0";
        }

        if((strCapacity != null) && !strCapacity.isEmpty() && strCapacity!="") {
            valCapacity = Integer.parseInt(strCapacity);
        }
        else {
            valCapacity = 0;
            strCapacity = "0";
        }

        // Parsed as a double, so a value such as 2.5 is kept in valSuperficie.
        if((strSuperficie != null) && !strSuperficie.isEmpty()) {
            valSuperficie = Double.parseDouble(strSuperficie);
        }
        else {
            valSuperficie = 0;
            strSuperficie = "0";
        }

    }

    /**
     * Checks every main field without stopping at the first failure, so all errors show at once,
     * and returns false if any fails. Because getFieldData turns an empty capacity into "0",
     * length 1 fails the two-character rule: "5" fails, "50" passes; an empty experience becomes
     * "0" and passes.
     */
    private boolean validateInput() {

        if(attendreGps) {
            mainActivityInstance.currentPositionByGps();

            if(mainActivityInstance.isCoordGpsFetch())
            {
                tableauCoord = mainActivityInstance.currentPosition();
            }
            else {
                attendreGps = true;
            }
        }

        boolean valide = true;

        if (strNomPepiniere.isEmpty() || strNomPepiniere.length() < 3) {
            editNomPepiniere.setError("Veuillez entrer un nom correct");
            valide = false;
        } else {
            editNomPepiniere.setError(null);
        }

        if (strVillage.isEmpty() || strVillage.length() < 3) {
            editVillagePep.setError("Village incorrect");
            valide = false;
        } else {
            editVillagePep.setError(null);
        }

        if (strNomPep.isEmpty() || strNomPep.length() < 3) {
            editNomPep.setError("Nom et prénom incorrects");
            valide = false;
        } else {
            editNomPep.setError(null);
        }

        if (strPhone1.isEmpty() || strPhone1.length() < 8) {
            editPhone1Pep.setError("Contact incorrect");
            valide = false;
        } else {
            editPhone1Pep.setError(null);
        }

        // A second phone shorter than 8 characters is not an error; the first phone is copied into
        // it.
        if (strPhone2.isEmpty() || strPhone2.length() < 8) {
            strPhone2 = strPhone1;
        }

        if (strAnExp.isEmpty() || strAnExp.length() < 1) {
            editAnExp.setError("Vérifiez le nombre d'année d'expérience");
            valide = false;
        } else {
            editAnExp.setError(null);
        }

        if (strCapacity.isEmpty() || strCapacity.length() < 2) {
            editCapacity.setError("Indiquez votre capacité de production annuelle");
            valide = false;
        } else {
            editCapacity.setError(null);
        }

        // An empty material field is saved as Neant.
        if (strMaterial.isEmpty()) {
            strMaterial = "Neant";
        }

        // In edit mode the stored record supplies the coordinates. Any slot with no new bitmap keeps
        // its stored photo coordinate string and is re-encoded from its stored file path, so the
        // upload still carries it.
        if(isForEdition)
        {
            // The stored record for the edited id supplies coordinates and, for untouched slots,
            // the photo data.
            Pepiniere pepsEdit = dbPepiniere.getLocalPepiniere(valIdPepiniere);
            formLati = pepsEdit.getLati();
            formLongi = pepsEdit.getLongi();
            if(bitmap1 == null) strCoord1 = pepsEdit.getCoord1();
            if(bitmap2 == null) strCoord2 = pepsEdit.getCoord2();
            if(bitmap3 == null) strCoord3 = pepsEdit.getCoord3();
            if(bitmap4 == null) strCoord4 = pepsEdit.getCoord4();

            if(bitmap1 == null)
            {
                String currentPath = pepsEdit.getImg1();
                if(currentPath != null) {
                    String[] tabCoords = currentPath.split("---");

                    try {
                        // Decodes the stored file at quarter size and re-encodes it as JPEG
                        // quality 100 Base64. If the file no longer decodes, decodeFile returns
                        // null, compress throws, the catch logs it and strImg1 keeps its previous
                        // value.
                        Bitmap bitmap = BitmapFactory.decodeFile(currentPath, optionsGlobale);

                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                        imgBytes1 = byteArrayOutputStream.toByteArray();

                        strImg1 = Base64.encodeToString(imgBytes1, Base64.DEFAULT);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else
                {
                    // In edit mode slots 1 to 3 need either a new picture or a stored path; slot 4
                    // does not.
                    valide = false;
                    txtHintImg1.setError("Veuillez sélectionner une image");
                }

            }

            if(bitmap2 == null)
            {
                String currentPath = pepsEdit.getImg2();
                if(currentPath != null) {
                    String[] tabCoords = currentPath.split("---");

                    try {
                        Bitmap bitmap = BitmapFactory.decodeFile(currentPath, optionsGlobale);

                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                        imgBytes2 = byteArrayOutputStream.toByteArray();

                        strImg2 = Base64.encodeToString(imgBytes2, Base64.DEFAULT);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else
                {
                    valide = false;
                    txtHintImg2.setError("Veuillez sélectionner une image ");
                }

            }

            if(bitmap3 == null)
            {
                String currentPath = pepsEdit.getImg3();

                if(currentPath != null) {
                    String[] tabCoords = currentPath.split("---");

                    try {
                        Bitmap bitmap = BitmapFactory.decodeFile(currentPath, optionsGlobale);

                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                        imgBytes3 = byteArrayOutputStream.toByteArray();

                        strImg3 = Base64.encodeToString(imgBytes3, Base64.DEFAULT);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else
                {
                    valide = false;
                    txtHintImg3.setError("Veuillez sélectionner une image");
                }

            }

            if(bitmap4 == null)
            {
                String currentPath = pepsEdit.getImg4();
                if(currentPath != null) {
                    String[] tabCoords = currentPath.split("---");

                    try {
                        Bitmap bitmap = BitmapFactory.decodeFile(currentPath, optionsGlobale);

                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                        imgBytes4 = byteArrayOutputStream.toByteArray();

                        strImg4 = Base64.encodeToString(imgBytes4, Base64.DEFAULT);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else
                {
                    // A stored record without a fourth image stays valid; strImg4 becomes null and
                    // is written as the text null in the data file.
                    strImg4 = null;
                }
            }

        }
        else
        {
            // A new record needs all four pictures; each slot without a bitmap gets its own error
            // hint.
            if (bitmap1 == null) {
                txtHintImg1.setError("Veuillez sélectionner une image");
                valide = false;
            } else {
                txtHintImg1.setError(null);
            }

            if (bitmap2 == null) {
                txtHintImg2.setError("Veuillez sélectionner une image");
                valide = false;
            } else {
                txtHintImg2.setError(null);
            }

            if (bitmap3 == null) {
                txtHintImg3.setError("Veuillez sélectionner une image");
                valide = false;
            } else {
                txtHintImg3.setError(null);
            }

            if (bitmap4 == null) {
                txtHintImg4.setError("Veuillez sélectionner une image");
                valide = false;
            } else {
                txtHintImg4.setError(null);
            }

            // Coordinates still at 1.0 take the current tableauCoord values, which may be the
            // fixed default pair when no fix has arrived.
            if(formLati == 1.0)
            {
                formLati = tableauCoord[0];
            }

            if(formLongi == 1.0)
            {
                formLongi = tableauCoord[1];
            }
        }

        return valide;
    }

    private boolean getEspecePepiniereData(){
        boolean reponse = false;
        // The string and totals are reset at each call, so saving twice in one session does not
        // double the counts.
        strEspecePepiniere = "";
        valPotInit = 0;
        valPotActu = 0;
        valRacineInit = 0;
        valRacineActu = 0;

        for (int i = 0; i <= rowPep; i++) {

            // findViewWithTag returns null when a row with this index does not exist, so rowPep
            // must never exceed the real number of rows.
            Spinner spiEspece = (Spinner) lytAddPep.findViewWithTag("spinNomEspece" + i);
            String strEspece = spiEspece.getSelectedItem().toString();
            // An empty species label is replaced by Acacia.
            if(strEspece.isEmpty()){strEspece = "Acacia";}

            EditText editV = (EditText) lytAddPep.findViewWithTag("editVariete" + i);
            String strVariete = editV.getText().toString().trim();

            EditText editDS = (EditText) lytAddPep.findViewWithTag("editDateSemis" + i);
            String strDateSemis = editDS.getText().toString().trim();

            EditText editPI = (EditText) lytAddPep.findViewWithTag("editPotInit" + i);
            String strPotInit = editPI.getText().toString().trim();

            EditText editPA = (EditText) lytAddPep.findViewWithTag("editPotActu" + i);
            String strPotActu = editPA.getText().toString().trim();

            EditText editPP = (EditText) lytAddPep.findViewWithTag("editPrixPot" + i);
            String strPrixPot = editPP.getText().toString().trim();

            EditText editRI = (EditText) lytAddPep.findViewWithTag("editRacineInit" + i);
            String strRacineInit = editRI.getText().toString().trim();

            EditText editRA = (EditText) lytAddPep.findViewWithTag("editRacineActu" + i);
            String strRacineActu = editRA.getText().toString().trim();

            EditText editPR = (EditText) lytAddPep.findViewWithTag("editPrixRacine" + i);
            String strPrixRacine = editPR.getText().toString().trim();

            if (strVariete.isEmpty() || strDateSemis.isEmpty() || strPotInit.isEmpty() || strPotActu.isEmpty()
                    || strPrixPot.isEmpty() || strRacineInit.isEmpty() || strRacineActu.isEmpty()
                    || strPrixRacine.isEmpty()) {
                return reponse;
            }

            strEspecePepiniere = strEspecePepiniere + strEspece + "***" + strVariete + "***" + strDateSemis + "***" + strPotInit + "***" +
                    strPotActu + "***" + strPrixPot + "***" + strRacineInit + "***" +
                    strRacineActu + "***" + strPrixRacine + "__@@__";

            valPotInit += Integer.parseInt(strPotInit);
            valPotActu += Integer.parseInt(strPotActu);
            valRacineInit += Integer.parseInt(strRacineInit);
            valRacineActu += Integer.parseInt(strRacineActu);

        }
        reponse = true;
        return reponse;
    }

    /**
     * Encodes each present bitmap as Base64 JPEG, joins 33 values with the separator
     * newline-CR-***-newline-CR into one text and writes it to a new temporary file; returns the
     * file's absolute path, or an empty string on IOException. Null values are written as the text
     * null by string concatenation.
     */
    private String generateDataOnSD(String sFileName) {

        if(bitmap1 !=null)
        {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap1.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            imgBytes1 = byteArrayOutputStream.toByteArray();

            strImg1 = Base64.encodeToString(imgBytes1, Base64.DEFAULT);
        }

        if(bitmap2 !=null)
        {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap2.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            imgBytes2 = byteArrayOutputStream.toByteArray();

            strImg2 = Base64.encodeToString(imgBytes2, Base64.DEFAULT);
        }

        if(bitmap3 !=null)
        {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap3.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            imgBytes3 = byteArrayOutputStream.toByteArray();

            strImg3 = Base64.encodeToString(imgBytes3, Base64.DEFAULT);
        }

        if(bitmap4 !=null)
        {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap4.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            imgBytes4 = byteArrayOutputStream.toByteArray();

            strImg4 = Base64.encodeToString(imgBytes4, Base64.DEFAULT);
        }


        // Hour and minute come from the calFile snapshot: day 5, month index 2, hour 9 and minute
        // 7 give 5/3/ then the year and 9h:7min.
        int heureT = calFile.get(Calendar.HOUR_OF_DAY);
        int minutT = calFile.get(Calendar.MINUTE);

        strCreatedAt = jour+"/"+(mois+1)+"/"+annee+" "+heureT+"h:"+minutT+"min";
        strUpdatedAt = strCreatedAt;
        valEtatData = 1;

        // The position of each value in this sequence is its identity in the file, so adding or
        // moving a value changes the meaning of every later position.
        String strFichier = prefMan.getPrefUserPepId()+"\n\r***\n\r"+strNomPepiniere+"\n\r***\n\r"+strCommune+"\n\r***\n\r"+strVillage+"\n\r***\n\r"+strNomPep+
                "\n\r***\n\r"+strPhone1+"\n\r***\n\r"+strPhone2+"\n\r***\n\r"+valAnExp+"\n\r***\n\r"+
                valCapacity+"\n\r***\n\r"+strMaterial+"\n\r***\n\r"+strEspecePepiniere+"\n\r***\n\r"+strImg1+"\n\r***\n\r"+strImg2+"\n\r***\n\r"+strImg3+
                "\n\r***\n\r"+strImg4+"\n\r***\n\r"+strCreatedAt+"\n\r***\n\r"+strUpdatedAt+"\n\r***\n\r"+formLati+"\n\r***\n\r"+formLongi+
                "\n\r***\n\r"+onlineIdPep+"\n\r***\n\r"+valPotInit+"\n\r***\n\r"+valRacineInit+"\n\r***\n\r"+valPotActu+"\n\r***\n\r"+valRacineActu+
                "\n\r***\n\r"+strOng+"\n\r***\n\r"+strStatutSite+"\n\r***\n\r"+strDateActu+"\n\r***\n\r"+valSuperficie+"\n\r***\n\r"+
                strCoord1+"\n\r***\n\r"+strCoord2+"\n\r***\n\r"+strCoord3+"\n\r***\n\r"+strCoord4+"\n\r***\n\r"+valEtatData;

        String filePath = "";

        try {

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String timeStamp = simpleDateFormat.format(new Date());

            String fichierName = "wapPepiniereFile";
            // createTempFile adds a random part to the name, so each save makes a new file in the
            // app's documents folder instead of overwriting the last one.
            fileData = File.createTempFile(fichierName, ".txt", ceCtx.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS));

            // The writer is closed in finally, so the file handle is released even when write or
            // flush throws.
            FileWriter myWriter = new FileWriter(fileData);
            try {
                myWriter.write(strFichier);
                myWriter.flush();
            } finally {
                myWriter.close();
            }
            filePath = fileData.getAbsolutePath();

        } catch (IOException e) {
            e.printStackTrace();
            filePath = "";
        }

        return filePath;
    }

    /**
     * Chooses the endpoint, then uploads fileData in the background with progress shown in
     * pDialogSave. Only an edited record that already has a positive online id goes to
     * pepiniere-update; new records and edited records never accepted by the server go to
     * pepiniere.
     */
    private void saveDataToServer(){

        pDialogSave.setProgress(0);

        if(isForEdition && onlineIdPep>0)
        {
            strUrlSavePep = getString(R.string.app_url_api)+"pepiniere-update";
        }
        else if(isForEdition && onlineIdPep<=0)
        {
            strUrlSavePep = getString(R.string.app_url_api)+"pepiniere";
        }
        else
        {
            strUrlSavePep = getString(R.string.app_url_api)+"pepiniere";
        }

        // Copied into a final local so the background task reads the file chosen now, even if
        // another save later replaces fileData.
        final File mFile = fileData;

        new AsyncTask<Integer, Integer, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Integer... params)  {

                try {

                    // Extension is the text after the last dot of the temp file name, txt for
                    // files made by generateDataOnSD.
                    String extension = getFileExt(mFile.getName());
                    String uploadToken = "pepUploadToken";

                    MultipartBody multipartBody = RequestBuilder.uploadRequestBody(mFile.getName(),extension,uploadToken,mFile,"wapPepiniereFile");

                    // CountingRequestBody reports bytes written so far against the body length as
                    // the multipart body is sent.
                    CountingRequestBody requestBody = new CountingRequestBody(multipartBody, new CountingRequestBody.Listener() {
                        @Override
                        public void onRequestProgress(long bytesWritten, long contentLength) {

                            // Example: 512 of 2048 bytes gives 25. A length of -1, which OkHttp
                            // uses for an unknown length, gives a negative value and goes to the
                            // log branch instead.
                            float percentage = 100F * bytesWritten / contentLength;

                            if(percentage >= 0F) {
                                publishProgress(Math.round(percentage));
                            }else{
                                Log.e("********No progress ","Something went wrong");
                            }
                        }
                    });

                    reponseOkHttp = ApiOkHttp.POST(client, strUrlSavePep, requestBody);



                } catch (IOException e) {
                    e.printStackTrace();
                    // Marks a network failure with the code that dialogueBox turns into the
                    // interrupted-connection message.
                    reponseOkHttp = "connexion_interrompue";
                }

                // reponseOkHttp is a field; after an IOException it reports the interrupted
                // connection.
                return reponseOkHttp;
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
                // Runs on the main thread, so the dialog can be changed here.
                pDialogSave.setProgress(progress[0]);
            }

            // Runs on the main thread after the upload. A JSON reply with a positive pepiniere_id
            // saves the record locally and opens HomePepiniereActivity; the text 500 shows the
            // server-failure dialog; any other reply is shown raw.
            @Override
            protected void onPostExecute(String result) {
                pDialogSave.dismiss();
                JSONObject objReponseOkHttp = null;

                if(result != null)
                {
                    try {
                        // A reply that is not JSON, or lacks pepiniere_id, throws JSONException
                        // here; it is logged and the checks below decide the message.
                        objReponseOkHttp = new JSONObject(result);
                        onlineIdPep = objReponseOkHttp.getInt("pepiniere_id");
                        valEtatData = 1;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("*****PROGRESS RESULT", "Erreur onPostExecute "+result);
                    }

                    if(onlineIdPep > 0)
                    {
                        Pepiniere peps;

                        if(isForEdition)
                        {
                            peps = dbPepiniere.getLocalPepiniere(valIdPepiniere);
                            // Slots without a new bitmap get back the stored image value, so the
                            // local record keeps what it had instead of the Base64 text built for
                            // the upload.
                            if(bitmap1 == null){strImg1 = peps.getImg1();}
                            if(bitmap2 == null){strImg2 = peps.getImg2();}
                            if(bitmap3 == null){strImg3 = peps.getImg3();}
                            if(bitmap4 == null){strImg4 = peps.getImg4();}

                            peps = new Pepiniere(valIdPepiniere, valUserId , onlineIdPep, valEtatData, strNomPepiniere, strCommune, strVillage, strNomPep,
                                    strPhone1, strPhone2, valAnExp, valCapacity, valPotInit, valRacineInit,
                                    valPotActu, valRacineActu, strOng, strStatutSite, strMaterial, strDateActu,
                                    strEspecePepiniere, strImg1, strImg2, strImg3, strImg4, strCoord1,
                                    strCoord2, strCoord3, strCoord4, strCreatedAt, strUpdatedAt, valSuperficie, formLati, formLongi);

                            dbPepiniere.updateLocalPepiniere(peps);
                        }
                        else
                        {
                            // A new local id is the row count plus one: with 7 stored records the
                            // new one gets id 8.
                            int countIdPeps = dbPepiniere.countPepiniere()+1;
                            peps = new Pepiniere(countIdPeps, valUserId , onlineIdPep, valEtatData, strNomPepiniere, strCommune, strVillage, strNomPep,
                                    strPhone1, strPhone2, valAnExp, valCapacity, valPotInit, valRacineInit,
                                    valPotActu, valRacineActu, strOng, strStatutSite, strMaterial, strDateActu,
                                    strEspecePepiniere, strImg1, strImg2, strImg3, strImg4, strCoord1,
                                    strCoord2, strCoord3, strCoord4, strCreatedAt, strUpdatedAt, valSuperficie, formLati, formLongi);

                            dbPepiniere.addLocalPepiniere(peps);
                        }

                        Intent intent = new Intent(ceCtx, HomePepiniereActivity.class);
                        startActivity(intent);
                    }
                    else if(result.equalsIgnoreCase("500"))
                    {
                        dialogueBox("echec_serveur");
                    }
                    else
                    {
                        Log.e("*****PROGRESS RESULT", "Erreur onPostExecute "+result+"---"+reponseOkHttp);
                        dialogueBox(result);
                    }


                }
                else
                {
                    Log.e("*****SEND RESULT", "Erreur onPostExecute "+result+"---"+reponseOkHttp);
                    dialogueBox(reponseOkHttp);
                }




            }

        }.execute();
    }

    /**
     * Returns the text after the last dot: wapPepiniereFile123.txt gives txt. With no dot,
     * lastIndexOf gives -1, so the whole name is returned.
     */
    private static String getFileExt(String fileName) {
        return fileName.substring((fileName.lastIndexOf(".") + 1), fileName.length());
    }

    /**
     * Maps the fixed codes ok, no, echec_serveur and connexion_interrompue to messages; any other
     * text is shown after Erreur !!!. A null reponse throws at the first comparison and the catch
     * swallows it, so no dialog appears.
     */
    private void dialogueBox(String reponse)
    {
        CustomDialogView dialogueV = new CustomDialogView();

        try
        {
            if(reponse.equalsIgnoreCase("ok")) {
                dialogueV.showCustomDialog(getActivity(), "Données enregistrées avec succès !", 1);
            }
            else if(reponse.equalsIgnoreCase("no")) {
                dialogueV.showCustomDialog(getActivity(), "Données non enregistrées. Veuillez réessayer s'il vous plaît !", 0);
            }
            else if(reponse.equalsIgnoreCase("echec_serveur")) {
                dialogueV.showCustomDialog(getActivity(), "Erreur lors de l'enregistrement !", 0);
            }
            else if (reponse.equalsIgnoreCase("connexion_interrompue")) {
                dialogueV.showCustomDialog(getActivity(), "Connexion interrompue. Veuillez vérifier votre connexion internet et réessayer", 0);
            }
            else {
                String reponseDes = "Erreur !!! \n"+reponse;
                dialogueV.showCustomDialog(getActivity(), reponseDes, 0);
            }
        }
        catch(NullPointerException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Runs only for a positive local id: switches to edit mode, fills the fields and spinners from
     * the stored record, rebuilds the species rows, locks fields when valEtatData is 1 and shows
     * the stored pictures.
     */
    private void loadPepiniereForEdit() {

        if(valIdPepiniere>0) {

            isForEdition = true;

            Pepiniere peps = dbPepiniere.getLocalPepiniere(valIdPepiniere);
            onlineIdPep = peps.getOnline_id();
            valEtatData = peps.getEtat_data();

            editNomPepiniere.setText(peps.getNom_pepiniere());
            editVillagePep.setText(peps.getVillage());
            editNomPep.setText(peps.getNom_pep());
            editPhone1Pep.setText(peps.getPhone1());
            editPhone2Pep.setText(peps.getPhone2());
            editAnExp.setText(peps.getAn_exp()+"");
            editCapacity.setText(peps.getCapacity()+"");
            editMaterialPep.setText(peps.getMaterial_dispo());
            editSuperficieDeclare.setText(peps.getSuperficie_declare()+"");
            editDateActu.setText(peps.getDate_actu());

            String strCommuneT = peps.getCommune();

            String[] items = getResources().getStringArray(R.array.liste_commune);
            ArrayList<String> listeItem = new ArrayList<String>(Arrays.asList(items));
            ArrayAdapter spinCommuAdapter = new ArrayAdapter(ceCtx, android.R.layout.simple_spinner_item, listeItem);
            spinCommuAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinCommunePep.setAdapter(spinCommuAdapter);
            // The stored commune is inserted at position 0, where a new adapter's selection
            // starts, so the spinner shows it first; the stored value also stays in the list at
            // its own place.
            spinCommuAdapter.insert(strCommuneT, 0);
            spinCommuAdapter.notifyDataSetChanged();

            String strOngT = peps.getOng_appartenance();
            // adapterListeOrg wraps listeOrg, so this insert also adds the stored value at the
            // front of listeOrg.
            adapterListeOrg.insert(strOngT, 0);
            adapterListeOrg.notifyDataSetChanged();

            String strStaSite = peps.getStatut_site();

            items = getResources().getStringArray(R.array.liste_statut_site_pepiniere);
            listeItem = new ArrayList<String>(Arrays.asList(items));
            ArrayAdapter spinStatutAdapter = new ArrayAdapter(ceCtx, android.R.layout.simple_spinner_item, listeItem);
            spinStatutAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinStatutSite.setAdapter(spinStatutAdapter);
            spinStatutAdapter.insert(strStaSite, 0);
            spinStatutAdapter.notifyDataSetChanged();

            // Removes the table's second child before the stored rows are rebuilt with tags from
            // index 0.
            lytTable.removeView(lytTable.getChildAt(1));

            String strEspeceP = peps.getEspece_pepiniere();
            // String.split drops trailing empty strings, so a stored value ending in __@@__ gives
            // one entry per row: a__@@__b__@@__ gives 2.
            String[] tabCoords = strEspeceP.split("__@@__");
            nbrEspeceEdition = tabCoords.length;
            rowPep = nbrEspeceEdition -1;

            for (int i=0; i<tabCoords.length; i++) {

                String[] valeurs = tabCoords[i].split("\\*\\*\\*");
                // Rows with 8 values use the older format with a variety suffix and no current
                // counts; all other rows are read as 9 values, with the counts parsed by
                // Integer.parseInt.
                if(valeurs.length == 8)
                {
                    addRowPepEditionOldVersion(i,valeurs[0],valeurs[1],valeurs[2],valeurs[3],Integer.parseInt(valeurs[4]),Integer.parseInt(valeurs[5]),Integer.parseInt(valeurs[6]),Integer.parseInt(valeurs[7]));
                }
                else
                {
                    addRowPepEdition(i,valeurs[0],valeurs[1],valeurs[2],Integer.parseInt(valeurs[3]),Integer.parseInt(valeurs[4]),Integer.parseInt(valeurs[5]),Integer.parseInt(valeurs[6]),Integer.parseInt(valeurs[7]),Integer.parseInt(valeurs[8]));
                }

            }

            // Cleared because getEspecePepiniereData rebuilds it from the rows at save time.
            strEspecePepiniere = "";

            // A state of 1 locks the identifying fields and the first columns of every species
            // row.
            if(valEtatData==1)
            {
                disableFields(strEspeceP);
            }

            // Stored coordinate strings are kept unless a new camera photo in that slot replaces
            // them.
            strCoord1 = peps.getCoord1();
            strCoord2 = peps.getCoord2();
            strCoord3 = peps.getCoord3();
            strCoord4 = peps.getCoord4();

            String strImg1T = peps.getImg1();
            String strImg2T = peps.getImg2();
            String strImg3T = peps.getImg3();
            String strImg4T = peps.getImg4();

            // Stored image strings are decoded as file paths at quarter size; bitmap1 to bitmap4
            // stay null, so validateInput treats these slots as unchanged and re-encodes them from
            // the stored paths.
            if(strImg1T != null){
                try
                {
                    Bitmap bitmap = BitmapFactory.decodeFile(strImg1T, optionsGlobale);
                    imgView1.setImageBitmap(bitmap);
                    txtHintImg1.setText("");
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }

            if(strImg2T != null){
                try
                {
                    Bitmap bitmap = BitmapFactory.decodeFile(strImg2T, optionsGlobale);
                    imgView2.setImageBitmap(bitmap);
                    txtHintImg2.setText("");
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }

            if(strImg3T != null){
                try
                {
                    Bitmap bitmap = BitmapFactory.decodeFile(strImg3T, optionsGlobale);
                    imgView3.setImageBitmap(bitmap);
                    txtHintImg3.setText("");
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }

            if(strImg4T != null){
                try
                {
                    Bitmap bitmap = BitmapFactory.decodeFile(strImg4T, optionsGlobale);
                    imgView4.setImageBitmap(bitmap);
                    txtHintImg4.setText("");
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }



        }
    }

    /**
     * Builds a prefilled species row from the older 8-value format using the caller's index for
     * the tags. The variety is shown as strVariete and strMoinsVar joined by a space, and the
     * current pot and root counts start at 0, since that format holds none.
     */
    private void addRowPepEditionOldVersion(int numLigne, String strNomEspece, String strVariete, String strMoinsVar, String strDateSemis, int valPotInit,
                                            int valPrixPot, int valRacineInit, int valPrixRacine) {

        Spinner rowSpinNomEspece = new Spinner(ceCtx);
        LinearLayout.LayoutParams spinNomEspeceParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rowSpinNomEspece.setBackgroundResource(R.drawable.form_item_border);
        rowSpinNomEspece.setLayoutParams(spinNomEspeceParam);
        rowSpinNomEspece.setMinimumHeight(hauteur);
        rowSpinNomEspece.setMinimumWidth(largeur2);
        rowSpinNomEspece.setTag("spinNomEspece"+numLigne);

        // Each call replaces the shared listeEspece with a fresh copy of the array; the insert
        // below adds to that list, which addRowEspecePepiniere later reuses.
        final String[] items = getResources().getStringArray(R.array.liste_espece_pepiniere);
        listeEspece = new ArrayList<String>(Arrays.asList(items));
        final ArrayAdapter adapterEspece = new ArrayAdapter(ceCtx, android.R.layout.simple_spinner_item, listeEspece);
        adapterEspece.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        rowSpinNomEspece.setAdapter(adapterEspece);
        // The stored species is inserted at position 0 so the new spinner shows it first.
        adapterEspece.insert(strNomEspece, 0);
        adapterEspece.notifyDataSetChanged();

        EditText rowEditVariete = new EditText(ceCtx);
        LinearLayout.LayoutParams editVarieteParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rowEditVariete.setBackgroundResource(R.drawable.form_item_border);
        rowEditVariete.setLayoutParams(editVarieteParam);
        rowEditVariete.setInputType(InputType.TYPE_CLASS_TEXT);
        rowEditVariete.setWidth(largeur);
        rowEditVariete.setHeight(hauteur);
        rowEditVariete.setTag("editVariete"+numLigne);
        rowEditVariete.setText(strVariete+" "+strMoinsVar);

        EditText rowEditDateSemis = new EditText(ceCtx);
        LinearLayout.LayoutParams editDateSemisParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rowEditDateSemis.setBackgroundResource(R.drawable.form_item_border);
        rowEditDateSemis.setLayoutParams(editDateSemisParam);
        rowEditDateSemis.setInputType(InputType.TYPE_CLASS_DATETIME );
        rowEditDateSemis.setWidth(largeur);
        rowEditDateSemis.setHeight(hauteur);
        rowEditDateSemis.setTag("editDateSemis"+numLigne);
        rowEditDateSemis.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {

                    final Calendar c = Calendar.getInstance();
                    mYear = c.get(Calendar.YEAR);
                    mMonth = c.get(Calendar.MONTH);
                    mDay = c.get(Calendar.DAY_OF_MONTH);


                    DatePickerDialog datePickerDialog = new DatePickerDialog(ceCtx,
                            new DatePickerDialog.OnDateSetListener() {

                                @Override
                                public void onDateSet(DatePicker view, int year,
                                                      int monthOfYear, int dayOfMonth) {

                                    String dte = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
                                    rowEditDateSemis.setText(dte);

                                }
                            }, mYear, mMonth, mDay);
                    datePickerDialog.show();
                }
            }
        });
        // The stored date is set after the focus listener, so the field shows it until the user
        // picks another date.
        rowEditDateSemis.setText(strDateSemis);

        EditText rowEditPotInit = new EditText(ceCtx);
        LinearLayout.LayoutParams editPotInitParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rowEditPotInit.setBackgroundResource(R.drawable.form_item_border);
        rowEditPotInit.setLayoutParams(editPotInitParam);
        rowEditPotInit.setInputType(InputType.TYPE_CLASS_NUMBER);
        rowEditPotInit.setWidth(largeur);
        rowEditPotInit.setHeight(hauteur);
        rowEditPotInit.setTag("editPotInit"+numLigne);
        rowEditPotInit.setText(valPotInit+"");

        EditText rowEditPotActu = new EditText(ceCtx);
        LinearLayout.LayoutParams editPotActuParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rowEditPotActu.setBackgroundResource(R.drawable.form_item_border);
        rowEditPotActu.setLayoutParams(editPotActuParam);
        rowEditPotActu.setInputType(InputType.TYPE_CLASS_NUMBER);
        rowEditPotActu.setWidth(largeur);
        rowEditPotActu.setHeight(hauteur);
        rowEditPotActu.setTag("editPotActu"+numLigne);
        // The older format has no current pot count, so 0 is shown; the save then parses it into
        // valPotActu.
        rowEditPotActu.setText("0");

        EditText rowEditPrixPot = new EditText(ceCtx);
        LinearLayout.LayoutParams editPrixPotParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rowEditPrixPot.setBackgroundResource(R.drawable.form_item_border);
        rowEditPrixPot.setLayoutParams(editPrixPotParam);
        rowEditPrixPot.setInputType(InputType.TYPE_CLASS_NUMBER);
        rowEditPrixPot.setWidth(largeur);
        rowEditPrixPot.setHeight(hauteur);
        rowEditPrixPot.setTag("editPrixPot"+numLigne);
        rowEditPrixPot.setText(valPrixPot+"");

        EditText rowEditRacineInit = new EditText(ceCtx);
        LinearLayout.LayoutParams editRacineInitParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rowEditRacineInit.setBackgroundResource(R.drawable.form_item_border);
        rowEditRacineInit.setLayoutParams(editRacineInitParam);
        rowEditRacineInit.setInputType(InputType.TYPE_CLASS_NUMBER);
        rowEditRacineInit.setWidth(largeur);
        rowEditRacineInit.setHeight(hauteur);
        rowEditRacineInit.setTag("editRacineInit"+numLigne);
        rowEditRacineInit.setText(valRacineInit+"");

        EditText rowEditRacineActu = new EditText(ceCtx);
        LinearLayout.LayoutParams editRacineActuParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rowEditRacineActu.setBackgroundResource(R.drawable.form_item_border);
        rowEditRacineActu.setLayoutParams(editRacineActuParam);
        rowEditRacineActu.setInputType(InputType.TYPE_CLASS_NUMBER);
        rowEditRacineActu.setWidth(largeur);
        rowEditRacineActu.setHeight(hauteur);
        rowEditRacineActu.setTag("editRacineActu"+numLigne);
        rowEditRacineActu.setText("0");

        EditText rowEditPrixRacine = new EditText(ceCtx);
        LinearLayout.LayoutParams editPrixRacineParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rowEditPrixRacine.setBackgroundResource(R.drawable.form_item_border);
        rowEditPrixRacine.setLayoutParams(editPrixRacineParam);
        rowEditPrixRacine.setInputType(InputType.TYPE_CLASS_NUMBER);
        rowEditPrixRacine.setWidth(largeur);
        rowEditPrixRacine.setHeight(hauteur);
        rowEditPrixRacine.setTag("editPrixRacine"+numLigne);
        rowEditPrixRacine.setText(valPrixRacine+"");

        LinearLayout rowHorzLytTable = new LinearLayout(ceCtx);
        rowHorzLytTable.setOrientation(LinearLayout.HORIZONTAL);
        rowHorzLytTable.setPadding(0,sizePadding,0,0);

        rowHorzLytTable.addView(rowSpinNomEspece);
        rowHorzLytTable.addView(rowEditVariete);
        rowHorzLytTable.addView(rowEditDateSemis);
        rowHorzLytTable.addView(rowEditPotInit);
        rowHorzLytTable.addView(rowEditPotActu);
        rowHorzLytTable.addView(rowEditPrixPot);
        rowHorzLytTable.addView(rowEditRacineInit);
        rowHorzLytTable.addView(rowEditRacineActu);
        rowHorzLytTable.addView(rowEditPrixRacine);

        vertLytEspece.addView(rowHorzLytTable);

    }

    /**
     * Builds a prefilled species row from the 9-value format; every column gets its stored value
     * and the tags use the caller's index, so rows are found at save time in the order they were
     * stored.
     */
    private void addRowPepEdition(int numLigne, String strNomEspece, String strVariete, String strDateSemis, int valPotInit,
                                  int valPotActu, int valPrixPot, int valRacineInit, int valRacineActu, int valPrixRacine) {

        Spinner rowSpinNomEspece = new Spinner(ceCtx);
        LinearLayout.LayoutParams spinNomEspeceParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rowSpinNomEspece.setBackgroundResource(R.drawable.form_item_border);
        rowSpinNomEspece.setLayoutParams(spinNomEspeceParam);
        rowSpinNomEspece.setMinimumHeight(hauteur);
        rowSpinNomEspece.setMinimumWidth(largeur2);
        rowSpinNomEspece.setTag("spinNomEspece"+numLigne);

        final String[] items = getResources().getStringArray(R.array.liste_espece_pepiniere);
        listeEspece = new ArrayList<String>(Arrays.asList(items));
        final ArrayAdapter adapterEspece = new ArrayAdapter(ceCtx, android.R.layout.simple_spinner_item, listeEspece);
        adapterEspece.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        rowSpinNomEspece.setAdapter(adapterEspece);
        // The stored species goes to position 0 so it is the spinner's initial selection.
        adapterEspece.insert(strNomEspece, 0);
        adapterEspece.notifyDataSetChanged();

        EditText rowEditVariete = new EditText(ceCtx);
        LinearLayout.LayoutParams editVarieteParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rowEditVariete.setBackgroundResource(R.drawable.form_item_border);
        rowEditVariete.setLayoutParams(editVarieteParam);
        rowEditVariete.setInputType(InputType.TYPE_CLASS_TEXT);
        rowEditVariete.setWidth(largeur);
        rowEditVariete.setHeight(hauteur);
        rowEditVariete.setTag("editVariete"+numLigne);
        rowEditVariete.setText(strVariete);

        EditText rowEditDateSemis = new EditText(ceCtx);
        LinearLayout.LayoutParams editDateSemisParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rowEditDateSemis.setBackgroundResource(R.drawable.form_item_border);
        rowEditDateSemis.setLayoutParams(editDateSemisParam);
        rowEditDateSemis.setInputType(InputType.TYPE_CLASS_DATETIME );
        rowEditDateSemis.setWidth(largeur);
        rowEditDateSemis.setHeight(hauteur);
        rowEditDateSemis.setTag("editDateSemis" + numLigne);
        rowEditDateSemis.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {

                    final Calendar c = Calendar.getInstance();
                    mYear = c.get(Calendar.YEAR);
                    mMonth = c.get(Calendar.MONTH);
                    mDay = c.get(Calendar.DAY_OF_MONTH);


                    DatePickerDialog datePickerDialog = new DatePickerDialog(ceCtx,
                            new DatePickerDialog.OnDateSetListener() {

                                @Override
                                public void onDateSet(DatePicker view, int year,
                                                      int monthOfYear, int dayOfMonth) {

                                    String dte = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
                                    rowEditDateSemis.setText(dte);

                                }
                            }, mYear, mMonth, mDay);
                    datePickerDialog.show();
                }
            }
        });
        rowEditDateSemis.setText(strDateSemis);

        EditText rowEditPotInit = new EditText(ceCtx);
        LinearLayout.LayoutParams editPotInitParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rowEditPotInit.setBackgroundResource(R.drawable.form_item_border);
        rowEditPotInit.setLayoutParams(editPotInitParam);
        rowEditPotInit.setInputType(InputType.TYPE_CLASS_NUMBER);
        rowEditPotInit.setWidth(largeur);
        rowEditPotInit.setHeight(hauteur);
        rowEditPotInit.setTag("editPotInit"+numLigne);
        rowEditPotInit.setText(valPotInit+"");

        EditText rowEditPotActu = new EditText(ceCtx);
        LinearLayout.LayoutParams editPotActuParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rowEditPotActu.setBackgroundResource(R.drawable.form_item_border);
        rowEditPotActu.setLayoutParams(editPotActuParam);
        rowEditPotActu.setInputType(InputType.TYPE_CLASS_NUMBER);
        rowEditPotActu.setWidth(largeur);
        rowEditPotActu.setHeight(hauteur);
        rowEditPotActu.setTag("editPotActu"+numLigne);
        rowEditPotActu.setText(valPotActu+"");

        EditText rowEditPrixPot = new EditText(ceCtx);
        LinearLayout.LayoutParams editPrixPotParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rowEditPrixPot.setBackgroundResource(R.drawable.form_item_border);
        rowEditPrixPot.setLayoutParams(editPrixPotParam);
        rowEditPrixPot.setInputType(InputType.TYPE_CLASS_NUMBER);
        rowEditPrixPot.setWidth(largeur);
        rowEditPrixPot.setHeight(hauteur);
        rowEditPrixPot.setTag("editPrixPot"+numLigne);
        rowEditPrixPot.setText(valPrixPot+"");

        EditText rowEditRacineInit = new EditText(ceCtx);
        LinearLayout.LayoutParams editRacineInitParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rowEditRacineInit.setBackgroundResource(R.drawable.form_item_border);
        rowEditRacineInit.setLayoutParams(editRacineInitParam);
        rowEditRacineInit.setInputType(InputType.TYPE_CLASS_NUMBER);
        rowEditRacineInit.setWidth(largeur);
        rowEditRacineInit.setHeight(hauteur);
        rowEditRacineInit.setTag("editRacineInit"+numLigne);
        rowEditRacineInit.setText(valRacineInit+"");

        EditText rowEditRacineActu = new EditText(ceCtx);
        LinearLayout.LayoutParams editRacineActuParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rowEditRacineActu.setBackgroundResource(R.drawable.form_item_border);
        rowEditRacineActu.setLayoutParams(editRacineActuParam);
        rowEditRacineActu.setInputType(InputType.TYPE_CLASS_NUMBER);
        rowEditRacineActu.setWidth(largeur);
        rowEditRacineActu.setHeight(hauteur);
        rowEditRacineActu.setTag("editRacineActu"+numLigne);
        rowEditRacineActu.setText(valRacineActu+"");

        EditText rowEditPrixRacine = new EditText(ceCtx);
        LinearLayout.LayoutParams editPrixRacineParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rowEditPrixRacine.setBackgroundResource(R.drawable.form_item_border);
        rowEditPrixRacine.setLayoutParams(editPrixRacineParam);
        rowEditPrixRacine.setInputType(InputType.TYPE_CLASS_NUMBER);
        rowEditPrixRacine.setWidth(largeur);
        rowEditPrixRacine.setHeight(hauteur);
        rowEditPrixRacine.setTag("editPrixRacine"+numLigne);
        rowEditPrixRacine.setText(valPrixRacine+"");

        LinearLayout rowHorzLytTable = new LinearLayout(ceCtx);
        rowHorzLytTable.setOrientation(LinearLayout.HORIZONTAL);
        rowHorzLytTable.setPadding(0,sizePadding,0,0);

        rowHorzLytTable.addView(rowSpinNomEspece);
        rowHorzLytTable.addView(rowEditVariete);
        rowHorzLytTable.addView(rowEditDateSemis);
        rowHorzLytTable.addView(rowEditPotInit);
        rowHorzLytTable.addView(rowEditPotActu);
        rowHorzLytTable.addView(rowEditPrixPot);
        rowHorzLytTable.addView(rowEditRacineInit);
        rowHorzLytTable.addView(rowEditRacineActu);
        rowHorzLytTable.addView(rowEditPrixRacine);

        vertLytEspece.addView(rowHorzLytTable);

    }

    /**
     * Shows a long toast in the fragment's context.
     */
    private void displayToast(String message)
    {
        Toast.makeText(ceCtx, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Writes the form straight to the local database without file or upload, then opens
     * HomePepiniereActivity. Since generateDataOnSD does not run here, the image strings stay as
     * file paths for slots with a new picture.
     */
    private void saveDataToTampon(){

        Pepiniere peps;

        if(isForEdition)
        {
            // In edit mode, slots without a new bitmap take back the stored value, replacing the
            // Base64 text validateInput put there.
            peps = dbPepiniere.getLocalPepiniere(valIdPepiniere);
            if(bitmap1 == null){strImg1 = peps.getImg1();}
            if(bitmap2 == null){strImg2 = peps.getImg2();}
            if(bitmap3 == null){strImg3 = peps.getImg3();}
            if(bitmap4 == null){strImg4 = peps.getImg4();}

            peps = new Pepiniere(valIdPepiniere, valUserId , onlineIdPep, valEtatData, strNomPepiniere, strCommune, strVillage, strNomPep,
                    strPhone1, strPhone2, valAnExp, valCapacity, valPotInit, valRacineInit,
                    valPotActu, valRacineActu, strOng, strStatutSite, strMaterial, strDateActu,
                    strEspecePepiniere, strImg1, strImg2, strImg3, strImg4, strCoord1,
                    strCoord2, strCoord3, strCoord4, strCreatedAt, strUpdatedAt, valSuperficie, formLati, formLongi);

            dbPepiniere.updateLocalPepiniere(peps);
        }
        else
        {
            // A new local id is the row count plus one, as in the upload path.
            int countIdPeps = dbPepiniere.countPepiniere()+1;
            peps = new Pepiniere(countIdPeps, valUserId , onlineIdPep, valEtatData, strNomPepiniere, strCommune, strVillage, strNomPep,
                    strPhone1, strPhone2, valAnExp, valCapacity, valPotInit, valRacineInit,
                    valPotActu, valRacineActu, strOng, strStatutSite, strMaterial, strDateActu,
                    strEspecePepiniere, strImg1, strImg2, strImg3, strImg4, strCoord1,
                    strCoord2, strCoord3, strCoord4, strCreatedAt, strUpdatedAt, valSuperficie, formLati, formLongi);

            dbPepiniere.addLocalPepiniere(peps);
        }



        startActivity(new Intent(ceCtx, HomePepiniereActivity.class));
    }

    /**
     * Disables the identifying fields, the commune, ong and status spinners, the capacity and
     * experience fields, image buttons 1 and 2, and the species, date and initial-count columns of
     * each stored row. Owner, phones, material, update date, area, image buttons 3 and 4 and the
     * other row columns stay editable.
     */
    private void disableFields(String strEspeceP) {

        // TYPE_NULL stops the soft keyboard, and disabling also blocks focus, so the date fields'
        // pickers no longer open.
        editNomPepiniere.setInputType(InputType.TYPE_NULL);
        editNomPepiniere.setEnabled(false);
        editNomPepiniere.setClickable(false);

        spinCommunePep.setEnabled(false);
        spinCommunePep.setClickable(false);

        editVillagePep.setInputType(InputType.TYPE_NULL);
        editVillagePep.setEnabled(false);
        editVillagePep.setClickable(false);

        editAnExp.setInputType(InputType.TYPE_NULL);
        editAnExp.setEnabled(false);
        editAnExp.setClickable(false);

        spinOngAppartenance.setEnabled(false);
        spinOngAppartenance.setClickable(false);

        spinStatutSite.setEnabled(false);
        spinStatutSite.setClickable(false);

        editCapacity.setInputType(InputType.TYPE_NULL);
        editCapacity.setEnabled(false);
        editCapacity.setClickable(false);

        btnImg1.setClickable(false);
        btnImg1.setEnabled(false);

        btnImg2.setEnabled(false);
        btnImg2.setEnabled(false);

        // The row count comes from the stored table, so only the rows rebuilt by
        // loadPepiniereForEdit are locked; rows added later stay editable.
        String[] tabCoords = strEspeceP.split("__@@__");

        for (int i=0; i<tabCoords.length; i++) {

            Spinner spinNomEspeceEdit = (Spinner) lytAddPep.findViewWithTag("spinNomEspece"+i);
            EditText editDateSemisEdit = (EditText) lytAddPep.findViewWithTag("editDateSemis" + i);
            EditText editPotInitbis = (EditText) lytAddPep.findViewWithTag("editPotInit" + i);
            EditText editRacineInitbis= (EditText) lytAddPep.findViewWithTag("editRacineInit" + i);

            spinNomEspeceEdit.setEnabled(false);
            spinNomEspeceEdit.setClickable(false);

            editDateSemisEdit.setInputType(InputType.TYPE_NULL);
            editDateSemisEdit.setEnabled(false);
            editDateSemisEdit.setClickable(false);

            editPotInitbis.setInputType(InputType.TYPE_NULL);
            editPotInitbis.setEnabled(false);
            editPotInitbis.setClickable(false);

            editRacineInitbis.setInputType(InputType.TYPE_NULL);
            editRacineInitbis.setEnabled(false);
            editRacineInitbis.setClickable(false);

        }

    }


}
