/*
 * Shows a form for a cogestion record and lets the user attach four pictures, from the gallery or
 * the camera. When the int argument "formIdSelected" is positive, the form is filled from a stored
 * record. The temporary-save button fills blank fields with defaults and writes the record to the
 * local database through DatabaseHandler, storing each picture as a private JPEG whose location is
 * kept as a directory---name string. The complete-save button checks every field, Base64-encodes
 * the pictures, joins all values with SEPARATOR into a temporary text file and uploads it in an
 * AsyncTask. On an "ok" reply it adds a history row, deletes the loaded record if there is one,
 * and moves to ThemeFragment. Most values travel through shared fields, so each recup method must
 * run before its validate method, and generateImgInFile must set fileData before saveDataToServer
 * reads it.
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
import com.tortavan.waptraining.Models.Cogestion;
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

public class CogestionFragment extends Fragment {
    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back into
     * mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Set in onAttach only when the host implements OnFragmentInteractionListener, and cleared
     * again in onDetach.
     */
    private OnFragmentInteractionListener mListener;

    //=======================================
    private LinearLayout lytCogestionFrag;
    private Calendar calFile;   // Calendar de type Date pour reformater la date du fichier
    //
    private DatabaseHandler dbCogest;
    /**
     * Preference store read by recupDataProfil and loadSpinnerCogestion for the editor identity,
     * the theme and organisation lists and the remembered names. validateInputFormationTampon
     * writes the remembered names back through it.
     */
    private PrefManager prefManCogest;
    /**
     * Taken from getContext() once in onCreateView and reused for the database, the content
     * resolver, the FileProvider URI and the temporary text file, including inside the camera
     * dialog callbacks.
     */
    private Context cogestContext = null;
    //
    private int txtIdEditeur;
    /**
     * Form values shared by both save paths. The recup methods copy the text fields, the spinner
     * listeners set theme, country and organisation, and the radio group sets the type. Validation
     * may replace them with defaults before they are stored or written to the upload file.
     */
    private String txtNomEditeur, txtTitreEditeur, txtNomCogest, txtDebutCogest, txtFinCogest, txtCommuneCogest,
            txtTypeCogest, txtVillageCogest, txtThemeCogest, txtOrgCogest, txtContactCogest, txtDescript,
            txtQualiteCogest, txtPaysCogest;
    /**
     * 1.0 acts as a not-yet-set marker: for a new record, validateInputFormation replaces a
     * coordinate still equal to 1 with the matching entry of tableauCoord. For a stored record,
     * loadLocalDBCogestion overwrites both with the stored values.
     */
    private double formLati = 1.0, formLongi = 1.0;
    /**
     * Numeric counts. The temporary path parses them in recupFieldSaveTampon and reads empty text
     * as 0. The complete path parses them in validateInputFormation from the ch* strings below.
     */
    private int txtNbrPers, txtNbrPersFem, txtNbOp1, txtNbOp2;
    /**
     * Raw text of the four count fields, kept unparsed for the complete path so that an empty
     * field can be reported as an error instead of silently becoming 0.
     */
    private String chNbrPers, chNbrPersFem, chNbOp1, chNbOp2;
    /**
     * Theme labels for the theme spinner, filled by recupDataProfil from preference entries and
     * later grown when loadLocalDBCogestion inserts into the adapter built on this list.
     */
    private ArrayList<String> listeThemeCogest = new ArrayList<>();
    /**
     * Organisation names for the organisation spinner, copied from preferences, with a single
     * default when none are stored.
     */
    private ArrayList<String> listeOrgCogest = new ArrayList<>();
    /**
     * Built just before the upload from the app_url_api string resource followed by "cogestion".
     */
    private String urlSaveCogest = "";
    // Editeurs
    private TextInputEditText editCommuneCogest, editVillageCogest, editNbPersCogest, editNbPersFemCogest,
            editNbOpCogest1, editNbOpCogest2, editQualiteCogest, editDescriptCogest, editContactCogest;
    /**
     * Responsible-person name, with suggestions from the names remembered in preferences. It is
     * prefilled with the editor name for a new record.
     */
    private AutoCompleteTextView editNomCogest;
    private EditText editDebutCogest, editFinCogest;
    private Spinner editPaysCogest, editThemeCogest, editOrgCogest;
    /**
     * The checked button decides txtTypeCogest and which count fields can be edited.
     */
    private RadioGroup rdBtnGroup;
    private RadioButton rdBtn1, rdBtn2, rdBtnConvention;
    // Fin Editeurs
    private ImageView imgCogest1, imgCogest2, imgCogest3, imgCogest4;
    private Button btnImgCogest1, btnImgCogest2, btnImgCogest3, btnImgCogest4, btnCompleteCogest, btnTamponCogest;
    private TextView txtHintimgCogest1, txtHintimgCogest2, txtHintimgCogest3, txtHintimgCogest4;

    private ArrayAdapter<String> adapterThemeCogest, adapterOrgCogest;

    /**
     * Request codes passed to requestPermissions. onRequestPermissionsResult acts on the read and
     * write codes, opening an image chooser or the camera as soon as the permission is granted.
     */
    final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;
    final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 124;
    final int MY_PERMISSIONS_REQUEST_CAMERA = 125;
    /**
     * Request code for the image chooser opened after a read-storage grant; onActivityResult
     * treats it like any other non-camera result.
     */
    final int PICK_IMAGE_REQUEST = 111;
    /**
     * Activity request codes used by startDialog. onActivityResult only checks for CAMERA_REQUEST;
     * every other successful result, GALLERY_PICTURE included, is read as a picked image URI taken
     * from the returned intent.
     */
    protected static final int CAMERA_REQUEST = 0;
    protected static final int GALLERY_PICTURE = 1;

    /**
     * Marks which of the four picture slots the next camera or gallery result fills. A slot button
     * sets its own flag and clears the other three, and onActivityResult clears the flag once the
     * picture is placed.
     */
    private boolean isimgCogest1 = false, isimgCogest2 = false, isimgCogest3 = false, isimgCogest4 = false;
    /**
     * A non-null bitmap means a picture was chosen for slot 1 during this view's life. Null makes
     * the save paths fall back to the image stored with an existing record, or leave the slot
     * empty for a new one.
     */
    private Bitmap bitmapCogest1;
    /**
     * JPEG bytes of the slot 1 picture, compressed at quality 100 just before Base64 encoding.
     */
    private byte[] imgBytes1;
    private Bitmap bitmapCogest2;
    private byte[] imgBytes2;
    /**
     * Each imageCogest string holds either Base64 JPEG text for the upload file or a
     * directory---name path for the local database, depending on which path ran last.
     * currentPhotoPath is "file:" plus the absolute path of the file the camera writes to; it is
     * parsed back into a URI when the camera returns.
     */
    private String imageCogest1 = "", imageCogest2 = "", currentPhotoPath = "";
    private Bitmap bitmapCogest3;
    private byte[] imgBytes3;
    private String imageCogest3;
    private Bitmap bitmapCogest4;
    private byte[] imgBytes4;
    private String imageCogest4;
    /**
     * Reassigned on each gallery choice and used only to start the pick activity.
     */
    private Intent pictureActionIntent = null;
    // Date
    private int mYear, mMonth, mDay, mYearFin, mMonthFin, mDayFin;
    /**
     * Temporary text file created by generateImgInFile. saveDataToServer uploads it, and
     * deleteGeneratedFiles removes it after a successful reply.
     */
    private File fileData;
    /**
     * Placed between consecutive values of the upload text. Base64.DEFAULT output wraps its lines
     * every 76 characters, so image values contain line breaks of their own, and the asterisk line
     * is what marks where one value ends and the next begins.
     */
    private String SEPARATOR = "\n\r***\n\r";
    //Chaine du serveur s'il répond bien
    private String response;
    /**
     * pDialogFile shows the upload percentage for the complete save. progressDialogTampon is an
     * indeterminate spinner for the local temporary save and is dismissed in
     * sendFormationDataTampon.
     */
    private ProgressDialog pDialogFile, progressDialogTampon;

    /**
     * dbExiste becomes true once loadLocalDBCogestion has filled the form from a stored record.
     * From then on, validation reuses the stored images and coordinates, and the temporary save
     * updates that record instead of inserting a new one.
     */
    private boolean dbExiste = false, findItem = false;
    /**
     * Number of stored records, read when the view is built. A new temporary record gets tailleDB
     * + 1 as its id, so with 3 stored records the new one is 4.
     */
    private int tailleDB = 0;
    /**
     * Id of the record to edit, read from the int argument "formIdSelected". It is 0 when the
     * argument is absent, which means a new record.
     */
    private int formIdSelected = 0;
    /**
     * inSampleSize 4 decodes pictures at a quarter of their width and height. A 4000 x 3000 photo
     * becomes 1000 x 750 and takes one sixteenth of the pixel memory.
     */
    private BitmapFactory.Options optionsGlobaleCogest;
    /**
     * Host activity cast to MainActivity in onCreateView. It supplies the GPS position and the UI
     * thread used by the OkHttp callbacks.
     */
    private MainActivity mainActivityInstance = null;
    /**
     * Set when no position was available at view creation; both validate methods then ask
     * MainActivity again before using tableauCoord.
     */
    private boolean attendreGps = false;
    /**
     * Position used while MainActivity has none; it is replaced by MainActivity.currentPosition()
     * as soon as a fetch succeeds. Index 0 is used as latitude and index 1 as longitude.
     */
    private double[] tableauCoord = new double[]{10.311, 1.382};
    /**
     * reponseOkHttp carries the outcome from an OkHttp callback thread to the Runnable posted on
     * the UI thread, which passes it to dialogueBox.
     */
    private String finalFichierPath = "", reponseOkHttp = "";
    /**
     * One client per created view, passed to ApiOkHttp.POST for the upload.
     */
    private OkHttpClient client;
    /**
     * History label that onCreateView starts with the day of view creation. The upload success
     * handler appends the finish time before storing the label with the history row.
     */
    private String currentDateFile = "";
    /**
     * Starts empty on each onCreateView and collects the normalised names saved through the
     * temporary path. The whole set is handed to PrefManager on each temporary save.
     */
    private Set autoCompleteSet;
    private String txtAutoComplete = "";
    /**
     * Array copy of the remembered names, given to the name field's suggestion adapter.
     */
    private String[] tabAutoComplete;
    /**
     * The framework recreates fragments through this no-argument constructor, so any input must go
     * through setArguments rather than through constructor parameters.
     */
    public CogestionFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CogestionFragment.
     */
    public static CogestionFragment newInstance(String param1, String param2) {
        CogestionFragment fragment = new CogestionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // These arguments hold only the two strings. loadLocalDBCogestion also reads an int
        // "formIdSelected" from the same bundle, which stays 0 unless the caller adds it before
        // the fragment is shown.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null when the fragment was created without setArguments, and both
        // params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //========================
        lytCogestionFrag = (LinearLayout) inflater.inflate(R.layout.fragment_cogestion, container, false);
        // Stored once here. Later helpers use this field, except where getContext() is passed
        // directly to a dialog or an adapter.
        cogestContext = getContext();
        client = new OkHttpClient();
        prefManCogest = new PrefManager(cogestContext);
        // A raw HashSet accepts any object; only transformNom results are added to it in this
        // class.
        autoCompleteSet = new HashSet();

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Cogestion");
        // The cast throws ClassCastException if the host activity is not MainActivity.
        mainActivityInstance = (MainActivity) getActivity();
        // Starts a position fetch without waiting for it. A missing position only sets
        // attendreGps, and the validate methods ask again at save time.
        mainActivityInstance.currentPositionByGps();
        if (mainActivityInstance.isCoordGpsFetch()) {
            this.tableauCoord = mainActivityInstance.currentPosition();
        } else
            this.attendreGps = true;

        optionsGlobaleCogest = new BitmapFactory.Options();
        optionsGlobaleCogest.inSampleSize = 4;
        //Id des éléments
        editNomCogest = (AutoCompleteTextView) lytCogestionFrag.findViewById(R.id.editNomCogest);
        editDebutCogest = (EditText) lytCogestionFrag.findViewById(R.id.editDebutCogest);
        editFinCogest = (EditText) lytCogestionFrag.findViewById(R.id.editFinCogest);
        editCommuneCogest = (TextInputEditText) lytCogestionFrag.findViewById(R.id.editCommuneCogest);
        editPaysCogest = (Spinner) lytCogestionFrag.findViewById(R.id.editPaysCogest);
        editThemeCogest = (Spinner) lytCogestionFrag.findViewById(R.id.editThemeCogest);
        editOrgCogest = (Spinner) lytCogestionFrag.findViewById(R.id.editOrgCogest);
        editNbPersCogest = (TextInputEditText) lytCogestionFrag.findViewById(R.id.editNbPersCogest);
        editNbPersFemCogest = (TextInputEditText) lytCogestionFrag.findViewById(R.id.editNbPersFemCogest);
        editNbOpCogest1 = (TextInputEditText) lytCogestionFrag.findViewById(R.id.editNbOpCogest1);
        editVillageCogest = (TextInputEditText) lytCogestionFrag.findViewById(R.id.editVillageCogest);
        editNbOpCogest2 = (TextInputEditText) lytCogestionFrag.findViewById(R.id.editNbOpCogest2);
        editQualiteCogest = (TextInputEditText) lytCogestionFrag.findViewById(R.id.editQualiteCogest);
        editDescriptCogest = (TextInputEditText) lytCogestionFrag.findViewById(R.id.editDescriptCogest);
        editContactCogest = (TextInputEditText) lytCogestionFrag.findViewById(R.id.editContactCogest);

        imgCogest1 = (ImageView) lytCogestionFrag.findViewById(R.id.imgCogest1);
        imgCogest2 = (ImageView) lytCogestionFrag.findViewById(R.id.imgCogest2);
        imgCogest3 = (ImageView) lytCogestionFrag.findViewById(R.id.imgCogest3);
        imgCogest4 = (ImageView) lytCogestionFrag.findViewById(R.id.imgCogest4);

        txtHintimgCogest1 = (TextView) lytCogestionFrag.findViewById(R.id.txtHintCogest1);
        txtHintimgCogest2 = (TextView) lytCogestionFrag.findViewById(R.id.txtHintCogest2);
        txtHintimgCogest3 = (TextView) lytCogestionFrag.findViewById(R.id.txtHintCogest3);
        txtHintimgCogest4 = (TextView) lytCogestionFrag.findViewById(R.id.txtHintCogest4);

        btnImgCogest1 = (Button) lytCogestionFrag.findViewById(R.id.btnImgCogest1);
        btnImgCogest2 = (Button) lytCogestionFrag.findViewById(R.id.btnImgCogest2);
        btnImgCogest3 = (Button) lytCogestionFrag.findViewById(R.id.btnImgCogest3);
        btnImgCogest4 = (Button) lytCogestionFrag.findViewById(R.id.btnImgCogest4);
        btnCompleteCogest = (Button) lytCogestionFrag.findViewById(R.id.btnCompleteCogest);
        btnTamponCogest = (Button) lytCogestionFrag.findViewById(R.id.btnTamponCogest);

        rdBtnGroup = (RadioGroup) lytCogestionFrag.findViewById(R.id.rdBtnGroupCogest);
        rdBtn1 = (RadioButton) lytCogestionFrag.findViewById(R.id.rdBtnGestion);
        rdBtn2 = (RadioButton) lytCogestionFrag.findViewById(R.id.rdBtnLab);
        rdBtnConvention = (RadioButton) lytCogestionFrag.findViewById(R.id.rdBtnConvention);

        // Order matters here. recupDataProfil fills the theme and organisation lists and the
        // editor name, loadSpinnerCogestion turns them into adapters, and loadLocalDBCogestion
        // later inserts stored values into those adapters.
        recupDataProfil();
        loadSpinnerCogestion();
        // Also forces the French locale before any date dialog opens.
        loadDatePicker();
        //Lire la date du téléphone:
        calFile = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence month + 1: day 5 of month index 2 yields "Donnée
        // envoyée le 5/3/" followed by the year.
        int year = calFile.get(Calendar.YEAR);
        int month = calFile.get(Calendar.MONTH);
        currentDateFile = "Donnée envoyée le " + calFile.get(Calendar.DAY_OF_MONTH) + "/" + (month + 1) + "/" + year;

        // Must run before evaluateTypeCogest. A stored record checks its type button here while no
        // checked-change listener is attached yet, so that listener does not fire for the load.
        loadLocalDBCogestion();
        evaluateTypeCogest();
        //SECTION IMAGES BOUTONS.
        btnImgCogest1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three permissions must already be granted. Each failing check has just shown
                // an explanation dialog or issued its own request and returns false, so on this
                // tap the slot flags are left unchanged and no chooser appears.
                if (checkPermissionREAD_EXTERNAL_STORAGE(getContext())) {
                    if (checkPermissionWRITE_EXTERNAL_STORAGE(getContext())) {
                        if (checkPermissionCAMERA(getContext())) {
                            // The chained assignment clears the other slots, so the result handled
                            // in onActivityResult lands only in slot 1.
                            isimgCogest2 = isimgCogest3 = isimgCogest4 = false;
                            isimgCogest1 = true;
                            startDialog();
                        }
                    }
                }
            }
        });
        // Same sequence as slot 1, targeting slot 2.
        btnImgCogest2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPermissionREAD_EXTERNAL_STORAGE(getContext())) {
                    if (checkPermissionWRITE_EXTERNAL_STORAGE(getContext())) {
                        if (checkPermissionCAMERA(getContext())) {
                            isimgCogest1 = isimgCogest3 = isimgCogest4 = false;
                            isimgCogest2 = true;
                            startDialog();
                        }
                    }
                }
            }
        });
        // Same sequence as slot 1, targeting slot 3.
        btnImgCogest3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPermissionREAD_EXTERNAL_STORAGE(getContext())) {
                    if (checkPermissionWRITE_EXTERNAL_STORAGE(getContext())) {
                        if (checkPermissionCAMERA(getContext())) {
                            isimgCogest1 = isimgCogest2 = isimgCogest4 = false;
                            isimgCogest3 = true;
                            startDialog();
                        }
                    }
                }
            }
        });
        // Same sequence as slot 1, targeting slot 4.
        btnImgCogest4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPermissionREAD_EXTERNAL_STORAGE(getContext())) {
                    if (checkPermissionWRITE_EXTERNAL_STORAGE(getContext())) {
                        if (checkPermissionCAMERA(getContext())) {
                            isimgCogest1 = isimgCogest2 = isimgCogest3 = false;
                            isimgCogest4 = true;
                            startDialog();
                        }
                    }
                }
            }
        });
        //============================================================
        //BOUTON D'ENVOI DE LA FORMATION
        btnCompleteCogest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must come first: validateInputFormation reads the txt* and ch* fields that this
                // call copies from the views.
                recupFieldSaveComplete();
                // For a stored record, validateInputFormation also encodes the stored images into
                // imageCogest1 to imageCogest4, and generateImgInFile then writes them into the
                // file.
                if (validateInputFormation()) {
                    // Horizontal style because the upload task publishes a 0 to 100 percentage.
                    // Not cancelable, so the dialog stays up while the file is being sent.
                    pDialogFile = new ProgressDialog(getContext());
                    pDialogFile.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    pDialogFile.setCancelable(false);
                    pDialogFile.setMessage("Sauvegarde complète en cours ...");
                    pDialogFile.show();
                    //Générer un fichier txt
                    if (generateImgInFile("cogestion.txt").isEmpty()) {
                        // generateImgInFile returns an empty string only when creating or writing
                        // the file threw IOException, so no upload is attempted in that case.
                        pDialogFile.dismiss();
                        dialogueBox("Impossible d'écrire le fichier de données.");
                    } else {
                        //Sauvegarder le fichier texte sur le serveur
                        saveDataToServer();
                    }
                }
            }
        });
        //============================================================
        btnTamponCogest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parses the counts right away, reading empty fields as 0.
                recupFieldSaveTampon();
                // validateInputFormationTampon fills blanks with defaults and returns true, so
                // this branch runs on every tap.
                if (validateInputFormationTampon()) {
                    // For a new draft, validateInputFormationTampon reassigns these coordinates
                    // from tableauCoord after a possible GPS refresh.
                    if (!dbExiste) {
                        formLati = tableauCoord[0];
                        formLongi = tableauCoord[1];
                    }
                    // Dismissed inside sendFormationDataTampon once the database call returns,
                    // before the result dialog is shown.
                    progressDialogTampon = new ProgressDialog(getContext());
                    progressDialogTampon.setIndeterminate(true);
                    progressDialogTampon.setMessage("Sauvegarde temporaire en cours ...");
                    progressDialogTampon.show();
                    // tailleDB is the record count read when the view was built; it is not read
                    // again here.
                    sendFormationDataTampon(tailleDB);
                }
            }
        });
        //============================================================
        return lytCogestionFrag;
    }


    /**
     * Forwards the URI to the host listener when one is attached and does nothing otherwise.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts that do not implement the interface are accepted; mListener simply stays null.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference on detach keeps the fragment from holding an activity it no
        // longer belongs to.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


    private void recupDataProfil() {
        // Editor id, name and title come from preferences. The name becomes the default
        // responsible name and the fallback suggestion.
        int getTxtIdEditeur = prefManCogest.getPrefUserId();
        String getTxtNomEditeur = prefManCogest.getPrefUserNom();
        String getTxtTitreEditeur = prefManCogest.getPrefUserTitre();

        txtIdEditeur = getTxtIdEditeur;
        txtNomEditeur = getTxtNomEditeur;
        txtTitreEditeur = getTxtTitreEditeur;
        //
        List<String> listeCount = prefManCogest.getPrefThemeIntitule();
        for (String item : listeCount) {
            // Each entry is expected as "prefix___label". Only entries whose prefix starts with
            // "Cogestion" are kept, and the label after the separator is listed, so "Cogestion
            // A___Label B" adds "Label B". A matching entry with no "___" would make tabItem[1]
            // throw ArrayIndexOutOfBoundsException.
            String[] tabItem = item.split("___");
            //Filtrer les thèmes
            if (tabItem[0].startsWith("Cogestion")) {
                listeThemeCogest.add(tabItem[1]);
            }
        }
        // Keeps the spinner from being empty, so a first selection is reported and txtThemeCogest
        // receives a value.
        if (listeThemeCogest.size() == 0)
            listeThemeCogest.add(("Néant"));
        //
        List<String> orgCount = prefManCogest.getPrefOrgForm();
        for (String item : orgCount) {
            listeOrgCogest.add(item);
        }
        // Same guarantee for the organisation spinner: it always has at least one entry, the
        // default organisation label.
        if (listeOrgCogest.size() == 0)
            listeOrgCogest.add(("RBT-WAP/GIC-WAP"));
    }

    private void recupFieldSaveComplete() {
        //======================================================
        txtNomCogest = editNomCogest.getText().toString().trim();
        txtDebutCogest = editDebutCogest.getText().toString().trim();
        txtFinCogest = editFinCogest.getText().toString().trim();
        txtCommuneCogest = editCommuneCogest.getText().toString().trim();
        txtVillageCogest = editVillageCogest.getText().toString().trim();
        // Count fields are kept as raw strings here; validateInputFormation parses them and
        // reports empty or negative values.
        chNbrPers = editNbPersCogest.getText().toString().trim();

        chNbrPersFem = editNbPersFemCogest.getText().toString().trim();
        //
        chNbOp1 = editNbOpCogest1.getText().toString().trim();
        chNbOp2 = editNbOpCogest2.getText().toString().trim();

        //
        txtQualiteCogest = editQualiteCogest.getText().toString().trim();
        //
        txtDescript = editDescriptCogest.getText().toString().trim();
        //
        txtContactCogest = editContactCogest.getText().toString().trim();
        // get selected radio button from radioGroup
        int selectedId = rdBtnGroup.getCheckedRadioButtonId();
        // find the radiobutton by returned id
        RadioButton radioButton = (RadioButton) lytCogestionFrag.findViewById(selectedId);

        // getCheckedRadioButtonId() returns -1 when nothing is checked, and findViewById(-1)
        // returns null, so the type falls back to the gestion label.
        if (radioButton == null)
        {
            txtTypeCogest = getString(R.string.cogestion_rdbtn_gestion);
        } else
        {
            // The stored type is the button's visible text. loadLocalDBCogestion later compares
            // it, ignoring case, with the string resources to re-check the matching button.
            String radioItem = radioButton.getText().toString();
            if(radioItem != null && !radioItem.isEmpty())
            {
                txtTypeCogest = radioItem;
            } else
            {
                txtTypeCogest = getString(R.string.cogestion_rdbtn_gestion);
            }
        }
        //======================================================
    }
    /**
     * Reads the same fields as recupFieldSaveComplete, except that the four counts are parsed here
     * with defaults.
     */
    private void recupFieldSaveTampon() {
        //======================================================
        txtNomCogest = editNomCogest.getText().toString().trim();
        txtDebutCogest = editDebutCogest.getText().toString().trim();
        txtFinCogest = editFinCogest.getText().toString().trim();
        txtCommuneCogest = editCommuneCogest.getText().toString().trim();
        txtVillageCogest = editVillageCogest.getText().toString().trim();
        String nbrPers = editNbPersCogest.getText().toString().trim();
        // Empty text becomes 0 and "12" becomes 12. Text that Integer.parseInt cannot read, such
        // as "1.5", throws NumberFormatException.
        txtNbrPers = Integer.parseInt(nbrPers.isEmpty() || nbrPers.length() == 0 ? "0" : nbrPers);
        //
        String nbrPersFem = editNbPersFemCogest.getText().toString().trim();
        txtNbrPersFem = Integer.parseInt(nbrPersFem.isEmpty() || nbrPersFem.length() == 0 ? "0" : nbrPersFem);
        //
        String nbOp1 = editNbOpCogest1.getText().toString().trim();
        txtNbOp1 = Integer.parseInt(nbOp1.isEmpty() || nbOp1.length() == 0 ? "0" : nbOp1);
        //
        String nbOp2 = editNbOpCogest2.getText().toString().trim();
        txtNbOp2 = Integer.parseInt(nbOp2.isEmpty() || nbOp2.length() == 0 ? "0" : nbOp2);
        //
        txtQualiteCogest = editQualiteCogest.getText().toString().trim();
        //
        txtDescript = editDescriptCogest.getText().toString().trim();
        //
        txtContactCogest = editContactCogest.getText().toString().trim();
        // get selected radio button from radioGroup
        int selectedId = rdBtnGroup.getCheckedRadioButtonId();
        // find the radiobutton by returned id
        RadioButton radioButton = (RadioButton) lytCogestionFrag.findViewById(selectedId);

        // Same radio fallback as in recupFieldSaveComplete.
        if (radioButton == null)
        {
            txtTypeCogest = getString(R.string.cogestion_rdbtn_gestion);
        } else
        {
            String radioItem = radioButton.getText().toString();
            if(radioItem != null && !radioItem.isEmpty())
            {
                txtTypeCogest = radioItem;
            } else
            {
                txtTypeCogest = getString(R.string.cogestion_rdbtn_gestion);
            }
        }
        //======================================================
    }

    private void loadSpinnerCogestion() {
        //
        ArrayList<String> getTabCount = prefManCogest.getPrefNomAutoComplete();
        if(getTabCount == null) {
            getTabCount = new ArrayList<>();
            getTabCount.add(txtNomEditeur);
        }
        //
        this.tabAutoComplete = new String[getTabCount.size()];
        for (int i = 0; i < getTabCount.size(); i++){
            tabAutoComplete[i] = getTabCount.get(i);
        }
        ArrayAdapter adaptAutoComplete = new ArrayAdapter(cogestContext,android.R.layout.simple_list_item_1,tabAutoComplete);
        // Suggestions appear as the user types in the name field.
        editNomCogest.setAdapter(adaptAutoComplete);
        //================================================
        adapterThemeCogest = new ArrayAdapter<String>(getContext(),R.layout.support_simple_spinner_dropdown_item,listeThemeCogest);
        // The closed spinner and its drop-down use the same support layout.
        adapterThemeCogest.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        editThemeCogest.setAdapter(adapterThemeCogest);
        // The theme, country and organisation values are written only by these listeners. A
        // Spinner reports its initial position after layout, so position 0 becomes the value
        // unless the user picks another.
        editThemeCogest.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                txtThemeCogest = parent.getItemAtPosition(pos).toString();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        //================================================
        editPaysCogest.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // txtPaysCogest stays null until this listener reports a selection, and it is
                // stored and written to the upload text as it stands.
                txtPaysCogest = parent.getItemAtPosition(pos).toString();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        //================================================
        adapterOrgCogest = new ArrayAdapter<String>(getContext(),R.layout.support_simple_spinner_dropdown_item,listeOrgCogest);
        adapterOrgCogest.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        editOrgCogest.setAdapter(adapterOrgCogest);
        editOrgCogest.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                txtOrgCogest = parent.getItemAtPosition(pos).toString();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
    /**
     * Wires the type buttons to the count fields. The checked-change listener also updates
     * txtTypeCogest, while the click listeners below only toggle the fields.
     */
    private void evaluateTypeCogest() {
        // Colours resolved once and captured by every listener: grey for locked fields,
        // transparent for editable ones.
        final int couleurGrise = getResources().getColor(R.color.colorGrey);
        final int couleurTransparente = getResources().getColor(R.color.colorTransparent);
        rdBtnGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is the RadioButton selected
                findItem = false;
                switch (checkedId) {
                    case R.id.rdBtn1:
                        txtTypeCogest = getString(R.string.cogestion_rdbtn_gestion);
                        editNbPersCogest.setEnabled(true);
                        editNbPersCogest.setBackgroundColor(couleurTransparente);
                        editNbPersFemCogest.setEnabled(true);
                        editNbPersFemCogest.setBackgroundColor(couleurTransparente);
                        editNbOpCogest1.setEnabled(false);
                        editNbOpCogest1.setText("0");
                        editNbOpCogest1.setBackgroundColor(couleurGrise);
                        editNbOpCogest2.setEnabled(false);
                        editNbOpCogest2.setText("0");
                        editNbOpCogest2.setBackgroundColor(couleurGrise);
                        break;
                    case R.id.rdBtn2:
                        txtTypeCogest = getString(R.string.cogestion_rdbtn_lab);
                        editNbOpCogest1.setEnabled(true);
                        editNbOpCogest1.setBackgroundColor(couleurTransparente);
                        editNbOpCogest2.setEnabled(true);
                        editNbOpCogest2.setBackgroundColor(couleurTransparente);
                        editNbPersCogest.setEnabled(false);
                        editNbPersCogest.setBackgroundColor(couleurGrise);
                        editNbPersFemCogest.setEnabled(false);
                        editNbPersFemCogest.setBackgroundColor(couleurGrise);
                        break;
                    case R.id.rdBtnConvention:
                        txtTypeCogest = getString(R.string.cogestion_rdbtn_convention);
                        editNbPersCogest.setEnabled(true);
                        editNbPersCogest.setBackgroundColor(couleurTransparente);
                        editNbPersFemCogest.setEnabled(true);
                        editNbPersFemCogest.setBackgroundColor(couleurTransparente);
                        editNbOpCogest1.setEnabled(false);
                        editNbOpCogest1.setText("0");
                        editNbOpCogest1.setBackgroundColor(couleurGrise);
                        editNbOpCogest2.setEnabled(false);
                        editNbOpCogest2.setText("0");
                        editNbOpCogest2.setBackgroundColor(couleurGrise);
                        // se poursuit dans default
                    default:
                        txtTypeCogest = getString(R.string.cogestion_rdbtn_gestion);
                        break;
                }
            }
        });

        // Runs once at setup. With no button checked, the form starts in the gestion layout with
        // both operator counts locked at 0. If loadLocalDBCogestion already checked a button, this
        // block is skipped and the field states are left as they were.
        int selectedId = rdBtnGroup.getCheckedRadioButtonId();
        // find the radiobutton by returned id
        RadioButton radioButton = (RadioButton) lytCogestionFrag.findViewById(selectedId);

        if (radioButton == null)
        {
            txtTypeCogest = getString(R.string.cogestion_rdbtn_gestion);
            editNbOpCogest1.setEnabled(false);
            editNbOpCogest1.setText("0");
            editNbOpCogest1.setBackgroundColor(couleurGrise);
            editNbOpCogest2.setEnabled(false);
            editNbOpCogest2.setText("0");
            editNbOpCogest2.setBackgroundColor(couleurGrise);
        }
        // Click listeners run on user taps and not on setChecked calls from code. The gestion
        // layout enables the two person counts and locks both operator counts at 0.
        rdBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editNbPersCogest.setEnabled(true);
                editNbPersCogest.setBackgroundColor(couleurTransparente);
                editNbPersFemCogest.setEnabled(true);
                editNbPersFemCogest.setBackgroundColor(couleurTransparente);
                editNbOpCogest1.setEnabled(false);
                editNbOpCogest1.setText("0");
                editNbOpCogest1.setBackgroundColor(couleurGrise);
                editNbOpCogest2.setEnabled(false);
                editNbOpCogest2.setText("0");
                editNbOpCogest2.setBackgroundColor(couleurGrise);
            }
        });
        // The lab layout is the reverse: the operator counts are editable and both person counts
        // are forced to 0 and locked, so validation still finds "0" in them.
        rdBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editNbOpCogest1.setEnabled(true);
                editNbOpCogest1.setBackgroundColor(couleurTransparente);
                editNbOpCogest2.setEnabled(true);
                editNbOpCogest2.setBackgroundColor(couleurTransparente);
                editNbPersCogest.setEnabled(false);
                editNbPersCogest.setText("0");
                editNbPersCogest.setBackgroundColor(couleurGrise);
                editNbPersFemCogest.setEnabled(false);
                editNbPersFemCogest.setText("0");
                editNbPersFemCogest.setBackgroundColor(couleurGrise);
            }
        });
        // Convention uses the same field layout as gestion.
        rdBtnConvention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editNbPersCogest.setEnabled(true);
                editNbPersCogest.setBackgroundColor(couleurTransparente);
                editNbPersFemCogest.setEnabled(true);
                editNbPersFemCogest.setBackgroundColor(couleurTransparente);
                editNbOpCogest1.setEnabled(false);
                editNbOpCogest1.setText("0");
                editNbOpCogest1.setBackgroundColor(couleurGrise);
                editNbOpCogest2.setEnabled(false);
                editNbOpCogest2.setText("0");
                editNbOpCogest2.setBackgroundColor(couleurGrise);
            }
        });

    }

    private void loadLocalDBCogestion() {
        // The handler built here is kept for validation and saving.
        this.dbCogest = new DatabaseHandler(cogestContext);
        // Read once; sendFormationDataTampon derives the id of a new record from it.
        tailleDB = dbCogest.getCogestionsCount();
        //
        if (getArguments() != null) {
            // getInt returns 0 when the key is absent.
            formIdSelected = getArguments().getInt("formIdSelected");
        }
        // A positive id switches the form into edit mode for that stored record.
        if (formIdSelected > 0) {
            //
            Cogestion editCogest = dbCogest.getLocalCogestion(formIdSelected);
            //
            String selectedPays = editCogest.getPays_cogest();
            // The country adapter is created only in edit mode. The stored country is inserted at
            // position 0 so that the spinner's initial selection is that country; a stored "Niger"
            // gives the list Niger, Bénin, Burkina-Faso, Niger.
            List<String> list = new ArrayList<String>();
            //========================
            list.add("Bénin");
            list.add("Burkina-Faso");
            list.add("Niger");
            //========================
            ArrayAdapter<String> adaptRegion = new ArrayAdapter<String>(cogestContext, android.R.layout.simple_spinner_item, list);
            adaptRegion.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            editPaysCogest.setAdapter(adaptRegion);
            adaptRegion.insert(selectedPays, 0);
            adaptRegion.notifyDataSetChanged();
            //
            String selectedTheme = editCogest.getTheme_cogest();
            // Theme and organisation get the same insert at position 0. Both adapters must already
            // exist, which is why loadSpinnerCogestion runs first.
            adapterThemeCogest.insert(selectedTheme, 0);
            adapterThemeCogest.notifyDataSetChanged();
            //
            String selectedOrg = editCogest.getOrg_cogest();
            adapterOrgCogest.insert(selectedOrg, 0);
            adapterOrgCogest.notifyDataSetChanged();
            //
            editNomCogest.setText(editCogest.getNom_resp());
            // Dates come back as the stored text, in the d-M-yyyy form the date dialogs write.
            editDebutCogest.setText(editCogest.getDeb_cogest());
            editFinCogest.setText(editCogest.getFin_cogest());
            editCommuneCogest.setText(editCogest.getCommune_cogest());
            editVillageCogest.setText(editCogest.getVillage_cogest());
            // Counts go back into the fields as text so that recupFieldSaveTampon or
            // validateInputFormation can parse them again.
            editNbPersCogest.setText(String.valueOf(editCogest.getNb_pers()));
            editNbPersFemCogest.setText(String.valueOf(editCogest.getNb_fem()));
            editNbOpCogest1.setText(String.valueOf(editCogest.getOp_lab_1()));
            editNbOpCogest2.setText(String.valueOf(editCogest.getOp_lab_2()));
            editQualiteCogest.setText(editCogest.getQualite_pers());
            editDescriptCogest.setText(editCogest.getDescript_cogest());
            editContactCogest.setText(editCogest.getContact_grp());
            //
            String selectedType = editCogest.getType_cogest();
            // Any stored type that matches neither the gestion label nor the lab label, ignoring
            // case, checks the convention button.
            if (selectedType.equalsIgnoreCase(getString(R.string.cogestion_rdbtn_gestion)))
                rdBtn1.setChecked(true);
            else if (selectedType.equalsIgnoreCase(getString(R.string.cogestion_rdbtn_lab)))
                rdBtn2.setChecked(true);
            else
                rdBtnConvention.setChecked(true);
            //
            formLati = editCogest.getLati();
            // The stored coordinates are restored so that a later save keeps the stored position
            // rather than the current GPS position.
            formLongi = editCogest.getLongi();
            //
            String img1 = editCogest.getImg_cogest1();
            String img2 = editCogest.getImg_cogest2();
            String img3 = editCogest.getImg_cogest3();
            String img4 = editCogest.getImg_cogest4();
            // Stored paths use the "dir---name" form written by saveToInternalStorage and are
            // rejoined with "/". BitmapFactory.decodeFile returns null for an absent or unreadable
            // file, which leaves the view blank without an exception. The bitmapCogest fields stay
            // null, so validation and saving fall back to these stored paths.
            if (img1 != null) {
                String[] tabImg = img1.split("---");
                try {
                    Bitmap bmap = BitmapFactory.decodeFile(tabImg[0] + "/" + tabImg[1]);
                    imgCogest1.setImageBitmap(bmap);
                    txtHintimgCogest1.setText("");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Same restore for slot 2.
            if (img2 != null) {
                String[] tabImg = img2.split("---");
                try {
                    Bitmap bmap = BitmapFactory.decodeFile(tabImg[0] + "/" + tabImg[1]);
                    imgCogest2.setImageBitmap(bmap);
                    txtHintimgCogest2.setText("");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Same restore for slot 3.
            if (img3 != null) {
                String[] tabImg = img3.split("---");
                try {
                    Bitmap bmap = BitmapFactory.decodeFile(tabImg[0] + "/" + tabImg[1]);
                    imgCogest3.setImageBitmap(bmap);
                    txtHintimgCogest3.setText("");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Same restore for slot 4.
            if (img4 != null) {
                String[] tabImg = img4.split("---");
                try {
                    Bitmap bmap = BitmapFactory.decodeFile(tabImg[0] + "/" + tabImg[1]);
                    imgCogest4.setImageBitmap(bmap);
                    txtHintimgCogest4.setText("");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //
            dbExiste = true;
        } else {
            //
            editNomCogest.setText(txtNomEditeur);
        }
    }

    private void loadDatePicker() {
        //Forcer la langue de l'application en Français
        Locale locale = new Locale("FR");
        // Locale.setDefault and updateConfiguration change the default locale for the whole
        // process and for the app resources, not just for this screen, so the date dialogs show
        // French month names.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getContext().getResources().updateConfiguration(config, null);
        //
        //Date de Début
        editDebutCogest.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Only gaining focus opens the dialog; tapping a field that already has focus does
                // not open it again.
                if (hasFocus) {
                    // Lire une date
                    // Pour l'année, le mois et le jour, on fait appel au calendrier

                    final Calendar c = Calendar.getInstance();
                    // The dialog starts at today's date, not at the date already in the field.
                    mYear = c.get(Calendar.YEAR);
                    mMonth = c.get(Calendar.MONTH);
                    mDay = c.get(Calendar.DAY_OF_MONTH);

                    // On ouvre la boite de dialogue
                    DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),
                            new DatePickerDialog.OnDateSetListener() {

                                // The month is zero-based, so monthOfYear + 1 is used, with no
                                // zero padding. Day 5 of month index 2 gives "5-3-" plus the year,
                                // eight characters with a four-digit year, which meets the minimum
                                // length checked by validateInputFormation.
                                @Override
                                public void onDateSet(DatePicker view, int year,
                                                      int monthOfYear, int dayOfMonth) {
                                    // On affiche dans le textview la date au format souhaité
                                    editDebutCogest.setText(
                                            dayOfMonth + "-"
                                                    + (monthOfYear + 1) + "-" + year);
                                }
                            }, mYear, mMonth, mDay);
                    datePickerDialog.show();
                }
            }
        });
        //
        //Date de Fin
        editFinCogest.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // Lire une date
                    // Pour l'année, le mois et le jour, on fait appel au calendrier

                    final Calendar c = Calendar.getInstance();
                    // These fields are separate from the start-date fields, but they are also
                    // seeded with today's date.
                    mYearFin = c.get(Calendar.YEAR);
                    mMonthFin = c.get(Calendar.MONTH);
                    mDayFin = c.get(Calendar.DAY_OF_MONTH);
                    // On ouvre la boite de dialogue
                    DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),
                            new DatePickerDialog.OnDateSetListener() {

                                @Override
                                public void onDateSet(DatePicker view, int year,
                                                      int monthOfYear, int dayOfMonth) {
                                    // On affiche dans le textview la date au format souhaité
                                    editFinCogest.setText(
                                            dayOfMonth + "-"
                                                    + (monthOfYear + 1) + "-" + year);


                                }
                            }, mYearFin, mMonthFin, mDayFin);
                    datePickerDialog.show();
                }
            }
        });
    }

    /**
     * Below API 23 permissions are granted at install time, so the method returns true. From API
     * 23 on, a permission not yet granted makes it return false after either showing the
     * explanation dialog, when the system says one should be shown, or requesting the permission
     * directly. appContext must be an Activity for the casts to succeed.
     */
    private boolean checkPermissionREAD_EXTERNAL_STORAGE(Context appContext) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(appContext,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        (Activity) appContext,
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    showDialogGaleriePerm("Stockage externe",
                            appContext,
                            Manifest.permission.READ_EXTERNAL_STORAGE);
                } else {
                    ActivityCompat
                            .requestPermissions(
                                    (Activity) appContext,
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
     * Same pattern for write access. Its explanation dialog requests with the write code, which
     * onRequestPermissionsResult answers by opening the camera.
     */
    private boolean checkPermissionWRITE_EXTERNAL_STORAGE(
            Context appContext) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(appContext,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        (Activity) appContext,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showDialogCameraPerm("Stockage externe",
                            appContext,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    ActivityCompat
                            .requestPermissions(
                                    (Activity) appContext,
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
     * Same pattern for the camera permission, paired with showDialogCamPerm and the camera request
     * code.
     */
    private boolean checkPermissionCAMERA(Context appContext) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(appContext,
                    Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        (Activity) appContext,
                        Manifest.permission.CAMERA)) {
                    showDialogCamPerm("Stockage externe",
                            appContext,
                            Manifest.permission.CAMERA);
                } else {
                    ActivityCompat
                            .requestPermissions(
                                    (Activity) appContext,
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
     * Explanation dialog for the read check. Confirming requests the permission with the read
     * code, so a grant opens the image chooser.
     */
    private void showDialogGaleriePerm(
            final String msg,
            final Context context,
            final String permission) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setCancelable(true);
        alertBuilder.setTitle("Permission requise");
        alertBuilder.setMessage(msg + " permission nécessaire");
        alertBuilder.setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions((Activity) context,
                                new String[]{permission},
                                MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE
                        );
                    }
                }
        );
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    /**
     * Same dialog, requesting with the write code.
     */
    private void showDialogCameraPerm(
            final String msg,
            final Context context,
            final String permission) {

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setCancelable(true);
        alertBuilder.setTitle("Permission requise");
        alertBuilder.setMessage(msg + " permission nécessaire");
        alertBuilder.setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions((Activity) context,
                                new String[]{permission},
                                MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE
                        );
                    }
                });
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    /**
     * Same dialog, requesting with the camera code; onRequestPermissionsResult has no case for
     * that code and passes it on to super.
     */
    private void showDialogCamPerm(
            final String msg,
            final Context context,
            final String permission) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setCancelable(true);
        alertBuilder.setTitle("Permission requise");
        alertBuilder.setMessage(msg + " permission nécessaire");
        alertBuilder.setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions((Activity) context,
                                new String[]{permission},
                                MY_PERMISSIONS_REQUEST_CAMERA
                        );
                    }
                });
        AlertDialog alert = alertBuilder.create();
        alert.show();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Read and write grants start the next step straight away; any other request code reaches
        // super at the end.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Opens a chooser over the apps that handle ACTION_PICK for images. The result
                    // arrives with PICK_IMAGE_REQUEST and is handled as a gallery pick.
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_PICK);
                    startActivityForResult(Intent.createChooser(intent,
                            "Choisissez une image"),
                            PICK_IMAGE_REQUEST);
                } else {
                    Toast.makeText(getContext(),
                            "Permission refusée",
                            Toast.LENGTH_SHORT
                    ).show();
                }
                return;
            }
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent =
                            new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Lets the camera app read the URI given in EXTRA_OUTPUT.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // Create the File where the photo should go
                    File photoFile = null;
                    try {
                        // Locale.US keeps the timestamp digits ASCII despite the French default
                        // set by loadDatePicker. createTempFile adds random digits between the
                        // prefix and the suffix, so two photos taken in the same second still get
                        // distinct names.
                        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
                        File storageDir = new File(
                                Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_DCIM), "Camera");
                        photoFile = File.createTempFile(
                                "JPEG_" + timeStamp + "_",  /* prefix */
                                ".jpg",         /* suffix */
                                storageDir      /* directory */
                        );
                        // Save a file: path for use with ACTION_VIEW intents
                        currentPhotoPath = "file:" + photoFile.getAbsolutePath();
                    } catch (IOException ex) {
                        // Error occurred while creating the File
                        ex.printStackTrace();
                    }
                    // Continue only if the File was successfully created
                    if (photoFile != null) {
                        Uri photoURI = FileProvider.getUriForFile(cogestContext,
                                "com.tortavan.waptraining.fileprovider",
                                photoFile);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        startActivityForResult(intent, CAMERA_REQUEST);
                    }

                } else {
                    Toast.makeText(getContext(),
                            "Permission refusée",
                            Toast.LENGTH_SHORT
                    ).show();
                }
                return;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Camera results are read back from the file named by currentPhotoPath, because
        // EXTRA_OUTPUT was set and the returned intent is not used. Any other successful request
        // code is handled as a gallery pick, and a cancelled or failed result shows the no-image
        // toast.
        if (resultCode == Activity.RESULT_OK
                && requestCode == CAMERA_REQUEST)
        { //Launch camera
            InputStream is = null;
            try {
                // Parsing the "file:" path gives a file URI that the content resolver can open
                // directly.
                Uri picUri = Uri.parse(currentPhotoPath);
                is = cogestContext.getContentResolver().openInputStream(picUri);
                // Each isimgCogest flag is cleared when its slot receives an image or when another
                // slot's button is tapped. The slots are checked in order 1 to 4.
                if (isimgCogest1) {
                    // Decoded at the reduced size set in optionsGlobaleCogest. decodeStream
                    // returns null for data it cannot decode, which leaves the slot without a
                    // bitmap.
                    bitmapCogest1 = BitmapFactory.decodeStream(is, null, optionsGlobaleCogest);
                    imgCogest1.setImageBitmap(bitmapCogest1);
                    isimgCogest1 = false;
                    txtHintimgCogest1.setText("");
                    saveToInternalStorage(bitmapCogest1);
                } else if (isimgCogest2) {
                    bitmapCogest2 = BitmapFactory.decodeStream(is, null, optionsGlobaleCogest);
                    imgCogest2.setImageBitmap(bitmapCogest2);
                    isimgCogest2 = false;
                    txtHintimgCogest2.setText("");
                    saveToInternalStorage(bitmapCogest2);
                } else if (isimgCogest3) {
                    bitmapCogest3 = BitmapFactory.decodeStream(is, null, optionsGlobaleCogest);
                    imgCogest3.setImageBitmap(bitmapCogest3);
                    isimgCogest3 = false;
                    txtHintimgCogest3.setText("");
                    saveToInternalStorage(bitmapCogest3);
                } else if (isimgCogest4) {
                    bitmapCogest4 = BitmapFactory.decodeStream(is, null, optionsGlobaleCogest);
                    imgCogest4.setImageBitmap(bitmapCogest4);
                    isimgCogest4 = false;
                    txtHintimgCogest4.setText("");
                    saveToInternalStorage(bitmapCogest4);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(getContext(), "Image non trouvée", Toast.LENGTH_LONG).show();
            } finally {
                // The stream is closed on every path, including after FileNotFoundException.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        // Choix de l'image à charger depuis la gallerie
        else if (resultCode == Activity.RESULT_OK) {
            InputStream is = null;
            try {
                // The URI of the picked image comes in the returned intent's data.
                Uri picUri = intent.getData();
                is = cogestContext.getContentResolver().openInputStream(picUri);
                //
                if (isimgCogest1) {
                    // Gallery picks are only displayed and kept in the bitmap field; the save
                    // paths write the files later.
                    bitmapCogest1 = BitmapFactory.decodeStream(is, null, optionsGlobaleCogest);
                    imgCogest1.setImageBitmap(bitmapCogest1);
                    isimgCogest1 = false;
                    txtHintimgCogest1.setText("");
                } else if (isimgCogest2) {
                    bitmapCogest2 = BitmapFactory.decodeStream(is, null, optionsGlobaleCogest);
                    imgCogest2.setImageBitmap(bitmapCogest2);
                    isimgCogest2 = false;
                    txtHintimgCogest2.setText("");
                } else if (isimgCogest3) {
                    bitmapCogest3 = BitmapFactory.decodeStream(is, null, optionsGlobaleCogest);
                    imgCogest3.setImageBitmap(bitmapCogest3);
                    isimgCogest3 = false;
                    txtHintimgCogest3.setText("");
                } else if (isimgCogest4) {
                    bitmapCogest4 = BitmapFactory.decodeStream(is, null, optionsGlobaleCogest);
                    imgCogest4.setImageBitmap(bitmapCogest4);
                    isimgCogest4 = false;
                    txtHintimgCogest4.setText("");
                }


            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(getContext(), "Image non trouvée", Toast.LENGTH_LONG).show();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // Reached when resultCode is not RESULT_OK, for instance when the user backs out of
            // the camera or the chooser.
            Toast.makeText(getContext(), "Aucune image sélectionnée", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Affichage la boîte de dialogue pour choisir entre Galerie ou Appareil
     */
    private void startDialog() {
        // Shown only after all three permission checks have passed for the tapped slot.
        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(getActivity());
        myAlertDialog.setTitle("Charger une image");
        myAlertDialog.setMessage("Comment désirez-vous choisir l'image ?");

        myAlertDialog.setPositiveButton("Galerie",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                        pictureActionIntent = null;
                        // Picks from the shared image collection; the result comes back with
                        // GALLERY_PICTURE.
                        pictureActionIntent = new Intent(
                                Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(pictureActionIntent, GALLERY_PICTURE);
                    }
                });

        myAlertDialog.setNegativeButton("Camera",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Same temporary-file setup as after the write-permission grant. The
                        // camera writes the full image into that file, and onActivityResult
                        // reopens it through currentPhotoPath, so that field must not change
                        // between launch and result.
                        Intent intent =
                                new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // Create the File where the photo should go
                        File photoFile = null;
                        try {
                            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
                            File storageDir = new File(
                                    Environment.getExternalStoragePublicDirectory(
                                            Environment.DIRECTORY_DCIM), "Camera");
                            photoFile = File.createTempFile(
                                    "JPEG_" + timeStamp + "_",  /* prefix */
                                    ".jpg",         /* suffix */
                                    storageDir      /* directory */
                            );
                            // Save a file: path for use with ACTION_VIEW intents
                            currentPhotoPath = "file:" + photoFile.getAbsolutePath();
                        } catch (IOException ex) {
                            // Error occurred while creating the File
                            ex.printStackTrace();
                        }
                        // Continue only if the File was successfully created
                        if (photoFile != null) {
                            Uri photoURI = FileProvider.getUriForFile(cogestContext,
                                    "com.tortavan.waptraining.fileprovider",
                                    photoFile);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                            startActivityForResult(intent, CAMERA_REQUEST);
                        }
                    }
                });

        myAlertDialog.show();
    }

    private boolean validateInputFormation() {
        //Pour vérifier si tous les champs sont remplis
        if (this.attendreGps) {
            // Retries the position fetch when none was available at view creation; attendreGps
            // stays true until a position is obtained.
            mainActivityInstance.currentPositionByGps();
            if (mainActivityInstance.isCoordGpsFetch()) {
                tableauCoord = mainActivityInstance.currentPosition();
            } else {
                this.attendreGps = true;
            }
        }
        //
        if (txtTypeCogest.isEmpty()){
            // Checking the first button keeps the radio group in line with the fallback type.
            rdBtn1.setChecked(true);
            txtTypeCogest = getString(R.string.cogestion_rdbtn_gestion);
        }
        // valid only ever goes from true to false, so every failing field shows its error at once
        // instead of stopping at the first.
        boolean valid = true;    // Boolean de vérification
        //Nom du responsable
        if (txtNomCogest.isEmpty() || txtNomCogest.length() < 4) {
            // Names need at least 4 characters after trimming.
            editNomCogest.setError("Veuillez entrer au moins 4 caractères");
            valid = false;
        } else {
            editNomCogest.setError(null);
        }
        //Date de Début de la formation
        if (txtDebutCogest.isEmpty() || txtDebutCogest.length() < 8) {
            // Dates need at least 8 characters, the shortest d-M-yyyy string the date dialogs
            // write with a four-digit year.
            editDebutCogest.setError("Veuillez entrer une date JJ-MM-AA");
            valid = false;
        } else {
            editDebutCogest.setError(null);
        }
        //Fin de la formation
        if (txtFinCogest.isEmpty() || txtFinCogest.length() < 8) {
            editFinCogest.setError("Veuillez entrer une date JJ-MM-AA");
            valid = false;
        } else {
            editFinCogest.setError(null);
        }
        //Commune de la formation
        if (txtCommuneCogest.isEmpty() || txtCommuneCogest.length() < 3) {
            // Commune and village need at least 3 characters.
            editCommuneCogest.setError("Commune incorrecte");
            valid = false;
        } else {
            editCommuneCogest.setError(null);
        }
        //Village de la formation
        if (txtVillageCogest.isEmpty() || txtVillageCogest.length() < 3) {
            editVillageCogest.setError("Village incorrecte");
            valid = false;
        } else {
            editVillageCogest.setError(null);
        }
        //Sélection du thème d'ouverture de la formation
        if (txtThemeCogest == null || txtThemeCogest.isEmpty()) {
            // Theme and organisation get defaults instead of errors.
            txtThemeCogest = "Neant";
        }
        //Sélection de l'organisation institutionnelle
        if (txtOrgCogest == null || txtOrgCogest.isEmpty()) {
            txtOrgCogest = "RBT-WAP/GIC-WAP";
        }
        //Nombre de Participants Hommes Formation
        if (chNbrPers.isEmpty()) {
            // Here an empty count is an error, unlike on the temporary path where it becomes 0. A
            // filled count is parsed and must be zero or more.
            editNbPersCogest.setError("Doit être au moins 0");
            valid = false;
        } else {
            // Same parse rule as on the temporary path: a non-integer entry makes parseInt throw
            // NumberFormatException.
            txtNbrPers = Integer.parseInt(chNbrPers);
            if (txtNbrPers >= 0) {
                editNbPersCogest.setError(null);
            } else {
                editNbPersCogest.setError("Doit être au moins 0");
                valid = false;
            }
        }
        ///Nombre de Participants Femmes Formation
        if (chNbrPersFem.isEmpty()) {
            editNbPersFemCogest.setError("Doit être au moins 0");
            valid = false;
        } else {
            txtNbrPersFem = Integer.parseInt(chNbrPersFem);
            if (txtNbrPersFem >= 0) {
                editNbPersFemCogest.setError(null);
            } else {
                editNbPersFemCogest.setError("Doit être au moins 0");
                valid = false;
            }
        }
        //Nombre Opérateurs Labellisés Homme
        if (chNbOp1.isEmpty()) {
            editNbOpCogest1.setError("Doit être au moins 0");
            valid = false;
        } else {
            txtNbOp1 = Integer.parseInt(chNbOp1);
            if (txtNbOp1 >= 0) {
                editNbOpCogest1.setError(null);
            } else {
                editNbOpCogest1.setError("Doit être au moins 0");
                valid = false;
            }
        }
        //Nombre Opérateurs Labellisés Femme
        if (chNbOp2.isEmpty()) {
            editNbOpCogest2.setError("Doit être au moins 0");
            valid = false;
        } else {
            txtNbOp2 = Integer.parseInt(chNbOp2);
            if (txtNbOp2 >= 0) {
                editNbOpCogest2.setError(null);
            } else {
                editNbOpCogest2.setError("Doit être au moins 0");
                valid = false;
            }
        }
        //Qualité Prestation
        if (txtQualiteCogest.isEmpty() || txtQualiteCogest.length() < 4) {
            // Quality and description need at least 4 characters.
            editQualiteCogest.setError("Veuillez entrer au moins 4 caractères");
            valid = false;
        } else {
            editQualiteCogest.setError(null);
        }
        //Description
        if (txtDescript.isEmpty() || txtDescript.length() < 4) {
            editDescriptCogest.setError("Veuillez entrer au moins 4 caractères");
            valid = false;
        } else {
            editDescriptCogest.setError(null);
        }
        //Contact groupe
        if (txtContactCogest.isEmpty() || txtContactCogest.length() < 3) {
            editContactCogest.setError("Veuillez entrer au moins 5 caractères");
            valid = false;
        } else {
            editContactCogest.setError(null);
        }
        //Lati, Longi et Images si la fiche provient de la base locale
        if (this.dbExiste) {
            // The stored coordinates replace whatever formLati and formLongi hold, so an edited
            // record keeps the stored position.
            Cogestion editCogestion = dbCogest.getLocalCogestion(formIdSelected);
            //
            formLati = editCogestion.getLati();
            formLongi = editCogestion.getLongi();
            //
            if (bitmapCogest1 == null) {
                // A stored image whose file fails to decode is logged and fails validation.
                String img1 = editCogestion.getImg_cogest1();
                // For each slot without a new bitmap, the stored picture is decoded, recompressed
                // to JPEG at quality 100 and Base64-encoded into imageCogest. generateImgInFile
                // later overwrites only the slots that do have a new bitmap. A slot with no stored
                // path fails validation.
                if (img1 == null) {
                    txtHintimgCogest1.setError("Veuillez sélectionner une image du groupe");
                    valid = false;
                } else {
                    String[] tabImg = img1.split("---");
                    try {
                        Bitmap bmap = BitmapFactory.decodeFile(tabImg[0] + "/" + tabImg[1]);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        imgBytes1 = stream.toByteArray();
                        imageCogest1 = Base64.encodeToString(imgBytes1, Base64.DEFAULT);
                    } catch (Exception e) {
                        e.printStackTrace();
                        txtHintimgCogest1.setError("Veuillez sélectionner une image du groupe");
                        valid = false;
                    }
                }
            }


            // Same fallback for slot 2.
            if (bitmapCogest2 == null) {
                String img2 = editCogestion.getImg_cogest2();
                if (img2 == null) {
                    txtHintimgCogest2.setError("Veuillez sélectionner une image de la formation");
                    valid = false;
                } else {
                    String[] tabImg = img2.split("---");
                    try {
                        Bitmap bmap = BitmapFactory.decodeFile(tabImg[0] + "/" + tabImg[1]);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        imgBytes2 = stream.toByteArray();
                        imageCogest2 = Base64.encodeToString(imgBytes2, Base64.DEFAULT);
                    } catch (Exception e) {
                        e.printStackTrace();
                        txtHintimgCogest2.setError("Veuillez sélectionner une image de la formation");
                        valid = false;
                    }
                }
            }

            // Same fallback for slot 3.
            if (bitmapCogest3 == null) {
                String img3 = editCogestion.getImg_cogest3();
                if (img3 == null) {
                    txtHintimgCogest3.setError("Veuillez sélectionner une image de la formation");
                    valid = false;
                } else {
                    String[] tabImg = img3.split("---");
                    try {
                        Bitmap bmap = BitmapFactory.decodeFile(tabImg[0] + "/" + tabImg[1]);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        imgBytes3 = stream.toByteArray();
                        imageCogest3 = Base64.encodeToString(imgBytes3, Base64.DEFAULT);
                    } catch (Exception e) {
                        e.printStackTrace();
                        txtHintimgCogest3.setError("Veuillez sélectionner une image de la formation");
                        valid = false;
                    }
                }
            }

            // Same fallback for slot 4.
            if (bitmapCogest4 == null) {
                String img4 = editCogestion.getImg_cogest4();
                if (img4 == null) {
                    txtHintimgCogest4.setError("Veuillez sélectionner une image de la formation");
                    valid = false;
                } else {
                    String[] tabImg = img4.split("---");
                    try {
                        Bitmap bmap = BitmapFactory.decodeFile(tabImg[0] + "/" + tabImg[1]);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        imgBytes4 = stream.toByteArray();
                        imageCogest4 = Base64.encodeToString(imgBytes4, Base64.DEFAULT);
                    } catch (Exception e) {
                        e.printStackTrace();
                        txtHintimgCogest4.setError("Veuillez sélectionner une image de la formation");
                        valid = false;
                    }
                }
            }
        }
        else {
            // A new record needs a freshly chosen picture in all four slots.
            if (bitmapCogest1 == null) {
                txtHintimgCogest1.setError("Veuillez sélectionner une image du groupe");
                valid = false;
            } else {
                txtHintimgCogest1.setError(null);
            }
            if (bitmapCogest2 == null) {
                txtHintimgCogest2.setError("Veuillez sélectionner une image de la formation");
                valid = false;
            } else {
                txtHintimgCogest2.setError(null);
            }
            if (bitmapCogest3 == null) {
                txtHintimgCogest3.setError("Veuillez sélectionner une image de la formation");
                valid = false;
            } else {
                txtHintimgCogest3.setError(null);
            }
            if (bitmapCogest4 == null) {
                txtHintimgCogest4.setError("Veuillez sélectionner une image de la formation");
                valid = false;
            } else {
                txtHintimgCogest4.setError(null);
            }

            // Coordinates still at the initial 1.0 take the current position; if no position has
            // been obtained yet, tableauCoord still holds its default values.
            if (formLati == 1)
                formLati = tableauCoord[0];
            if (formLongi == 1)
                formLongi = tableauCoord[1];
        }
        // Errors have already been placed on the fields through setError; only a true result lets
        // the caller start the upload.
        return valid;
    }
    /**
     * Fills every blank with a default so that a partial form can be saved locally, and always
     * returns true. Its defaults differ from the complete path: empty dates become today's date
     * and empty counts stay 0.
     */
    private boolean validateInputFormationTampon() {
        //Date d'aujourd'hui
        final Calendar c = Calendar.getInstance();
        // Today's date in the same d-M-yyyy form the date dialogs use; day 5 of month index 2
        // gives "5-3-" followed by the year.
        int mYh = c.get(Calendar.YEAR);
        int mMh = c.get(Calendar.MONTH);
        int mDh = c.get(Calendar.DAY_OF_MONTH);
        // Same position retry as in validateInputFormation.
        if (this.attendreGps) {
            mainActivityInstance.currentPositionByGps();
            if (mainActivityInstance.isCoordGpsFetch()) {
                this.tableauCoord = mainActivityInstance.currentPosition();
            } else {
                this.attendreGps = true;
            }
        }
        //
        if (txtTypeCogest.isEmpty()){
            rdBtn1.setChecked(true);
            txtTypeCogest = getString(R.string.cogestion_rdbtn_gestion);
        }
        //Nom du responsable
        if (txtNomCogest.isEmpty())
            txtNomCogest = txtNomEditeur;
        //Date de Début de la formation
        if (txtDebutCogest.isEmpty())
            txtDebutCogest = mDh + "-" + (mMh + 1) + "-" + mYh;
        //Fin de la formation
        if (txtFinCogest.isEmpty())
            txtFinCogest = mDh + "-" + (mMh + 1) + "-" + mYh;
        //Sélection du thème d'ouverture de la formation
        if (txtThemeCogest.isEmpty())
            txtThemeCogest = "Neant";
        //Sélection de l'organisation institutionnelle
        if (txtOrgCogest.isEmpty())
            txtOrgCogest = "RBT-WAP/GIC-WAP";
        //Commune de la formation
        if (txtCommuneCogest.isEmpty())
            txtCommuneCogest = "Neant";
        //Village de la formation
        if (txtVillageCogest.isEmpty())
            txtVillageCogest = "Neant";
        //Nombre de Participants Hommes Formation
        if (txtNbrPers <= 0)
            txtNbrPers = 0;
        ///Nombre de Participants Femmes Formation
        if (txtNbrPersFem <= 0)
            txtNbrPersFem = 0;
        //Nombre Opérateurs Labellisés Homme
        if (txtNbOp1 <= 0)
            txtNbOp1 = 0;
        //Nombre Opérateurs Labellisés Femme
        if (txtNbOp2 <= 0)
            txtNbOp2 = 0;
        //Qualité Prestation
        if (txtQualiteCogest.isEmpty())
            txtQualiteCogest = "Secrétaire";
        //Description
        if (txtDescript.isEmpty())
            txtDescript = "Néant";
        //Contact groupe
        if (txtContactCogest.isEmpty())
            txtContactCogest = "000000";
        //
        if (bitmapCogest1 == null)
            imageCogest1 = null;
        // Slots without a new bitmap are set to null. sendFormationDataTampon then restores the
        // stored paths for an existing record, while a new record keeps null for those slots.
        if (bitmapCogest2 == null)
            imageCogest2 = null;
        if (bitmapCogest3 == null)
            imageCogest3 = null;
        if (bitmapCogest4 == null)
            imageCogest4 = null;
        //

        if (!dbExiste) {
            // A new record takes the position known now; an existing record keeps the coordinates
            // loaded from the database.
            formLati = tableauCoord[0];
            formLongi = tableauCoord[1];
        }
        //

        txtAutoComplete = transformNom(txtNomCogest);
        // The set keeps each normalised name once: "ab cd" and "AB CD" both become "AB Cd" and are
        // stored a single time.
        if (!autoCompleteSet.contains(txtAutoComplete))
            autoCompleteSet.add(txtAutoComplete);
        //
        prefManCogest.setPrefNomAutoComplete(autoCompleteSet);

        // True in every case; defaults have replaced anything blank.
        return true;
    }

    /**
     * Pour sauvegarder temporairement une formation
     */
    private void sendFormationDataTampon(int taille) {
        //Incrémenter l'index de la prochaine formation
        int indexID = taille + 1;
        //
        if (bitmapCogest1 != null)
            imageCogest1 = saveToInternalStorage(bitmapCogest1);
        // As with slot 1 just above, each slot that has a new bitmap is written to a new private
        // JPEG file on every temporary save, and its imageCogest becomes that file's dir---name
        // path. indexID, taille + 1, is used only when inserting.
        if (bitmapCogest2 != null)
            imageCogest2 = saveToInternalStorage(bitmapCogest2);
        if (bitmapCogest3 != null)
            imageCogest3 = saveToInternalStorage(bitmapCogest3);
        if (bitmapCogest4 != null)
            imageCogest4 = saveToInternalStorage(bitmapCogest4);
        //
        if (dbExiste)//Mise à jour
        {
            // On an update, slots without a new picture keep the paths already stored, so editing
            // other fields leaves the existing pictures in place.
            Cogestion cogestionModif = dbCogest.getLocalCogestion(formIdSelected);
            if (this.bitmapCogest1 == null)
                imageCogest1 = cogestionModif.getImg_cogest1();
            if (this.bitmapCogest2 == null)
                imageCogest2 = cogestionModif.getImg_cogest2();
            if (this.bitmapCogest3 == null)
                imageCogest3 = cogestionModif.getImg_cogest3();
            if (this.bitmapCogest4 == null)
                imageCogest4 = cogestionModif.getImg_cogest4();
            //
            Cogestion formiUpdate = new Cogestion(
                    formIdSelected,
                    txtIdEditeur,
                    txtTypeCogest,
                    txtNomCogest,
                    txtThemeCogest,
                    txtDescript,
                    txtDebutCogest,
                    txtFinCogest,
                    txtPaysCogest,
                    txtCommuneCogest,
                    txtVillageCogest,
                    txtOrgCogest,
                    txtContactCogest,
                    txtNbrPers,
                    txtNbOp1,
                    txtNbOp2,
                    txtQualiteCogest,
                    imageCogest1,
                    imageCogest2,
                    formLati,
                    formLongi,
                    txtNbrPersFem,
                    imageCogest3,
                    imageCogest4
            );
            //Modifier en local avec les infos formationData
            int isUpdated = dbCogest.updateLocalCogestion(formiUpdate);
            //
            progressDialogTampon.dismiss();
            // At least one updated row counts as success, and the success dialog then returns to
            // the theme screen.
            if (isUpdated >= 1) {
                dialogueBox("TemporaireModOk");
            } else {
                dialogueBox("TemporaireErreur");
            }
        } else //Creation
        {
            // A new record uses indexID, the count read at view creation plus one.
            long insertLocal = dbCogest.addLocalCogestion(new Cogestion(
                    indexID,
                    txtIdEditeur,
                    txtTypeCogest,
                    txtNomCogest,
                    txtThemeCogest,
                    txtDescript,
                    txtDebutCogest,
                    txtFinCogest,
                    txtPaysCogest,
                    txtCommuneCogest,
                    txtVillageCogest,
                    txtOrgCogest,
                    txtContactCogest,
                    txtNbrPers,
                    txtNbOp1,
                    txtNbOp2,
                    txtQualiteCogest,
                    imageCogest1,
                    imageCogest2,
                    formLati,
                    formLongi,
                    txtNbrPersFem,
                    imageCogest3,
                    imageCogest4
            ));
            //
            progressDialogTampon.dismiss();
            // A result of at least 1 is taken as a successful insert.
            if (insertLocal >= 1) {
                dialogueBox("TemporaireOk");
            } else {
                dialogueBox("TemporaireErreur");
            }
        }
    }

    /**
     * Writes the bitmap as a JPEG into the app-private directory returned by getDir("WAPImages").
     * The file is named after the current time in milliseconds followed by ".jpg".
     */
    private String saveToInternalStorage(Bitmap bitmapImage) {
        ContextWrapper cw = new ContextWrapper(getContext());
        // getDir creates the directory if needed, under the app's data directory with an "app_"
        // prefix.
        File directory = cw.getDir("WAPImages", Context.MODE_PRIVATE);
        //
        long time = System.currentTimeMillis();
        String nomImage = String.format(Locale.US, "%d.jpg", time);
        File mypath = new File(directory, nomImage);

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
        // Directory and name are joined with "---" so that the readers can split them apart and
        // rebuild the path with "/".
        String fileImgPath = directory.getAbsolutePath() + "---" + nomImage;
        return fileImgPath;
    }

    /**
     * Base64-encodes each new bitmap, joins all values into one text, writes it to a temporary
     * file and returns the file's path, or "" on IOException. Slots without a new bitmap keep
     * whatever imageCogest already holds, such as the Base64 text prepared by
     * validateInputFormation for a stored record.
     */
    private String generateImgInFile(String fileName) {
        String resultatGlobal = "";
        if (bitmapCogest1 != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmapCogest1.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            imgBytes1 = stream.toByteArray();
            // Base64.DEFAULT inserts a line break every 76 characters of output.
            imageCogest1 = Base64.encodeToString(imgBytes1, Base64.DEFAULT);
        }
        if (bitmapCogest2 != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmapCogest2.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            imgBytes2 = stream.toByteArray();
            imageCogest2 = Base64.encodeToString(imgBytes2, Base64.DEFAULT);
        }
        if (bitmapCogest3 != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmapCogest3.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            imgBytes3 = stream.toByteArray();
            imageCogest3 = Base64.encodeToString(imgBytes3, Base64.DEFAULT);
        }
        if (bitmapCogest4 != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmapCogest4.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            imgBytes4 = stream.toByteArray();
            imageCogest4 = Base64.encodeToString(imgBytes4, Base64.DEFAULT);
        }
        //=============================================
        //Envoyer sous forme de chaîne
        //Générer le fichier txt
        String dataString =
                this.txtIdEditeur + SEPARATOR +
                        this.txtNomEditeur + SEPARATOR +
                        this.txtNomCogest + SEPARATOR +
                        this.txtTypeCogest + SEPARATOR +
                        this.txtDebutCogest + SEPARATOR +
                        this.txtFinCogest + SEPARATOR +
                        this.txtPaysCogest + SEPARATOR +
                        this.txtCommuneCogest + SEPARATOR +
                        this.txtVillageCogest + SEPARATOR +
                        this.txtThemeCogest + SEPARATOR +
                        this.txtDescript + SEPARATOR +
                        this.txtOrgCogest + SEPARATOR +
                        "Neant" + SEPARATOR +
                        this.txtContactCogest + SEPARATOR +
                        this.txtQualiteCogest + SEPARATOR +
                        this.txtNbrPers + SEPARATOR +
                        this.txtNbOp1 + SEPARATOR +
                        this.txtNbOp2 + SEPARATOR +
                        this.formLati + SEPARATOR +
                        this.formLongi + SEPARATOR +
                        this.imageCogest1 + SEPARATOR +
                        this.imageCogest2 + SEPARATOR +
                        this.imageCogest3 + SEPARATOR +
                        this.imageCogest4;
        //
        String extension = ".txt";
        // The text holds 24 values in a fixed order, joined by 23 separators: editor id and name,
        // responsible name, type, start and end dates, country, commune, village, theme,
        // description, organisation, the constant "Neant", contact, quality, person count, the two
        // operator counts, latitude, longitude and the four images. A null value, such as a
        // country never selected, is written as the text "null".
        try {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String fileNameTest = "cogestion";
            // createTempFile puts random digits between "cogestion" and ".txt" in the app-specific
            // external Documents directory. If getExternalFilesDir returns null, the system
            // temporary directory is used instead.
            fileData = File.createTempFile(fileNameTest, extension, cogestContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS));
            // FileWriter uses the platform default charset, which is UTF-8 on Android.
            FileWriter fileWrite = new FileWriter(fileData);
            try {
                fileWrite.write(dataString);
                fileWrite.flush();
            } finally {
                // Closing in finally releases the file even when write or flush throws; the
                // IOException then reaches the outer catch.
                fileWrite.close();
            }
            // A non-empty path is the success signal checked by the complete-save button.
            resultatGlobal = fileData.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            resultatGlobal = "";
        }
        return resultatGlobal;
    }
    /**
     * Upper-cases every word but the last and capitalises the last one: "ab cd ef" becomes "AB CD
     * Ef". A single word gets a leading space, so "ab" gives " Ab". An empty string throws
     * StringIndexOutOfBoundsException at substring(0, 1); the temporary path replaces an empty
     * name with the editor name before calling this method.
     */
    private String transformNom(String nomAutoCom)
    {
        String[] tabStrings = nomAutoCom.split(" ");
        String prenomAuto = "";
        String nomAuto = "";
        // Consecutive spaces produce empty tokens, so a double space between two leading words is
        // kept in the result, while spaces at the ends are removed by trim.
        for (int t =0; t<tabStrings.length-1; t++)
        {
            nomAuto = nomAuto+" " +tabStrings[t].toUpperCase();
        }
        String lastWord = tabStrings[tabStrings.length-1].substring(0, 1)
                .toUpperCase()+tabStrings[tabStrings.length-1].substring(1)
                .toLowerCase();
        prenomAuto = nomAuto.trim()+" "+lastWord;
        return prenomAuto;
    }

    /**
     * Uploads fileData in an AsyncTask and reports the reply through dialogueBox. The progress
     * dialog created by the complete-save button must already be showing.
     */
    private void saveDataToServer()
    {
        // Starts the bar at 0 before any bytes are counted.
        pDialogFile.setProgress(0);
        urlSaveCogest = getString(R.string.app_url_api) + "cogestion";
        // Captured in a final local so the anonymous task can use it.
        final File file = fileData;
        final AsyncTask<Integer, Integer, String> asyncTask = new AsyncTask<Integer, Integer, String>() {

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected String doInBackground(Integer... params) {
                // Only the bare file name, such as "cogestion123.txt", is passed on, together with
                // the File itself.
                String filePath = file.getName();
                try {
                    // Gives "txt" for the generated file.
                    String fileExtension = getFileExt(filePath);
                    String uploadToken = "someUploadToken";
                    // RequestBuilder assembles the multipart body from the name, extension, token,
                    // file and the "cogestion" label. CountingRequestBody wraps it so that the
                    // bytes written can be reported.
                    MultipartBody requestBody =
                            RequestBuilder.uploadRequestBody(filePath, fileExtension, uploadToken, file,"cogestion");
                    CountingRequestBody countingRequestBody =
                            new CountingRequestBody(requestBody, new CountingRequestBody.Listener() {
                        @Override
                        public void onRequestProgress(long bytesWritten, long contentLength) {
                            // Float arithmetic: 2500 of 10000 bytes gives 25. With a zero length,
                            // 0/0 is NaN and fails the >= 0 test, so no update is published.
                            // publishProgress hands the value to onProgressUpdate on the UI
                            // thread.
                            float percentage = 100f * bytesWritten / contentLength;
                            if (percentage >= 0) publishProgress(Math.round(percentage));
                        }
                    });
                    // Runs on the background thread; the returned string is the reply tested in
                    // onPostExecute.
                    response = ApiOkHttp.POST(client,urlSaveCogest,countingRequestBody);
                } catch (IOException exc) {
                    exc.printStackTrace();
                    response = "connexion_interrompue";
                }
                // This returns the shared response field, not a local. After an IOException it
                // holds "connexion_interrompue". onPostExecute then shows that value.
                return response;
            }

            @Override
            protected void onPostExecute(String serverResponse) {
                // onPostExecute runs on the UI thread, so the dialog can be dismissed and other
                // dialogs shown from here.
                pDialogFile.dismiss();
                if (serverResponse != null) {
                    // Reply matching ignores case. "ok", "duplique" and "500" each get their own
                    // message, and anything else is shown raw.
                    if(serverResponse.equalsIgnoreCase("ok"))////Donnée réussie pour le moment
                    {
                        // After a successful upload of a record loaded from the database,
                        // deleteCogestion is called with a Cogestion built from formIdSelected.
                        if(dbExiste)
                        {
                            Cogestion chofo = new Cogestion(formIdSelected,"Theme","Début","Fin","Lieu","Village",0,0);
                            dbCogest.deleteCogestion(chofo);
                        }
                        //////////////////////////////////////////////////////
                        Calendar calEnvoi = Calendar.getInstance();
                        // The hour is read when the upload finishes, unlike calFile, which was
                        // read at view creation.
                        int hour = calEnvoi.get(Calendar.HOUR_OF_DAY); // gets hour in 24h format
                        int minute = calEnvoi.get(Calendar.MINUTE);
                        // The time added here is when the upload finished. Minutes are not
                        // zero-padded: 9:05 gives "9h:5min". The history entry that follows keeps
                        // at most the first 15 characters of the theme.
                        currentDateFile = currentDateFile + "  à  " + hour + "h" + ":" + minute + "min";
                        //Mise à jour du fichier
                        dbCogest.addLocalFichier(new Fichier(txtThemeCogest.substring(0, Math.min(15, txtThemeCogest.length())),txtCommuneCogest+" "+txtVillageCogest,currentDateFile));
                        //////////////////////////////////////////////////////
                        dialogueBox("ok"); ///Succès
                        //Supprimer les fichiers générés dans le dossier Documents
                        deleteGeneratedFiles();
                    } else if(serverResponse.equalsIgnoreCase("duplique"))
                    {
                        // The temporary file stays on disk after a duplicate or error reply; only
                        // the success branch deletes it.
                        dialogueBox("duplique"); ///Doublon
                    }
                    else if(serverResponse.equalsIgnoreCase("500"))
                    {
                        // The literal reply "500" maps to the server-failure message.
                        dialogueBox("echec_serveur"); ///Problème du serveur
                    }
                    else //Erreur inconnue-erreur d'écriture sur le serveur
                    {
                        // The raw reply ends up in dialogueBox's fallback branch, shown after an
                        // error heading.
                        Log.e("*****PROGRESS RESULT","Erreur onPostExecute "+serverResponse+"---"+response);
                        dialogueBox(serverResponse);
                    }
                }
                else//Si une erreur survient (response=null)
                {
                    Log.e("*****SEND RESULT","Erreur onPostExecute "+serverResponse+"---"+response);
                    // serverResponse is null here, so response is passed instead. If that is null
                    // too, dialogueBox throws inside its try block and only the stack trace is
                    // printed.
                    dialogueBox(response);
                }
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
                // Receives the rounded percentage published from the background thread.
                pDialogFile.setProgress(progress[0]);

            }
        };
        // No parameters are passed; the task gets everything it needs from fields and captured
        // locals.
        asyncTask.execute();
    }

    /**
     * Builds a multipart form with the text file and each field as a separate part, and posts it
     * asynchronously with OkHttp.
     */
    private void oldSaveDataToServer()
    {
        urlSaveCogest = getString(R.string.app_url_api) + "cogestion";
        //
        ArrayList<File> filesToSend = new ArrayList<>();
        filesToSend.add(fileData);
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        for (int i = 0; i < filesToSend.size(); i++) {
            File fileSend = filesToSend.get(i);
            // The MIME type is derived from the file extension; ".txt" maps to "text/plain".
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile( fileSend).toString());
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
            builder.addFormDataPart("cogest"+i, fileSend.getName(),
                    RequestBody.create(fileSend, MediaType.parse(type)));
        }

        builder.addFormDataPart("user_id", ""+ txtIdEditeur);
        builder.addFormDataPart("nom_editeur", txtNomEditeur);
        builder.addFormDataPart("nom_form", txtNomCogest);
        builder.addFormDataPart("type_recup", txtTypeCogest);
        builder.addFormDataPart("debut_form", txtDebutCogest);
        builder.addFormDataPart("fin_form", txtFinCogest);
        builder.addFormDataPart("pays_form", txtPaysCogest);
        builder.addFormDataPart("lieu_form",txtCommuneCogest);
        builder.addFormDataPart("village_form", txtVillageCogest);
        builder.addFormDataPart("theme", txtThemeCogest);
        builder.addFormDataPart("descript_form", txtDescript);
        builder.addFormDataPart("org_form", txtOrgCogest);
        builder.addFormDataPart("org_bene", "Neant");
        builder.addFormDataPart("contact_groupe", txtContactCogest);
        builder.addFormDataPart("satisfaction", txtQualiteCogest);
        builder.addFormDataPart("nb_h", ""+txtNbrPers);
        builder.addFormDataPart("nb_f", ""+txtNbOp1);
        builder.addFormDataPart("nb_total", ""+txtNbOp2);
        builder.addFormDataPart("lati", ""+formLati);
        builder.addFormDataPart("longi", ""+formLongi);
        //
        CountingRequestBody.Listener progressListener = new CountingRequestBody.Listener() {
            @Override
            public void onRequestProgress(long bytesWritten, long contentLength) {
                // The bar is updated only while bytes remain and the length is known; 500 of 2000
                // bytes gives 25.
                if (bytesWritten < contentLength && contentLength>0){
                    int fileProg = (int) Math.round(((double)bytesWritten/(double)contentLength)*100);
                    pDialogFile.setProgress(fileProg);
                }
            }
        };
        // The network interceptor wraps each request body in CountingRequestBody, so progress
        // follows the bytes actually written. Requests without a body pass through unchanged.
        OkHttpClient clientOk = new OkHttpClient.Builder()
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request originalRequest = chain.request();
                        if (originalRequest.body() == null) {
                            return chain.proceed(originalRequest);
                        }
                        Request progressRequest = originalRequest.newBuilder()
                                .method(originalRequest.method(),
                                        new CountingRequestBody(originalRequest.body(), progressListener))
                                .build();

                        return chain.proceed(progressRequest);
                    }
                })
                .build();
        MultipartBody formBodyOk = builder.build();
        Request requestOk = new Request.Builder()
                .url(urlSaveCogest)
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .post(formBodyOk)
                .build();
        Call call = clientOk.newCall(requestOk);
        // enqueue returns at once, and both callbacks run on an OkHttp worker thread, which is why
        // the result dialogs are posted through runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                pDialogFile.dismiss();
                //Supprimer les fichiers générés dans le dossier Documents
                deleteGeneratedFiles();
                //////
                String fullErrorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
                Log.e("****TRANSFERT***", "Erreur: "+fullErrorMessage);
                if(fullErrorMessage.equalsIgnoreCase("timeout"))
                {
                    if(dbExiste)
                    {
                        Cogestion chofo = new Cogestion(formIdSelected,"Theme","Début","Fin","Lieu","Village",0,0);
                        dbCogest.deleteCogestion(chofo);
                    }
                    //////////////////////////////////////////////////////
                    int hour = calFile.get(Calendar.HOUR_OF_DAY); // gets hour in 24h format
                    int minute = calFile.get(Calendar.MINUTE);
                    currentDateFile = currentDateFile + "  à  " + hour + "h" + ":" + minute + "min";
                    //Mise à jour du fichier
                    dbCogest.addLocalFichier(new Fichier(txtThemeCogest.substring(0, Math.min(15, txtThemeCogest.length())),txtCommuneCogest+" "+txtVillageCogest,currentDateFile));
                    //////////////////////////////////////////////////////
                    fullErrorMessage = "ok";
                }
                // reponseOkHttp passes the message to the posted Runnable.
                reponseOkHttp = fullErrorMessage;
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
                //Supprimer les fichiers générés dans le dossier Documents
                deleteGeneratedFiles();
                //////
                final String serverResponse = response.body().string();
                // Any 2xx status counts as success; 400 maps to "duplique" and every other status
                // to "error".
                if (response.isSuccessful())
                {
                    reponseOkHttp = "ok";
                    if(dbExiste)
                    {
                        Cogestion chofo = new Cogestion(formIdSelected,"Theme","Début","Fin","Lieu","Village",0,0);
                        dbCogest.deleteCogestion(chofo);
                    }
                    //////////////////////////////////////////////////////
                    int hour = calFile.get(Calendar.HOUR_OF_DAY); // gets hour in 24h format
                    int minute = calFile.get(Calendar.MINUTE);
                    currentDateFile = currentDateFile + "  à  " + hour + "h" + ":" + minute + "min";
                    //Mise à jour du fichier
                    dbCogest.addLocalFichier(new Fichier(txtThemeCogest.substring(0, Math.min(15, txtThemeCogest.length())),txtCommuneCogest+" "+txtVillageCogest,currentDateFile));
                    //////////////////////////////////////////////////////

                }
                else if(response.code() == 400)
                {
                    reponseOkHttp = "duplique";
                } else
                {
                    //Erreur inconnue-erreur d'écriture sur le serveur
                    reponseOkHttp = "error";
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
     * Returns the text after the last dot, so "cogestion123.txt" gives "txt". With no dot,
     * lastIndexOf returns -1 and the whole name is returned.
     */
    private static String getFileExt(String fileName)
    {
        return fileName.substring((fileName.lastIndexOf(".") + 1), fileName.length());
    }

    /**
     * Maps a reply or status code to a message for CustomDialogView. The codes "ok", "duplique",
     * "TemporaireOk" and "TemporaireModOk" also call afficherFrag and leave the form; the error
     * codes keep the form so the user can try again.
     */
    private void dialogueBox(String serverResponse) {
        CustomDialogView cdv = new CustomDialogView();
        try {
            // A null serverResponse throws NullPointerException here; it is caught below, and no
            // dialog appears.
            if (serverResponse.equalsIgnoreCase("ok")) {
                cdv.showCustomDialog(getActivity(), "Données sauvegardées et envoyées avec succès !", 1);
                afficherFrag();
            } else if (serverResponse.equalsIgnoreCase("echec")) {
                // "echec" shows the network error text from the string resources.
                String erreur_message = getString(R.string.volley_error_network);
                cdv.showCustomDialog(getActivity(), erreur_message, 0);
            } else if (serverResponse.equalsIgnoreCase("duplique")) {
                cdv.showCustomDialog(getActivity(), "Donnée doublon. Veuillez corriger les informations et renvoyer.\n Merci", 2);
                afficherFrag();
            } else if (serverResponse.equalsIgnoreCase("TemporaireOk")) {
                cdv.showCustomDialog(getActivity(), "Enregistrement temporaire effectué avec succès. \n Merci", 1);
                afficherFrag();
            } else if (serverResponse.equalsIgnoreCase("TemporaireModOk")) {
                cdv.showCustomDialog(getActivity(), "Données temporaires modifiées avec succès.", 1);
                afficherFrag();
            } else if (serverResponse.equalsIgnoreCase("TemporaireErreur")) {
                cdv.showCustomDialog(getActivity(), "Erreur lors de l'enregistrement temporaire. Veuillez réessayer s'il vous plait", 0);
            } else if (serverResponse.equalsIgnoreCase("connexion_interrompue")) {
                String echecInterne = "Connexion interrompue. Veuillez vérifier votre connexion internet et réessayer";
                cdv.showCustomDialog(getActivity(), echecInterne, 0);
            } else {
                // Any unrecognised reply is shown word for word after the heading, server error
                // bodies included.
                String echecErreur = "Erreur !!! \n" + serverResponse;
                cdv.showCustomDialog(getActivity(), echecErreur, 0);
            }
        } catch (NullPointerException npEx) {
            npEx.printStackTrace();
        }

    }

    /**
     * Replaces the content of R.id.lytMainActivity with a new ThemeFragment. There is no
     * addToBackStack call, so Back does not return to this form.
     */
    private void afficherFrag() {
        //Aller vers la page d'accueil
        FragmentTransaction fragTransac = getFragmentManager().beginTransaction();
        fragTransac.replace(R.id.lytMainActivity, ThemeFragment.newInstance("Ok","Ok"));
        // commit is asynchronous; the replacement happens on a later pass of the main thread.
        fragTransac.commit();
    }
    /**
     * Removes the temporary upload file by trying File.delete, then the canonical file, then
     * Context.deleteFile with the same name.
     */
    private void deleteGeneratedFiles() {
        //Supprimer les fichiers générés dans le dossier Documents
        try {
            boolean deleted = fileData.delete();
            if (!deleted) {
                fileData.getCanonicalFile().delete();
                if (fileData.exists()) {
                    // Context.deleteFile works on the app's internal files directory, so this step
                    // removes a file only if one with that name is there.
                    cogestContext.deleteFile(fileData.getName());
                }
            }
        } catch (Exception ex) {
            // Any exception, including one from a null fileData, is printed and otherwise ignored.
            ex.printStackTrace();
        }
    }
}
