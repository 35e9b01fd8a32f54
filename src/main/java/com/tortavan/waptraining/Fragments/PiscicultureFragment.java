/*
 * Drives a field-data form for fish farming, maggot rearing or above-ground growing, chosen by the
 * maillon radio group, which shows, hides and relabels the same input widgets. onCreateView wires
 * everything in a fixed order: widgets, spinners, date picker and photo buttons, then an optional
 * reload of a stored form by formIdSelected, and only then the maillon listener. Both buttons
 * first copy the widgets into the str and val fields through getDataFromFields. The tampon button
 * fills defaults and writes the record to the local DatabaseHandler, while the complete button
 * validates, writes every field plus Base64 photos into a text file and uploads it with OkHttp
 * from an AsyncTask. The photo flags, the bitmaps and strImg1 and strImg2 are shared by the camera
 * callbacks and both save paths, and after a successful upload the local record gets state 1,
 * which locks the main fields when it is reopened.
 */
package com.tortavan.waptraining.Fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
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

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.tortavan.waptraining.Activities.MainActivity;
import com.tortavan.waptraining.Models.Fichier;
import com.tortavan.waptraining.Models.Pisciculture;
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
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.config.Configuration;

/**
 * Keeps all form state in fields rather than passing it between methods, so the call order in the
 * click handlers matters: getDataFromFields must run before either check, and each check before
 * its save method.
 */
public class PiscicultureFragment extends Fragment {

    private LinearLayoutCompat lytPisci;
    //Les elements graphiques
    private AutoCompleteTextView editAnimateur;
    private Spinner spinPays, spinOrg;
    private RadioGroup rdGroupSexe, rdGroupMaillon, rdGroupIntervalle;
    private RadioButton rdBtnHom, rdBtnFem, rdBtnPisci, rdBtnAsticot, rdBtnHorssol, rdBtn90, rdBtn180;
    private TextView txtIntervalle;
    private TextInputLayout inputNbrBac, inputNbrBassin, inputNbrAlevin, inputPoidsAlevin, inputPoissonVivant, inputPoidsPoisson, inputPoissonMort, inputCause, inputPoissonReplace, inputAliments, inputAutreApport, inputNbrVidange, inputQteObtenue, inputQteConso, inputQteVendue, inputPrixUnitVente;
    private TextInputEditText editCommune, editVillage, editNomBenef, editNbrBac, editNbrBassin, editNbrAlevin, editPoidsAlevin, editPoissonVivant, editPoidsPoisson, editPoissonMort, editCause, editPoissonReplace, editAliments, editAutreApport, editNbrVidange, editQteObtenue, editQteConso, editQteVendue, editPrixUnitVente;
    private EditText editDebut;
    private Button btnImg1, btnImg2, btnComplete, btnTampon;
    private ImageView imgView1, imgView2;
    private LinearLayout lytPeriodeSemis;
    /**
     * strImg1 and strImg2 hold a file path after a photo or a reload, but checkFieldsForComplete
     * and generateImgInFile overwrite them with Base64 JPEG text; strCoord1 and strCoord2 hold the
     * GPS stamp of each photo in the lat***longi***day/month/year hour:minute form built by the
     * camera callback.
     */
    private String strSexe, strMaillon ="", strDebut, strPays, strOrg, strAnimateur, strCommune, strVillage, strNomBenef, strImg1 = "", strImg2 = "", strCoord1 = "", strCoord2 = "", strIntervalle;
    private String strNbrBac, strNbrBassin, strNbrAlevin, strPoidsAlevin, strQteObtenue, strQteConso, strQteVendue, strPrixUnitVente, strCause, strAutreApport;
    private String strAliments, strPoissonVivant, strPoidsPoisson, strPoissonMort, strPoissonReplace, strNbrVidange;
    private Bitmap bitmap1, bitmap2; //Les images convertis en bitmap
    private BitmapFactory.Options optionsGlobale; //options generales de la BitmapFactory
    /**
     * isImg1 and isImg2 tell the shared camera and gallery callbacks which of the two slots a
     * result belongs to. databasePisciExiste turns true once a stored form has been reloaded and
     * makes both saves update that row instead of inserting a new one.
     */
    private boolean isImg1 = false, isImg2 = false, databasePisciExiste = false;
    private byte[] imgBytes1, imgBytes2; //Les images convertis en bytes
    private DatabaseHandler databasePisci;
    /**
     * Row count read at load time; saveDataToTampon adds one to it to form the id of a new row, so
     * with 3 stored rows a new record gets id 4.
     */
    private int taillePisci = 0;
    private PrefManager prefManager;
    private OkHttpClient clientHttp;
    private File kmlFile, fileData;
    private ArrayList<String> listeOrg = new ArrayList<String>();
    private int annee, mois, jour, heure, minute;
    /**
     * formIdSelected is the id of the stored form to reopen, read in onCreate; 0 means a new,
     * blank form.
     */
    private int mYear, mMonth, mDay, formIdSelected = 0;
    private Calendar calFile;
    private Context pisciCtx = null;
    /**
     * pDialogTampon is shown by the tampon button and dismissed inside saveDataToTampon;
     * pDialogFile shows the upload progress from 0 to 100.
     */
    private ProgressDialog pDialogTampon, pDialogFile; //Dialogue bar d'attente
    private MainActivity mainActivityInstance = null;
    private String txtAutoComplete = "";
    /**
     * Holds the animator names added during this opening of the form; checkFieldsForTampon adds
     * each new formatted name and writes the whole set to preferences.
     */
    private Set autoCompleteSet;
    private String[] tabAutoComplete;
    private ArrayAdapter<String> adapterListeOrg;
    /**
     * valEtatData becomes 1 after a successful upload, and loadDataFromDatabase locks the fields
     * of a record stored with that state. valOnlineId carries the id returned by the server.
     */
    private int rowEspece = 0, valUserId = 0, valOnlineId = 0, valEtatData = 0, valCvaId = 0, valNbrBac = 0, valNbrBassin = 0, valNbrAlevin = 0;
    /**
     * Position used for a new form; it keeps these initial values until MainActivity reports a
     * fix, and the save checks copy it into coordLati and coordLongi.
     */
    private double[] tabCoord = {10.311, 1.382}; //Tableau contenant les coordonnees GPS
    /**
     * attendreGps is set when no fix was available at creation, and each save check then asks
     * MainActivity again. Nothing in the shown code sets it back to false, so every later check
     * retries.
     */
    private boolean attendreGps = false, findItem = false;
    /**
     * coordLati and coordLongi start at 1, which checkFieldsForComplete treats as not yet set and
     * replaces with tabCoord for a new form. valRecette is derived in getDataFromFields.
     */
    private double coordLati = 1, coordLongi = 1, valNbrVidange = 0, valPoidsAlevin = 0, valQteObtenue = 0, valQteConso = 0, valQteVendue = 0, valPrixUnitVente = 0, valPoidsPoisson, valPoissonVivant, valPoissonMort, valPoissonReplace, valRecette = 0;
    /**
     * currentDateFile is built when the form opens and completed with the upload time;
     * urlSaveRecup is the API base URL from resources followed by pisciculture.
     */
    private String reponseHttp, currentDateFile = "", urlSaveRecup = "";

    //Ceux relatif à la lecture du storage externe
    final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;
    /**
     * One request code per permission, passed both by the direct request and by the positive
     * button of the matching explanation dialog.
     */
    final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 124;
    final int MY_PERMISSIONS_REQUEST_CAMERA = 125;

    // A ajouter pour l'appareil photo
    protected static final int CAMERA_REQUEST = 0;
    protected static final int GALLERY_PICTURE = 1;
    /**
     * Absolute path of the last file made by createImageFile; displayPicture decodes this path
     * once the camera returns, so it has to be set before the camera is launched.
     */
    private String currentPhotoPath = ""; //Les chemins vers les images


