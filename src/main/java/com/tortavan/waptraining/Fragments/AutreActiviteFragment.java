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

import com.tortavan.waptraining.Activities.MainActivity;
import com.tortavan.waptraining.Models.AutreActivite;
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

public class AutreActiviteFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OkHttpClient client;
    private Set autoCompleteSet;
    /**
     * Images chosen during this visit, one per slot. A null slot has no new image, so the saves
     * either fall back to the image stored with the draft or leave that slot empty.
     */
    private Bitmap bitmapAct1;
    private Bitmap bitmapAct2;
    private Bitmap bitmapAct3;
    private Bitmap bitmapAct4;
    /**
     * Decoding options shared by every camera and gallery decode. onCreateView sets inSampleSize
     * to 4, so each side shrinks by four: a 4000x3000 photo decodes to 1000x750, a sixteenth of
     * the pixels.
     */
    private BitmapFactory.Options optGlobalAct;
    private Button btnImgAct1;
    private Button btnImgAct2;
    private Button btnImgAct3;
    private Button btnImgAct4;
    private Button btnSaveAct;
    private Button btnTamponAct;
    private RadioButton rdBtnAutre;
    private RadioButton rdBtnCogest;
    private RadioButton rdBtnCva;
    private RadioButton rdBtnEcolo;
    private RadioButton rdBtnEducEnv;
    private RadioButton rdBtnElevage;
    private RadioButton rdBtnInfra;
    private RadioButton rdBtnReha;
    private RadioGroup rdBtnDomaine;
    private LinearLayout lytAutreAct;
    private EditText editDebutAct;
    private EditText editFinAct;
    private EditText editCommuneAct;
    private EditText editVillageAct;
    private EditText editDescriptAct;
    private EditText editContactAct;
    private EditText editNbrHomAct;
    private EditText editNbrFemAct;
    private Spinner spinThemeAct;
    private Spinner spinPaysAct;
    private Spinner spinOrg;
    private AutoCompleteTextView editNomAct;
    private Calendar calendrier;
    private Context autreContext=null;
    private ArrayAdapter <String> adapterThemeAct;
    private ArrayAdapter<String> adapterOrgAct;

    private PrefManager prefManAutreAct;
    private ImageView imgViewAct1;
    private ImageView imgViewAct2;
    private ImageView imgViewAct3;
    private ImageView imgViewAct4;
    private TextView txtImgAct1;
    private TextView txtImgAct2;
    private TextView txtImgAct3;
    private TextView txtImgAct4;

    private ArrayList <String> listeThemeAct;
    private ArrayList <String> listeOrgAct;

    /**
     * Slot markers set by the image buttons before the picker opens. onActivityResult tests them
     * from 1 to 4, fills the first one that is true and clears it; a cancelled result clears all
     * four.
     */
    private boolean isImg1;
    private boolean isImg2;
    private boolean isImg3;
    private boolean isImg4;
    private MainActivity mainActivityInstance=null;
    /**
     * JPEG bytes of each slot, produced just before Base64 encoding for the upload file.
     */
    private byte[] imgBytes1;
    private byte[] imgBytes2;
    private byte[] imgBytes3;
    private byte[] imgBytes4;
    private String txtAutoComplete="";
    private int valUserId;
    /**
     * Form values shared by the save paths. getFieldsData overwrites most of them from the widgets
     * and the check methods replace blanks with defaults; saveDataToLocal and generateImgInFile
     * then read these fields rather than the widgets, so getFieldsData has to run first. Theme,
     * country and organisation are set by the spinner listeners instead.
     */
    private String strNomAct;
    private String strDomaineAct;
    private String strThemeAct;
    private String strDebutAct;
    private String strFinAct;
    private String strPaysAct;
    private String strCommuneAct;
    private String strVillageAct;
    private String strDescriptAct;
    private String strOrgAct;
    private String strContactAct;

    /**
     * Participant counts. Blank fields count as 0, and the total is recomputed as men plus women
     * before it is used.
     */
    private int valNbrHom;
    private int valNbrFem;
    private int valNbrTotal;

    /**
     * pDialogFile is the horizontal percentage bar of the upload and pDialogTampon the spinner
     * shown during a draft write. Each is created by its button handler and dismissed when the
     * matching save reports back.
     */
    private ProgressDialog pDialogFile;
    private ProgressDialog pDialogTampon;
    private String urlAutreActivite = "";
    /**
     * Body text returned by the background POST, or null when the POST threw an IOException;
     * onPostExecute receives the same value as its result.
     */
    private String response;
    private String reponseOkHttp="";
    /**
     * Temporary upload file. generateImgInFile writes it, saveDataToServer reads it, and
     * deleteGeneratedFiles removes it after a successful send.
     */
    private File fileData;
    /**
     * Per-slot image text. It holds a "dir---name" path for drafts, Base64 JPEG data for uploads,
     * or null when the slot is empty; which one depends on the save method that ran last.
     */
    private String strImgAct1="";
    private String strImgAct2="";
    private String strImgAct3="";
    private String strImgAct4="";
    private int mYear, mMonth, mDay;
    private int mYearFin, mMonthFin, mDayFin;
    /**
     * Submission label built in loadDatePickers as "Donnée envoyée le d/m/yyyy". After a
     * successful upload the hour and minute are appended and the text is stored in the Fichier
     * history record.
     */
    private String currentDate="";
    /**
     * Request codes passed to ActivityCompat.requestPermissions. onRequestPermissionsResult
     * matches them to decide whether to open the gallery or the camera once access is granted.
     */
    final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;
    final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 124;
    final int MY_PERMISSIONS_REQUEST_CAMERA = 125;

    /**
     * Code used when the gallery chooser is opened after the read permission is granted.
     */
    final int PICK_IMAGE_REQUEST = 111;
    private Intent pictureActionIntent = null;
    /**
     * Camera results come back with CAMERA_REQUEST. onActivityResult treats any other successful
     * result, GALLERY_PICTURE and PICK_IMAGE_REQUEST included, as a gallery pick whose image Uri
     * is in the returned intent.
     */
    static final int CAMERA_REQUEST=0;
    static final int GALLERY_PICTURE=1;
    /**
     * "file:" Uri text of the empty JPEG handed to the camera. onActivityResult parses it back to
     * read the photo, so it must still name the last file created when the camera returns.
     */
    private String currentPhotoPath="";
    private String[] tabAutoComplete;
    private DatabaseHandler dbAutreAct;
    /**
     * Becomes true once initializeLocalData has restored a draft. It then turns the draft save
     * into an update of row actIdSelected and lets slots without a new image fall back to the
     * stored files. It also makes a successful upload delete the draft.
     */
    private boolean tableActExiste=false;
    private boolean findItem=false;
    /**
     * Row count read at start. A new draft is inserted with id tailleDbAct + 1; for example, 6
     * rows give id 7.
     */
    private int tailleDbAct=0;
    /**
     * Draft id taken from the "formIdSelected" argument. A value of 0, which is also the Bundle
     * default when the key is absent, opens an empty form.
     */
    private int actIdSelected=0;
    /**
     * Set when MainActivity had no position yet at creation; checkInputFields then asks again
     * before the full save.
     */
    private boolean attendreGps=false;
    /**
     * A value of 1.0 marks a coordinate not yet set. For a new form checkInputFields swaps such a
     * value for the matching tableauCoord entry, while a restored draft keeps its stored pair.
     */
    private double valLati=1.0;
    private double valLongi=1.0;
    /**
     * Position pair: index 0 is copied into valLati and index 1 into valLongi. It keeps this
     * initial pair until MainActivity reports a fetched position.
     */
    private double[] tableauCoord={10.311,1.382};

    public AutreActiviteFragment() {
        // Required empty public constructor
    }

    /**
     * Creates the fragment with two string arguments. Nothing is put under "formIdSelected", so a
     * fragment built here starts as a new, empty form.
     */
    public static AutreActiviteFragment newInstance(String param1, String param2) {
        AutreActiviteFragment fragment = new AutreActiviteFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Inflates the form and wires it up. The host activity is cast to AppCompatActivity and to
     * MainActivity, so this fragment works only inside MainActivity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        lytAutreAct=(LinearLayout) inflater.inflate(R.layout.fragment_autre_activite, container, false);
        autreContext=getContext();

        //Acquisition ou initialisation des objets globaux
        prefManAutreAct=new PrefManager(autreContext);
        // One OkHttpClient per view creation, later passed to ApiOkHttp.POST for the upload.
        client = new OkHttpClient();
        autoCompleteSet=new HashSet<>();

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // Sets the screen title through the host's support action bar.
        activity.getSupportActionBar().setTitle("Autre Activité");

        //Paramétrage des opérations sur l'image
        optGlobalAct = new BitmapFactory.Options();
        optGlobalAct.inSampleSize = 4;

        calendrier = Calendar.getInstance();
        // DatabaseHandler stores the drafts and the history of sent records.
        dbAutreAct = new DatabaseHandler(autreContext);

        if(getArguments() !=null){
            actIdSelected = getArguments().getInt("formIdSelected");
        }

        //Récupération de l'instance de l'activité principale pour pouvoir utiliser ses méthodes
        mainActivityInstance=(MainActivity) getActivity();
        // Starts or refreshes the GPS lookup in MainActivity. If a position is already available
        // it is copied now; otherwise attendreGps makes the full save ask again.
        mainActivityInstance.currentPositionByGps();

        if (mainActivityInstance.isCoordGpsFetch()) {
            tableauCoord=mainActivityInstance.currentPosition();
        } else {
            attendreGps=true;
        }

        //Initialisation des composant et des controles de saisi
        initializeComponents();
        // The calls run in this order because each one uses what the previous one set up.
        // getUserProfilData builds the theme and organisation lists that loadSpinnersData shows.
        // loadSpinnersData must run before initializeLocalData, which inserts the draft's values
        // into the adapters created there.
        getUserProfilData();
        loadSpinnersData();
        loadDatePickers();
        initializeLocalData();
        initializeButtonImg();

        // Draft save. No validation blocks it, because checkInputFieldsTampon replaces every blank
        // text field with a default instead of reporting an error.
        btnTamponAct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFieldsData();
                checkInputFieldsTampon();
                // A new draft stores the current tableauCoord; an existing draft keeps the
                // coordinates restored from it.
                if (!tableActExiste) {
                    valLati=tableauCoord[0];
                    valLongi=tableauCoord[1];
                }

                // The indeterminate dialog is shown first, then the database write runs on the UI
                // thread; saveDataToLocal dismisses the dialog before showing the result.
                pDialogTampon = new ProgressDialog(getContext());
                pDialogTampon.setIndeterminate(true);
                pDialogTampon.setMessage("Sauvegarde temporaire en cours ...");
                pDialogTampon.show();
                saveDataToLocal(tailleDbAct);
            }
        });

        // Full save: validation, then the data file, then the asynchronous upload. Each step runs
        // only when the one before it succeeded.
        btnSaveAct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFieldsData();
                if(checkInputFields()){
                    pDialogFile = new ProgressDialog(getContext());
                    pDialogFile.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    pDialogFile.setCancelable(false);
                    pDialogFile.setMessage("Sauvegarde complète en cours ...");
                    pDialogFile.show();

                    // generateImgInFile returns an empty path when writing the temporary file
                    // fails; the progress dialog is then closed and nothing is sent.
                    if (generateImgInFile("activite.txt").isEmpty()) {
                        pDialogFile.dismiss();
                        dialogueBox("Impossible d'écrire le fichier de données.");
                    } else {
                        saveDataToServer();
                    }

                } else {
                    // checkInputFields has already marked the individual fields with setError
                    // messages; this toast adds a general prompt.
                    Toast.makeText(autreContext, "Veuillez remplir tous les champs avant de poursuivre", Toast.LENGTH_LONG).show();
                }
            }
        });
        return lytAutreAct;
    }

    /**
     * Binds each widget field to the inflated layout. Every other method assumes these references
     * are set, so this has to run first.
     */
    private void initializeComponents(){
        editNomAct =(AutoCompleteTextView) lytAutreAct.findViewById(R.id.editNomAct);
        rdBtnDomaine=(RadioGroup) lytAutreAct.findViewById(R.id.rdBtnDomaine);
        rdBtnCva=(RadioButton) lytAutreAct.findViewById(R.id.rdBtnCva);
        rdBtnEducEnv=(RadioButton) lytAutreAct.findViewById(R.id.rdBtnEducEnv);
        rdBtnReha=(RadioButton) lytAutreAct.findViewById(R.id.rdBtnReha);
        rdBtnCogest=(RadioButton) lytAutreAct.findViewById(R.id.rdBtnCogest);
        rdBtnEcolo=(RadioButton) lytAutreAct.findViewById(R.id.rdBtnEcolo);
        rdBtnElevage=(RadioButton) lytAutreAct.findViewById(R.id.rdBtnElevage);
        rdBtnInfra=(RadioButton) lytAutreAct.findViewById(R.id.rdBtnInfra);
        rdBtnAutre=(RadioButton) lytAutreAct.findViewById(R.id.rdBtnAutre);

        spinThemeAct =(Spinner) lytAutreAct.findViewById(R.id.spinThemeAct);
        spinPaysAct =(Spinner) lytAutreAct.findViewById(R.id.spinPaysAct);
        spinOrg=(Spinner) lytAutreAct.findViewById(R.id.spinOrg);

        editDebutAct =(EditText) lytAutreAct.findViewById(R.id.editDebutAct);
        editFinAct =(EditText) lytAutreAct.findViewById(R.id.editFinAct);
        editCommuneAct =(EditText) lytAutreAct.findViewById(R.id.editCommuneAct);
        editVillageAct =(EditText) lytAutreAct.findViewById(R.id.editVillageAct);
        editDescriptAct =(EditText) lytAutreAct.findViewById(R.id.editDescriptAct);
        editNbrHomAct =(EditText) lytAutreAct.findViewById(R.id.editNbrHomAct);
        editNbrFemAct =(EditText) lytAutreAct.findViewById(R.id.editNbrFemAct);
        editContactAct =(EditText) lytAutreAct.findViewById(R.id.editContactAct);

        btnImgAct1=(Button)lytAutreAct.findViewById(R.id.btnImgAct1);
        btnImgAct2=(Button)lytAutreAct.findViewById(R.id.btnImgAct2);
        btnImgAct3=(Button)lytAutreAct.findViewById(R.id.btnImgAct3);
        btnImgAct4=(Button)lytAutreAct.findViewById(R.id.btnImgAct4);
        btnTamponAct=(Button)lytAutreAct.findViewById(R.id.btnTamponAct);
        btnSaveAct=(Button)lytAutreAct.findViewById(R.id.btnSaveAct);
        imgViewAct1=(ImageView)lytAutreAct.findViewById(R.id.imgViewAct1);
        imgViewAct2=(ImageView)lytAutreAct.findViewById(R.id.imgViewAct2);
        imgViewAct3=(ImageView)lytAutreAct.findViewById(R.id.imgViewAct3);
        imgViewAct4=(ImageView)lytAutreAct.findViewById(R.id.imgViewAct4);
        txtImgAct1=(TextView)lytAutreAct.findViewById(R.id.txtImgAct1);
        txtImgAct2=(TextView)lytAutreAct.findViewById(R.id.txtImgAct2);
        txtImgAct3=(TextView)lytAutreAct.findViewById(R.id.txtImgAct3);
        txtImgAct4=(TextView)lytAutreAct.findViewById(R.id.txtImgAct4);
    }

    /**
     * Reads the user id and name from preferences and builds the theme and organisation lists.
     * Theme entries have the form "prefix___label", and only entries whose prefix starts with
     * "Autre" are kept, showing just their label. For example, "Autre___Visite" adds "Visite",
     * while an entry with another prefix is skipped.
     */
    private void getUserProfilData(){
        valUserId=prefManAutreAct.getPrefUserId();
        strNomAct=prefManAutreAct.getPrefUserNom();

        listeThemeAct=new ArrayList<>();
        listeOrgAct=new ArrayList<>();
        for(String th: prefManAutreAct.getPrefThemeIntitule()){
            String [] libelle=th.split("___");
            if(libelle[0].startsWith("Autre")){
                listeThemeAct.add(libelle[1]);
            }
        }
        // An empty list gets one placeholder entry, so the spinner has something to select and
        // strThemeAct is not left unset.
        if(listeThemeAct.size()==0){
            listeThemeAct.add("Néant");
        }

        for(String org: prefManAutreAct.getPrefOrgForm()){
            listeOrgAct.add(org);
        }
        // The organisation spinner likewise gets a default entry when preferences hold none.
        if(listeOrgAct.size()==0){
            listeOrgAct.add("RBT-WAP/GIC-WAP");
        }
    }

    /**
     * Attaches the adapters. Name suggestions come from the stored autocomplete list, or from the
     * user's own name when preferences return null.
     */
    private void loadSpinnersData(){
        ArrayList nomList= prefManAutreAct.getPrefNomAutoComplete();
        if(nomList==null){
            nomList=new ArrayList<String>();
            nomList.add(strNomAct);
        }
        // The raw list is copied into a String array for the adapter. Each element is cast, so the
        // stored list must contain only strings.
        tabAutoComplete=new String[nomList.size()];
        for(int i=0; i<nomList.size(); i++){
            tabAutoComplete[i]= (String) nomList.get(i);
        }
        ArrayAdapter autoCompleteAdapter=new ArrayAdapter<String>(autreContext, android.R.layout.simple_list_item_1, tabAutoComplete);
        editNomAct.setAdapter(autoCompleteAdapter);

        adapterThemeAct=new ArrayAdapter<String>(getContext(),R.layout.support_simple_spinner_dropdown_item,listeThemeAct);
        adapterThemeAct.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        spinThemeAct.setAdapter(adapterThemeAct);

        // The listeners copy the selected item into strThemeAct, strPaysAct and strOrgAct. A
        // Spinner also reports its initial selection after layout, so each value takes the first
        // entry even without a user choice.
        spinThemeAct.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
              strThemeAct=parent.getItemAtPosition(position).toString();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Copies the chosen country. For a restored draft, initializeLocalData replaces this
        // spinner's adapter and puts the stored country first.
        spinPaysAct.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                strPaysAct=parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        adapterOrgAct=new ArrayAdapter<String>(getContext(),R.layout.support_simple_spinner_dropdown_item,listeOrgAct);
        adapterOrgAct.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        spinOrg.setAdapter(adapterOrgAct);

            spinOrg.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                strOrgAct=parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Switches the app to French resources and prepares the submission label from calendrier. It
     * also makes each date field open a picker when the field gains focus.
     */
    private void loadDatePickers(){
        //Définition mantenant du format souhaité
        Locale locale= new Locale("FR");
        Locale.setDefault(locale);
        Configuration confi=new Configuration();
        confi.locale=locale;
        // updateConfiguration changes the locale of the shared Resources object, so the change
        // also reaches other screens.
        getContext().getResources().updateConfiguration(confi,null);

        int mYearSys = calendrier.get(Calendar.YEAR);
        int mMonthSys = calendrier.get(Calendar.MONTH);
        int mDaySys = calendrier.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, hence the +1, and day and month are not padded. calendrier
        // was read when the view was created, so the label gives that day rather than the send
        // day.
        currentDate= "Donnée envoyée le "+mDaySys+"/"+(mMonthSys+1)+"/"+mYearSys;

        editDebutAct.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The picker opens only when the field gains focus. Tapping a field that already
                // has focus does not reopen it until focus leaves and returns.
                if(hasFocus){
                    // récupération du jour  mois et année
                    final Calendar c = Calendar.getInstance();
                    mYear = c.get(Calendar.YEAR);
                    mMonth = c.get(Calendar.MONTH);
                    mDay = c.get(Calendar.DAY_OF_MONTH);

                    DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                            // Written as day-month-year without padding, with the zero-based month
                            // raised by one. For example, the fifth day of the third month gives
                            // "5-3-" plus the four-digit year: eight characters, the shortest
                            // length checkInputFields accepts.
                            String dateRes=dayOfMonth+"-"+(monthOfYear+1)+"-"+year;
                            editDebutAct.setText(dateRes);
                        }
                    }, mYear, mMonth, mDay);
                    datePickerDialog.show();
                }
            }
        });

        editFinAct.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    // récupération du jour  mois et année
                    final Calendar c = Calendar.getInstance();
                    mYearFin = c.get(Calendar.YEAR);
                    mMonthFin = c.get(Calendar.MONTH);
                    mDayFin = c.get(Calendar.DAY_OF_MONTH);

                    DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                            String dateRes=dayOfMonth+"-"+(monthOfYear+1)+"-"+year;
                            editFinAct.setText(dateRes);
                        }
                    }, mYearFin, mMonthFin, mDayFin);
                    datePickerDialog.show();
                }
            }
        });
    }

    /**
     * Reads the draft row count. For a positive actIdSelected it loads that draft, copies each
     * value into its widget, restores its coordinates and shows its stored images; a new form only
     * prefills the user's name.
     */
    private void initializeLocalData(){
        tailleDbAct=dbAutreAct.getCogestionsCount();

        if(actIdSelected>0){
            AutreActivite collectedAct=dbAutreAct.getLocalAutreActivite(actIdSelected);

            editNomAct.setText(collectedAct.getNom_animateur());

            String localDom=collectedAct.getDomaine_act();
            // Domains are compared case-insensitively with the string resources. A value matching
            // none of them checks rdBtnAutre.
            if(localDom.equalsIgnoreCase(getString(R.string.act_cva))){
                rdBtnCva.setChecked(true);
            } else if(localDom.equalsIgnoreCase(getString(R.string.act_ee))){
                rdBtnEducEnv.setChecked(true);
            } else if(localDom.equalsIgnoreCase(getString(R.string.act_reha))){
                rdBtnReha.setChecked(true);
            } else if(localDom.equalsIgnoreCase(getString(R.string.act_cogestion))){
                rdBtnCogest.setChecked(true);
            } else if(localDom.equalsIgnoreCase(getString(R.string.act_suivi_ecolo))){
                rdBtnEcolo.setChecked(true);
            } else if(localDom.equalsIgnoreCase(getString(R.string.act_elevage))){
                rdBtnElevage.setChecked(true);
            } else if(localDom.equalsIgnoreCase(getString(R.string.act_infrastructure))){
                rdBtnInfra.setChecked(true);
            } else {
                rdBtnAutre.setChecked(true);
            }

            // The country spinner gets a fixed list of three countries, with the stored country
            // inserted at position 0 so it shows as selected. A stored country that is already in
            // the list therefore appears twice.
            String localPays=collectedAct.getPays_act();
            List<String> liste = new ArrayList<>();
            liste.add("Bénin");
            liste.add("Burkina-Faso");
            liste.add("Niger");
            ArrayAdapter adapterEthnies= new ArrayAdapter<String>(autreContext, android.R.layout.simple_spinner_item, liste);
            adapterEthnies.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinPaysAct.setAdapter(adapterEthnies);
            adapterEthnies.insert(localPays,0);
            adapterEthnies.notifyDataSetChanged();

            String localTheme=collectedAct.getTheme_act();
            // The stored theme and organisation are inserted at the top of their adapters for the
            // same reason, so they too may appear twice.
            adapterThemeAct.insert(localTheme,0);
            adapterThemeAct.notifyDataSetChanged();

            String localOrg=collectedAct.getOrg_act();
            adapterOrgAct.insert(localOrg,0);
            adapterOrgAct.notifyDataSetChanged();

            editDebutAct.setText(collectedAct.getDebut_act());
            editFinAct.setText(collectedAct.getFin_act());
            editCommuneAct.setText(collectedAct.getCommune_act());
            editVillageAct.setText(collectedAct.getVillage_act());
            editDescriptAct.setText(collectedAct.getDescription_act());

            // Counts are turned back into text; a stored 0 shows as "0".
            editNbrHomAct.setText(String.valueOf(collectedAct.getNbr_homme()));
            editNbrFemAct.setText(String.valueOf(collectedAct.getNbr_femme()));
            editContactAct.setText(collectedAct.getContact_benef());

            // The draft and full saves both reuse these stored coordinates, since neither takes
            // tableauCoord when tableActExiste is true.
            valLati=collectedAct.getLati();
            valLongi=collectedAct.getLongi();

            //Mise à jour des images
            String img1=collectedAct.getImg_act_1();
            String img2=collectedAct.getImg_act_2();
            String img3=collectedAct.getImg_act_3();
            String img4=collectedAct.getImg_act_4();

            //Chargement de la premiere image
            if(img1!=null) {
                String[] parts = img1.split("---");
                try {
                    Bitmap selectedImage=BitmapFactory.decodeFile(parts[0] + "/" + parts[1]);
                    imgViewAct1.setImageBitmap(selectedImage);
                    txtImgAct1.setText("");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            //Chargement de la deuxieme image
            if(img2!=null){
                String[] parts = img2.split("---");
                try {
                    Bitmap selectedImage=BitmapFactory.decodeFile(parts[0] + "/" + parts[1]);
                    imgViewAct2.setImageBitmap(selectedImage);
                    txtImgAct2.setText("");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            //Chargement de la troisieme image
            if(img3!=null){
                String[] parts = img3.split("---");
                try {
                    Bitmap selectedImage=BitmapFactory.decodeFile(parts[0] + "/" + parts[1]);
                    imgViewAct3.setImageBitmap(selectedImage);
                    txtImgAct3.setText("");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            //Chargement de la quatrieme image
            if(img4!=null){
                String[] parts = img4.split("---");
                try {
                    Bitmap selectedImage=BitmapFactory.decodeFile(parts[0] + "/" + parts[1]);
                    imgViewAct4.setImageBitmap(selectedImage);
                    txtImgAct4.setText("");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            tableActExiste=true;
        } else {
            editNomAct.setText(strNomAct);
        }
    }

    /**
     * Each image button needs read storage, write storage and camera access. The checks run left
     * to right and stop at the first that fails, so one tap asks for at most one permission and
     * then opens no dialog. The user taps again once access is granted.
     */
    private void initializeButtonImg(){
        btnImgAct1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPermissionREAD_EXTERNAL_STORAGE(getContext())&&checkPermissionWRITE_EXTERNAL_STORAGE(getContext())&&checkPermissionCAMERA(getContext())) {
                    // The slot flag is raised before the dialog opens, so onActivityResult knows
                    // where the image goes.
                    isImg1=true;
                    startDialog();
                }
            }
        });

        btnImgAct2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPermissionREAD_EXTERNAL_STORAGE(getContext())&&checkPermissionWRITE_EXTERNAL_STORAGE(getContext())&&checkPermissionCAMERA(getContext())) {
                    isImg2=true;
                    startDialog();
                }
            }
        });

        btnImgAct3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPermissionREAD_EXTERNAL_STORAGE(getContext())&&checkPermissionWRITE_EXTERNAL_STORAGE(getContext())&&checkPermissionCAMERA(getContext())) {
                    isImg3=true;
                    startDialog();
                }
            }
        });

        btnImgAct4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPermissionREAD_EXTERNAL_STORAGE(getContext())&&checkPermissionWRITE_EXTERNAL_STORAGE(getContext())&&checkPermissionCAMERA(getContext())) {
                    isImg4=true;
                    startDialog();
                }
            }
        });
    }

    /**
     * Copies the widgets into the shared fields, trimming text; both save buttons call it first.
     */
    private void getFieldsData(){
        strNomAct= editNomAct.getText().toString().trim();

        int selectedId=rdBtnDomaine.getCheckedRadioButtonId();
        // With no radio button checked, the group reports -1 and findViewById returns null, so the
        // domain defaults to the act_cva string. A checked button with empty text gets the same
        // default.
        RadioButton btnDom=(RadioButton) lytAutreAct.findViewById(selectedId);
        if(btnDom==null){
            strDomaineAct=getString(R.string.act_cva);
        } else {
            String domChecked=btnDom.getText().toString();
            if(domChecked!=null && !domChecked.isEmpty()) {
                strDomaineAct = domChecked;
            } else {
                strDomaineAct=getString(R.string.act_cva);
            }
        }

        strDebutAct= editDebutAct.getText().toString().trim();
        strFinAct= editFinAct.getText().toString().trim();
        strCommuneAct= editCommuneAct.getText().toString().trim();
        strVillageAct= editVillageAct.getText().toString().trim();
        strDescriptAct= editDescriptAct.getText().toString().trim();
        strContactAct= editContactAct.getText().toString().trim();

        // Blank counts become 0 before parsing; for example, "3" men and a blank women field give
        // 3, 0 and a total of 3. Text that is not a number throws NumberFormatException at
        // parseInt.
        String nbrHom=editNbrHomAct.getText().toString().trim();
        if(nbrHom.isEmpty())
            nbrHom="0";
        valNbrHom=Integer.parseInt(nbrHom);
        String nbrFem=editNbrFemAct.getText().toString().trim();
        if(nbrFem.isEmpty())
            nbrFem="0";
        valNbrFem=Integer.parseInt(nbrFem);
        valNbrTotal=valNbrHom+valNbrFem;
    }

    /**
     * Prepares the draft save. It reports no errors and only replaces blanks with defaults.
     */
    private void checkInputFieldsTampon(){
        // calendrier holds the time the view was created, so blank dates default to that day,
        // written as d-m-yyyy like the picker output.
        int mYearSys = calendrier.get(Calendar.YEAR);
        int mMonthSys = calendrier.get(Calendar.MONTH);
        int mDaySys = calendrier.get(Calendar.DAY_OF_MONTH);

        // A blank name falls back to the user name saved in preferences.
        if(strNomAct.isEmpty()){
            strNomAct=prefManAutreAct.getPrefUserNom();
        }

        if(strDebutAct.isEmpty()){
            strDebutAct= mDaySys+"-"+(mMonthSys+1)+"-"+mYearSys;
        }
        if(strFinAct.isEmpty()){
            strFinAct= mDaySys+"-"+(mMonthSys+1)+"-"+mYearSys;
        }

        if(strCommuneAct.isEmpty()){
            strCommuneAct="Neant";
        }
        if(strVillageAct.isEmpty()){
            strVillageAct="Neant";
        }

        if(strDescriptAct.isEmpty()){
            strDescriptAct="Neant";
        }

        if(strContactAct.isEmpty()){
            strContactAct="Neant";
        }

        // A slot with no new bitmap is set to null here. saveDataToLocal then writes a path for
        // each slot that has a bitmap and, for a restored draft, copies the stored path into the
        // null ones.
        if(bitmapAct1==null){
            strImgAct1=null;
        }

        if(bitmapAct2==null){
            strImgAct2=null;
        }

        if(bitmapAct3==null){
            strImgAct3=null;
        }

        if(bitmapAct4==null){
            strImgAct4=null;
        }
    }

    /**
     * Validates the form for the full save. Each bad field gets a setError mark while checking
     * continues, so all problems show at once. It also settles the coordinates and, for a restored
     * draft, the image data, and returns true only when no check failed.
     */
    private boolean checkInputFields(){
        boolean success=true;

        // A position that was not ready at creation is requested again; if it is still
        // unavailable, tableauCoord keeps its previous pair.
        if(attendreGps){
            mainActivityInstance.currentPositionByGps();
            if(mainActivityInstance.isCoordGpsFetch()){
                tableauCoord=mainActivityInstance.currentPosition();
            } else {
                attendreGps=true;
            }
        }

        // A name needs at least four characters, so "Ali" is rejected.
        if(strNomAct.isEmpty() || strNomAct.length()<4){
            editNomAct.setError("Nom et prénom requis");
            success=false;
        } else {
            editNomAct.setError(null);
        }

        // Dates need at least eight characters, the length of a picker date with a one-digit day
        // and month.
        if(strDebutAct.isEmpty() || strDebutAct.length()<8){
            editDebutAct.setError("Date incorrecte");
            success=false;
        } else {
            editDebutAct.setError(null);
        }

        if(strFinAct.isEmpty() || strFinAct.length()<8){
            editFinAct.setError("Date incorrecte");
            success=false;
        } else {
            editFinAct.setError(null);
        }

        // Commune and village each need at least three characters.
        if(strCommuneAct.isEmpty() || strCommuneAct.length()<3){
            editCommuneAct.setError("Commune incorrecte");
            success=false;
        } else {
            editCommuneAct.setError(null);
        }

        if(strVillageAct.isEmpty() || strVillageAct.length()<3){
            editVillageAct.setError("Village incorrect");
            success=false;
        } else {
            editVillageAct.setError(null);
        }

        // Description and contact are optional; blanks become "Neant" instead of raising an error.
        if(strDescriptAct.isEmpty()){
            strDescriptAct="Neant";
        }

        if(strContactAct.isEmpty()){
            strContactAct="Neant";
        }

        // The total of men and women must be non-zero for a full save. valNbrTotal is computed
        // again here from the current counts.
        valNbrTotal=valNbrHom+valNbrFem;
        // 0 men and 0 women is rejected, and the error is placed on the women field.
        if(valNbrTotal==0){
            editNbrFemAct.setError("Le nombre total ne peut pas être nul");
            success=false;
        } else {
            editNbrFemAct.setError(null);
        }

        // For a restored draft, the stored coordinates are reapplied. Each slot without a new
        // image is loaded from its stored file and re-encoded as Base64 JPEG at quality 100, ready
        // for the upload file. Slots 1 to 3 must resolve to an image or the check fails; slot 4 is
        // optional and is left null when absent.
        if(tableActExiste){
            AutreActivite collectedAct=dbAutreAct.getLocalAutreActivite(actIdSelected);

            valLati=collectedAct.getLati();
            valLongi=collectedAct.getLongi();

            if(bitmapAct1==null){
                String img1=collectedAct.getImg_act_1();

                if(img1==null){
                    txtImgAct1.setError("Veuillez sélectionner une image");
                    success=false;
                } else {
                    //Mise à jour des images
                    String[] parts = img1.split("---");
                    try {
                        // If decodeFile returns null, the compress call throws a
                        // NullPointerException. The catch turns it into the same "select an image"
                        // error as an absent reference.
                        Bitmap selectedImage=BitmapFactory.decodeFile(parts[0] + "/" + parts[1]);

                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        selectedImage.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        imgBytes1 = baos.toByteArray();
                        // Base64.DEFAULT wraps lines, so the encoded image spans several lines
                        // inside the upload file.
                        strImgAct1 = Base64.encodeToString(imgBytes1, Base64.DEFAULT);

                    } catch (Exception e) {
                        e.printStackTrace();
                        txtImgAct1.setError("Veuillez sélectionner une image");
                        success=false;
                    }
                }
            }

            if(bitmapAct2==null){
                String img2=collectedAct.getImg_act_2();

                if(img2==null){
                    txtImgAct2.setError("Veuillez sélectionner une image");
                    success=false;
                } else {
                    //Mise à jour des images
                    String[] parts = img2.split("---");
                    try {
                        Bitmap selectedImage=BitmapFactory.decodeFile(parts[0] + "/" + parts[1]);

                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        selectedImage.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        imgBytes2 = baos.toByteArray();
                        strImgAct2 = Base64.encodeToString(imgBytes2, Base64.DEFAULT);

                    } catch (Exception e) {
                        e.printStackTrace();
                        txtImgAct2.setError("Veuillez sélectionner une image");
                        success=false;
                    }
                }
            }

            if(bitmapAct3==null){
                String img3=collectedAct.getImg_act_3();

                if(img3==null){
                    txtImgAct3.setError("Veuillez sélectionner une image");
                    success=false;
                } else {
                    //Mise à jour des images
                    String[] parts = img3.split("---");
                    try {
                        Bitmap selectedImage=BitmapFactory.decodeFile(parts[0] + "/" + parts[1]);

                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        selectedImage.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        imgBytes3 = baos.toByteArray();
                        strImgAct3 = Base64.encodeToString(imgBytes3, Base64.DEFAULT);

                    } catch (Exception e) {
                        e.printStackTrace();
                        txtImgAct3.setError("Veuillez sélectionner une image");
                        success=false;
                    }
                }
            }

            if(bitmapAct4==null){
                String img4=collectedAct.getImg_act_4();
                // An absent fourth image just leaves the slot null, with no error.
                if(img4==null){
                    strImgAct4=null;
                } else {
                    //Mise à jour des images
                    String[] parts = img4.split("---");
                    try {
                        Bitmap selectedImage=BitmapFactory.decodeFile(parts[0] + "/" + parts[1]);

                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        selectedImage.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        imgBytes4 = baos.toByteArray();
                        strImgAct4 = Base64.encodeToString(imgBytes4, Base64.DEFAULT);

                    } catch (Exception e) {
                        e.printStackTrace();
                        strImgAct4=null;
                    }
                }
            }
        } else {
            // For a new form, slots 1 to 3 need an image picked during this visit and slot 4 may
            // stay empty. generateImgInFile produces the Base64 text later.
            if(bitmapAct1==null){
                txtImgAct1.setError("Veuillez sélectionner une image");
                success=false;
            } else {
                txtImgAct1.setError(null);
            }
            if(bitmapAct2==null){
                txtImgAct2.setError("Veuillez sélectionner une image");
                success=false;
            } else {
                txtImgAct2.setError(null);
            }
            if(bitmapAct3==null){
                txtImgAct3.setError("Veuillez sélectionner une image");
                success=false;
            } else {
                txtImgAct3.setError(null);
            }
            //Verification des valeurs de latitude et longitude
            if(valLati==1.0){
                valLati=tableauCoord[0];
            }
            if(valLongi==1.0){
                valLongi=tableauCoord[1];
            }
        }

        return success;
    }

    /**
     * Writes the draft. Each new bitmap is saved as a private JPEG and referenced by its path. A
     * restored draft keeps its stored paths for slots without a new image and is updated in place,
     * while a new form is inserted with id tailleDb + 1. The progress dialog is then closed and
     * the result reported through dialogueBox.
     */
    private void saveDataToLocal(int tailleDb){
        int nouvelleId=tailleDb+1;

        if(bitmapAct1!=null) {
            strImgAct1 = saveToInternalStorage(bitmapAct1);
        }
        if(bitmapAct2!=null) {
            strImgAct2 = saveToInternalStorage(bitmapAct2);
        }
        if(bitmapAct3!=null) {
            strImgAct3 = saveToInternalStorage(bitmapAct3);
        }
        if(bitmapAct4!=null) {
            strImgAct4 = saveToInternalStorage(bitmapAct4);
        }

        if(tableActExiste){
            AutreActivite collectedAct=dbAutreAct.getLocalAutreActivite(actIdSelected);
            if(bitmapAct1==null) {
                strImgAct1 = collectedAct.getImg_act_1();
            }
            if(bitmapAct2==null) {
                strImgAct2 = collectedAct.getImg_act_2();
            }
            if(bitmapAct3==null) {
                strImgAct3 = collectedAct.getImg_act_3();
            }
            if(bitmapAct4==null) {
                strImgAct4 = collectedAct.getImg_act_4();
            }

            // The update returns the number of changed rows; 1 or more counts as success.
            int actModifie= dbAutreAct.updateLocalAutreActivite(new AutreActivite(actIdSelected, valUserId, strNomAct, strDomaineAct, strThemeAct, strDebutAct, strFinAct, strPaysAct, strCommuneAct, strVillageAct, strDescriptAct, strOrgAct, strContactAct, valNbrHom, valNbrFem, valNbrTotal, strImgAct1, strImgAct2, strImgAct3, strImgAct4, valLati, valLongi));
            pDialogTampon.dismiss();
            if(actModifie>=1){
                dialogueBox("TemporaireModOk");
            } else {
                dialogueBox("TemporaireErreur");
            }
        } else {
            // A result of 1 or more counts as success; anything lower shows the draft error
            // message.
            long actAjoutee= dbAutreAct.addLocalAutreActivite(new AutreActivite(nouvelleId, valUserId, strNomAct, strDomaineAct, strThemeAct, strDebutAct, strFinAct, strPaysAct, strCommuneAct, strVillageAct, strDescriptAct, strOrgAct, strContactAct, valNbrHom, valNbrFem, valNbrTotal, strImgAct1, strImgAct2, strImgAct3, strImgAct4, valLati, valLongi));

            pDialogTampon.dismiss();
            if(actAjoutee>=1){
                dialogueBox("TemporaireOk");
            } else {
                dialogueBox("TemporaireErreur");
            }
        }


    }

    private String transformNom (String nom_complet) {
        String [] tabNom=nom_complet.split(" ");
        int j=tabNom.length;
        String nomFinal="";

        for (int i=0; i<j-1; i++){
            String nom=tabNom[i].toUpperCase();
            nomFinal=nomFinal+" "+nom;
        }

        String pren=tabNom[j-1];
        String Prenom = pren.substring(0, 1).toUpperCase() + pren.substring(1).toLowerCase();
        nomFinal=nomFinal.trim()+" "+Prenom;

        return nomFinal;
    }

    /**
     * Builds the upload file. New bitmaps are encoded to Base64 JPEG, while slots without one keep
     * whatever strImgAct already holds: Base64 from checkInputFields, or null. It returns the
     * file's absolute path, or "" when writing fails.
     */
    private String generateImgInFile(String nomFile) {
        String dir="";

        if(bitmapAct1!=null) {
            ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
            bitmapAct1.compress(Bitmap.CompressFormat.JPEG, 100, baos1);
            imgBytes1 = baos1.toByteArray();
            strImgAct1 = Base64.encodeToString(imgBytes1, Base64.DEFAULT);
        }
        if(bitmapAct2!=null){
            ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
            bitmapAct2.compress(Bitmap.CompressFormat.JPEG, 100, baos2);
            imgBytes2 = baos2.toByteArray();
            strImgAct2 = Base64.encodeToString(imgBytes2, Base64.DEFAULT);
        }

        if(bitmapAct3!=null){
            ByteArrayOutputStream baos3 = new ByteArrayOutputStream();
            bitmapAct3.compress(Bitmap.CompressFormat.JPEG, 100, baos3);
            imgBytes3 = baos3.toByteArray();
            strImgAct3 = Base64.encodeToString(imgBytes3, Base64.DEFAULT);
        }

        if(bitmapAct4!=null){
            ByteArrayOutputStream baos4 = new ByteArrayOutputStream();
            bitmapAct4.compress(Bitmap.CompressFormat.JPEG, 100, baos4);
            imgBytes4 = baos4.toByteArray();
            strImgAct4 = Base64.encodeToString(imgBytes4, Base64.DEFAULT);
        }

        // The 21 values are joined with "\n\r***\n\r" in a fixed order, user id first and the four
        // images last. They carry no labels, only positions, so adding, removing or reordering one
        // shifts every later value. A null value is written as the text "null".
        String dataActivite=valUserId+"\n\r***"+"\n\r"
                +strNomAct+"\n\r***"+"\n\r"
                +strDomaineAct+"\n\r***"+"\n\r"
                +strThemeAct+"\n\r***"+"\n\r"
                +strDebutAct+"\n\r***"+"\n\r"
                +strFinAct+"\n\r***"+"\n\r"
                +strPaysAct+"\n\r***"+"\n\r"
                +strCommuneAct+"\n\r***"+"\n\r"
                +strVillageAct+"\n\r***"+"\n\r"
                +strDescriptAct+"\n\r***"+"\n\r"
                +strOrgAct+"\n\r***"+"\n\r"
                +strContactAct+"\n\r***"+"\n\r"
                +valNbrHom+"\n\r***"+"\n\r"
                +valNbrFem+"\n\r***"+"\n\r"
                +valNbrTotal+"\n\r***"+"\n\r"
                +valLati+"\n\r***"+"\n\r"
                +valLongi+"\n\r***"+"\n\r"
                +strImgAct1+"\n\r***"+"\n\r"
                +strImgAct2+"\n\r***"+"\n\r"
                +strImgAct3+"\n\r***"+"\n\r"
                +strImgAct4;

        try {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

            // createTempFile puts random digits between "activite" and ".txt" in the app's
            // external documents folder, so each full save writes a new file. fileData keeps it
            // for the upload and the later deletion.
            fileData = File.createTempFile("activite", ".txt", autreContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS));

            FileWriter writer = null;
            writer = new FileWriter(fileData);
            try {
                writer.write(dataActivite);

                writer.flush();
            } finally {
                // The writer is closed even if write or flush throws. That IOException then
                // reaches the outer catch and the method returns "".
                writer.close();
            }

            // dir is assigned only after the write succeeded, so the empty default tells the
            // caller it failed.
            dir=fileData.getAbsolutePath();

            Log.e("****SAUVEGARDE DB", "Saved to " + dir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return dir;
    }

    /**
     * Uploads fileData on an AsyncTask. The multipart body is wrapped in a CountingRequestBody
     * that reports percentages to the progress bar, and ApiOkHttp.POST runs on the background
     * thread. onPostExecute then maps the returned text to the next step on the UI thread.
     */
    private void saveDataToServer(){
        pDialogFile.setProgress(0);
        // The endpoint is the app_url_api string resource followed by "autre_activite".
        urlAutreActivite = getString(R.string.app_url_api) + "autre_activite";

        // The file is held in a final local so the anonymous task can read it.
        final File file = fileData;

        new AsyncTask<Integer, Integer, String>() {

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected String doInBackground(Integer... params)  {
                try {
                    // The extension is taken from the temp file name, so it is "txt".
                    String fileExt=getFileExt(file.getName());
                    // RequestBuilder receives the file name, its extension, the token label
                    // "activiteUploadToken", the file itself and the part name "activite".
                    MultipartBody uploadRequestBody= RequestBuilder.uploadRequestBody(file.getName(), fileExt, "activiteUploadToken", file, "activite");
                    CountingRequestBody countingRequestBody= new CountingRequestBody(uploadRequestBody, new CountingRequestBody.Listener() {
                        @Override
                        public void onRequestProgress(long bytesWritten, long contentLength) {
                            // The percentage is 100 × bytesWritten / contentLength; for example,
                            // 2500 of 10000 bytes gives 25. An unknown length reported as -1 makes
                            // the value negative, and then only a log line is written.
                            float ratio = (100.0F * bytesWritten);
                            float analyse= ratio/contentLength;

                            if(analyse>=0) {
                                Integer[] progress={(Math.round(analyse))};
                                // The listener runs while the body is written on the background
                                // thread, so publishProgress hands the value to onProgressUpdate
                                // on the UI thread.
                                publishProgress(progress);
                            } else {
                                Log.e("********No progress ", "Something went wrong");
                            }
                        }
                    });

                    response=ApiOkHttp.POST(client, urlAutreActivite, countingRequestBody);

                } catch (IOException e){
                    e.printStackTrace();
                    // A failed request leaves response null, which onPostExecute reports as a
                    // network failure through "echec".
                    response=null;
                }

                return response;
            }

            @Override
            protected void onPostExecute(String result) {
                pDialogFile.dismiss();

                // Only "ok", ignoring case, counts as success. "duplique" and "500" get their own
                // messages, and any other text is shown as the error.
                if(result!= null) {
                    if (result.equalsIgnoreCase("ok")) {
                        // For a restored draft, the sent draft is removed. The object passed
                        // carries the draft id; its other values are literal filler text.
                        if (tableActExiste) {
                            AutreActivite collectedAct=new AutreActivite(actIdSelected,"Nom","Domaine","Theme","Debut","Fin","Commune","Village");
                            dbAutreAct.deleteLocalAutreActivite(collectedAct);
                        }
                        // The hour and minute appended here are read at the moment of the upload.
                        Calendar maintenant = Calendar.getInstance();
                        int mHourSys = maintenant.get(Calendar.HOUR_OF_DAY);
                        int mMinuteSys = maintenant.get(Calendar.MINUTE);
                        currentDate=currentDate+"  à  "+mHourSys+"h:"+mMinuteSys+"min";
                        // Adds the sent item to the local history with its theme, "commune
                        // village" and the sent-at label.
                        dbAutreAct.addLocalFichier(new Fichier("Activite: "+strThemeAct, strCommuneAct+" "+strVillageAct, currentDate));
                        // dialogueBox("ok") replaces this fragment with ThemeFragment, and the
                        // temporary upload file is deleted afterwards. On the other results the
                        // file stays on disk.
                        dialogueBox("ok");
                        deleteGeneratedFiles();
                    } else if (result.equalsIgnoreCase("duplique")) {
                        dialogueBox("duplique");
                    } else if (result.equalsIgnoreCase("500")) {
                        dialogueBox("echec_serveur");
                    } else {
                        Log.e("*****PROGRESS RESULT", "Erreur onPostExecute " + result + "---" + response);
                        dialogueBox(result);
                    }
                } else {
                    Log.e("*****SEND RESULT", "Erreur onPostExecute " + result + "---" + response);
                    dialogueBox("echec");
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                // values[0] is the rounded percentage from onRequestProgress.
                pDialogFile.setProgress(values[0]);
            }
        }.execute();
    }

    /**
     * Returns the text after the last dot; for example, "activite42.txt" gives "txt". A name
     * without a dot has lastIndexOf -1, so the whole name is returned.
     */
    private static String getFileExt(final String fileName) {
        return fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
    }

    private void oldSaveDataToServer(){
        valNbrTotal=valNbrHom+valNbrFem;
        strNomAct=transformNom(strNomAct);
        urlAutreActivite = getString(R.string.app_url_api) + "autre_activite";

        final List<File> fileList=new ArrayList<>();
        fileList.add(fileData);

        MultipartBody.Builder multipartBody= new MultipartBody.Builder().setType(MultipartBody.FORM);
        for(int i=0; i<fileList.size();i++){
            File file = fileList.get(i);

            String fileExt= MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt.toLowerCase());
            multipartBody.addFormDataPart("activite"+i, file.getName(), RequestBody.create(file, MediaType.parse(mimeType)));
        }
        multipartBody.addFormDataPart("user_id", valUserId+"");
        multipartBody.addFormDataPart("nom_animateur", strNomAct);
        multipartBody.addFormDataPart("domaine_act", strDomaineAct);
        multipartBody.addFormDataPart("theme_act", strThemeAct);
        multipartBody.addFormDataPart("debut_act", strDebutAct);
        multipartBody.addFormDataPart("fin_act", strFinAct);
        multipartBody.addFormDataPart("pays_act", strPaysAct);
        multipartBody.addFormDataPart("commune_act", strCommuneAct);
        multipartBody.addFormDataPart("village_act", strVillageAct);
        multipartBody.addFormDataPart("description_act", strDescriptAct);
        multipartBody.addFormDataPart("org_act", strOrgAct);
        multipartBody.addFormDataPart("contact_benef", strContactAct);
        multipartBody.addFormDataPart("nbr_homme", valNbrHom+"");
        multipartBody.addFormDataPart("nbr_femme", valNbrFem+"");
        multipartBody.addFormDataPart("nbr_total", valNbrTotal+"");
        multipartBody.addFormDataPart("lati", valLati+"");
        multipartBody.addFormDataPart("longi", valLongi+"");

        final CountingRequestBody.Listener progressListener=new CountingRequestBody.Listener() {
            @Override
            public void onRequestProgress(long bytesTransferred, long contentLength) {
                if(bytesTransferred<contentLength){
                    if(contentLength>0){
                        double upload=((double) bytesTransferred/contentLength);

                        int uploadAd=(int) Math.round(upload * 100);
                        pDialogFile.setProgress(uploadAd);
                    }
                }
            }
        };

        OkHttpClient okHttpClient=new OkHttpClient.Builder().addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request originalRequest=chain.request();
                if(originalRequest.body()==null)
                    return chain.proceed(originalRequest);

                Request progressRequest=originalRequest.newBuilder()
                        .method(originalRequest.method(), new CountingRequestBody(originalRequest.body(), progressListener))
                        .build();
                return chain.proceed(progressRequest);
            }
        }).build();

        RequestBody requestBody= multipartBody.build();
        Request okHttpRequest= new Request.Builder()
                .url(urlAutreActivite)
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .post(requestBody)
                .build();

        okHttpClient.newCall(okHttpRequest)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        pDialogFile.dismiss();
                        deleteGeneratedFiles();
                        String message=e.getMessage() != null ? e.getMessage() : e.toString();
                        Log.e("****TRANSFERT***", "Erreur: "+message);

                        if(message.equalsIgnoreCase("timeout")){
                            message="ok";

                            if (tableActExiste) {
                                AutreActivite collectedAct=new AutreActivite(actIdSelected,"Nom","Domaine","Theme","Debut","Fin","Commune","Village");
                                dbAutreAct.deleteLocalAutreActivite(collectedAct);
                            }
                            int mHourSys = calendrier.get(Calendar.HOUR_OF_DAY);
                            int mMinuteSys = calendrier.get(Calendar.MINUTE);
                            currentDate=currentDate+"  à  "+mHourSys+"h:"+mMinuteSys+"min";
                            dbAutreAct.addLocalFichier(new Fichier("Activite : "+strThemeAct, strCommuneAct+" "+strVillageAct, currentDate));
                        }

                        reponseOkHttp=message;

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

                        final String REPONSE=response.body().string();

                        Log.e("****TRANSFERT***", "Reponse: "+REPONSE);
                        if (response.isSuccessful()) {
                            reponseOkHttp="ok";
                            if (tableActExiste) {
                                AutreActivite collectedAct=new AutreActivite(actIdSelected,"Nom","Domaine","Theme","Debut","Fin","Commune","Village");
                                dbAutreAct.deleteLocalAutreActivite(collectedAct);
                            }
                            int mHourSys = calendrier.get(Calendar.HOUR_OF_DAY);
                            int mMinuteSys = calendrier.get(Calendar.MINUTE);
                            currentDate=currentDate+"  à  "+mHourSys+"h:"+mMinuteSys+"min";
                            dbAutreAct.addLocalFichier(new Fichier("Activite: "+strThemeAct, strCommuneAct+" "+strVillageAct, currentDate));
                        } else {
                            if(response.code()==400){
                                reponseOkHttp="duplique";
                            } else {
                                reponseOkHttp="error";
                            }

                        }

                        // show the result on UI-thread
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
     * Shows the outcome for a result key, compared ignoring case. "ok", "duplique", "TemporaireOk"
     * and "TemporaireModOk" show a message and then replace this screen with ThemeFragment;
     * "echec", "TemporaireErreur" and "connexion_interrompue" keep the form open for a retry. Any
     * other text is shown after "Erreur !!!", and the third argument to showCustomDialog is 1 for
     * successes, 2 for the duplicate and 0 for errors.
     */
    private void dialogueBox(String dataSaved){//Debut methode dialogueBox
        String finalMassage="";
        CustomDialogView dialogView=new CustomDialogView();
        try {
            if (dataSaved.equalsIgnoreCase("ok")) {
                finalMassage = "Données sauvegardées et envoyées avec succès !";
                dialogView.showCustomDialog(getActivity(), finalMassage, 1);
                afficherFrag();
            } else if (dataSaved.equalsIgnoreCase("echec")) {
                finalMassage = getString(R.string.volley_error_network);
                dialogView.showCustomDialog(getActivity(), finalMassage, 0);
            } else if (dataSaved.equalsIgnoreCase("duplique")) {
                finalMassage = "Donnée doublon. Veuillez corriger les informations et renvoyer.\n Merci";
                dialogView.showCustomDialog(getActivity(), finalMassage, 2);
                afficherFrag();
            } else if (dataSaved.equalsIgnoreCase("TemporaireOk")) {
                finalMassage = "Enregistrement temporaire effectué avec succès. \n Merci";
                dialogView.showCustomDialog(getActivity(), finalMassage, 1);
                afficherFrag();
            } else if (dataSaved.equalsIgnoreCase("TemporaireModOk")) {
                finalMassage = "Données temporaires modifiées avec succès.";
                dialogView.showCustomDialog(getActivity(), finalMassage, 1);
                afficherFrag();
            } else if (dataSaved.equalsIgnoreCase("TemporaireErreur")) {
                finalMassage="Erreur lors de l'enregistrement temporaire. Veuillez réessayer s'il vous plait";
                dialogView.showCustomDialog(getActivity(), finalMassage, 0);
            } else if (dataSaved.equalsIgnoreCase("connexion_interrompue")) {
                finalMassage = "Connexion interrompue. Veuillez vérifier votre connexion internet et réessayer";
                dialogView.showCustomDialog(getActivity(), finalMassage, 0);
            } else {
                finalMassage = "Erreur !!! \n" + dataSaved;
                dialogView.showCustomDialog(getActivity(), finalMassage, 0);
            }
        }catch (NullPointerException ne){
            // A null key throws NullPointerException at the first comparison; it is only logged,
            // so no dialog appears.
            ne.printStackTrace();
        }
    }//Fin methode dialogueBox

    /**
     * Replaces the content of lytMainActivity with a new ThemeFragment without adding to the back
     * stack, so Back does not return to this form.
     */
    private void afficherFrag(){
        FragmentTransaction transaction=getFragmentManager().beginTransaction();
        transaction.replace(R.id.lytMainActivity, ThemeFragment.newInstance("Ok","Ok"));
        transaction.commit();
    }

    /**
     * Returns true when reading external storage is allowed. Below API 23 permissions are granted
     * at install; otherwise the current grant is checked. When it is not granted, the method shows
     * the rationale dialog or requests directly and returns false, and the answer arrives later
     * through the permission callback. The context is cast to Activity, so it must be the hosting
     * activity.
     */
    private boolean checkPermissionREAD_EXTERNAL_STORAGE(final Context context)
    {
        int currentAPIVersion = Build.VERSION.SDK_INT;
        if(currentAPIVersion >= 23)
        {
            if(ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    showDialogGaleriePerm("Stockage externe", context,
                            Manifest.permission.READ_EXTERNAL_STORAGE);

                } else {
                    ActivityCompat.requestPermissions((Activity) context,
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
     * Same pattern for write access. Its rationale dialog, showDialogCameraPerm, asks again with
     * the write request code.
     */
    private boolean checkPermissionWRITE_EXTERNAL_STORAGE(final Context context)
    {
        int currentAPIVersion = Build.VERSION.SDK_INT;
        if(currentAPIVersion >= 23)
        {
            if(ContextCompat.checkSelfPermission(context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showDialogCameraPerm("Stockage externe", context,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);

                } else {
                    ActivityCompat.requestPermissions((Activity) context,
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
     * Same pattern for the camera; VERSION_CODES.M is API 23.
     */
    private boolean checkPermissionCAMERA(final Context context)
    {
        int currentAPIVersion = Build.VERSION.SDK_INT;
        if(currentAPIVersion >= android.os.Build.VERSION_CODES.M)
        {
            if(ContextCompat.checkSelfPermission(context,
                    Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                        Manifest.permission.CAMERA)) {
                    showDialogCamPerm("Stockage externe", context,
                            Manifest.permission.CAMERA);

                } else {
                    ActivityCompat.requestPermissions((Activity) context,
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
     * Rationale dialog whose OK button requests the given permission again under the read request
     * code. The next two dialogs are identical apart from using the write and camera codes.
     */
    private void showDialogGaleriePerm(final String msg, final Context context, final String permission){
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setCancelable(true);
        alertBuilder.setTitle("Permission requise");
        alertBuilder.setMessage(msg + " permission nécessaire");
        alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions((Activity)context, new String[] {permission},MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
            }
        });
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    private void showDialogCameraPerm(final String msg, final Context context, final String permission){
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setCancelable(true);
        alertBuilder.setTitle("Permission requise");
        alertBuilder.setMessage(msg + " permission nécessaire");
        alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions((Activity)context, new String[] {permission},MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            }
        });
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    private void showDialogCamPerm(final String msg, final Context context, final String permission){
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setCancelable(true);
        alertBuilder.setTitle("Permission requise");
        alertBuilder.setMessage(msg + " permission nécessaire");
        alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions((Activity)context, new String[] {permission},MY_PERMISSIONS_REQUEST_CAMERA);
            }
        });
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    /**
     * Handles permission answers. A granted read opens the gallery chooser and a granted write
     * opens the camera on a new temporary file; the camera code and any other code go to the
     * default handler.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String [] permissions, int [] grantResults)
    {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_PICK);
                    startActivityForResult(Intent.createChooser(intent, "Choisissez une image"), PICK_IMAGE_REQUEST);
                } else {
                    Toast.makeText(getContext(), "Permission refusée", Toast.LENGTH_SHORT).show();
                }

                break;
            }
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Same camera launch as in startDialog. The camera app receives a FileProvider
                    // content Uri for an empty JPEG in the public DCIM/Camera folder, and
                    // currentPhotoPath remembers the file as a "file:" Uri for onActivityResult.
                    Intent camera_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    camera_intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    try {
                        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
                        String imageFileName = "JPEG_" + timeStamp + "_";
                        File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
                        File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
                        currentPhotoPath = "file:" + imageFile.getAbsolutePath();
                        Uri imageUri=FileProvider.getUriForFile(autreContext, "com.tortavan.waptraining.fileprovider", imageFile);
                        camera_intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        startActivityForResult(camera_intent, CAMERA_REQUEST);

                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                } else {
                    Toast.makeText(getContext(), "Permission refusée", Toast.LENGTH_SHORT).show();
                }

                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    /**
     * Receives the picked or captured image and puts it into the first slot whose flag is set. A
     * successful camera result is read back from currentPhotoPath and any other successful result
     * from the Uri in data. A cancelled or failed result clears all four flags.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode== CAMERA_REQUEST){

            try {

                // Uri.parse keeps the "file" scheme, and ContentResolver.openInputStream can open
                // such a Uri, so the photo is read straight from the file the camera wrote.
                Uri imageUri= Uri.parse(currentPhotoPath);
                InputStream iStreamTel =autreContext.getContentResolver().openInputStream(imageUri);

                if(isImg1) {
                    // decodeStream applies optGlobalAct, so the kept bitmap is the quarter-size
                    // version; it returns null if the data cannot be decoded.
                    bitmapAct1 = BitmapFactory.decodeStream(iStreamTel,null, optGlobalAct);
                    imgViewAct1.setImageBitmap(bitmapAct1);
                    isImg1=false;
                    txtImgAct1.setText("");
                    // The camera branch also writes the decoded bitmap to the private image
                    // folder.
                    saveToInternalStorage(bitmapAct1);
                } else if(isImg2) {
                    bitmapAct2 = BitmapFactory.decodeStream(iStreamTel, null, optGlobalAct);
                    imgViewAct2.setImageBitmap(bitmapAct2);
                    isImg2=false;
                    txtImgAct2.setText("");
                    saveToInternalStorage(bitmapAct2);
                }else if(isImg3) {
                    bitmapAct3 = BitmapFactory.decodeStream(iStreamTel, null, optGlobalAct);
                    imgViewAct3.setImageBitmap(bitmapAct3);
                    isImg3=false;
                    txtImgAct3.setText("");
                    saveToInternalStorage(bitmapAct3);
                }else if(isImg4) {
                    bitmapAct4 = BitmapFactory.decodeStream(iStreamTel, null, optGlobalAct);
                    imgViewAct4.setImageBitmap(bitmapAct4);
                    isImg4=false;
                    txtImgAct4.setText("");
                    saveToInternalStorage(bitmapAct4);
                }
                // The stream is closed after decoding; a failure to close is only logged.
                try {
                    iStreamTel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } catch (FileNotFoundException e) {
                // openInputStream throws FileNotFoundException when the file or Uri cannot be
                // opened, and the user then sees "Image non trouvée".
                e.printStackTrace();
                Toast.makeText(getContext(), "Image non trouvée", Toast.LENGTH_LONG).show();
            }
        } else if(resultCode == Activity.RESULT_OK){
            try {
                // data.getData() gives the chosen image's Uri for a gallery pick.
                Uri pickImageUri = data.getData();

                InputStream iStreamPhon = autreContext.getContentResolver().openInputStream(pickImageUri);

                if(isImg1) {
                    bitmapAct1 = BitmapFactory.decodeStream(iStreamPhon, null, optGlobalAct);
                    imgViewAct1.setImageBitmap(bitmapAct1);
                    isImg1=false;
                    txtImgAct1.setText("");
                }else if(isImg2) {
                    bitmapAct2 = BitmapFactory.decodeStream(iStreamPhon, null, optGlobalAct);
                    imgViewAct2.setImageBitmap(bitmapAct2);
                    isImg2=false;
                    txtImgAct2.setText("");
                }else if(isImg3) {
                    bitmapAct3 = BitmapFactory.decodeStream(iStreamPhon, null, optGlobalAct);
                    imgViewAct3.setImageBitmap(bitmapAct3);
                    isImg3=false;
                    txtImgAct3.setText("");
                }else if(isImg4) {
                    bitmapAct4 = BitmapFactory.decodeStream(iStreamPhon, null, optGlobalAct);
                    imgViewAct4.setImageBitmap(bitmapAct4);
                    isImg4=false;
                    txtImgAct4.setText("");
                }
                try {
                    iStreamPhon.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(getContext(), "Image non trouvée", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getContext(), "Aucune image sélectionnée", Toast.LENGTH_LONG).show();
            // Clearing every flag keeps a later result from landing in a slot whose request was
            // cancelled.
            isImg1=isImg2=isImg3=isImg4=false;
        }
    }

    /**
     * Lets the user pick the image source. "Galerie" starts ACTION_PICK on external images with
     * GALLERY_PICTURE; "Camera" creates an empty JPEG and starts ACTION_IMAGE_CAPTURE with
     * CAMERA_REQUEST.
     */
    private void startDialog() {
        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(getActivity());
        myAlertDialog.setTitle("Charger une image");
        myAlertDialog.setMessage("Comment désirez-vous choisir l'image ?");

        myAlertDialog.setPositiveButton("Galerie",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        pictureActionIntent = null;
                        pictureActionIntent = new Intent(
                                Intent.ACTION_PICK,
                                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(
                                pictureActionIntent,
                                GALLERY_PICTURE);
                    }
                });

        myAlertDialog.setNegativeButton("Camera",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        Intent camera_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // FLAG_GRANT_READ_URI_PERMISSION goes with the FileProvider Uri placed in
                        // EXTRA_OUTPUT.
                        camera_intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        try {

                            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
                            String imageFileName = "JPEG_" + timeStamp + "_";
                            File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
                            // createTempFile makes an empty file with random digits after the
                            // "JPEG_<timestamp>_" prefix. It throws IOException when DCIM/Camera
                            // cannot be used, and then no camera is started.
                            File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
                            currentPhotoPath = "file:" + imageFile.getAbsolutePath();
                            // The authority must match a FileProvider declared for this app; the
                            // resulting Uri lets the camera app write into the file.
                            Uri imageUri= FileProvider.getUriForFile(autreContext, "com.tortavan.waptraining.fileprovider", imageFile);
                            camera_intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                            startActivityForResult(camera_intent, CAMERA_REQUEST);

                        } catch ( IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                });
        myAlertDialog.show();
    }

    /**
     * Writes a bitmap as a quality-100 JPEG into the private folder returned by getDir, which
     * Android names "app_WAPImages". The file name is the current time in milliseconds. It returns
     * "<dir>---<millis>.jpg", the form that initializeLocalData and checkInputFields split on
     * "---" to rebuild the path.
     */
    private String saveToInternalStorage(Bitmap bitmapImage){
        String imgPathTot="";
        ContextWrapper cw = new ContextWrapper(getContext());
        // Private app directory "WAPImages"
        File directory = cw.getDir("WAPImages", Context.MODE_PRIVATE);
        String nomFileWap = String.format(Locale.US, "%d.jpg", System.currentTimeMillis());
        File mypath=new File(directory, nomFileWap);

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

        // The "---" separator keeps the folder and the file name together in one string.
        imgPathTot=directory.getAbsolutePath()+"---"+nomFileWap;

        return imgPathTot;

    }

    /**
     * Removes the temporary upload file. If File.delete fails, it retries through the canonical
     * path and then, if the file still exists, through Context.deleteFile by name, which reaches
     * only the app's internal files folder. Any exception is logged and ignored.
     */
    private void deleteGeneratedFiles(){
        try{
            // delete the original file
            if (!fileData.delete()) {
                fileData.getCanonicalFile().delete();
                if (fileData.exists()) {
                    autreContext.deleteFile(fileData.getName());
                }
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

}
