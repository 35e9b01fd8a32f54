/*
 * Runs one infrastructure record form: spinners for country and work type, two date fields,
 * commune, place and description text, up to four photos from camera or gallery, coordinates from
 * the hosting MainActivity, and a growing list of worker attendance rows with rate and day count.
 * recupFieldData copies the field values into shared string and number fields before either save
 * path runs. Between a photo button tap and onActivityResult, the isImgView flags record which
 * photo slot is being filled. The local save stores the record in DatabaseHandler, writing photos
 * as private JPEG files referenced by path, and either inserts a new draft or updates the one the
 * fragment opened with. The full save validates the form, reads the attendance rows into Ouvrier
 * objects, writes two temporary text files and posts both in one multipart OkHttp request while a
 * progress dialog runs; each outcome ends in dialogueBox, which on success swaps in ThemeFragment.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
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
import com.tortavan.waptraining.Models.Himo;
import com.tortavan.waptraining.Models.Ouvrier;
import com.tortavan.waptraining.R;
import com.tortavan.waptraining.Utils.CountingRequestBody;
import com.tortavan.waptraining.Utils.CustomDialogView;
import com.tortavan.waptraining.Utils.DatabaseHandler;
import com.tortavan.waptraining.Utils.PrefManager;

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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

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
 * A simple {@link Fragment} subclass.
 * Use the {@link HimoFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class HimoFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Root of the inflated form. findViewWithTag on it is how both the layout's first attendance
     * row and the rows added at run time are found again by index.
     */
    private LinearLayout lytHimo;
    private Calendar calFile;

    private Context fragContext;
    private OkHttpClient client;
    /**
     * Horizontal progress dialog of a full save, created again on each tap of btnSaveComplete. The
     * upload progress listener feeds it and both OkHttp callbacks dismiss it, so it must exist
     * before uploadMultipleFiles is called.
     */
    private ProgressDialog filePDialog;
    private AlertDialog.Builder diagBuilder;

    /**
     * Temporary files produced by generateDataOnSD and generateAttendanceFile. uploadMultipleFiles
     * sends exactly these two objects, and deleteGeneratedFiles removes them after any response or
     * failure.
     */
    private File himoFileData,attendanceFileData;
    private DatabaseHandler dbHimo;
    private PrefManager prefManForm;

    private Button btnAddRow,btnSaveComplete,btnSaveLocal,btnImg1,btnImg2,btnImg3,btnImg4;
    private LinearLayout vertLytAttendance;
    private EditText editAttendeeJour0,editAttendeeTaux0,editDebut,editFin;
    private AutoCompleteTextView editAttendeeName0;
    private Spinner editPays,editTypeOuvrage;
    private ProgressDialog pDialogTampon;
    private TextInputEditText editCommune,editLieu,editDescription;
    /**
     * Photos decoded in this session, one per slot. Null means the slot was not filled since the
     * form opened; validation and both save paths test this before falling back to a draft's
     * stored image or to an empty value.
     */
    private Bitmap bitmapImg1,bitmapImg2,bitmapImg3,bitmapImg4;
    /**
     * JPEG bytes of each photo, kept as the step between compressing a bitmap and Base64 encoding
     * it into strImg1 to strImg4.
     */
    private byte[] imgBytes1,imgBytes2,imgBytes3,imgBytes4;
    private ImageView imgView1,imgView2,imgView3,imgView4;
    private TextView txtHintImg1,txtHintImg2,txtHintImg3,txtHintImg4;
    /**
     * Decode options shared by every camera and gallery read, and set up in onCreateView.
     */
    private BitmapFactory.Options optionsGlobale;

    /**     CAMERA ET GESTION IMAGES    */
    final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;
    /**
     * Request codes for the runtime permission flow. onRequestPermissionsResult opens a gallery
     * chooser when the read code is granted and the camera when the write code is granted; the
     * camera code falls through to the superclass.
     */
    final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 124;
    final int MY_PERMISSIONS_REQUEST_CAMERA = 125;
    /**
     * Code of the chooser started after a read grant. onActivityResult treats it like any
     * non-camera code and takes the image from the result intent's data URI.
     */
    final int PICK_IMAGE_REQUEST = 111;
    /**
     * Target slot of the next image result, set by the matching button once every permission check
     * passes. onActivityResult fills the first flag that is true, in order 1 to 4, and clears that
     * flag; it clears all four when no image comes back.
     */
    private boolean isImgView1 = false, isImgView2 = false, isImgView3 = false, isImgView4 = false;
    /**
     * Pixel sizes read from dimension resources for the rows built in addRowAttendee.
     * formIdSelected is the draft id passed in the arguments; a value above zero means an existing
     * draft is being edited.
     */
    private int hauteur, largeur, largeurNom,sizePadding,formIdSelected;
    /**
     * Per-photo payload whose content depends on the path taken. It holds Base64 JPEG text for a
     * full save, a directory and file name joined by "---" for a local draft, or null or empty
     * when the slot has no image.
     */
    private String strImg1 ="", strImg2="", strImg3="",currentPhotoPath="",strImg4 ="";
    /**
     * Request code for camera capture. The camera result is read from currentPhotoPath rather than
     * from the returned intent, while GALLERY_PICTURE and any other code take the intent's data
     * URI.
     */
    protected final static int CAMERA_REQUEST = 0;
    protected final static int GALLERY_PICTURE = 1;
    private Intent pictureActionIntent = null;

    /**
     * Set once loadLocalDbHimo has loaded a draft. From then on, validation reuses the draft's
     * stored images, the local save updates instead of inserting, and a recorded send deletes that
     * draft.
     */
    private boolean dbExiste = false,findItem = false;
    /**
     * Draft count read when the view is built. A new local draft gets this count plus one as its
     * id.
     */
    private int tailleDB = 0;

    private String[] tabAutoComplete;
    private ArrayAdapter<String> adapterOuvAutoCompl;
    private List<Ouvrier> listOuvrier;

    /**
     * valIdUser comes from preferences. valNbrPers ends up as the number of attendance rows read,
     * and valCoutJrnl stays at the fixed value set in recupFieldData.
     */
    private int valIdUser,mYear,mMonth,mDay,mDayFin,mMonthFin,mYearFin,valNbrPers,valCoutJrnl;
    /**
     * Sum over the attendance rows of rate times days, set by getAttendanceData and written to
     * both the data file and the local record.
     */
    private double valCoutTotal=0;

    /**
     * strPays and strOuvrage are kept current by the spinner listeners; the other strings are
     * copied from the text fields by recupFieldData or filled with defaults by the draft
     * validation.
     */
    private String strPays,strDebut,strFin,strCommune,strLieu,strDescription,strNbrPers,strCoutJrnl,strOuvrage;

    /**
     * Built at upload time from the API base string resource with "himos" appended.
     */
    private String urlSaveHimo="";
    private MainActivity mainActivityInstance = null;
    /**
     * Maps worker id to full name. recupDataProfil fills it from the local worker table, and
     * getMapKey searches it by name to turn typed names back into ids.
     */
    private Map<Integer, String> ouvrierMapList = new HashMap<>();
    /**
     * Index of the last attendance row: row 0 comes from the layout and each addRowAttendee call
     * adds the next one, tagging its name, rate and day fields with that index. Row 0 is looked up
     * by the same tags, so the layout's first row views have to carry "editAttendeeName0",
     * "editAttendeeTaux0" and "editAttendeeJour0".
     */
    private int rowAttendee=0;
    private String TAG="**** HIMO FRAG****";
    /**
     * True when MainActivity had no position yet while the view was built. Both validations then
     * ask again and copy the position as soon as one is reported.
     */
    private boolean attendreGps = false;

    //Coordonnees gps
    private double formLati = 1,formLongi=1;
    /**
     * formLati and formLongi above start at 1, which validateInputFormation reads as not set yet
     * and replaces from this array. Index 0 feeds formLati and index 1 feeds formLongi. The array
     * starts from a built-in pair and is replaced by MainActivity.currentPosition() once a fix is
     * available.
     */
    private double[] tableauCoord = {10.311,1.382};
    /**
     * Workers read from the attendance rows by getAttendanceData. A size equal to rowAttendee + 1
     * signals that every row was valid.
     */
    private List<Ouvrier> currentOuvrierList;
    /**
     * finalFichierPath is the data file path from generateDataOnSD and is empty on a write
     * failure. currentDateFile starts as the sending label built in onCreateView and gets the hour
     * and minute appended when a send is recorded.
     */
    private String finalFichierPath="",resuServer="",currentDateFile="";
    /**
     * Result key handed from the OkHttp worker thread to the Runnable that shows it on the UI
     * thread.
     */
    private String reponseOkHttp = "";

    public HimoFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment HimoFragment.
     */
    public static HimoFragment newInstance(String param1, String param2) {
        // Stores both strings in the arguments bundle so onCreate can read them back after the
        // system recreates the fragment. This bundle has no "formIdSelected", so a fragment built
        // here opens a blank form.
        HimoFragment fragment = new HimoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the empty constructor and never
        // given a bundle.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views, database helper, preferences and dialog builder are all created here because
        // every later helper uses them. Inflation must come first, since each view lookup goes
        // through lytHimo.
        lytHimo = (LinearLayout) inflater.inflate(R.layout.fragment_himo, container, false);
        fragContext = getContext();
        client = new OkHttpClient();
        prefManForm = new PrefManager(fragContext);
        listOuvrier = new ArrayList<>();
        dbHimo = new DatabaseHandler(fragContext);
        diagBuilder = new AlertDialog.Builder(fragContext);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Infrastructure");

        optionsGlobale = new BitmapFactory.Options();
        // A sample size of 4 keeps one pixel in four along each side. A 4000 by 3000 photo decodes
        // to 1000 by 750, a sixteenth of the pixels, which bounds memory for the four bitmaps held
        // at once.
        optionsGlobale.inSampleSize = 4;

        mainActivityInstance = (MainActivity)getActivity();
        // Asks the activity for a fresh position but reads it only if one is already known.
        // Otherwise attendreGps makes the validations retry on save, and tableauCoord keeps its
        // default until then.
        mainActivityInstance.currentPositionByGps();
        if(mainActivityInstance.isCoordGpsFetch()){
            tableauCoord = mainActivityInstance.currentPosition();
        }else{
            attendreGps = true;
        }

        // Order matters. Views are bound first, then recupDataProfil attaches the worker adapter
        // to the first name field, the spinner listeners are in place before loadLocalDbHimo sets
        // the adapters, and the date listeners go on the bound date fields.
        initializeComponents();
        recupDataProfil();
        loadSpinnerCva();
        loadDatePicker();

        calFile = Calendar.getInstance();
        int currentYearFile = calFile.get(Calendar.YEAR);
        int currentMonthFile = calFile.get(Calendar.MONTH);
        int currentDayFile= calFile.get(Calendar.DAY_OF_MONTH);
        // Label for the sent-file history. Calendar months count from 0, hence the + 1, so the
        // third month prints as 3.
        currentDateFile = "Donnée envoyée le "+currentDayFile+"/"+(currentMonthFile+1)+"/"+currentYearFile;

        // Must run after the components exist. When the arguments carry a draft id, it fills every
        // field from that draft and sets dbExiste.
        loadLocalDbHimo();

        initializeImgButton();

        // A new row is allowed only when the current last row has a day count and a name found in
        // ouvrierMapList. The rate field is not checked here; getAttendanceData rejects a
        // non-numeric rate on save.
        btnAddRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String compareNomOuv;
                int idOuvrier;
                // rowAttendee is the last row's index, so with rows 0 to 2 on screen this reads
                // "editAttendeeJour2".
                EditText editOuvrierJour = (EditText) lytHimo.findViewWithTag("editAttendeeJour" + rowAttendee);
                if(!editOuvrierJour.getText().toString().isEmpty()){
                    AutoCompleteTextView editOuvrierName = (AutoCompleteTextView) lytHimo.findViewWithTag("editAttendeeName" + rowAttendee);
                    compareNomOuv = editOuvrierName.getText().toString();
                    idOuvrier = getMapKey(ouvrierMapList,compareNomOuv);
                    if(idOuvrier == -1){
                        displayOuvrierDoesntExist();
                    }else{
                        addRowAttendee();
                    }

                }else {
                    Toast.makeText(fragContext,"Veuillez remplir la ligne avant d'en ajouter à nouveau",Toast.LENGTH_LONG).show();
                }
            }
        });

        // Full save: read fields, validate, take coordinates, read attendance, write the two
        // files, then upload. Each failing step after the progress dialog appears dismisses it
        // before returning.
        btnSaveComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                recupFieldData();
                if(validateInputFormation()){

                    // Copied after validation, so the sent coordinates are whatever tableauCoord
                    // holds now. They replace any values validateInputFormation set from a draft
                    // or through its check for 1.
                    formLati = tableauCoord[0];
                    formLongi = tableauCoord[1];

                    filePDialog = new ProgressDialog(getContext());
                    filePDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    filePDialog.setCancelable(false);
                    filePDialog.setMessage("Sauvegarde complète en cours ...");
                    filePDialog.show();

                    getAttendanceData();
                    // getAttendanceData stops at the first bad row and has already told the user
                    // why, so fewer workers than rows means abort. With rows 0 to 2, three workers
                    // are required.
                    if(currentOuvrierList.size() != rowAttendee + 1){
                        filePDialog.dismiss();
                        return;
                    }
                    // Encodes the session photos and writes the record file; an empty path means
                    // the write failed.
                    finalFichierPath = generateDataOnSD("wapiFile.txt");
                    // The attendance file is written inside this condition, and the record file
                    // just above, so both temporary files exist whenever the upload starts. Either
                    // empty path shows the write error instead.
                    if (generateAttendanceFile("wapiAttendance.txt",currentOuvrierList).isEmpty() || finalFichierPath.isEmpty()) {
                        filePDialog.dismiss();
                        dialogueBox("Impossible d'écrire le fichier de données.");
                    } else {
                        uploadMultipleFiles();
                    }
                }
            }
        });

        btnSaveLocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Draft save: the lenient validation fills defaults for empty fields and never
                // rejects. The record is then stored or updated locally, with tailleDB deciding a
                // new draft's id.
                recupFieldData();
                if(validateInputFormationTampon()){

                    pDialogTampon = new ProgressDialog(getContext());
                    pDialogTampon.setIndeterminate(true);
                    pDialogTampon.setMessage("Sauvegarde temporaire en cours ...");
                    pDialogTampon.show();

                    sendFormationDataTampon(tailleDB);
                }
            }
        });

        return lytHimo;
    }

    /**
     * Binds every static view of the layout and reads the pixel sizes used to build extra
     * attendance rows. Everything else in the fragment assumes these fields are set.
     */
    private void initializeComponents() {
        editPays = lytHimo.findViewById(R.id.editPays);
        editDebut = lytHimo.findViewById(R.id.editDebut);
        editFin = lytHimo.findViewById(R.id.editFin);
        editCommune = lytHimo.findViewById(R.id.editCommune);
        editLieu = lytHimo.findViewById(R.id.editLieu);
        editDescription = lytHimo.findViewById(R.id.editDescription);
        editTypeOuvrage = lytHimo.findViewById(R.id.editTypeOuvrage);
        imgView1 = (ImageView) lytHimo.findViewById(R.id.imgView1);
        imgView2 = (ImageView) lytHimo.findViewById(R.id.imgView2);
        imgView3 = (ImageView) lytHimo.findViewById(R.id.imgView3);
        imgView4 = (ImageView) lytHimo.findViewById(R.id.imgView4);
        txtHintImg1 =(TextView) lytHimo.findViewById(R.id.txtHintImg1);
        txtHintImg2 =(TextView) lytHimo.findViewById(R.id.txtHintImg2);
        txtHintImg3 =(TextView) lytHimo.findViewById(R.id.txtHintImg3);
        txtHintImg4 =(TextView) lytHimo.findViewById(R.id.txtHintImg4);
        btnImg1 = (Button) lytHimo.findViewById(R.id.btnImg1);
        btnImg2 = (Button) lytHimo.findViewById(R.id.btnImg2);
        btnImg3 = (Button) lytHimo.findViewById(R.id.btnImg3);
        btnImg4 = (Button) lytHimo.findViewById(R.id.btnImg4);
        btnSaveComplete = lytHimo.findViewById(R.id.btnSaveComplete);
        btnSaveLocal = lytHimo.findViewById(R.id.btnSaveLocal);
        vertLytAttendance = lytHimo.findViewById(R.id.vertLytAttendance);
        editAttendeeName0 = lytHimo.findViewById(R.id.editAttendeeName0);
        editAttendeeTaux0 = lytHimo.findViewById(R.id.editAttendeeTaux0);
        editAttendeeJour0 = lytHimo.findViewById(R.id.editAttendeeJour0);
        btnAddRow =  lytHimo.findViewById(R.id.btnAddRow);

        hauteur = this.getResources().getDimensionPixelSize(R.dimen.form_row_height);
        largeur = this.getResources().getDimensionPixelSize(R.dimen.form_row_width);
        largeurNom = this.getResources().getDimensionPixelSize(R.dimen.form_row_nom);
        sizePadding = this.getResources().getDimensionPixelSize(R.dimen.form_row_padding);
    }

    /**
     * Copies the text fields into the string fields read by both validations and both savers. The
     * country and work type are not read here; the spinner listeners keep them current.
     */
    private void recupFieldData() {
        //Pays et type d'ouvrage sont récupérer par spinner
        strDebut = editDebut.getText().toString().trim();
        strFin = editFin.getText().toString().trim();
        strLieu = editLieu.getText().toString().trim();
        strCommune = editCommune.getText().toString().trim();
        strDescription = editDescription.getText().toString().trim();

        // Les champs de nombre de participants et cout journalier ne sont pas utilisés car participants et coûts journaliers sont récupérés autre part
        strNbrPers = "0";
        strCoutJrnl = "1";

        // Parsing the fixed strings cannot fail and gives valNbrPers 0 and valCoutJrnl 1. A full
        // save later replaces valNbrPers with the number of attendance rows read.
        valNbrPers = Integer.parseInt(strNbrPers);
        valCoutJrnl = Integer.parseInt(strCoutJrnl);
    }

    /**
     * Only installs listeners. strPays and strOuvrage stay null until a selection is reported, and
     * both savers store them as country and work type.
     */
    private void loadSpinnerCva() {
        //*******************************************************
        // 														*
        //   AFFICHAGE ET CHARGEMENT DES DONNEES DE SPINNER 	*
        // 														*
        //*******************************************************


        editPays.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Stores the text of the chosen entry. With a loaded draft, position 0 holds the
            // draft's own value, so the first report restores it.
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                //Quelque chose après sélection
                strPays = parent.getItemAtPosition(pos).toString();

            }

            public void onNothingSelected(AdapterView<?> parent) {
                //Quelque chose avant sélection
            }
        });

        editTypeOuvrage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                //Quelque chose après sélection

                strOuvrage = parent.getItemAtPosition(pos).toString();
            }

            public void onNothingSelected(AdapterView<?> parent) {
                //Quelque chose avant sélection
            }
        });


    }

    /**
     * Reads the draft count. Only when the arguments carry a positive formIdSelected does it load
     * that draft and copy its coordinates, spinner values, text fields and stored photos into the
     * form.
     */
    private void loadLocalDbHimo() {
        //*******************************************************
        // 														*
        //   DETECTION DE DONNEES LOCALE POUR AFFICHAGE 		*
        // 		DS LE FORMULAIRE SI ON CLIQUE SUR UNE         	*
        // 			ENTREE DONNEE LOCALE DONNEE    				*
        //ET                                                    *
        //RECUPERATION ET AFFICHAGE DE TAILLE DE LA LISTE DATA 	*
        // 		DONNEE LOCAL 									*
        //														*
        //*******************************************************

        tailleDB = dbHimo.getHimoCount();

        //RECUPERATION ET EXTRACTION DE VALEUR DONS UN BUNDLE ENVOYE D'UN AUTRE FRAGMENT
        if (getArguments() != null) {
            // getInt returns 0 when the key is absent, which keeps the form blank.
            formIdSelected = getArguments().getInt("formIdSelected");
        }
        if(formIdSelected > 0){

            // The id is expected to exist in the local table; the returned object is read field by
            // field below.
            Himo localHimo = dbHimo.getLocalHimo(formIdSelected);

            // RECUPERATION ET AFFICHAGE DES DONNEES DANS LE FORMULAIRE
            formLati= localHimo.getLati();
            formLongi = localHimo.getLongi();
            String paysExtra = localHimo.getPays();
            List<String> listPays = new ArrayList<>();
            listPays.add("Bénin");
            listPays.add("Burkina-Faso");
            listPays.add("Niger");
            // The draft's country is inserted at position 0 so the spinner, which starts on its
            // first item, shows it. A value that is one of the three listed appears twice: a saved
            // "Niger" gives Niger, Bénin, Burkina-Faso, Niger.
            ArrayAdapter<String> dataAdapterPays = new ArrayAdapter(fragContext, android.R.layout.simple_spinner_item, listPays);
            dataAdapterPays.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            editPays.setAdapter(dataAdapterPays);
            dataAdapterPays.insert(paysExtra,0);
            dataAdapterPays.notifyDataSetChanged();

            String ouvrageExtra = localHimo.getType_ouvrage();
            List<String> listOuvrage = new ArrayList<>();
            listOuvrage.add("Piste");
            listOuvrage.add("Bâtiment");
            listOuvrage.add("Aménagement Hydro Agricole");
            listOuvrage.add("Marre");
            listOuvrage.add("Réhabilitation de terre");
            // Same front insertion for the work type, over a five-entry list.
            ArrayAdapter<String> dataAdapterOuvrage = new ArrayAdapter(fragContext, android.R.layout.simple_spinner_item, listOuvrage);
            dataAdapterOuvrage.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            editTypeOuvrage.setAdapter(dataAdapterOuvrage);
            dataAdapterOuvrage.insert(ouvrageExtra,0);
            dataAdapterOuvrage.notifyDataSetChanged();

            editDebut.setText(localHimo.getDebut_date());
            editFin.setText(localHimo.getFin_date());
            editCommune.setText(localHimo.getCommune());
            editLieu.setText(localHimo.getLieu());
            editDescription.setText(localHimo.getDescription());

            String nouvImg1 = localHimo.getImg1();
            String nouvImg2 = localHimo.getImg2();
            String nouvImg3 = localHimo.getImg3();
            String nouvImg4 = localHimo.getImg4();

            // Stored image values have the form directory---fileName written by
            // saveToInternalStorage. Splitting on "---" and joining with "/" rebuilds the path, so
            // "/x/app_WapiImages---12.jpg" opens "/x/app_WapiImages/12.jpg". The bitmap is only
            // displayed: bitmapImg1 stays null, which tells validation and the local save to reuse
            // this stored file. A value without the separator throws on tabNom[1] and is only
            // logged.
            if(nouvImg1 !=null){
                String[] tabNom = nouvImg1.split("---");
                try {
                    Bitmap b = BitmapFactory.decodeFile(tabNom[0] + "/" + tabNom[1]);
                    imgView1.setImageBitmap(b);
                    txtHintImg1.setText("");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if(nouvImg2 !=null){
                String[] tabNom = nouvImg2.split("---");
                try {
                    Bitmap b = BitmapFactory.decodeFile(tabNom[0] + "/" + tabNom[1]);
                    imgView2.setImageBitmap(b);
                    txtHintImg2.setText("");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if(nouvImg3 !=null){
                String[] tabNom = nouvImg3.split("---");
                try {
                    Bitmap b = BitmapFactory.decodeFile(tabNom[0] + "/" + tabNom[1]);
                    imgView3.setImageBitmap(b);
                    txtHintImg3.setText("");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if(nouvImg4 !=null){
                String[] tabNom = nouvImg4.split("---");
                try {
                    Bitmap b = BitmapFactory.decodeFile(tabNom[0] + "/" + tabNom[1]);
                    imgView4.setImageBitmap(b);
                    txtHintImg4.setText("");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Set only after every field was copied, so later code can rely on formIdSelected
            // naming a loaded draft.
            dbExiste = true;


        }

    }

    /**
     * Forces French for the process default locale and for the resources configuration before the
     * pickers are built, so their month and day names appear in French. Locale.setDefault also
     * affects every later default-locale formatting in the process.
     */
    private void loadDatePicker() {
        //*******************************************************
        // 														*
        //   AFFICHAGE ET CHARGEMENT DU CALENDRIER    			*
        // 														*
        //*******************************************************

        //On force l'utilisation de la langue Française pour le calendrier
        Locale locale = new Locale("FR");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getContext().getResources().updateConfiguration(config, null);

        // The picker opens only when the field gains focus and always starts on today's date, not
        // on the text already present. The chosen date is written as day-month-year without zero
        // padding, with month plus one because DatePicker months count from 0.
        editDebut.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b)
                {
                    Calendar cal = Calendar.getInstance();
                    mYear = cal.get(Calendar.YEAR);
                    mMonth = cal.get(Calendar.MONTH);
                    mDay = cal.get(Calendar.DAY_OF_MONTH);


                    DatePickerDialog dialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int an, int mois, int jour) {
                            String strDate = jour + "-" + (mois+1) + "-" + an;
                            editDebut.setText(strDate);
                        }
                    },mYear,mMonth,mDay);

                    dialog.show();
                }
            }
        });

        // Same picker for the end date, with its own year, month and day fields.
        editFin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b)
                {
                    Calendar cal = Calendar.getInstance();
                    mYearFin = cal.get(Calendar.YEAR);
                    mMonthFin = cal.get(Calendar.MONTH);
                    mDayFin = cal.get(Calendar.DAY_OF_MONTH);


                    DatePickerDialog dialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int an, int mois, int jour) {
                            String strDate = jour + "-" + (mois+1) + "-" + an;
                            editFin.setText(strDate);
                        }
                    },mYearFin,mMonthFin,mDayFin);

                    dialog.show();
                }
            }
        });
    }

    /**
     * Each image button runs the same chain: storage read, then storage write, then camera
     * permission. A missing permission issues one request or rationale dialog and returns false,
     * which stops the chain. The slot flag is set only when all three are already held, right
     * before the source dialog opens.
     */
    private void initializeImgButton() {
        //*******************************************************
        // 														*
        //   INITIALISATION DES BOUTONS CHARGEMENT D'IMAGE 	*
        // 														*
        //*******************************************************
        btnImg1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if(checkPermissionREAD_EXTERNAL_STORAGE(getContext())){
                    if(checkPermissionWRITE_EXTERNAL_STORAGE(getContext())){
                        if(checkPermissionCAMERA(getContext())){
                            isImgView1 = true;
                            startDialog();
                        }
                    }
                }
            }
        });

        btnImg2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if(checkPermissionREAD_EXTERNAL_STORAGE(getContext())){
                    if(checkPermissionWRITE_EXTERNAL_STORAGE(getContext())){
                        if(checkPermissionCAMERA(getContext())){
                            isImgView2 = true;
                            startDialog();
                        }
                    }
                }
            }
        });

        btnImg3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if(checkPermissionREAD_EXTERNAL_STORAGE(getContext())){
                    if(checkPermissionWRITE_EXTERNAL_STORAGE(getContext())){
                        if(checkPermissionCAMERA(getContext())){
                            isImgView3 = true;
                            startDialog();
                        }
                    }
                }
            }
        });

        btnImg4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if(checkPermissionREAD_EXTERNAL_STORAGE(getContext())){
                    if(checkPermissionWRITE_EXTERNAL_STORAGE(getContext())){
                        if(checkPermissionCAMERA(getContext())){
                            isImgView4 = true;
                            startDialog();
                        }
                    }
                }
            }
        });

    }

    /**
     * Runtime checks apply from API 23 only; older releases grant at install time, so true is
     * returned. When the permission is missing, a rationale dialog or a direct request is issued
     * and false is returned so the caller stops. The context is cast to Activity, so the caller
     * must pass the host activity.
     */
    private boolean checkPermissionREAD_EXTERNAL_STORAGE(final Context context) {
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
     * Same pattern for writing external storage, using the write request code so that a grant
     * opens the camera in onRequestPermissionsResult.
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
     * Same pattern for the camera permission. Its request code has no case in
     * onRequestPermissionsResult and goes to the superclass.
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
     * Rationale dialog for the read request. The positive button reissues the request with the
     * read code; cancelling just closes it without a request.
     */
    private void showDialogGaleriePerm(String s, final Context context, final String permission) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setCancelable(true);
        alertBuilder.setTitle("Permission requise");
        alertBuilder.setMessage(s + " permission nécessaire");
        alertBuilder.setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions((Activity) context,
                                new String[]{permission},
                                MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                    }
                });

        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    /**
     * Same rationale dialog, reissuing the request with the write code.
     */
    private void showDialogCameraPerm(String s, final Context context, final String permission) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setCancelable(true);
        alertBuilder.setTitle("Permission requise");
        alertBuilder.setMessage(s + " permission nécessaire");
        alertBuilder.setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions((Activity) context,
                                new String[]{permission},
                                MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                    }
                });

        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    /**
     * Same rationale dialog, reissuing the request with the camera code.
     */
    private void showDialogCamPerm(String s, final Context context, final String permission) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setCancelable(true);
        alertBuilder.setTitle("Permission requise");
        alertBuilder.setMessage(s + " permission nécessaire");
        alertBuilder.setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions((Activity) context,
                                new String[]{permission},
                                MY_PERMISSIONS_REQUEST_CAMERA);
                    }
                });

        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    /**
     * Routes a grant to the action tied to its code: read opens the gallery chooser and write
     * opens camera capture. The code reads grantResults[0] directly, so it expects at least one
     * entry.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    //Appel de la gallerie pour selectionner une image
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_PICK);
                    startActivityForResult(Intent.createChooser(intent, "Choisissez une image"), PICK_IMAGE_REQUEST);
                } else {
                    Toast.makeText(getContext(), "Permission refusée", Toast.LENGTH_SHORT).show();
                }
                break;
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Intent callCameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    callCameraIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    try {
                        // The capture target is a new file in the public DCIM/Camera folder with a
                        // timestamped prefix. createTempFile adds random digits, so repeated
                        // captures in the same second do not collide.
                        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
                        File storageDir1 = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
                        File file = File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", storageDir1);

                        // The "file:" prefix lets Uri.parse in onActivityResult rebuild a file URI
                        // for reading, while the camera app receives a FileProvider content URI
                        // for writing. An IOException, for example when the folder is missing, is
                        // only logged and no camera starts.
                        currentPhotoPath =  "file:" + file.getAbsolutePath();
                        callCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(fragContext,
                                "com.tortavan.waptraining.fileprovider", file));
                        startActivityForResult(callCameraIntent, CAMERA_REQUEST);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getContext(), "Permission refusée", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Camera results are read back from currentPhotoPath because a capture with EXTRA_OUTPUT
     * writes the file instead of returning data; every other successful code reads the URI in the
     * intent. Each branch decodes at the reduced scale into the first flagged slot, then clears
     * that flag and the slot's hint text. A result that is not OK clears all four flags.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent info) {
        super.onActivityResult(requestCode, resultCode, info);
        if (resultCode == Activity.RESULT_OK && requestCode == CAMERA_REQUEST) {
            try {
                Uri fileUri = Uri.parse(currentPhotoPath);

                // If no flag is set, nothing is decoded and the stream is only closed.
                // decodeStream returns null for unreadable data, which leaves the slot's bitmap
                // null as if nothing had been chosen.
                InputStream input = fragContext.getContentResolver().openInputStream(fileUri);
                if (isImgView1) {
                    bitmapImg1 = BitmapFactory.decodeStream(input, null, optionsGlobale);
                    imgView1.setImageBitmap(bitmapImg1);
                    isImgView1 = false;
                    txtHintImg1.setText("");

                    // Writes a private JPEG copy of the decoded photo; the local save writes its
                    // own copy again from the bitmap.
                    saveToInternalStorage(bitmapImg1);

                } else if (isImgView2) {
                    bitmapImg2 = BitmapFactory.decodeStream(input, null, optionsGlobale);
                    imgView2.setImageBitmap(bitmapImg2);
                    isImgView2 = false;
                    txtHintImg2.setText("");

                    saveToInternalStorage(bitmapImg2);

                } else if (isImgView3) {
                    bitmapImg3 = BitmapFactory.decodeStream(input, null, optionsGlobale);
                    imgView3.setImageBitmap(bitmapImg3);
                    isImgView3 = false;
                    txtHintImg3.setText("");

                    saveToInternalStorage(bitmapImg3);

                } else if (isImgView4) {
                    bitmapImg4 = BitmapFactory.decodeStream(input, null, optionsGlobale);
                    imgView4.setImageBitmap(bitmapImg4);
                    isImgView4 = false;
                    txtHintImg4.setText("");

                    saveToInternalStorage(bitmapImg4);

                }
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(getContext(), "Image non trouvée", Toast.LENGTH_LONG).show();
            }
        } else if (resultCode == Activity.RESULT_OK) {
            try {

                // The gallery result carries the picked image's content URI. Unlike the camera
                // branch, no private copy is written here; the local save does that from the
                // bitmap.
                Uri fileVignette = info.getData();
                InputStream input = fragContext.getContentResolver().openInputStream(fileVignette);

                if (isImgView1) {
                    bitmapImg1 = BitmapFactory.decodeStream(input, null, optionsGlobale);
                    imgView1.setImageBitmap(bitmapImg1);
                    isImgView1 = false;
                    txtHintImg1.setText("");

                } else if (isImgView2) {
                    bitmapImg2 = BitmapFactory.decodeStream(input, null, optionsGlobale);
                    imgView2.setImageBitmap(bitmapImg2);
                    isImgView2 = false;
                    txtHintImg2.setText("");

                } else if (isImgView3) {
                    bitmapImg3 = BitmapFactory.decodeStream(input, null, optionsGlobale);
                    imgView3.setImageBitmap(bitmapImg3);
                    isImgView3 = false;
                    txtHintImg3.setText("");

                } else if (isImgView4) {
                    bitmapImg4 = BitmapFactory.decodeStream(input, null, optionsGlobale);
                    imgView4.setImageBitmap(bitmapImg4);
                    isImgView4 = false;
                    txtHintImg4.setText("");

                }
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(getContext(), "Image non trouvée", Toast.LENGTH_LONG).show();
            }

        } else {
            Toast.makeText(getContext(), "Aucune image sélectionnée", Toast.LENGTH_LONG).show();
            isImgView1 = isImgView2 = isImgView3 = isImgView4 = false;
        }
    }

    /**
     * Lets the user choose the source for the flagged slot. The gallery button starts a pick with
     * GALLERY_PICTURE, and the camera button starts capture into a fresh file with CAMERA_REQUEST;
     * both results arrive in onActivityResult.
     */
    private void startDialog() {
        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(getActivity());
        myAlertDialog.setTitle("Charger une image");
        myAlertDialog.setMessage("Comment désirez-vous choisir l'image ?");

        myAlertDialog.setPositiveButton("Galerie",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface arg0, int arg1) {

                        pictureActionIntent = null;

                        pictureActionIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(pictureActionIntent, GALLERY_PICTURE);

                    }
                });

        myAlertDialog.setNegativeButton("Camera",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {

                        Intent callCameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                        callCameraIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        try {
                            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
                            File storageDir1 = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
                            File file = File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", storageDir1);

                            currentPhotoPath =  "file:" + file.getAbsolutePath();
                            callCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(fragContext,
                                    "com.tortavan.waptraining.fileprovider", file));
                            startActivityForResult(callCameraIntent, CAMERA_REQUEST);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                });

        myAlertDialog.show();
    }

    /**
     * Checks every rule without stopping at the first failure, so each invalid field gets its own
     * error marker, and returns false if any rule failed. It also retries the GPS fix, fills
     * strImg1 to strImg4 from a draft's stored files for slots not refilled, and settles the
     * coordinates.
     */
    private boolean validateInputFormation() {
        boolean valide = true;
        //Variable d'integrité des données saisies

        //On recupere la position gps si attendreGps est true;
        if(attendreGps){
            mainActivityInstance.currentPositionByGps();
            if(mainActivityInstance.isCoordGpsFetch()){
                tableauCoord = mainActivityInstance.currentPosition();
            }else{
                attendreGps = true;
            }
        }


        //Vérification de debut
        if (strDebut.isEmpty() || strDebut.length() < 8) {
            // Reached for a date shorter than 8 characters. The picker writes day-month-four-digit
            // year, so a one-digit day and month with a four-digit year reach exactly 8 and pass,
            // while the same form with a two-digit year has 6 and fails.
            editDebut.setError("Veuillez entrer une date JJ-MM-AA");
            valide = false;

        } else {
            editDebut.setError(null);
        }

        //Vérification de fin
        if (strFin.isEmpty() || strFin.length() < 8) {
            editFin.setError("Veuillez entrer une date JJ-MM-AA");
            valide = false;

        } else {
            editFin.setError(null);
        }

        //Validation commune
        if (strCommune.isEmpty() || strCommune.length() < 3) {
            // Commune, and place below, need at least 3 characters after trimming.
            editCommune.setError("Commune incorrect");
            valide = false;

        } else {
            editCommune.setError(null);
        }

        //Validation lieu
        if (strLieu.isEmpty() || strLieu.length() < 3) {
            editLieu.setError("Lieu incorrect");
            valide = false;

        } else {
            editLieu.setError(null);
        }

        //Validation du formulaire
        if (dbExiste) {


            // Editing a draft: photos already in this session's bitmaps are encoded later by
            // generateDataOnSD. Any slot still null is reloaded here from the draft's stored file
            // and Base64 encoded. Slots 1 to 3 are required and fail on a missing or unreadable
            // file; slot 4 is optional and becomes null.
            Himo ancienHimo = dbHimo.getLocalHimo(formIdSelected);

            // Draft coordinates are taken here, but the full-save click handler then overwrites
            // them from tableauCoord.
            formLati = ancienHimo.getLati();
            formLongi = ancienHimo.getLongi();

            //Image1
            if (bitmapImg1 == null) {

                String[] tabNom;
                String nouvImg1 = ancienHimo.getImg1();
                if (nouvImg1 == null) {
                    txtHintImg1.setError("Veuillez sélectionner une image du groupe");
                    valide = false;
                } else {
                    tabNom = nouvImg1.split("---");
                    try {
                        // decodeFile returns null for a missing file, which makes compress throw;
                        // the catch turns that into the same error as an absent image.
                        Bitmap b = BitmapFactory.decodeFile(tabNom[0] + "/" + tabNom[1]);

                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        b.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        imgBytes1 = baos.toByteArray();
                        strImg1 = Base64.encodeToString(imgBytes1, Base64.DEFAULT);
                    } catch (Exception e) {
                        e.printStackTrace();
                        txtHintImg1.setError("Veuillez sélectionner une image du groupe");
                        valide = false;
                    }

                }

            }

            //Image2
            if (bitmapImg2 == null) {

                String[] tabNom;
                String nouvImg2 = ancienHimo.getImg2();
                if (nouvImg2 == null) {
                    txtHintImg2.setError("Veuillez sélectionner une image de la fiche de calcul");
                    valide = false;
                } else {
                    tabNom = nouvImg2.split("---");
                    try {
                        Bitmap b = BitmapFactory.decodeFile(tabNom[0] + "/" + tabNom[1]);

                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        b.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        imgBytes2 = baos.toByteArray();
                        strImg2 = Base64.encodeToString(imgBytes2, Base64.DEFAULT);
                    } catch (Exception e) {
                        e.printStackTrace();
                        txtHintImg2.setError("Veuillez sélectionner une image de la fiche de calcul");
                        valide = false;
                    }

                }

            }

            //Image3
            if (bitmapImg3 == null) {

                String[] tabNom;
                String nouvImg3 = ancienHimo.getImg3();
                if (nouvImg3 == null) {
                    txtHintImg3.setError("Veuillez sélectionner une image");
                    valide = false;
                } else {
                    tabNom = nouvImg3.split("---");
                    try {
                        Bitmap b = BitmapFactory.decodeFile(tabNom[0] + "/" + tabNom[1]);

                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        b.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        imgBytes3 = baos.toByteArray();
                        strImg3 = Base64.encodeToString(imgBytes3, Base64.DEFAULT);
                    } catch (Exception e) {
                        e.printStackTrace();
                        txtHintImg3.setError("Veuillez sélectionner une image");
                        valide = false;
                    }

                }

            }

            //Image4
            if (bitmapImg4 == null) {

                String[] tabNom;
                String nouvImg4 = ancienHimo.getImg4();
                if (nouvImg4 == null) {
                    strImg4 = null;
                } else {
                    tabNom = nouvImg4.split("---");
                    try {
                        Bitmap b = BitmapFactory.decodeFile(tabNom[0] + "/" + tabNom[1]);

                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        b.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        imgBytes4 = baos.toByteArray();
                        strImg4 = Base64.encodeToString(imgBytes4, Base64.DEFAULT);
                    } catch (Exception e) {
                        e.printStackTrace();
                        strImg4 = null;
                    }

                }

            }


        } else {
            //Image1
            if (bitmapImg1 == null) {
                // New form: photos 1 to 3 must have been taken or picked in this session. Photo 4
                // is optional and is sent as an empty string when absent.
                txtHintImg1.setError("Veuillez sélectionner une image du groupe");
                valide = false;
            }else {
                txtHintImg1.setError(null);
            }

            //Image2
            if (bitmapImg2 == null) {

                txtHintImg2.setError("Veuillez sélectionner une image de la fiche de calcul");
                valide = false;

            }else {
                txtHintImg2.setError(null);
            }

            //Image3
            if (bitmapImg3 == null) {
                txtHintImg3.setError("Veuillez sélectionner une image");
                valide = false;

            }else {
                txtHintImg3.setError(null);
            }

            //Image4
            if (bitmapImg4 == null) {
                strImg4 ="";
            }

            //Coordonnees de la derniere position si gps non actif
            if(formLati==1){
                // 1 is the starting value of the coordinates, so only coordinates that were never
                // set take the position from tableauCoord here.
                formLati = tableauCoord[0];
            }

            if(formLongi==1){
                formLongi = tableauCoord[1];
            }


        }
        return valide;


    }

    /**
     * Reads the user id from preferences and loads every local worker, feeding both the name
     * suggestions and the id map. With two workers of the same name, the map holds both ids and
     * getMapKey returns whichever the HashMap iterates first.
     */
    protected void recupDataProfil() {
        // ON RECUPERE LES INFORMATIONS UTILISATEURS

        valIdUser = prefManForm.getPrefUserId();

        //OUVRIER DE LA LISTE LOCAL
        listOuvrier = dbHimo.getAllLocalOuvrier();
        int sizeOuv = listOuvrier.size();

        tabAutoComplete = new String[sizeOuv];
        for(int i=0; i< sizeOuv ;i++){
            Ouvrier ouvrierLocal = listOuvrier.get(i);
            String fullName = ouvrierLocal.getFull_name();
            tabAutoComplete[i] = fullName;
            ouvrierMapList.put(ouvrierLocal.getId(),fullName);
        }

        // Shared by the first name field and every row added later, so a name field only suggests
        // workers present when the view was built.
        adapterOuvAutoCompl = new ArrayAdapter<String>(fragContext, android.R.layout.simple_list_item_1, tabAutoComplete);
        editAttendeeName0.setAdapter(adapterOuvAutoCompl);

    }


    /**
     * Always returns true. It replaces empty dates with today's date as day-month-year and empty
     * texts with "Neant". It sets each photo string to null when its slot has no bitmap, so
     * sendFormationDataTampon can fill it from new files or from the draft.
     */
    private boolean validateInputFormationTampon() {
        // IL EN ECHAPPE LES VERIFICATIONS DE VALIDITE DU FORMULAIRE LORS DE LA SAUVEGARDE TEMPORAIRE
        boolean valide = true;

        //On recupere la position gps si attendreGps est true;
        if(attendreGps){
            mainActivityInstance.currentPositionByGps();
            if(mainActivityInstance.isCoordGpsFetch()){
                tableauCoord = mainActivityInstance.currentPosition();
            }else{
                attendreGps = true;
            }
        }


        //On charge des valeurs par défaut aux différents champs si l'user n'a rien saisi

        Calendar todayDate = Calendar.getInstance();
        int currentYear = todayDate.get(Calendar.YEAR);
        int currentMonth = todayDate.get(Calendar.MONTH);
        int currentDay = todayDate.get(Calendar.DAY_OF_MONTH);

        //Vérification de debut

        if(strDebut.isEmpty()){

            strDebut = currentDay + "-"+ (currentMonth+1) +"-"+currentYear;
        }

        //Vérification de fin

        if(strFin.isEmpty()){

            strFin = currentDay + "-"+ (currentMonth+1) +"-"+currentYear;
        }

        //Validation commune
        if(strCommune.isEmpty()){

            strCommune ="Neant";
        }

        //Validation lieu

        if(strLieu.isEmpty()){

            strLieu ="Neant";
        }

        //Description
        if(strDescription.isEmpty()){

            strDescription = "Neant";
        }

        //Nombre de personnes
        if(strNbrPers.isEmpty()){

            valNbrPers =0;
        }

        //Cout journalier
        if(strCoutJrnl.isEmpty()){

            valCoutJrnl =0;
        }

        //Image1
        if(bitmapImg1 == null){

            strImg1 =null;
        }

        //Image2
        if(bitmapImg2 == null){

            strImg2 =null;
        }

        //Image3
        if(bitmapImg3 == null){

            strImg3 =null;
        }

        //Image4
        if(bitmapImg4 == null){

            strImg4 =null;
        }

        // Local saves take the current tableauCoord, except when editing a draft.
        if (!dbExiste) {
            formLati = tableauCoord[0];
            formLongi = tableauCoord[1];
        }

        return valide;
    }

    /**
     * Writes each photo of this session to a new private JPEG and stores its path. It then either
     * updates the loaded draft, keeping the old paths for slots not refilled, or inserts a new
     * draft with id tailleTable + 1, so with 3 drafts stored the new one gets id 4. Both branches
     * dismiss the progress dialog before the result dialog.
     */
    private void sendFormationDataTampon(int tailleTable) {
        /**********************************************************************
         ***********************	Enregistrement Temporaire *******************
         **********************************************************************/


        int idLocalForm = tailleTable + 1;

        if(bitmapImg1 != null){	strImg1 = saveToInternalStorage(bitmapImg1);}
        if(bitmapImg2 != null){	strImg2 = saveToInternalStorage(bitmapImg2);}
        if(bitmapImg3 != null){	strImg3 = saveToInternalStorage(bitmapImg3);}
        if(bitmapImg4 != null){	strImg4 = saveToInternalStorage(bitmapImg4);}

        //Si le formulaire existe en local DB
        if(dbExiste){

            // The draft is read again so that slots left empty this session keep the paths already
            // stored.
            Himo ancienHimo = dbHimo.getLocalHimo(formIdSelected);

            if(bitmapImg1 == null){

                strImg1 = ancienHimo.getImg1();
            }

            if(bitmapImg2 == null){

                strImg2 = ancienHimo.getImg2();
            }

            if(bitmapImg3 == null){

                strImg3 = ancienHimo.getImg3();
            }

            if(bitmapImg4 == null){

                strImg4 = ancienHimo.getImg4();
            }



            Himo nouvHimo = new Himo(formIdSelected,valIdUser,strPays,strDebut,strFin,strCommune,strLieu,strDescription,valNbrPers,valCoutJrnl,strImg1,strImg2,strImg3,strImg4,
                    strOuvrage,valCoutTotal,formLati,formLongi);

            int statutModifLocal = dbHimo.updateLocalHimo(nouvHimo);

            pDialogTampon.dismiss();
            // An update result of 1 or more is treated as success and leaves the form through
            // afficherFrag.
            if (statutModifLocal >= 1) {
                //message que opération effectué avec succès
                dialogueBox("TemporaireModOk");
            } else {
                //message que opération a pas marché
                dialogueBox("TemporaireErreur");
            }

        }else{

            Himo newHimo = new Himo(idLocalForm,valIdUser,strPays,strDebut,strFin,strCommune,strLieu,strDescription,valNbrPers,valCoutJrnl,strImg1,strImg2,strImg3,strImg4,
                    strOuvrage,valCoutTotal,formLati,formLongi);
            // An insert result of at least 1 is treated as success.
            long statut = dbHimo.addLocalHimo(newHimo);

            pDialogTampon.dismiss();
            if (statut >= 1) {
                //message que opération effectué avec succès
                dialogueBox("TemporaireOk");
            } else {
                //message que opération a pas marché
                dialogueBox("TemporaireErreur");
            }
        }
    }

    /**
     * Writes the bitmap as a quality-100 JPEG into the private directory returned by getDir, named
     * after the current millisecond, and returns the directory and name joined by "---".
     * loadLocalDbHimo and validateInputFormation split on that separator, so the format must stay
     * in step. Two saves in the same millisecond get the same name.
     */
    private String saveToInternalStorage(Bitmap bitmapImage) {
        ContextWrapper cw = new ContextWrapper(getContext());
        // private app directory holding the saved images
        File directory = cw.getDir("WapiImages", Context.MODE_PRIVATE);

        // Locale.US keeps the digits ASCII whatever default locale loadDatePicker set.
        String FILENAME = String.format(Locale.US,"%d.jpg", System.currentTimeMillis());
        File mypath=new File(directory,FILENAME);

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
        // directory and file name separated by "---"
        String chemin = directory.getAbsolutePath() +"---"+FILENAME;
        return chemin;
    }

    // *****************************************************
    //	 			GENERATE THE FILE for SENDING
    // *****************************************************

    private String generateDataOnSD(String filename) {
        // Builds the record as 17 values in a fixed order, user id first and longitude last,
        // separated by "\n\r***\n\r". The values carry no names, so each is identified only by its
        // position in the file.
        StringBuilder FinalData = new StringBuilder();
        String pathFile = "";

        //VEUILLEZ CONVERTIR EN BIT MAP PUIS EN STRING LES IMAGES CAPTUREES
        if (bitmapImg1 != null) {
            // Photos taken or picked in this session are encoded here and override any value set
            // during validation; slots with no bitmap keep that value. Base64.DEFAULT wraps lines,
            // so an encoded photo spans several lines inside its field.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmapImg1.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            imgBytes1 = baos.toByteArray();
            strImg1 = Base64.encodeToString(imgBytes1, Base64.DEFAULT);
        }

        if (bitmapImg2 != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmapImg2.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            imgBytes2 = baos.toByteArray();
            strImg2 = Base64.encodeToString(imgBytes2, Base64.DEFAULT);
        }

        if (bitmapImg3 != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmapImg3.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            imgBytes3 = baos.toByteArray();
            strImg3 = Base64.encodeToString(imgBytes3, Base64.DEFAULT);
        }

        if (bitmapImg4 != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmapImg4.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            imgBytes4 = baos.toByteArray();
            strImg4 = Base64.encodeToString(imgBytes4, Base64.DEFAULT);
        }

        FinalData.append(valIdUser).append("\n\r***\n\r");
        FinalData.append(strPays).append("\n\r***\n\r");
        FinalData.append(strDebut).append("\n\r***\n\r");
        FinalData.append(strFin).append("\n\r***\n\r");
        FinalData.append(strCommune).append("\n\r***\n\r");
        FinalData.append(strLieu).append("\n\r***\n\r");
        FinalData.append(strDescription).append("\n\r***\n\r");
        FinalData.append(valNbrPers).append("\n\r***\n\r");
        FinalData.append(valCoutJrnl).append("\n\r***\n\r");
        // A null photo string is appended as the text "null". valCoutTotal is a double and prints
        // with a decimal, for example 15000.0.
        FinalData.append(strImg1).append("\n\r***\n\r");
        FinalData.append(strImg2).append("\n\r***\n\r");
        FinalData.append(strImg3).append("\n\r***\n\r");
        FinalData.append(strImg4).append("\n\r***\n\r");
        FinalData.append(strOuvrage).append("\n\r***\n\r");
        FinalData.append(valCoutTotal).append("\n\r***\n\r");
        FinalData.append(formLati).append("\n\r***\n\r");
        FinalData.append(formLongi);

        //UTLISATION ROOT OU REPERTOIRE INTERNE DE L'APPLI
        try {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            // createTempFile adds a random part to the "wapiFile" prefix inside the app's external
            // Documents directory. Any IOException leaves the returned path empty, which the
            // caller treats as failure.
            himoFileData = File.createTempFile("wapiFile", ".txt", fragContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS));

            FileWriter writer = new FileWriter(himoFileData);
            try {
                writer.write(FinalData.toString());
                writer.flush();
            } finally {
                writer.close();
            }
            pathFile = himoFileData.getAbsolutePath();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return pathFile;
    }

    /**
     * Uppercases every word but the last and gives the last an initial capital, so "jean paul
     * dupont" becomes "JEAN PAUL Dupont". An empty string makes substring(0, 1) throw, so the name
     * must contain at least one non-empty word.
     */
    private String transformNom(String name) {


        String[] tabNom = name.split(" ");
        String concatNom = "";
        int size = tabNom.length;
        for (int i = 0; i < size - 1; i++) {
            concatNom += " " + tabNom[i].toUpperCase();
        }
        String strMain = tabNom[size - 1].substring(0, 1).toUpperCase() + tabNom[size - 1].substring(1).toLowerCase();
        concatNom = concatNom.trim() + " " + strMain;

        return concatNom;
    }

    /**
     * Sends the record file as part "himo0" and the attendance file as "himo1" in one multipart
     * form POST. Each file's MIME type is looked up from its extension, text/plain for .txt. A
     * client with a network interceptor wraps the body in CountingRequestBody so the dialog
     * follows the bytes actually written.
     */
    private void uploadMultipleFiles() {

        /**********************************************************************
         **********************	okHTTP UPLOAD MULTIPLE FILE *******************
         **********************************************************************/

        urlSaveHimo = getString(R.string.app_url_api) + "himos";

        ArrayList fileList = new ArrayList<File>();
        fileList.add(himoFileData);
        fileList.add(attendanceFileData);

        MultipartBody.Builder fileToUpload = new MultipartBody.Builder().setType(MultipartBody.FORM);

        for (int i = 0; i < fileList.size(); i++) {

            File file = (File) fileList.get(i);

            //RECHERCHE DU TYPE DE FICHIER A TRANSPORTER
            Uri fileVignette = Uri.fromFile(file);
            String extension1 = MimeTypeMap.getFileExtensionFromUrl(fileVignette.toString());
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            String typeFichier1 = mime.getMimeTypeFromExtension(extension1.toLowerCase());

            fileToUpload.addFormDataPart("himo" + i, file.getName(), RequestBody.create(file, MediaType.parse(typeFichier1)));
        }

        // Updates the bar only while bytes remain: the last call, where written equals length, is
        // skipped, as are unknown lengths. For 512 of 2048 bytes the bar shows 25.
        CountingRequestBody.Listener progressListener = new CountingRequestBody.Listener() {

            @Override
            public void onRequestProgress(long bytesWritten, long contentLength) {
                if (!(bytesWritten < contentLength)) return;
                if (contentLength <= 0) return;

                int progress = (int) Math.round(((double) bytesWritten / (double) contentLength) * 100d);
                filePDialog.setProgress(progress);
            }
        };

        OkHttpClient clientcancel = new OkHttpClient.Builder()
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        // Requests without a body pass through unchanged; others are rebuilt with
                        // the same method and the counting wrapper.
                        if (request.body() == null) return chain.proceed(request);

                        return chain.proceed(request.newBuilder()
                                .method(request.method(), new CountingRequestBody(request.body(), progressListener))
                                .build());

                    }

                })
                .build();


        MultipartBody multibodyImage = fileToUpload.build();

        Request actualRequest = new Request.Builder()
                .url(urlSaveHimo)
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .post(multibodyImage)
                .build();

        // Callbacks run on an OkHttp worker thread, so the result dialog is posted to the UI
        // thread through the activity. Both outcomes delete the temporary files first.
        clientcancel.newCall(actualRequest).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                filePDialog.dismiss();

                deleteGeneratedFiles();

                // A null exception message becomes "echec", which dialogueBox shows as the network
                // error text; any other message is shown after an "Erreur" prefix.
                String reponse = e.getMessage() != null ? e.getMessage() : "echec";
                Log.e("****TRANSFERT FAIL***", "Erreur: " + reponse);

                // A failure whose message is "timeout", in any case, is recorded as sent: the
                // edited draft is deleted, a history entry is added and the user sees the success
                // dialog.
                if (reponse.equalsIgnoreCase("timeout")) {
                    if (dbExiste) {
                        Himo ouvrierFormOlder = new Himo(formIdSelected, "Theme", "Debut", "Fin", "Commune", 1);

                        dbHimo.deleteHimo(ouvrierFormOlder);
                    }

                    // The hour and minute are read at the time of the send.
                    Calendar calSend = Calendar.getInstance();
                    int hourFile = calSend.get(Calendar.HOUR_OF_DAY);
                    int minuteFile = calSend.get(Calendar.MINUTE);

                    // Hour and minute are not zero padded, so a send at 9:05 appends "9h:5min".
                    // The history entry stores the work type, the commune and place joined by a
                    // space, and this label.
                    currentDateFile = currentDateFile +"  à  "+hourFile+"h:"+minuteFile+"min";
                    Fichier infosFichier = new Fichier(strOuvrage,strCommune+" "+strLieu,currentDateFile);
                    dbHimo.addLocalFichier(infosFichier);

                    reponse = "ok";

                }


                reponseOkHttp = reponse;

                mainActivityInstance.runOnUiThread(new Runnable() {
                    public void run() {

                        dialogueBox(reponseOkHttp);

                    }
                });


            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                filePDialog.dismiss();

                String reponse = "";
                // body().string() reads the whole body; its text is only logged, because the
                // dialog key is chosen from the status below.
                reponse = response.body().string();
                Log.e("****TRANSFERT SUC***", "Reponse: " + reponse);

                deleteGeneratedFiles();

                // A 3xx status becomes "duplique", as in ApiOkHttp.POST; any other non-2xx
                // status becomes "error", which dialogueBox shows through its generic "Erreur" branch.
                if (response.isSuccessful()) {

                    reponse = "ok";


                    // On success the edited draft is removed and a history entry with the send
                    // time is saved, the same as the timeout path of onFailure.
                    if (dbExiste) {
                        Himo ouvrierFormOlder = new Himo(formIdSelected, "Theme", "Debut", "Fin", "Commune", 1);

                        dbHimo.deleteHimo(ouvrierFormOlder);
                    }

                    Calendar calSend = Calendar.getInstance();
                    int hourFile = calSend.get(Calendar.HOUR_OF_DAY);
                    int minuteFile = calSend.get(Calendar.MINUTE);

                    currentDateFile = currentDateFile +"  à  "+hourFile+"h:"+minuteFile+"min";
                    Fichier infosFichier = new Fichier(strOuvrage,strCommune+" "+strLieu,currentDateFile);
                    dbHimo.addLocalFichier(infosFichier);

                }
                else if (response.isRedirect()) {
                    reponse = "duplique";
                }
                else {
                    reponse = "error";
                }

                reponseOkHttp = reponse;

                mainActivityInstance.runOnUiThread(new Runnable() {
                    public void run() {

                        dialogueBox(reponseOkHttp);

                    }
                });


            }

        });


    }

    /**
     * Removes both temporary files, trying a plain delete, then the canonical file, then
     * Context.deleteFile by name. Any exception, such as a file that was never created, is logged
     * so the callbacks continue.
     */
    private void deleteGeneratedFiles() {
        try {
            boolean himoDeleted = himoFileData.delete();
            boolean attendanceDeleted = attendanceFileData.delete();

            if (!himoDeleted) {
                himoFileData.getCanonicalFile().delete();
                if (himoFileData.exists()) {
                    fragContext.deleteFile(himoFileData.getName());
                }
            }

            if (!attendanceDeleted) {
                attendanceFileData.getCanonicalFile().delete();
                if (attendanceFileData.exists()) {
                    fragContext.deleteFile(attendanceFileData.getName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps result keys, compared without case, to a message and a display code for
     * CustomDialogView. Success keys use 1 and then open ThemeFragment; error keys use 0 and keep
     * the form so the user can retry; "duplique" uses 2 and also leaves. An unknown key is shown
     * as an error with its own text, and a NullPointerException raised while showing is logged.
     */
    private void dialogueBox(String messageRecu) {

        CustomDialogView cdd = new CustomDialogView();

        try {
            if (messageRecu.equalsIgnoreCase("ok")) {
                cdd.showCustomDialog(getActivity(), "Données sauvegardées et envoyées avec succès !", 1);
                afficherFrag();
            } else if (messageRecu.equalsIgnoreCase("echec")) {
                messageRecu = getString(R.string.volley_error_network);
                cdd.showCustomDialog(getActivity(), messageRecu, 0);
            } else if (messageRecu.equalsIgnoreCase("duplique")) {
                cdd.showCustomDialog(getActivity(), "Donnée doublon. Veuillez corriger les informations et renvoyer.\n Merci", 2);
                afficherFrag();
            } else if (messageRecu.equalsIgnoreCase("TemporaireOk")) {
                cdd.showCustomDialog(getActivity(), "Enregistrement temporaire effectué avec succès. \n Merci", 1);
                afficherFrag();
            } else if (messageRecu.equalsIgnoreCase("TemporaireModOk")) {
                cdd.showCustomDialog(getActivity(), "Données temporaires modifiées avec succès.", 1);
                afficherFrag();
            } else if (messageRecu.equalsIgnoreCase("TemporaireErreur")) {
                cdd.showCustomDialog(getActivity(), "Erreur lors de l'enregistrement temporaire. Veuillez réessayer s'il vous plait", 0);
            } else if (messageRecu.equalsIgnoreCase("connexion_interrompue")) {
                cdd.showCustomDialog(getActivity(), "Connexion interrompue. Veuillez vérifier votre connexion internet et réessayer", 0);
            }else {
                messageRecu = "Erreur !!! \n" + messageRecu;
                cdd.showCustomDialog(getActivity(), messageRecu, 0);
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    /**
     * Replaces the content of lytMainActivity with a new ThemeFragment. The transaction is not
     * added to the back stack, so Back does not return to this form.
     */
    private void afficherFrag()
    {

        FragmentTransaction trans = getFragmentManager().beginTransaction();

        /*
         * The main activity layout is the container in which the fragment is replaced
         */

        trans.replace(R.id.lytMainActivity, ThemeFragment.newInstance("Ok", "Ok"));

        /*
         * Commit the transaction
         */

        trans.commit();
    }

    /**
     * Increments rowAttendee first, so the new name, rate and day fields are tagged with the new
     * index: "editAttendeeJour3" after rows 0 to 2. Rate and day accept digits only, the name
     * field shares the worker adapter, and the sizes come from initializeComponents.
     */
    private void addRowAttendee() {
        rowAttendee++;

        AutoCompleteTextView editAttendeeName = new AutoCompleteTextView (fragContext);
        LinearLayout.LayoutParams layoutParamsNom = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        editAttendeeName.setBackgroundResource(R.drawable.form_item_border);
        editAttendeeName.setLayoutParams(layoutParamsNom);
        editAttendeeName.setWidth(largeurNom);
        editAttendeeName.setHeight(hauteur);
        editAttendeeName.setAdapter(adapterOuvAutoCompl);
        editAttendeeName.setTag("editAttendeeName" + rowAttendee);

        EditText editAttendeeTaux = new EditText (fragContext);
        LinearLayout.LayoutParams layoutParamsTaux = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        editAttendeeTaux.setBackgroundResource(R.drawable.form_item_border);
        editAttendeeTaux.setLayoutParams(layoutParamsTaux);
        editAttendeeTaux.setInputType(InputType.TYPE_CLASS_NUMBER);
        editAttendeeTaux.setWidth(largeur);
        editAttendeeTaux.setHeight(hauteur);
        editAttendeeTaux.setTag("editAttendeeTaux" + rowAttendee);

        EditText editAttendeeJour = new EditText (fragContext);
        LinearLayout.LayoutParams layoutParamsJour = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        editAttendeeJour.setBackgroundResource(R.drawable.form_item_border);
        editAttendeeJour.setLayoutParams(layoutParamsJour);
        editAttendeeJour.setInputType(InputType.TYPE_CLASS_NUMBER);
        editAttendeeJour.setHeight(hauteur);
        editAttendeeJour.setWidth(largeur);
        editAttendeeJour.setTag("editAttendeeJour" + rowAttendee);

        LinearLayout attendeeRow = new LinearLayout(fragContext);
        attendeeRow.setOrientation(LinearLayout.HORIZONTAL);
        attendeeRow.setPadding(0,sizePadding,0,0);

        attendeeRow.addView(editAttendeeName);
        attendeeRow.addView(editAttendeeTaux);
        attendeeRow.addView(editAttendeeJour);

        // Rows are appended below the layout's first row; nothing here removes them.
        vertLytAttendance.addView(attendeeRow);

    }

    /*******************************
     *
     *      ATTENDANCE
     *
     ******************************/

    private void getAttendanceData() {
        // Reads rows 0 to rowAttendee inclusive. Each row needs numeric rate and day values and a
        // known name; its cost is rate times days, so 2500 by 4 gives 10000, added to the running
        // total. Known workers are updated in the local table with the three values and added to
        // currentOuvrierList. The first bad row stops the loop, but earlier rows are already
        // written to the table, and the caller detects the short list.
        valNbrPers = 0;
        currentOuvrierList = new ArrayList<>();
        int certainAttendee = 0;
        for (int i = 0; i <= rowAttendee; i++) {
            AutoCompleteTextView editOuvrierName = (AutoCompleteTextView) lytHimo.findViewWithTag("editAttendeeName"+i);
            EditText editOuvrierTaux = (EditText) lytHimo.findViewWithTag("editAttendeeTaux"+i);
            EditText editOuvrierJour = (EditText) lytHimo.findViewWithTag("editAttendeeJour"+i);

            String compareNomOuv = editOuvrierName.getText().toString();
            // Each row needs numeric rate and day text; a row with an empty or non-numeric field
            // stops the loop, like an unknown name.
            int tauxValue, jourValue;
            try {
                tauxValue = Integer.parseInt(editOuvrierTaux.getText().toString());
                jourValue = Integer.parseInt(editOuvrierJour.getText().toString());
            } catch (NumberFormatException nfe) {
                Toast.makeText(fragContext,"Veuillez remplir toutes les lignes de présence",Toast.LENGTH_LONG).show();
                break;
            }
            int coutValue = tauxValue*jourValue;
            certainAttendee+=coutValue;

            // Counted before the name is checked, so a row with an unknown name still adds one;
            // only the list size decides whether the save goes on.
            valNbrPers = valNbrPers+1;
            int idOuvrier = getMapKey(ouvrierMapList,compareNomOuv);

            if(idOuvrier == -1){
                displayOuvrierDoesntExist();
                break;
            }else{
                Ouvrier ouvrier = dbHimo.getLocalOuvrier(idOuvrier);
                ouvrier.setTaux_jour(tauxValue);
                ouvrier.setNbr_jour(jourValue);
                ouvrier.setCout_total(coutValue);

                dbHimo.updateLocalOuvrier(ouvrier);

                currentOuvrierList.add(ouvrier);
            }

        }

        // Includes the cost of a row stopped by an unknown name, since that cost was added before
        // the lookup.
        valCoutTotal = certainAttendee;

    }

    /**
     * Linear search of the map for a name, ignoring case, returning its id or -1 when absent. With
     * duplicate names, the first one iterated wins.
     */
    private int getMapKey(Map<Integer, String> ouvrierMapList, String nomOuv) {
        int idOuvrier = -1;
        Iterator it = ouvrierMapList.entrySet().iterator();
        while(it.hasNext()){
            Map.Entry<Integer,String> mapUnit = (Map.Entry<Integer,String>) it.next();
            String nomUnit = mapUnit.getValue();
            if(nomUnit.equalsIgnoreCase(nomOuv)){
                idOuvrier = mapUnit.getKey();
                break;
            }
        }
        return idOuvrier;
    }

    /**
     * Reuses the fragment's single builder, so any later dialog from it starts with the title and
     * message set here.
     */
    private void displayOuvrierDoesntExist() {
        diagBuilder.setTitle("Ouvrier non enregistré");
        diagBuilder.setMessage("Cet ouvrier n'est pas enregistré dans WAP Training \nVeuillez choisir un ouvrier enregistré ou créez en un nouveau");
        diagBuilder.create().show();
    }

    private String generateAttendanceFile(String filename, List<Ouvrier> currentOuvrierList) {
        int nbrRow = currentOuvrierList.size();
        StringBuilder ouvrierLongData = new StringBuilder();
        String pathFile = "";
        Ouvrier ouvrierRow = null;

        for(int i=0;i<nbrRow;i++){
            ouvrierRow = currentOuvrierList.get(i);

            ouvrierLongData.append(ouvrierRow.getPays()).append("__@@__");
            ouvrierLongData.append(ouvrierRow.getFull_name()).append("__@@__");
            ouvrierLongData.append(ouvrierRow.getType()).append("__@@__");
            ouvrierLongData.append(ouvrierRow.getRef_piece()).append("__@@__");
            ouvrierLongData.append(ouvrierRow.getPhone()).append("__@@__");
            ouvrierLongData.append(ouvrierRow.getTaux_jour()).append("__@@__");
            ouvrierLongData.append(ouvrierRow.getNbr_jour()).append("__@@__");
            ouvrierLongData.append(ouvrierRow.getCout_total());
            ouvrierLongData.append("\n\r***\n\r");

        }

        //UTLISATION ROOT OU REPERTOIRE INTERNE DE L'APPLI
        try {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            // Same temporary-file scheme as the record file, with the "wapiAttendance" prefix.
            attendanceFileData = File.createTempFile("wapiAttendance", ".txt", fragContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS));

            FileWriter writer = new FileWriter(attendanceFileData);
            try {
                writer.write(ouvrierLongData.toString());
                writer.flush();
            } finally {
                writer.close();
            }
            pathFile = attendanceFileData.getAbsolutePath();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return pathFile;
    }


}