    /**
     * Registered as a field initializer, because the Activity Result API requires launchers to be
     * registered before the fragment is created. The camera writes the full image into the file
     * given as EXTRA_OUTPUT, so the bitmap is decoded from currentPhotoPath rather than from the
     * result.
     */
    private ActivityResultLauncher<Intent> launchCameraActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode()==Activity.RESULT_OK) {
                Intent data = result.getData();
                // isImg1 is cleared only after displayPicture, because displayPicture reads it to
                // store the decoded image in bitmap1.
                if(isImg1){
                    displayPicture(imgView1, bitmap1);
                    isImg1=false;
                    // Asks MainActivity for a fresh position and uses it only if a fix is already
                    // available; otherwise the photo keeps the stamp it had and a toast asks the
                    // user to wait.
                    mainActivityInstance.currentPositionByGps();
                    if( mainActivityInstance.isCoordGpsFetch()){
                        double[] tabCoord = mainActivityInstance.currentPosition();
                        // A first coordinate of 1 is treated as no position yet, the same marker
                        // used by coordLati. Calendar.MONTH counts from 0, hence mois + 1, and
                        // minutes are not padded: a fix at 10.5 and 1.25 taken at 9:05 on day 7 of
                        // the third month gives 10.5***1.25***7/3/YYYY 9:5.
                        if(tabCoord[0]!=1){
                            Calendar cal = Calendar.getInstance();
                            annee = cal.get(Calendar.YEAR);
                            mois = cal.get(Calendar.MONTH);
                            jour = cal.get(Calendar.DAY_OF_MONTH);
                            heure = cal.get(Calendar.HOUR_OF_DAY);
                            minute = cal.get(Calendar.MINUTE);
                            strCoord1 = tabCoord[0]+"***"+tabCoord[1]+"***"+jour+"/"+(mois+1)+"/"+annee+" "+heure+":"+minute;
                        }else{
                            displayToast("Patientez un instant le temps de localisation");
                        }
                    }else{displayToast("Patientez un instant le temps de localisation");}
                }
                // Same steps for the second slot, with the stamp stored in strCoord2.
                if(isImg2) {
                    displayPicture(imgView2, bitmap2);
                    isImg2=false;
                    mainActivityInstance.currentPositionByGps();
                    if( mainActivityInstance.isCoordGpsFetch()){
                        double[] tabCoord = mainActivityInstance.currentPosition();
                        if(tabCoord[0]!=1){
                            Calendar cal = Calendar.getInstance();
                            annee = cal.get(Calendar.YEAR);
                            mois = cal.get(Calendar.MONTH);
                            jour = cal.get(Calendar.DAY_OF_MONTH);
                            heure = cal.get(Calendar.HOUR_OF_DAY);
                            minute = cal.get(Calendar.MINUTE);
                            strCoord2 = tabCoord[0]+"***"+tabCoord[1]+"***"+jour+"/"+(mois+1)+"/"+annee+" "+heure+":"+minute;
                        }else{
                            displayToast("Patientez un instant le temps de localisation");
                        }
                    }else{displayToast("Patientez un instant le temps de localisation");}
                }
            }
        }
    });

    /**
     * GetContent returns null when the user backs out without choosing; that case only shows a
     * toast and does not touch the slot flags.
     */
    private ActivityResultLauncher<String> launchGalleryActivity = registerForActivityResult(
            new ActivityResultContracts.GetContent(), new ActivityResultCallback<Uri>() {
        @Override
        public void onActivityResult(Uri uri) {
            if (uri != null) {
                // As with the camera, the flag is cleared after the display call, since
                // displayPictureGallery reads it to pick bitmap1 and strImg1.
                if (isImg1) {
                    displayPictureGallery(uri,imgView1, bitmap1);
                    isImg1 = false;
                }
                if (isImg2) {
                    displayPictureGallery(uri,imgView2, bitmap2);
                    isImg2 = false;
                }
            } else {
                displayToast("Aucune image sélectionnnée");
            }
        }
    });

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public PiscicultureFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment PiscicultureFragment.
     */
    public static PiscicultureFragment newInstance(String param1, String param2) {
        // Only param1 and param2 are stored here, while onCreate reads formIdSelected, so a
        // fragment built through this method opens as a new form.
        PiscicultureFragment fragment = new PiscicultureFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInt returns 0 when the key is missing, which loadDataFromDatabase treats as a new
        // form; any id above 0 reloads that stored record.
        if (getArguments() != null) {
            formIdSelected = getArguments().getInt("formIdSelected");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        lytPisci = (LinearLayoutCompat)  inflater.inflate( R.layout.fragment_pisciculture, container, false);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Pisciculture");
        pisciCtx = getContext();
        // Loads the osmdroid library configuration from the app's default shared preferences.
        Configuration.getInstance().load(pisciCtx, PreferenceManager.getDefaultSharedPreferences(pisciCtx));
        prefManager = new PrefManager(pisciCtx);
        clientHttp = new OkHttpClient();
        // Starts empty on each opening, so the set written by checkFieldsForTampon holds only the
        // names added since this opening.
        autoCompleteSet = new HashSet<>();
        databasePisci = new DatabaseHandler(pisciCtx);
        optionsGlobale = new BitmapFactory.Options();
        // Every decode that uses optionsGlobale keeps one pixel in four per side, so a 4000 x 3000
        // photo becomes a 1000 x 750 bitmap, a sixteenth of the memory; that reduced bitmap is
        // also what gets compressed and uploaded.
        optionsGlobale.inSampleSize = 4;
        // The cast requires the host to be MainActivity, whose GPS helpers the callbacks and save
        // checks also use. Without a fix now, attendreGps makes the save checks retry later and
        // tabCoord keeps its initial values meanwhile.
        mainActivityInstance = (MainActivity) getActivity();
        mainActivityInstance.currentPositionByGps();
        if( mainActivityInstance.isCoordGpsFetch()){
            tabCoord = mainActivityInstance.currentPosition();
        }else{
            attendreGps = true;
        }
        // Order matters: initComponents finds the widgets and fills listeOrg, loadSpinner builds
        // adapterListeOrg from it, and loadDataFromDatabase inserts the saved organisation into
        // that adapter. evaluateRadioBtn comes last, so the radio buttons checked while reloading
        // do not fire its listener; fieldsForMaillon applies the same layout itself.
        initComponents();
        loadSpinner();
        loadDatePicker();
        initBtnImgListener(); //On charge les evenements des bouttons btnImg1 et btnImg2
        loadDataFromDatabase(); //Si l'identifiant formIdSelected est > 0, on charge les donnees du formulaire
        evaluateRadioBtn();

        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the widgets into fields, validates, writes the upload file, then uploads;
                // an empty path from generateImgInFile means the file could not be written and
                // shows the no dialog instead.
                getDataFromFields();
                if(checkFieldsForComplete()){
                    if(!generateImgInFile("pisciculture.txt").isEmpty()){
                        saveDataToServer();
                    }else{dialogueBox("no");}
                }
            }
        });

        btnTampon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDataFromFields();
                if(checkFieldsForTampon()){
                    // A new form takes the current tabCoord; a reopened form keeps the coordinates
                    // it was loaded with.
                    if (!databasePisciExiste) {
                        coordLati=tabCoord[0];
                        coordLongi=tabCoord[1];
                    }
                    // saveDataToTampon runs synchronously on this thread and dismisses the dialog
                    // right after its database call.
                    pDialogTampon = new ProgressDialog(getContext());
                    pDialogTampon.setIndeterminate(true);
                    pDialogTampon.setMessage("Sauvegarde temporaire en cours ...");
                    pDialogTampon.show();
                    saveDataToTampon(taillePisci);
                }
            }
        });
        return lytPisci;
    }

    /**
     * Permet d'initialiser les composants graphiques
     */
    private void initComponents() {
        // The user id and name come from the stored preferences; strAnimateur prefills the
        // animator field of a new form.
        valUserId = prefManager.getPrefUserId();
        strAnimateur = prefManager.getPrefUserNom();

        for(String recup : prefManager.getPrefOrgForm()){
            listeOrg.add(recup);
        }
        // A default organisation keeps the spinner from being empty when none is stored, and
        // matches the default checkFieldsForComplete uses when strOrg is still null.
        if(listeOrg.size()==0){listeOrg.add("RBT-WAP/GIC-WAP");} //On evite les donnees vides

        editAnimateur = (AutoCompleteTextView) lytPisci.findViewById(R.id.editAnimateur);
        spinPays = lytPisci.findViewById(R.id.spinPays);
        spinOrg = lytPisci.findViewById(R.id.spinOrg);

        rdGroupSexe = lytPisci.findViewById(R.id.rdGroupSexe);
        rdGroupMaillon = lytPisci.findViewById(R.id.rdGroupMaillon);
        rdGroupIntervalle = lytPisci.findViewById(R.id.rdGroupIntervalle);
        rdBtnHom = lytPisci.findViewById(R.id.rdBtnHom);
        rdBtnFem = lytPisci.findViewById(R.id.rdBtnFem);
        rdBtnPisci = lytPisci.findViewById(R.id.rdBtnPisci);
        rdBtnAsticot = lytPisci.findViewById(R.id.rdBtnAsticot);
        rdBtnHorssol = lytPisci.findViewById(R.id.rdBtnHorssol);
        rdBtn90 = lytPisci.findViewById(R.id.rdBtn90);
        rdBtn180 = lytPisci.findViewById(R.id.rdBtn180);

        editDebut = (EditText) lytPisci.findViewById(R.id.editDebut);
        editCommune = (TextInputEditText) lytPisci.findViewById(R.id.editCommune);
        editVillage = (TextInputEditText) lytPisci.findViewById(R.id.editVillage);

        editNomBenef = (TextInputEditText) lytPisci.findViewById(R.id.editNomBenef);
        editNbrBac = (TextInputEditText) lytPisci.findViewById(R.id.editNbrBac);
        editNbrBassin = (TextInputEditText) lytPisci.findViewById(R.id.editNbrBassin);
        editNbrAlevin = (TextInputEditText) lytPisci.findViewById(R.id.editNbrAlevin);
        editPoidsAlevin = (TextInputEditText) lytPisci.findViewById(R.id.editPoidsAlevin);
        editPoissonVivant = (TextInputEditText) lytPisci.findViewById(R.id.editPoissonVivant);
        editPoidsPoisson = (TextInputEditText) lytPisci.findViewById(R.id.editPoidsPoisson);
        editPoissonMort = (TextInputEditText) lytPisci.findViewById(R.id.editPoissonMort);
        editCause = (TextInputEditText) lytPisci.findViewById(R.id.editCause);
        editPoissonReplace = (TextInputEditText) lytPisci.findViewById(R.id.editPoissonReplace);
        editAliments = (TextInputEditText) lytPisci.findViewById(R.id.editAliments);
        editAutreApport = (TextInputEditText) lytPisci.findViewById(R.id.editAutreApport);
        editNbrVidange = (TextInputEditText) lytPisci.findViewById(R.id.editNbrVidange);
        editQteObtenue = (TextInputEditText) lytPisci.findViewById(R.id.editQteObtenue);
        editQteConso = (TextInputEditText) lytPisci.findViewById(R.id.editQteConso);
        editQteVendue = (TextInputEditText) lytPisci.findViewById(R.id.editQteVendue);
        editPrixUnitVente = (TextInputEditText) lytPisci.findViewById(R.id.editPrixUnitVente);

        imgView1 = (ImageView) lytPisci.findViewById(R.id.imgView1);
        imgView2 = (ImageView) lytPisci.findViewById(R.id.imgView2);
        btnImg1 = (Button) lytPisci.findViewById(R.id.btnImg1);
        btnImg2 = (Button) lytPisci.findViewById(R.id.btnImg2);
        btnTampon = (Button) lytPisci.findViewById(R.id.btnTampon);
        btnComplete = (Button) lytPisci.findViewById(R.id.btnComplete);

        txtIntervalle = (TextView) lytPisci.findViewById(R.id.txtIntervalle);

        // The TextInputLayout wrappers carry the hints; fieldsForMaillon and the maillon listener
        // rewrite them because the same inputs hold different data for each maillon.
        inputNbrBac = (TextInputLayout) lytPisci.findViewById(R.id.inputNbrBac);
        inputNbrBassin = (TextInputLayout) lytPisci.findViewById(R.id.inputNbrBassin);
        inputNbrAlevin = (TextInputLayout) lytPisci.findViewById(R.id.inputNbrAlevin);
        inputPoidsAlevin = (TextInputLayout) lytPisci.findViewById(R.id.inputPoidsAlevin);
        inputPoissonVivant = (TextInputLayout) lytPisci.findViewById(R.id.inputPoissonVivant);
        inputPoidsPoisson = (TextInputLayout) lytPisci.findViewById(R.id.inputPoidsPoisson);
        inputPoissonMort = (TextInputLayout) lytPisci.findViewById(R.id.inputPoissonMort);
        inputCause = (TextInputLayout) lytPisci.findViewById(R.id.inputCause);
        inputPoissonReplace = (TextInputLayout) lytPisci.findViewById(R.id.inputPoissonReplace);
        inputAliments = (TextInputLayout) lytPisci.findViewById(R.id.inputAliments);
        inputAutreApport= (TextInputLayout) lytPisci.findViewById(R.id.inputAutreApport);
        inputNbrVidange = (TextInputLayout) lytPisci.findViewById(R.id.inputNbrVidange);
        inputQteObtenue = (TextInputLayout) lytPisci.findViewById(R.id.inputQteObtenue);
        inputQteConso = (TextInputLayout) lytPisci.findViewById(R.id.inputQteConso);
        inputQteVendue = (TextInputLayout) lytPisci.findViewById(R.id.inputQteVendue);
        inputPrixUnitVente = (TextInputLayout) lytPisci.findViewById(R.id.inputPrixUnitVente);
    }

    /**
     * On initialise les spinners...
     */
    private void loadSpinner() {
        //La liste d'autocompletion des noms d'animateurs
        ArrayList<String> prefNomAutoComplete = prefManager.getPrefNomAutoComplete();
        // With no stored list, the current user's name becomes the only suggestion.
        if(prefNomAutoComplete==null){
            prefNomAutoComplete = new ArrayList<>();
            prefNomAutoComplete.add(strAnimateur); //On instancie le premier element
        }
        // The list is copied into a fixed array for the adapter, so names saved later appear as
        // suggestions only when the form is opened again.
        tabAutoComplete = new String[prefNomAutoComplete.size()];
        for(int i=0; i<prefNomAutoComplete.size(); i++){
            tabAutoComplete[i] = prefNomAutoComplete.get(i);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(pisciCtx, android.R.layout.simple_list_item_1, tabAutoComplete);
        editAnimateur.setAdapter(adapter);

        adapterListeOrg = new ArrayAdapter<String>(pisciCtx,
                R.layout.support_simple_spinner_dropdown_item, listeOrg);
        adapterListeOrg.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        spinOrg.setAdapter(adapterListeOrg);

        // strOrg stays null until the spinner reports a selection, in which case
        // checkFieldsForComplete falls back to the default organisation.
        spinOrg.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapter, View v, int i, long lng) {
                strOrg = adapter.getItemAtPosition(i).toString();
            }
            public void onNothingSelected(AdapterView<?> arg0){
            }
        });

        // Android spinners report their initial item once laid out, so strPays and strOrg normally
        // receive the first entry without any user action.
        spinPays.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapter, View v, int i, long lng) {
                strPays = adapter.getItemAtPosition(i).toString();
            }
            public void onNothingSelected(AdapterView<?> arg0){ }
        });
    }

    /**
     * Permet de charger le long selecteur de date
     */
    private void loadDatePicker(){
        // annee, mois, jour, heure and minute are fields shared with the camera callback, which
        // overwrites them each time a photo gets a GPS stamp.
        calFile = Calendar.getInstance();
        annee = calFile.get(Calendar.YEAR);
        mois = calFile.get(Calendar.MONTH);
        jour = calFile.get(Calendar.DAY_OF_MONTH);
        heure = calFile.get(Calendar.HOUR_OF_DAY);
        minute = calFile.get(Calendar.MINUTE);
        // Built once when the form opens. On a complete save, onPostExecute appends the hour and
        // minute of the upload.
        currentDateFile = "Donnée envoyée le " + jour + "/" + (mois + 1) + "/" + annee;

        // Sets the process default locale to French and applies it to the app resources before the
        // date picker below is built.
        Locale locale = new Locale("FR");
        Locale.setDefault(locale);
        android.content.res.Configuration configuration = new android.content.res.Configuration();
        configuration.locale = locale;
        getContext().getResources().updateConfiguration(configuration, null);

        editDebut.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // The dialog opens each time the field gains focus and starts on today. DatePicker
                // months count from 0, so choosing the 5th of the third month writes 5-3- followed
                // by the year, a dash form that checkFieldsForComplete accepts.
                if(b){
                    // Date courante
                    final Calendar c = Calendar.getInstance();
                    mYear = c.get(Calendar.YEAR);
                    mMonth = c.get(Calendar.MONTH);
                    mDay = c.get(Calendar.DAY_OF_MONTH);
                    // Launch Date Picker Dialog
                    DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                            String date = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
                            editDebut.setText(date);
                        }
                    }, mYear, mMonth, mDay);
                    datePickerDialog.show();
                }
            }
        });
    }

    /**
     * Permet d'initialiser le btnImg1 et le btnImg2 pour l'appareil photo
     */
    private void initBtnImgListener(){
        btnImg1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each check that fails requests its permission and returns false, so the camera
                // starts only on a later tap once read, write and camera access are all granted;
                // below Android M all three return true.
                if(checkPermissionREAD_EXTERNAL_STORAGE(getContext())){
                    if(checkPermissionWRITE_EXTERNAL_STORAGE(getContext())){
                        if(checkPermissionCAMERA(getContext())){
                            // One slot flag is set and the other cleared before
                            // dispatchTakePictureIntent, because createImageFile and the camera
                            // callback read these flags to decide which slot the new photo fills.
                            isImg1 = true;
                            isImg2 = false;
                            dispatchTakePictureIntent();
                        }
                    }
                }
            }
        });

        btnImg2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkPermissionREAD_EXTERNAL_STORAGE(getContext())){
                    if(checkPermissionWRITE_EXTERNAL_STORAGE(getContext())) {
                        if(checkPermissionCAMERA(getContext())) {
                            isImg2 = true;
                            isImg1 = false;
                            dispatchTakePictureIntent();
                        }
                    }
                }
            }
        });
    }

    /**
     * Permet de verifier si la permission de lecture du stockage externe est
     * accordee et la demande si elle ne l'est pas
     */
    private boolean checkPermissionREAD_EXTERNAL_STORAGE(final Context context) {
        // On Android M and above a missing permission triggers either the explanation dialog, when
        // the system says a rationale should be shown, or a direct request; either way false is
        // returned and the caller stops. The cast requires the context passed in to be an
        // Activity.
        int currentAPIVersion = Build.VERSION.SDK_INT;
        if (currentAPIVersion >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    showDialogGaleriePerm("Stockage externe", context, android.Manifest.permission.READ_EXTERNAL_STORAGE);
                } else {
                    ActivityCompat.requestPermissions((Activity) context, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                }
                return false;
            } else {return true; }
        } else { return true; }
    }


    /**
     * Permet de verifier si la permission d'ecriture sur le stockage externe est
     * accordee et la demande si elle ne l'est pas
     */
    private boolean checkPermissionWRITE_EXTERNAL_STORAGE(final Context context) {
        // Same pattern for write access; its explanation dialog sends request code 124.
        int currentAPIVersion = Build.VERSION.SDK_INT;
        if (currentAPIVersion >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showDialogCameraPerm("Stockage externe", context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    ActivityCompat.requestPermissions((Activity) context, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                }
                return false;
            } else {
                return true;
            }
        } else { return true; }
    }

    /**
     * Permet de verifier si la permission d'utiliser l'appareil photo est
     * accordee et la demande si elle ne l'est pas
     */
    private boolean checkPermissionCAMERA(final Context context) {
        // Same pattern for the camera permission, with request code 125.
        int currentAPIVersion = Build.VERSION.SDK_INT;
        if (currentAPIVersion >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, android.Manifest.permission.CAMERA)) {
                    showDialogCamPerm("Stockage externe", context, android.Manifest.permission.CAMERA);
                } else {
                    ActivityCompat.requestPermissions( (Activity) context, new String[]{ android.Manifest.permission.CAMERA }, MY_PERMISSIONS_REQUEST_CAMERA);
                }
                return false;
            } else {
                return true;
            }
        } else { return true; }
    }

    /**
     *  Dialogue Box pour la demande d'autorisation de lecture du stockage externe
     */
    private void showDialogGaleriePerm(final String msg, final Context context, final String permission){
        // The dialog only explains; the request itself is made when the user taps the positive
        // button, and cancelling the dialog requests nothing.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setCancelable(true);
        alertBuilder.setTitle("Permission requise");
        alertBuilder.setMessage(msg + " permission nécessaire");
        alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
            }
        });
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }


    /**
     *  Dialogue Box pour la demande d'autorisation d'ecriture sur le stockage externe
     */
    private void showDialogCameraPerm(final String msg, final Context context, final String permission){
        // Identical to the storage dialog except for the request code it sends.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setCancelable(true);
        alertBuilder.setTitle("Permission requise");
        alertBuilder.setMessage(msg + " permission nécessaire");
        alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            }
        });
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    /**
     *  Dialogue Box pour la demande d'autorisation d'accès à l'appareil photo
     */
    private void showDialogCamPerm(final String msg, final Context context, final String permission){
        // Identical again, sending the camera request code.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setCancelable(true);
        alertBuilder.setTitle("Permission requise");
        alertBuilder.setMessage(msg + " permission nécessaire");
        alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, MY_PERMISSIONS_REQUEST_CAMERA);
            }
        });
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    /**
     * Permet de demarrer la boite de dialogue pour nous fair choisir entre la galerie d'images du
     * telephone et la capture d'image via l'APN
     */
    private void startDialog(){
        // Offers the gallery or a new camera shot for the slot already chosen through isImg1 or
        // isImg2; both launchers share the same slot flags.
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
     * Nothing happens when no installed app handles ACTION_IMAGE_CAPTURE or when the target file
     * cannot be created; in the second case only a log entry is written.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(pisciCtx.getPackageManager()) != null) {
            File photoFile = null;
            try { photoFile = createImageFile(); }
            catch (IOException exception) {
                exception.printStackTrace();
                Log.e("dispatchTakePictureInte","Erreur lors de la création du fichier photo");
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority must match a FileProvider declared by the app, otherwise
                // getUriForFile throws IllegalArgumentException; the content URI lets the camera
                // app write into this app's own pictures directory.
                Uri photoURI = FileProvider.getUriForFile(pisciCtx, "com.tortavan.waptraining.fileprovider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                launchCameraActivity.launch(takePictureIntent);
            }
        }
    }

    /**
     * Une methode pour creer les fichiers images
     * @return
     * @throws IOException
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // createTempFile appends random digits to the prefix, so two shots in the same second
        // still get distinct files, JPEG_ plus the timestamp plus an underscore, then digits and
        // .jpg.
        String imageFileName = "JPEG_" + timeStamp + "_";
        // getExternalFilesDir can return null when external storage is unavailable, in which case
        // createTempFile falls back to the system temporary directory.
        File storageDir = pisciCtx.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        currentPhotoPath = image.getAbsolutePath();
        // The path is stored in the slot being filled now, before the camera returns.
        if(isImg1){
            strImg1 = currentPhotoPath;
        }else if(isImg2){
            strImg2 =  currentPhotoPath;
        }
        return image;
    }

    /**
     * Permet d'afficher la photo
     */
    private void displayPicture(ImageView imgView, Bitmap bitmap) {
        // Get the dimensions of the View
        int targetW = imgView.getWidth();
        int targetH = imgView.getHeight();

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(currentPhotoPath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Determine how much to scale down the image
        int scaleFactor = Math.max(1, Math.min(photoW/targetW, photoH/targetH));

        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;

        // Le decodage utilise les options generales
        Bitmap bitmap2 = BitmapFactory.decodeFile(currentPhotoPath, optionsGlobale);
        imgView.setImageBitmap(bitmap2);
        // The local bitmap2 shadows the field of the same name, hence this.bitmap2 for slot two;
        // the slot is picked by the flags, which the camera callback clears only after this call
        // returns.
        if(isImg1){
            bitmap1 = bitmap2;
        }else if(isImg2){
            this.bitmap2 = bitmap2;
        }
    }

    /**
     * Permet d'afficher la photo quand elle provient de la galerie (au lieu de la camera)
     * @param selectedUri
     */
    private void displayPictureGallery(Uri selectedUri, ImageView imgView, Bitmap bitmap) {
        // Reads the chosen image through the content resolver, since a gallery URI need not be a
        // file path, then shows it and records it in the active slot.
        Bitmap bitmap2;
        try {
            // Get the dimensions of the View
            int targetW = imgView.getWidth();
            int targetH = imgView.getHeight();

            // Get the dimensions of the bitmap
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(currentPhotoPath, bmOptions);
            int photoW = bmOptions.outWidth;
            int photoH = bmOptions.outHeight;

            // Determine how much to scale down the image
            int scaleFactor = Math.max(1, Math.min(photoW / targetW, photoH / targetH));

            // Decode the image file into a Bitmap sized to fill the view
            bmOptions.inJustDecodeBounds = false;
            bmOptions.inSampleSize = scaleFactor;
            bmOptions.inPurgeable = true;

            // openInputStream throws FileNotFoundException, an IOException, when the URI cannot be
            // opened; the catch below then only logs and the slot keeps its earlier bitmap.
            InputStream imageStream = pisciCtx.getContentResolver().openInputStream(selectedUri);
            bitmap2 = BitmapFactory.decodeStream(imageStream, null, bmOptions);
            imageStream.close();
            imgView.setImageBitmap(bitmap2);

            // For gallery images strImg1 or strImg2 becomes the file path resolved from the URI,
            // or null when no _data path is found; the complete save encodes the bitmap itself.
            if (isImg1) {
                bitmap1 = bitmap2;
                strImg1 = getRealPathFromUri(pisciCtx, selectedUri); //On retourne l'url absolu
            } else if (isImg2) {
                this.bitmap2 = bitmap2;
                strImg2 =  getRealPathFromUri(pisciCtx, selectedUri);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pour obtenir le lien chemin absolu de l'image au lien d'un objet Bitmap
     * @param context
     * @param contentUri
     * @return
     */
    private static String getRealPathFromUri(Context context, Uri contentUri) {
        // Resolves a file path in three cases: a documents-provider URI from the media or
        // downloads provider, a plain content URI queried directly, or a file URI whose path is
        // returned as is; any other URI gives null.
        String filePath = null;
        // DocumentProvider
        if (DocumentsContract.isDocumentUri( context, contentUri)) {
            String docId = DocumentsContract.getDocumentId(contentUri);

            // MediaProvider
            if (isMediaDocument(contentUri)) {
                // A media document id has the form type:number, for example image:42, so the part
                // after the colon is the row id looked up in the external images table; an id
                // without a colon makes index 1 throw ArrayIndexOutOfBoundsException.
                String id = docId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=?";
                filePath = getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection, new String[]{id});
            }
            // DownloadsProvider
            else if (isDownloadsDocument(contentUri)) {
                // A downloads document id must parse as a long and is appended to the public
                // downloads URI; Long.valueOf throws NumberFormatException for any other id form.
                Uri uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                filePath = getDataColumn(context, uri, null, null);
            }
        } else if ("content".equalsIgnoreCase(contentUri.getScheme())) {
            // MediaStore
            filePath = getDataColumn(context, contentUri, null, null);
        } else if ("file".equals(contentUri.getScheme())) {
            // FileProvider
            filePath = contentUri.getPath();
        }
        return filePath;
    }

    /**
     * Get the value of the data column for s uri.
     *
     * @param context       The context.
     * @param uri           The Uri to query.
     * @param selection     (Optional) Filter used in the query.
     * @param selectionArgs (Optional) Selection arguments used in the query.
     * @return The value of the _data column, which is typically a file path.
     */
    private static String getDataColumn( Context context, Uri uri, String selection, String[] selectionArgs) {

        // Queries only the _data column and returns the first row's value; a null cursor, an empty
        // result or any exception all give null, and the cursor is closed in every case.
        Cursor cursor = null;
        String column = MediaStore.Images.Media.DATA;
        String[] projection = { column };

        try {
            cursor = context.getContentResolver().query( uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        }
        catch(Exception e){}
        finally { if (cursor != null) {cursor.close(); } }
        return null;
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is MediaProvider.
     */
    private static boolean isMediaDocument(Uri uri) {
        // Compares the URI authority with the system media documents provider; a null authority
        // gives false.
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is DownloadsProvider.
     */
    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * Permet de charger les donnees du formulaire sauvegarde localement
     */
    private void loadDataFromDatabase(){
        // The count is read for new forms too, because the tampon save derives a new row id from
        // it.
        taillePisci = databasePisci.countPisciculture(); //On a le nombre d'elements de la base de donnees
        if(formIdSelected>0){
            // Reload order matters: strMaillon and strIntervalle must be set before
            // fieldsForMaillon, which reads strIntervalle to check the 90 or 180 day button, and
            // before loadFieldsForIntervalle, which picks the half of each stored value to show.
            Pisciculture pisciRecup = databasePisci.getLocalPisciculture(formIdSelected);
            strSexe = pisciRecup.getSexe_benef();
            strMaillon = pisciRecup.getMaillon();
            strIntervalle = pisciRecup.getIntervalle();
            // Any stored sex other than Masculin, in any letter case, checks the female button.
            if(strSexe.equalsIgnoreCase("Masculin")){
                rdBtnHom.setChecked(true);
            }else{rdBtnFem.setChecked(true);}

            fieldsForMaillon();
            String pays = pisciRecup.getPays();
            String [] listePays = getResources().getStringArray(R.array.liste_pays);
            ArrayList<String> listeArrayPays = new ArrayList<>(Arrays.asList(listePays));

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(pisciCtx, android.R.layout.simple_spinner_item, listeArrayPays);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinPays.setAdapter(adapter);

            // The saved value goes to position 0 because the spinner starts on its first item, so
            // it shows and reports the saved country without the user choosing it again; the
            // organisation spinner gets the same treatment.
            adapter.insert(pays, 0); //On met le pays enregistre au rang 0
            adapter.notifyDataSetChanged();

            String org = pisciRecup.getOrg();
            adapterListeOrg.insert(org, 0); //On met l'organisation enregistree au rang 0
            adapterListeOrg.notifyDataSetChanged();

            editAnimateur.setText(pisciRecup.getAnimateur());
            editDebut.setText(pisciRecup.getDebut());
            editCommune.setText(pisciRecup.getCommune());
            editVillage.setText(pisciRecup.getVillage());

            editNomBenef.setText(pisciRecup.getNom_benef());
            // Numbers are shown through String.valueOf, so a stored double such as 2.5 reads back
            // as 2.5 and a stored double 0 as 0.0.
            editNbrBac.setText(String.valueOf(pisciRecup.getNbr_bac()));
            editNbrBassin.setText(String.valueOf(pisciRecup.getNbr_bassin()));
            editNbrAlevin.setText(String.valueOf(pisciRecup.getNbr_alevin()));
            editPoidsAlevin.setText(String.valueOf(pisciRecup.getPoids_alevin()));

            loadFieldsForIntervalle(pisciRecup);
            editQteObtenue.setText(String.valueOf(pisciRecup.getQte_obtenue()));
            editQteConso.setText(String.valueOf(pisciRecup.getQte_conso()));
            editQteVendue.setText(String.valueOf(pisciRecup.getQte_vendue()));
            editPrixUnitVente.setText(String.valueOf(pisciRecup.getPrix_unit_vente()));
            // The stored position and photo stamps are kept, so saving again does not replace them
            // with the current tabCoord.
            coordLati = pisciRecup.getLati(); coordLongi = pisciRecup.getLongi();
            strCoord1 = pisciRecup.getCoord1(); strCoord2 = pisciRecup.getCoord2();

            String img1 = pisciRecup.getImg1();
            String img2 = pisciRecup.getImg2();

            // Stored image paths are decoded for display only; bitmap1 and bitmap2 stay null,
            // which the save checks read as no new photo and fall back to the stored paths. A path
            // to a missing file makes decodeFile return null, which setImageBitmap accepts.
            if(img1!=null){
                try{
                    Bitmap bmp1 = BitmapFactory.decodeFile(img1, optionsGlobale);
                    imgView1.setImageBitmap(bmp1);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            if(img2!=null){
                try{
                    Bitmap bmp2 = BitmapFactory.decodeFile(img2, optionsGlobale);
                    imgView2.setImageBitmap(bmp2);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            valOnlineId = pisciRecup.getOnline_id();
            valEtatData = pisciRecup.getEtat_data();
            // A record already sent, with state 1, opens with its main fields locked by
            // disableFields.
            if(valEtatData==1){ disableFields();}
            databasePisciExiste = true;
        }else{
            editAnimateur.setText(strAnimateur);
        }
    }

    /**
     * Permet de parcourir les editText et de recuperer les donnees du formulaire...
     */
    private void getDataFromFields() {
        //On recupere tous les textes des editText
        strAnimateur = editAnimateur.getText().toString().trim();
        strDebut = editDebut.getText().toString().trim();
        strCommune = editCommune.getText().toString().trim();
        strVillage = editVillage.getText().toString().trim();

        strNomBenef = editNomBenef.getText().toString().trim();
        // Every value read here is trimmed; the number fields are parsed further below.
        strNbrBac = editNbrBac.getText().toString().trim();
        strNbrBassin = editNbrBassin.getText().toString().trim();
        strNbrAlevin = editNbrAlevin.getText().toString().trim();
        strPoidsAlevin = editPoidsAlevin.getText().toString().trim();

        strQteObtenue = editQteObtenue.getText().toString().trim();
        strQteConso = editQteConso.getText().toString().trim();
        strQteVendue = editQteVendue.getText().toString().trim();
        strPrixUnitVente = editPrixUnitVente.getText().toString().trim();

        //On recupere le texte du RadioBouton du sexe
        final int radioSelected = rdGroupSexe.getCheckedRadioButtonId();
        // getCheckedRadioButtonId returns -1 when nothing is checked and findViewById(-1) finds no
        // view, so an unchecked group falls back to Masculin; the maillon and interval groups fall
        // back to Pisciculture and 90 jours the same way.
        RadioButton rdBtnTemp = (RadioButton) lytPisci.findViewById(radioSelected);
        if(rdBtnTemp==null){strSexe ="Masculin";
        }else {
            String strRadio = rdBtnTemp.getText().toString();
            if(strRadio.isEmpty()){strSexe="Masculin";}else{strSexe =strRadio;}
        }

        //On recupere le texte du RadioBouton du maillon
        final int radioMaillon = rdGroupMaillon.getCheckedRadioButtonId();
        rdBtnTemp = (RadioButton) lytPisci.findViewById(radioMaillon);
        if(rdBtnTemp==null){strMaillon ="Pisciculture";
        }else {
            String strRadio = rdBtnTemp.getText().toString();
            if(strRadio.isEmpty()){strMaillon="Pisciculture";}else{strMaillon =strRadio;}
        }

        //On recupere le texte du RadioBouton de la période
        final int radioIntervalle = rdGroupIntervalle.getCheckedRadioButtonId();
        rdBtnTemp = (RadioButton) lytPisci.findViewById(radioIntervalle);
        if(rdBtnTemp==null){strIntervalle ="90 jours";
        }else {
            String strRadio = rdBtnTemp.getText().toString();
            if(strRadio.isEmpty()){strIntervalle="90 jours";}else{strIntervalle =strRadio;}
        }

        //On extrait les valeurs relative au champs non indispensables
        if(strNbrBac!=null && !strNbrBac.isEmpty()){ valNbrBac = Integer.parseInt(strNbrBac);
        }else{valNbrBac=0; strNbrBac = "0"; }

        //On extrait les valeurs relative au champs non indispensables
        if(strNbrBassin!=null && !strNbrBassin.isEmpty()){ valNbrBassin = Integer.parseInt(strNbrBassin);
        }else{valNbrBassin=0; strNbrBassin = "0"; }

        // Empty optional numbers become 0 in both the value and its text. A non-empty value must
        // parse: text such as 12,5 with a comma makes Double.parseDouble throw
        // NumberFormatException, and Integer.parseInt rejects decimals like 2.5 in the count
        // fields.
        if(strNbrAlevin!=null && !strNbrAlevin.isEmpty()){ valNbrAlevin = Integer.parseInt(strNbrAlevin);
        }else{valNbrAlevin=0; strNbrAlevin = "0";}

        if(strPoidsAlevin!=null && !strPoidsAlevin.isEmpty()){ valPoidsAlevin = Double.parseDouble(strPoidsAlevin);
        }else{valPoidsAlevin=0; strPoidsAlevin = "0"; }

        if(strQteObtenue!=null && !strQteObtenue.isEmpty()){ valQteObtenue = Double.parseDouble(strQteObtenue);
        }else{valQteObtenue=0; strQteObtenue = "0"; }

        if(strQteConso!=null && !strQteConso.isEmpty()){ valQteConso = Double.parseDouble(strQteConso);
        }else{valQteConso=0; strQteConso = "0"; }

        if(strQteVendue!=null && !strQteVendue.isEmpty()){ valQteVendue = Double.parseDouble(strQteVendue);
        }else{valQteVendue=0; strQteVendue = "0"; }

        if(strPrixUnitVente!=null && !strPrixUnitVente.isEmpty()){ valPrixUnitVente = Double.parseDouble(strPrixUnitVente);
        }else{valPrixUnitVente=0; strPrixUnitVente = "0"; }

        // For fish farming each per-period value is stored as two parts joined by ***, the first
        // for the 90 day check and the second for 180 days. At 90 days the typed text fills the
        // first part and the second gets 0, or neant for text fields, so 250 live fish become
        // 250***0.
        if(strMaillon.equalsIgnoreCase("Pisciculture")){
            if(strIntervalle.equalsIgnoreCase("90 jours")){
                strPoissonVivant = editPoissonVivant.getText().toString().trim()+"***0";
                strPoidsPoisson = editPoidsPoisson.getText().toString().trim()+"***0";
                strPoissonMort = editPoissonMort.getText().toString().trim()+"***0";
                strCause = editCause.getText().toString().trim()+"***neant";
                strPoissonReplace = editPoissonReplace.getText().toString().trim()+"***0";
                strAliments = editAliments.getText().toString().trim()+"***neant";
                strAutreApport = editAutreApport.getText().toString().trim()+"***neant";
                strNbrVidange = editNbrVidange.getText().toString().trim()+"***0";
            }else{
                // At 180 days a reopened form keeps the stored 90 day part and appends the current
                // text: a stored 250***0 with 230 now typed gives 250***230. The split uses limit
                // -1 so an empty trailing part is kept, and a stored value without *** still
                // yields index 0.
                if(formIdSelected>0){
                    Pisciculture pisciRecup = databasePisci.getLocalPisciculture(formIdSelected);

                    String[] dataVivant = (pisciRecup.getPoisson_vivant()).split("\\*\\*\\*", -1);
                    String[] dataPoids = (pisciRecup.getPoids_poisson()).split("\\*\\*\\*", -1);
                    String[] dataMort = (pisciRecup.getPoisson_mort()).split("\\*\\*\\*", -1);
                    String[] dataCause = (pisciRecup.getCause()).split("\\*\\*\\*", -1);
                    String[] dataRemplace = (pisciRecup.getPoisson_replace()).split("\\*\\*\\*", -1);
                    String[] dataAliment = (pisciRecup.getAliments()).split("\\*\\*\\*", -1);
                    String[] dataApport = (pisciRecup.getAutres_apports()).split("\\*\\*\\*", -1);
                    String[] dataVidange = (pisciRecup.getVidange()).split("\\*\\*\\*", -1);

                    strPoissonVivant = dataVivant[0]+"***"+editPoissonVivant.getText().toString().trim();
                    strPoidsPoisson = dataPoids[0]+"***"+editPoidsPoisson.getText().toString().trim();
                    strPoissonMort = dataMort[0]+"***"+editPoissonMort.getText().toString().trim();
                    strCause = dataCause[0]+"***"+editCause.getText().toString().trim();
                    strPoissonReplace = dataRemplace[0]+"***"+editPoissonReplace.getText().toString().trim();
                    strAliments = dataAliment[0]+"***"+editAliments.getText().toString().trim();
                    strAutreApport = dataApport[0]+"***"+editAutreApport.getText().toString().trim();
                    strNbrVidange = dataVidange[0]+"***"+editNbrVidange.getText().toString().trim();
                }else{
                    // A new form at 180 days has no stored first part, so the typed text fills
                    // both halves; 230 typed gives 230***230.
                    strPoissonVivant = editPoissonVivant.getText().toString()+"***"+editPoissonVivant.getText().toString().trim();
                    strPoidsPoisson = editPoidsPoisson.getText().toString()+"***"+editPoidsPoisson.getText().toString().trim();
                    strPoissonMort = editPoissonMort.getText().toString()+"***"+editPoissonMort.getText().toString().trim();
                    strCause = editCause.getText().toString()+"***"+editCause.getText().toString().trim();
                    strPoissonReplace = editPoissonReplace.getText().toString()+"***"+editPoissonReplace.getText().toString().trim();
                    strAliments = editAliments.getText().toString()+"***"+editAliments.getText().toString().trim();
                    strAutreApport = editAutreApport.getText().toString()+"***"+editAutreApport.getText().toString().trim();
                    strNbrVidange = editNbrVidange.getText().toString()+"***"+editNbrVidange.getText().toString().trim();
                }
            }
        }else{
            // The other maillons store each value as plain text without the *** split, which
            // loadFieldsForIntervalle expects when reloading them.
            strPoissonVivant = editPoissonVivant.getText().toString().trim();
            strPoidsPoisson = editPoidsPoisson.getText().toString().trim();
            strPoissonMort = editPoissonMort.getText().toString().trim();
            strCause = editCause.getText().toString().trim();
            strPoissonReplace = editPoissonReplace.getText().toString().trim();
            strAliments = editAliments.getText().toString().trim();
            strAutreApport = editAutreApport.getText().toString().trim();
            strNbrVidange = editNbrVidange.getText().toString().trim();
        }

        // For every maillon the receipt is the quantity sold times the unit price; 12.5 sold at
        // 800 gives 10000.0.
        if(strMaillon.equalsIgnoreCase("Pisciculture")){
            valRecette = valQteVendue*valPrixUnitVente;
        }else if(strMaillon.equalsIgnoreCase("Asticots")){
            valRecette = valQteVendue*valPrixUnitVente;
        }else{
            valRecette = valQteVendue*valPrixUnitVente;
        }

    }

    /**
     * Permet de verifier que tous les champs non indispensables soient tout de meme rempli
     * @return
     */
    private boolean checkFieldsForTampon(){
        // Retries the GPS fix when none was available at creation; failing again keeps tabCoord as
        // it was.
        if(attendreGps){
            mainActivityInstance.currentPositionByGps();
            if( mainActivityInstance.isCoordGpsFetch()){
                tabCoord = mainActivityInstance.currentPosition();
            }else{
                attendreGps = true;
            }
        }

        // Local date values, not the shared annee, mois and jour fields, supply the default start
        // date in the same d-m-yyyy dash form the date picker writes.
        Calendar cal = Calendar.getInstance();
        int annee = cal.get(Calendar.YEAR);
        int mois = cal.get(Calendar.MONTH);
        int jour = cal.get(Calendar.DAY_OF_MONTH);

        // A temporary save accepts an incomplete form: empty text fields get placeholders instead
        // of being rejected.
        if(strAnimateur.isEmpty()){strAnimateur = prefManager.getPrefUserNom();}
        if(strDebut.isEmpty()){strDebut = ""+jour+"-"+(mois+1)+"-"+annee;}
        if(strCommune.isEmpty()){strCommune = "Neant";}
        if(strVillage.isEmpty()){strVillage = "Neant";}

        if(strNomBenef.isEmpty()){strNomBenef = "Neant";}

        // Without a photo in this session the path is cleared; saveDataToTampon restores the
        // stored path for a reopened form.
        if(bitmap1==null){strImg1=null;}
        if(bitmap2==null){strImg2=null;}

        if (!databasePisciExiste) {
            coordLati=tabCoord[0];
            coordLongi=tabCoord[1];
        }

        // Both names are normalised by transformNom, so abc def ghi becomes ABC DEF Ghi; the
        // beneficiary name was already replaced by Neant if it was empty.
        strNomBenef=transformNom(strNomBenef);
        txtAutoComplete = transformNom(strAnimateur);

        // The set ignores duplicates anyway; the whole set is written back to preferences on every
        // temporary save.
        if(!autoCompleteSet.contains(txtAutoComplete)){
            autoCompleteSet.add(txtAutoComplete);}
        prefManager.setPrefNomAutoComplete(autoCompleteSet);
        return true;
    }

    /**
     * Permet de verifier que tous les champs requis soient remplis
     * @return
     */
    private boolean checkFieldsForComplete(){
        // Every rule runs even after a failure, so all wrong fields show their errors at once; the
        // result is false if any one rule failed.
        boolean verif = true;

        if(attendreGps){
            mainActivityInstance.currentPositionByGps();
            if( mainActivityInstance.isCoordGpsFetch()){
                tabCoord = mainActivityInstance.currentPosition();
            }else{
                attendreGps = true;
            }
        }


        // Text fields need at least 3 characters.
        if(strAnimateur.isEmpty()|| strAnimateur.length() < 3){
            editAnimateur.setError("Veuillez entrer le nom de l'animateur");
            verif = false;}else{editAnimateur.setError(null); }

        if(strOrg==null){strOrg ="RBT-WAP/GIC-WAP"; }

        // The start date must be non-empty, at least 3 characters long and free of slashes,
        // underscores and spaces, which the d-m-yyyy dash form from the picker satisfies.
        if(strDebut.isEmpty() || strDebut.length() < 3 || strDebut.contains("/") || strDebut.contains("_") || strDebut.contains(" ")){
            editDebut.setError("Veuillez entrer une date jj-mm-aaaa");
            verif = false;}else{editDebut.setError(null); }

        if(strCommune.isEmpty() || strCommune.length() < 3){
            editCommune.setError("Veuillez entrer une commune correcte");
            verif = false;}else{editCommune.setError(null); }

        if(strVillage.isEmpty() || strVillage.length() < 3){
            editVillage.setError("Veuillez entrer un village correcte");
            verif = false;}else{editVillage.setError(null); }

        // The beneficiary field must contain a digit somewhere, which the error message asks for
        // as a phone number: abc 5 passes, abc alone fails.
        if(strNomBenef.isEmpty() || strNomBenef.length() < 3 || !strNomBenef.matches(".*[0-9].*")){
            editNomBenef.setError("Numéro de téléphone manquant");
            verif = false;}else{editNomBenef.setError(null); }

        // isFieldEmpty skips hidden inputs, so the fields a maillon hides do not block a complete
        // save.
        if(isFieldEmpty(editNbrBac)){
            editNbrBac.setError("Veuillez entrer un nombre");
            verif = false;}else{editNbrBac.setError(null); }

        if(isFieldEmpty(editNbrBassin)){
            editNbrBassin.setError("Veuillez entrer un nombre");
            verif = false;}else{editNbrBassin.setError(null); }

        // These fish fields are also gated on strMaillon being exactly Pisciculture, compared with
        // letter case.
        if(isFieldEmpty(editNbrAlevin) && strMaillon.equals("Pisciculture")){
            editNbrAlevin.setError("Veuillez entrer un nombre");
            verif = false;}else{editNbrAlevin.setError(null); }

        if(isFieldEmpty(editPoidsAlevin) && strMaillon.equals("Pisciculture")){
            editPoidsAlevin.setError("Veuillez entrer un nombre décimal");
            verif = false;}else{editPoidsAlevin.setError(null); }

        if(isFieldEmpty(editPoissonVivant) && strMaillon.equals("Pisciculture")){
            editPoissonVivant.setError("Veuillez entrer la valeur");
            verif = false;}else{editPoissonVivant.setError(null); }

        if(isFieldEmpty(editPoidsPoisson) && strMaillon.equals("Pisciculture")){
            editPoidsPoisson.setError("Veuillez entrer la valeur");
            verif = false;}else{editPoidsPoisson.setError(null); }

        if(isFieldEmpty(editPoissonMort) && strMaillon.equals("Pisciculture")){
            editPoissonMort.setError("Veuillez entrer la valeur");
            verif = false;}else{editPoissonMort.setError(null); }

        if(isFieldEmpty(editCause)){
            editCause.setError("Veuillez entrer la cause de mortalité");
            verif = false;}else{editCause.setError(null); }

        if(isFieldEmpty(editPoissonReplace) && strMaillon.equals("Pisciculture")){
            editPoissonReplace.setError("Veuillez entrer la valeur");
            verif = false;}else{editPoissonReplace.setError(null); }

        if(isFieldEmpty(editAliments) && strMaillon.equals("Pisciculture")){
            editAliments.setError("Veuillez entrer les aliments et leurs proportions");
            verif = false;}else{editAliments.setError(null); }

        if(isFieldEmpty(editAutreApport) && strMaillon.equals("Pisciculture")){
            editAutreApport.setError("Veuillez entrer l'apport en aliments");
            verif = false;}else{editAutreApport.setError(null); }

        if(isFieldEmpty(editNbrVidange)){
            editNbrVidange.setError("Veuillez entrer l'apport en aliments");
            verif = false;}else{editNbrVidange.setError(null); }

        // The obtained quantity is required only outside fish farming, where it is visible.
        if(isFieldEmpty(editQteObtenue) && !strMaillon.equals("Pisciculture")){
            editQteObtenue.setError("Veuillez entrer un nombre décimal");
            verif = false;}else{editQteObtenue.setError(null); }

        if(isFieldEmpty(editQteConso) ){
            editQteConso.setError("Veuillez entrer un nombre décimal");
            verif = false;}else{editQteConso.setError(null); }

        if(isFieldEmpty(editQteVendue)){
            editQteVendue.setError("Veuillez entrer un nombre décimal");
            verif = false;}else{editQteVendue.setError(null); }

        if(isFieldEmpty(editPrixUnitVente)){
            editPrixUnitVente.setError("Veuillez entrer un nombre décimal");
            verif = false;}else{editPrixUnitVente.setError(null); }

        // A stored form keeps the position saved with it, and the photo stamps of the photos not
        // taken again in this session.
        if(databasePisciExiste){
            Pisciculture pisciRecup = databasePisci.getLocalPisciculture(formIdSelected);
            coordLati = pisciRecup.getLati(); coordLongi = pisciRecup.getLongi();
            if(bitmap1==null){strCoord1 = pisciRecup.getCoord1();}
            if(bitmap2==null){strCoord2 = pisciRecup.getCoord2();}

            // A slot without a new photo needs a stored image path; that file is decoded,
            // compressed to JPEG at quality 100 and Base64-encoded into strImg1, ready for
            // generateImgInFile. A null path fails the check, and so does a file decodeFile cannot
            // read, since compress on the null bitmap throws into the catch.
            if(bitmap1==null){
                String img1 = pisciRecup.getImg1();
                if (img1 == null){
                    displayToast("Veuillez sélectionner une image de l'activité");
                    verif = false;
                }else{
                    try{
                        Bitmap bmp = BitmapFactory.decodeFile(img1, optionsGlobale);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        imgBytes1 = baos.toByteArray();
                        strImg1 = Base64.encodeToString(imgBytes1, Base64.DEFAULT);
                    } catch (Exception e){
                        e.printStackTrace();
                        displayToast("Veuillez sélectionner une image de l'activité");
                        verif = false;
                    }
                }
            }
            if(bitmap2==null){
                String img2 = pisciRecup.getImg2();
                if (img2 == null){
                    displayToast("Veuillez sélectionner une image de l'activité");
                    verif = false;
                }else{
                    try{
                        Bitmap bmp = BitmapFactory.decodeFile(img2, optionsGlobale);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        imgBytes2 = baos.toByteArray();
                        strImg2 = Base64.encodeToString(imgBytes2, Base64.DEFAULT);
                    } catch (Exception e){
                        e.printStackTrace();
                        displayToast("Veuillez sélectionner une image de l'activité");
                        verif = false;
                    }
                }
            }
        }else{
            // A new form needs both photos taken in this session, and coordinates still at the 1
            // marker are replaced by tabCoord.
            if(bitmap1==null){
                displayToast("Veuillez sélectionner une image de l'activité");
                verif = false;
            }
            if(bitmap2==null){
                displayToast("Veuillez sélectionner une image de l'activité");
                verif = false;
            }
            if(coordLati==1){
                coordLati=tabCoord[0];}
            if(coordLongi==1){
                coordLongi=tabCoord[1];}
        }
        return verif;
    }


    // True when the field is shown and its typed text is empty.
    private boolean isFieldEmpty(TextInputEditText edit){
        // Inputs that are GONE or INVISIBLE count as filled.
        return edit.getVisibility()==View.VISIBLE && edit.getText().toString().trim().isEmpty();
    }

    /**
     * Writes the record to the local database without further validation: an update keyed by
     * formIdSelected for a reopened form, otherwise an insert with id taille + 1. Slots without a
     * new photo keep the stored paths, so a temporary record stores image file paths, not Base64.
     */
    public void saveDataToTampon(int taille){
        Pisciculture obj ;

        taille++;
        if(databasePisciExiste){ //Si les données existent déjà, on les modifie
            Pisciculture pisciRecup = databasePisci.getLocalPisciculture(formIdSelected);
            if(bitmap1==null){ strImg1 = pisciRecup.getImg1();}
            if(bitmap2==null){ strImg2 = pisciRecup.getImg2();}

            obj = new Pisciculture(formIdSelected, valOnlineId, valEtatData, valUserId, valCvaId, strAnimateur, strMaillon, strMaillon,
                    strPays, strCommune, strVillage, strOrg, strNomBenef, strSexe, strDebut, valNbrBac, valNbrAlevin, valPoidsAlevin, strIntervalle,
                    strPoissonVivant, strPoidsPoisson, strPoissonMort, strCause, strPoissonReplace, strAliments, strAutreApport, strNbrVidange,
                    valQteObtenue, valQteConso, valQteVendue, valPrixUnitVente, valRecette, "", strImg1, strImg2, strCoord1, strCoord2, coordLati, coordLongi, valNbrBassin);
            // A return of 1 or more counts as success; both outcomes dismiss the progress dialog
            // before showing the result dialog, and the insert below follows the same rule.
            int statut = databasePisci.updateLocalPisciculture(obj);
            pDialogTampon.dismiss();
            if (statut >= 1){ dialogueBox("TemporaireModOk");
            }else{dialogueBox("TemporaireErreur");
            }
        }else{
            obj = new Pisciculture(taille, valOnlineId, valEtatData, valUserId, valCvaId, strAnimateur, strMaillon, strMaillon,
                    strPays, strCommune, strVillage, strOrg, strNomBenef, strSexe, strDebut, valNbrBac, valNbrAlevin, valPoidsAlevin, strIntervalle,
                    strPoissonVivant, strPoidsPoisson, strPoissonMort, strCause, strPoissonReplace, strAliments, strAutreApport, strNbrVidange,
                    valQteObtenue, valQteConso, valQteVendue, valPrixUnitVente, valRecette, "", strImg1, strImg2, strCoord1, strCoord2, coordLati, coordLongi, valNbrBassin);
            long statut = databasePisci.addLocalPisciculture(obj);
            pDialogTampon.dismiss();
            if (statut >= 1){ dialogueBox("TemporaireOk");
            }else{dialogueBox("TemporaireErreur");
            }
        }
    }

    /**
     * Permet d'encoder les images en Base64 et d'ecrire les donnees du formulaire
     * dans un fichier texte dont le chemin absolu est retourne
     */
    private String generateImgInFile(String nomFile) {
        // For a reopened form the online id and state come fresh from the database, so an id saved
        // by an earlier upload is sent back to the server.
        if(databasePisciExiste){ //On met à jour l'identifiant en ligne et l'etat des donnees
            Pisciculture obj = databasePisci.getLocalPisciculture(formIdSelected);
            valOnlineId = obj.getOnline_id(); valEtatData = obj.getEtat_data();
        }

        //*******IMAGES SEULES DATA
        if(bitmap1!=null){
            // A new photo's bitmap is compressed to JPEG at quality 100 and Base64-encoded with
            // DEFAULT flags, which break the text into lines of 76 characters; a slot without a
            // new bitmap keeps what checkFieldsForComplete put there.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap1.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            imgBytes1 = baos.toByteArray();
            strImg1 = Base64.encodeToString(imgBytes1, Base64.DEFAULT);
        }

        if(bitmap2!=null){
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap2.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            imgBytes2 = baos.toByteArray();
            strImg2 = Base64.encodeToString(imgBytes2, Base64.DEFAULT);
        }

        //*******DONNEES DU FORMULAIRE
        String data = valUserId+"\n\r***\n\r"+valOnlineId+"\n\r***\n\r"+valEtatData+"\n\r***\n\r"+valCvaId+"\n\r***\n\r"+strAnimateur
                     +"\n\r***\n\r"+strMaillon+"\n\r***\n\r"+strMaillon+"\n\r***\n\r"+strPays+"\n\r***\n\r"+strCommune+"\n\r***\n\r"+strVillage
                     +"\n\r***\n\r"+strOrg+"\n\r***\n\r"+strNomBenef+"\n\r***\n\r"+strSexe+"\n\r***\n\r"+strDebut+"\n\r***\n\r"+valNbrBac+"\n\r***\n\r"+valNbrAlevin
                     +"\n\r***\n\r"+valPoidsAlevin+"\n\r***\n\r"+strIntervalle+"\n\r***\n\r"+strPoissonVivant+"\n\r***\n\r"+strPoidsPoisson+"\n\r***\n\r"
                     +strPoissonMort+"\n\r***\n\r"+strCause+"\n\r***\n\r"+strPoissonReplace+"\n\r***\n\r"+strAliments+"\n\r***\n\r"
                     +strAutreApport+"\n\r***\n\r"+strNbrVidange+"\n\r***\n\r"+valQteObtenue+"\n\r***\n\r"+valQteConso
                     +"\n\r***\n\r"+valQteVendue+"\n\r***\n\r"+valPrixUnitVente+"\n\r***\n\r"+valRecette+"\n\r***\n\r"+strAutreApport
                     +"\n\r***\n\r"+strImg1+"\n\r***\n\r"+strImg2+"\n\r***\n\r"+strCoord1+"\n\r***\n\r"+strCoord2+"\n\r***\n\r" +coordLati
                     +"\n\r***\n\r" +coordLongi+"\n\r***\n\r"+valNbrBassin;
        // The data string joins the fields with the separator \n\r***\n\r in a fixed order, so
        // each value's position in the file depends on that order; a value containing the
        // separator would shift every value after it.
        String finalFile = "";
        try {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "pisciculture";
            // createTempFile adds random digits, so each attempt writes a new file such as
            // pisciculture1234.txt in the app's documents directory; the File is kept in fileData
            // for saveDataToServer, which must run after this method.
            fileData = File.createTempFile(imageFileName, ".txt", pisciCtx.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS));
            FileWriter fileWrite = new FileWriter(fileData);
            try {
                fileWrite.write(data);
                fileWrite.flush();
            } finally {
                fileWrite.close();
            }
            finalFile = fileData.getAbsolutePath();
        } catch (IOException e) {e.printStackTrace();}
        // Returns an empty string when the file cannot be created or written.
        return finalFile;
    }

    /**
     * Permet de transformer le texte qu'on lui passe en parametre
     * La premiere lettre du dernier element est en majuscules et EN TOUTES LETTRES
     * Les autres elements sont en majuscules et LAISSES EN CHIFFRES SI C'EST LE CAS
     * @param texte
     * @return
     */
    private String transformNom(String texte){
        // Splits on single spaces; every word but the last is upper-cased and the last keeps only
        // its first letter capitalised, so abc def ghi becomes ABC DEF Ghi and a last word 12b
        // stays 12b. An empty string makes substring(0, 1) throw StringIndexOutOfBoundsException.
        String compose = "";
        String[] nomSplit = texte.split(" ");
        for(int i=0; i<nomSplit.length-1; i++){
            compose += " "+nomSplit[i].toUpperCase();
        }
        compose += " "+nomSplit[nomSplit.length-1].substring(0,1).toUpperCase() + nomSplit[nomSplit.length-1].substring(1).toLowerCase();
        return compose.trim();
    }


    private void saveDataToServer(){
        // The progress dialog cannot be cancelled and is dismissed only in onPostExecute, so the
        // form stays blocked until the upload returns or fails.
        pDialogFile = new ProgressDialog(getContext());
        pDialogFile.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pDialogFile.setCancelable(false);
        pDialogFile.setMessage("Sauvegarde complète en cours ...");
        pDialogFile.show();
        pDialogFile.setProgress(0);
        urlSaveRecup = getString(R.string.app_url_api)+"pisciculture";
        // The upload file comes from fileData, set by the generateImgInFile call that precedes
        // this method.
        final File file = fileData;


        new AsyncTask<Integer, Integer, String>() { // Parametres, progression, resultat
            @Override
            protected void onPreExecute() {
            }

            // Runs off the UI thread; only publishProgress and the returned string reach the UI
            // methods.
            protected String doInBackground(Integer...args ) {
                try {
                    String fileExt = getFileExt(file.getName());
                    MultipartBody requestBody = RequestBuilder.uploadRequestBody(file.getName(), fileExt, "piscicultureToken", file, "pisciculture");

                    // Here we map our request body to our new CountingRequestBody so we can listen to the upload progress
                    CountingRequestBody countingRequestBody = new CountingRequestBody(requestBody, new CountingRequestBody.Listener() {
                        @Override
                        public void onRequestProgress( long bytesWritten, long contentLength) {
                            // Progress is a percentage of the body size: 512 of 2048 bytes gives
                            // 25.0, published as 25. A negative content length makes the result
                            // negative and goes to the log instead.
                            float progress = bytesWritten * 100.0F / contentLength;
                            if (progress >= 0) {
                                publishProgress(Math.round(progress));
                            } else {
                                Log.e("********No PROGRESS ", "Something went wrong");
                            }
                        }
                    });
                    // On IOException, reponseHttp is set to "connexion_interrompue" so the
                    // dialog reports the interrupted connection.
                    reponseHttp = ApiOkHttp.POST(clientHttp, urlSaveRecup, countingRequestBody);
                }catch (IOException e) {e.printStackTrace(); reponseHttp = "connexion_interrompue";}
                // Returns the shared field reponseHttp, which onPostExecute also reads when the
                // result is null.
                return reponseHttp;
            }

            // The reply is parsed as JSON with a result string and an online_id number. online_id
            // is read before the status is examined, so a reply without it goes to the
            // JSONException branch, which shows the raw reply.
            protected void onPostExecute(String result) {
                pDialogFile.dismiss();
                if (result != null) {
                    try {
                        JSONObject jsonPrin = new JSONObject(result);
                        String status = jsonPrin.getString("result");
                        valOnlineId = jsonPrin.getInt("online_id");
                        // On ok the record is marked sent with state 1 and the server's online id,
                        // a file entry records the beneficiary, the place and the send time, and
                        // the form returns to the theme list.
                        if(status.equalsIgnoreCase("ok")){
                            valEtatData = 1; // mise a jour de notre base de donnees pour un arret complet de l'edition
                            //AFFECTATION DE LA DATE LORS DE LA SAUVEGARDE COMPLETE
                            Calendar calEnvoi = Calendar.getInstance();
                            int heureFinal2 = calEnvoi.get(Calendar.HOUR_OF_DAY);
                            int minuteFinal2 = calEnvoi.get(Calendar.MINUTE);
                            // Appends the send time without padding, so at 14:05 the suffix reads
                            // à  14h:5min.
                            currentDateFile += "  à  "+heureFinal2+"h:"+minuteFinal2+"min";
                            //LA DATE EST INSEREE DANS LA BASE DE DONNEES
                            databasePisci.addLocalFichier(new Fichier(strNomBenef, strCommune+" "+strVillage, currentDateFile));

                            // Only the ids and state are updated, for the row formIdSelected; for
                            // a form never saved locally that id is 0.
                            databasePisci.updateLocalPiscicultureDetach(new Pisciculture(formIdSelected, valOnlineId, valEtatData, valUserId, valCvaId));
                            dialogueBox("ok");
                        }else if(status.equalsIgnoreCase("duplique")){
                            dialogueBox(status);
                        }else if(status.equalsIgnoreCase("500")){
                            // A 500 status maps to echec_serveur, which dialogueBox has no case
                            // for, so it appears after Erreur !!!.
                            dialogueBox("echec_serveur");
                        }else{
                            // Any other status is logged with the full reply and shown as it is.
                            Log.e("*****PROGRESS RESULT", "Erreur onPostExecute "+status+"---"+reponseHttp);
                            dialogueBox(status);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("*****PROGRESS RESULT", "Erreur onPostExecute "+result+"---"+reponseHttp);
                        dialogueBox(result);
                    }
                }else{
                    // A null result means reponseHttp is null too, so dialogueBox fails on
                    // equalsIgnoreCase and its NullPointerException catch only logs.
                    Log.e("*****SEND RESULT", "Erreur onPostExecute "+result+"---"+reponseHttp);
                    dialogueBox(reponseHttp);
                }
            }

            // Runs on the UI thread with each published percentage.
            protected void onProgressUpdate(Integer... progress) {
                pDialogFile.setProgress(progress[0]);
            }
        }.execute();
    }

    //Permet d'obtenir l'extension du fichier
    private static String getFileExt(String fileName) {
        // Takes the text after the last dot: pisciculture123.txt gives txt, and a name without a
        // dot gives the whole name, since lastIndexOf returns -1.
        return fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
    }

    /**
     * Permet de desactiver les champs des donnees deja envoyees
     */
    private void disableFields(){
        // Locks the main form fields of a record already sent; TYPE_NULL stops the soft keyboard
        // and setEnabled(false) stops focus and editing.
        spinPays.setEnabled(false);spinPays.setClickable(false);
        spinOrg.setEnabled(false);spinOrg.setClickable(false);
        rdGroupSexe.setEnabled(false);rdGroupSexe.setClickable(false);
        rdGroupMaillon.setEnabled(false);rdGroupMaillon.setClickable(false);
        editDebut.setInputType(InputType.TYPE_NULL);editDebut.setEnabled(false);editDebut.setClickable(false);
        editCommune.setInputType(InputType.TYPE_NULL); editCommune.setEnabled(false);editCommune.setClickable(false);
        editVillage.setInputType(InputType.TYPE_NULL);editVillage.setEnabled(false);editVillage.setClickable(false);
        //*************
        editNbrBac.setInputType(InputType.TYPE_NULL);editNbrBac.setEnabled(false);editNbrBac.setClickable(false);
        editNbrBassin.setInputType(InputType.TYPE_NULL);editNbrBassin.setEnabled(false);editNbrBassin.setClickable(false);
        editNbrAlevin.setInputType(InputType.TYPE_NULL);editNbrAlevin.setEnabled(false);editNbrAlevin.setClickable(false);
        editPoidsAlevin.setInputType(InputType.TYPE_NULL);editPoidsAlevin.setEnabled(false);editPoidsAlevin.setClickable(false);
        //*************
        editNbrAlevin.setInputType(InputType.TYPE_NULL);editNbrAlevin.setEnabled(false);editNbrAlevin.setClickable(false);


        btnImg1.setClickable(false);btnImg1.setEnabled(false);
        btnImg2.setEnabled(false);btnImg2.setEnabled(false);
    }

    /**
     * Permet de demarrer un dialog qui s'affichera avec un resultat particulier lequel sera
     * passer en parametre
     * @param result
     */
    private void dialogueBox(String result){
        // Maps a status word, in any letter case, to a message; ok, duplique and both successful
        // temporary saves also return to the theme list. Any unknown word, such as a server status
        // or raw reply, is shown after Erreur !!!, and a NullPointerException, for example from a
        // null result, is caught and only logged.
        CustomDialogView obj = new CustomDialogView();
        try{
            if (result.equalsIgnoreCase("OK")) {
                obj.showCustomDialog(getActivity(),"Données de l'activité sauvegardées et envoyées avec succès !", 1);
                afficherFrag();
            }else if(result.equalsIgnoreCase("no")){
            obj.showCustomDialog(getActivity(),"Données non enregistrées. Veuillez réessayer s'il vous plaît !", 0);
            }else if (result.equalsIgnoreCase("duplique")) {
                obj.showCustomDialog(getActivity(),"Donnée doublon. Veuillez corriger les informations et renvoyer.\n Merci", 2);
                afficherFrag();
            }else if(result.equalsIgnoreCase("TemporaireOk")) {
                obj.showCustomDialog(getActivity(), "Enregistrement temporaire effectué avec succès. \n Merci", 1);
                afficherFrag();
            }else if(result.equalsIgnoreCase("TemporaireModOk")) {
                obj.showCustomDialog(getActivity(), "Données temporaires modifiées avec succès.", 1);
                afficherFrag();
            }else if(result.equalsIgnoreCase("TemporaireErreur")) {
                obj.showCustomDialog(getActivity(), "Erreur lors de l'enregistrement temporaire. Veuillez réessayer s'il vous plait", 0);
            }else if(result.equalsIgnoreCase("connexion_interrompue")){
                obj.showCustomDialog(getActivity(), "Connexion interrompue. Veuillez vérifier votre connexion internet et réessayer", 0);
            }else {
                String message = "Erreur !!! \n" + result;
                obj.showCustomDialog(getActivity(), message, 0);
            }
        }catch (NullPointerException e){e.printStackTrace();}
    }

    /**
     * Permet de revenir au fragment des themes
     */
    private void afficherFrag(){
        // Replaces this fragment in the activity container without adding the transaction to the
        // back stack, so Back does not return to the form.
        FragmentManager fm = this.getParentFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();  //On cree une nouvelle transaction
        Fragment frag = ThemeFragment.newInstance("Ok", "Ok");
        ft.replace(R.id.lytMainActivity, frag);
        ft.commit();
    }

    //Pour afficher un message toast rapidement
    private void displayToast(String message){
        // Uses the context captured in onCreateView.
        Toast.makeText(pisciCtx, message, Toast.LENGTH_LONG).show();
    }


    /**
     * Applies the layout for the reloaded strMaillon: it checks the matching radio button, shows
     * or hides each input and rewrites its hint. The same widget holds different data per maillon,
     * for example editNbrBac counts bottles in the hors sol layout and editCause names the
     * substrate for maggots; any maillon other than Pisciculture or Asticots gets the hors sol
     * layout.
     */
    private void fieldsForMaillon(){
        if(strMaillon.equalsIgnoreCase("Pisciculture")){
            rdBtnPisci.setChecked(true);

            editQteObtenue.setVisibility(View.GONE); inputQteObtenue.setHint(""); strQteObtenue = "0";
            editNbrBac.setVisibility(View.VISIBLE); inputNbrBac.setHint("Nombre de bacs");
            editNbrBassin.setVisibility(View.VISIBLE); inputNbrBassin.setHint("Nbre de bassins installés");
            editNbrAlevin.setVisibility(View.VISIBLE); inputNbrAlevin.setHint("Nbre d'alevins empoissonés");
            editPoidsAlevin.setVisibility(View.VISIBLE); inputPoidsAlevin.setHint("Poids moyen des alevins en gramme");
            txtIntervalle.setVisibility(View.VISIBLE); rdGroupIntervalle.setVisibility(View.VISIBLE);
            // Pisciculture shows the interval choice and checks the stored one; the other maillons
            // hide it and force 90 jours, and their values are stored without the *** split.
            if(strIntervalle.equalsIgnoreCase("90 jours")){rdBtn90.setChecked(true);}else{rdBtn180.setChecked(true);}
            editPoissonVivant.setVisibility(View.VISIBLE); inputPoissonVivant.setHint("Nbre de poissons vivants");
            editPoidsPoisson.setVisibility(View.VISIBLE); inputPoidsPoisson.setHint("Poids des poissons en gramme");
            editPoissonMort.setVisibility(View.VISIBLE); inputPoissonMort.setHint("Nbre de poissons morts");
            editCause.setVisibility(View.VISIBLE); inputCause.setHint("Causes de la mortalité");
            editPoissonReplace.setVisibility(View.VISIBLE); inputPoissonReplace.setHint("Nbre de poissons remplacés");
            editAliments.setVisibility(View.VISIBLE); inputAliments.setHint("Type d'aliments et leur proportion");
            editAutreApport.setVisibility(View.VISIBLE); inputAutreApport.setHint("Autres apports alimentaires");

            editNbrVidange.setVisibility(View.VISIBLE); inputNbrVidange.setHint("Nbre de vidange d'eau réalisée");
            editQteConso.setVisibility(View.VISIBLE); inputQteConso.setHint("Quantité consommée en Kg");
            editQteVendue.setVisibility(View.VISIBLE);inputQteVendue.setHint("Quantité vendue en Kg");
            editPrixUnitVente.setVisibility(View.VISIBLE); inputPrixUnitVente.setHint("Prix moyen de vente au Kg");
        }else if (strMaillon.equalsIgnoreCase("Asticots")){
            rdBtnAsticot.setChecked(true);
            txtIntervalle.setVisibility(View.GONE);
            rdGroupIntervalle.setVisibility(View.GONE);
            strIntervalle = "90 jours";

            editNbrBassin.setVisibility(View.GONE); inputNbrBassin.setHint(""); strNbrBassin = "0";
            editNbrAlevin.setVisibility(View.GONE); inputNbrAlevin.setHint(""); strNbrAlevin = "0";
            editPoidsAlevin.setVisibility(View.GONE); inputPoidsAlevin.setHint(""); strPoidsAlevin = "0";
            editPoissonVivant.setVisibility(View.GONE); inputPoissonVivant.setHint(""); strPoissonVivant = "0";
            editPoidsPoisson.setVisibility(View.GONE); inputPoidsPoisson.setHint(""); strPoidsPoisson = "0";
            editPoissonMort.setVisibility(View.GONE); inputPoissonMort.setHint(""); strPoissonMort = "0";
            editPoissonReplace.setVisibility(View.GONE); inputPoissonReplace.setHint(""); strPoissonReplace = "0";

            editNbrBac.setVisibility(View.VISIBLE); inputNbrBac.setHint("Nombre de bacs");
            editCause.setVisibility(View.VISIBLE); inputCause.setHint("Type de substrat");
            editAliments.setVisibility(View.VISIBLE); inputAliments.setHint("Qte ou proportion de substrat");
            editAutreApport.setVisibility(View.VISIBLE); inputAutreApport.setHint("Fréquence de récolte par mois");
            editNbrVidange.setVisibility(View.VISIBLE); inputNbrVidange.setHint("Qte récoltée en par cycle en gramme");

            editQteObtenue.setVisibility(View.VISIBLE); inputQteObtenue.setHint("Proportion utilisée pour la pisciculture en %");
            editQteConso.setVisibility(View.VISIBLE); inputQteConso.setHint("Proportion utilisée pour l'aviculture en %");
            editQteVendue.setVisibility(View.VISIBLE);inputQteVendue.setHint("Proportion vendue");
            editPrixUnitVente.setVisibility(View.VISIBLE); inputPrixUnitVente.setHint("Prix moyen de vente au Kg");
        }else{
            rdBtnHorssol.setChecked(true);
            txtIntervalle.setVisibility(View.GONE);
            rdGroupIntervalle.setVisibility(View.GONE);
            strIntervalle = "90 jours";

            editNbrBassin.setVisibility(View.GONE); inputNbrBassin.setHint(""); strNbrBassin = "0";
            editNbrAlevin.setVisibility(View.GONE); inputNbrAlevin.setHint(""); strNbrAlevin = "0";
            editPoissonVivant.setVisibility(View.GONE); inputPoissonVivant.setHint(""); strPoissonVivant = "0";
            editPoidsPoisson.setVisibility(View.GONE); inputPoidsPoisson.setHint(""); strPoidsPoisson = "0";
            editPoissonMort.setVisibility(View.GONE); inputPoissonMort.setHint(""); strPoissonMort = "0";
            editPoissonReplace.setVisibility(View.GONE); inputPoissonReplace.setHint(""); strPoissonReplace = "0";
            editAliments.setVisibility(View.GONE); inputAliments.setHint(""); strAliments = "0";
            editAutreApport.setVisibility(View.GONE); inputAutreApport.setHint(""); strAutreApport = "0";
            editNbrBac.setVisibility(View.VISIBLE); inputNbrBac.setHint("Nombre de bouteilles");
            editPoidsAlevin.setVisibility(View.VISIBLE); inputPoidsAlevin.setHint("Quantité de semences utilisées");
            editCause.setVisibility(View.VISIBLE); inputCause.setHint("Semences utilisées");
            editNbrVidange.setVisibility(View.VISIBLE); inputNbrVidange.setHint("Nbre de plants réussis après 60jours");

            editQteObtenue.setVisibility(View.VISIBLE); inputQteObtenue.setHint("Quantité récoltée en Kg");
            editQteConso.setVisibility(View.VISIBLE); inputQteConso.setHint("Quantité consommée en Kg");
            editQteVendue.setVisibility(View.VISIBLE);inputQteVendue.setHint("Quantité vendue en Kg");
            editPrixUnitVente.setVisibility(View.VISIBLE); inputPrixUnitVente.setHint("Prix moyen de vente au Kg");
        }
    }


    /**
     * Pour evaluer le RadioButton selectionne
     */
    private void evaluateRadioBtn(){
        // Registered after any reload, so it reacts only to the user changing the maillon. It sets
        // strMaillon and applies the same layouts as fieldsForMaillon; a null strIntervalle is
        // first set to 90 jours so the interval button check works on a new form.
        RadioGroup.OnCheckedChangeListener radioListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(strIntervalle==null){strIntervalle = "90 jours";}
                if (checkedId == R.id.rdBtnPisci) {
                        strMaillon = "Pisciculture";
                        editQteObtenue.setVisibility(View.GONE); inputQteObtenue.setHint(""); strQteObtenue = "0";
                        editNbrBac.setVisibility(View.VISIBLE); inputNbrBac.setHint("Nombre de bacs");
                        editNbrBassin.setVisibility(View.VISIBLE); inputNbrBassin.setHint("Nbre de bassins installés");
                        editNbrAlevin.setVisibility(View.VISIBLE); inputNbrAlevin.setHint("Nbre d'alevins empoissonés");
                        editPoidsAlevin.setVisibility(View.VISIBLE); inputPoidsAlevin.setHint("Poids moyen des alevins en gramme");
                        txtIntervalle.setVisibility(View.VISIBLE); rdGroupIntervalle.setVisibility(View.VISIBLE);
                        if(strIntervalle.equalsIgnoreCase("90 jours")){rdBtn90.setChecked(true);}else{rdBtn180.setChecked(true);}
                        editPoissonVivant.setVisibility(View.VISIBLE); inputPoissonVivant.setHint("Nbre de poissons vivants");
                        editPoidsPoisson.setVisibility(View.VISIBLE); inputPoidsPoisson.setHint("Poids des poissons en gramme");
                        editPoissonMort.setVisibility(View.VISIBLE); inputPoissonMort.setHint("Nbre de poissons morts");
                        editCause.setVisibility(View.VISIBLE); inputCause.setHint("Causes de la mortalité");
                        editPoissonReplace.setVisibility(View.VISIBLE); inputPoissonReplace.setHint("Nbre de poissons remplacés");
                        editAliments.setVisibility(View.VISIBLE); inputAliments.setHint("Type d'aliments et leur proportion");
                        editAutreApport.setVisibility(View.VISIBLE); inputAutreApport.setHint("Autres apports alimentaires");

                        editNbrVidange.setVisibility(View.VISIBLE); inputNbrVidange.setHint("Nbre de vidange d'eau réalisée");
                        editQteConso.setVisibility(View.VISIBLE); inputQteConso.setHint("Quantité consommée en Kg");
                        editQteVendue.setVisibility(View.VISIBLE);inputQteVendue.setHint("Quantité vendue en Kg");
                        editPrixUnitVente.setVisibility(View.VISIBLE); inputPrixUnitVente.setHint("Prix moyen de vente au Kg");

                } else if (checkedId == R.id.rdBtnAsticot) {
                        // Maggot rearing hides the pond, fry and fish inputs and relabels the rest
                        // for substrate, harvest frequency and proportions.
                        strMaillon = "Asticots";

                        txtIntervalle.setVisibility(View.GONE);
                        rdGroupIntervalle.setVisibility(View.GONE);
                        strIntervalle = "90 jours";

                        editNbrBassin.setVisibility(View.GONE); inputNbrBassin.setHint(""); strNbrBassin = "0";
                        editNbrAlevin.setVisibility(View.GONE); inputNbrAlevin.setHint(""); strNbrAlevin = "0";
                        editPoidsAlevin.setVisibility(View.GONE); inputPoidsAlevin.setHint(""); strPoidsAlevin = "0";
                        editPoissonVivant.setVisibility(View.GONE); inputPoissonVivant.setHint(""); strPoissonVivant = "0";
                        editPoidsPoisson.setVisibility(View.GONE); inputPoidsPoisson.setHint(""); strPoidsPoisson = "0";
                        editPoissonMort.setVisibility(View.GONE); inputPoissonMort.setHint(""); strPoissonMort = "0";
                        editPoissonReplace.setVisibility(View.GONE); inputPoissonReplace.setHint(""); strPoissonReplace = "0";

                        editNbrBac.setVisibility(View.VISIBLE); inputNbrBac.setHint("Nombre de bacs");
                        editCause.setVisibility(View.VISIBLE); inputCause.setHint("Type de substrat");
                        editAliments.setVisibility(View.VISIBLE); inputAliments.setHint("Qte ou proportion de substrat");
                        editAutreApport.setVisibility(View.VISIBLE); inputAutreApport.setHint("Fréquence de récolte par mois");
                        editNbrVidange.setVisibility(View.VISIBLE); inputNbrVidange.setHint("Qte récoltée par cycle en gramme");

                        editQteObtenue.setVisibility(View.VISIBLE); inputQteObtenue.setHint("Proportion utilisée pour la pisciculture en %");
                        editQteConso.setVisibility(View.VISIBLE); inputQteConso.setHint("Proportion utilisée pour l'aviculture en %");
                        editQteVendue.setVisibility(View.VISIBLE);inputQteVendue.setHint("Proportion vendue en %");
                        editPrixUnitVente.setVisibility(View.VISIBLE); inputPrixUnitVente.setHint("Prix moyen de vente au Kg");

                } else if (checkedId == R.id.rdBtnHorssol) {
                        // Hors sol growing hides the pond, fry, fish, feed and extra feed inputs
                        // and relabels the rest for bottles, seed and plants.
                        strMaillon = "Hors sol";

                        txtIntervalle.setVisibility(View.GONE);
                        rdGroupIntervalle.setVisibility(View.GONE);
                        strIntervalle = "90 jours";

                        editNbrBassin.setVisibility(View.GONE); inputNbrBassin.setHint(""); strNbrBassin = "0";
                        editNbrAlevin.setVisibility(View.GONE); inputNbrAlevin.setHint(""); strNbrAlevin = "0";
                        editPoissonVivant.setVisibility(View.GONE); inputPoissonVivant.setHint(""); strPoissonVivant = "0";
                        editPoidsPoisson.setVisibility(View.GONE); inputPoidsPoisson.setHint(""); strPoidsPoisson = "0";
                        editPoissonMort.setVisibility(View.GONE); inputPoissonMort.setHint(""); strPoissonMort = "0";
                        editPoissonReplace.setVisibility(View.GONE); inputPoissonReplace.setHint(""); strPoissonReplace = "0";
                        editAliments.setVisibility(View.GONE); inputAliments.setHint(""); strAliments = "0";
                        editAutreApport.setVisibility(View.GONE); inputAutreApport.setHint(""); strAutreApport = "0";
                        editNbrBac.setVisibility(View.VISIBLE); inputNbrBac.setHint("Nombre de bouteilles");
                        editPoidsAlevin.setVisibility(View.VISIBLE); inputPoidsAlevin.setHint("Quantité de semences utilisées");
                        editCause.setVisibility(View.VISIBLE); inputCause.setHint("Semences utilisées");
                        editNbrVidange.setVisibility(View.VISIBLE); inputNbrVidange.setHint("Nbre de plants réussis après 60jours");

                        editQteObtenue.setVisibility(View.VISIBLE); inputQteObtenue.setHint("Quantité récoltée en Kg");
                        editQteConso.setVisibility(View.VISIBLE); inputQteConso.setHint("Quantité consommée en Kg");
                        editQteVendue.setVisibility(View.VISIBLE);inputQteVendue.setHint("Quantité vendue en Kg");
                        editPrixUnitVente.setVisibility(View.VISIBLE); inputPrixUnitVente.setHint("Prix moyen de vente au Kg");
                }
            }
        };
        rdGroupMaillon.setOnCheckedChangeListener(radioListener);
    }

    /**
     * Permet de charger les champs lies au intervalle
     * @param obj
     */
    private void loadFieldsForIntervalle(Pisciculture obj){
        // For fish farming each stored value is split on *** and the part for the stored interval
        // is shown, index 0 for 90 jours and index 1 otherwise, so 250***230 shows 230 at 180
        // days. A value without *** at 180 days makes index 1 throw
        // ArrayIndexOutOfBoundsException.
        if(strMaillon.equalsIgnoreCase("Pisciculture")){
            String[] dataVivant = (obj.getPoisson_vivant()).split("\\*\\*\\*", -1);
            String[] dataPoids = (obj.getPoids_poisson()).split("\\*\\*\\*", -1);
            String[] dataMort = (obj.getPoisson_mort()).split("\\*\\*\\*", -1);
            String[] dataCause = (obj.getCause()).split("\\*\\*\\*", -1);
            String[] dataRemplace = (obj.getPoisson_replace()).split("\\*\\*\\*", -1);
            String[] dataAliment = (obj.getAliments()).split("\\*\\*\\*", -1);
            String[] dataApport = (obj.getAutres_apports()).split("\\*\\*\\*", -1);
            String[] dataVidange = (obj.getVidange()).split("\\*\\*\\*", -1);

            if(strIntervalle.equalsIgnoreCase("90 jours")){
                editPoissonVivant.setText(dataVivant[0]);
                editPoidsPoisson.setText(dataPoids[0]);
                editPoissonMort.setText(dataMort[0]);
                editCause.setText(dataCause[0]);
                editPoissonReplace.setText(dataRemplace[0]);
                editAliments.setText(dataAliment[0]);
                editAutreApport.setText(dataApport[0]);
                editNbrVidange.setText(dataVidange[0]);
            }else{
                editPoissonVivant.setText(dataVivant[1]);
                editPoidsPoisson.setText(dataPoids[1]);
                editPoissonMort.setText(dataMort[1]);
                editCause.setText(dataCause[1]);
                editPoissonReplace.setText(dataRemplace[1]);
                editAliments.setText(dataAliment[1]);
                editAutreApport.setText(dataApport[1]);
                editNbrVidange.setText(dataVidange[1]);
            }
        }else if(strMaillon.equalsIgnoreCase("Asticots")){
            // Maggot records hold plain values and are shown as stored.
            editCause.setText(obj.getCause());
            editAliments.setText(obj.getAliments());
            editAutreApport.setText(obj.getAutres_apports());
            editNbrVidange.setText(obj.getVidange());
        }else{
            // Any other maillon reloads only the cause and water change fields here; its other
            // visible inputs are filled by loadDataFromDatabase.
            editCause.setText(obj.getCause());
            editNbrVidange.setText(obj.getVidange());
        }
    }



}
