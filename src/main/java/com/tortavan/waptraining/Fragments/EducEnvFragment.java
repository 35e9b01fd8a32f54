/*
 * Drives a form for recording an education activity. The user fills text fields, spinners and date
 * pickers and attaches four photos from the camera or the gallery. The form is then either kept as
 * a local draft or uploaded. onCreateView wires the views and loads the profile lists into the
 * spinner adapters. When the arguments carry a positive formIdSelected, it also refills every
 * field from the matching DatabaseHandler row. The draft button fills defaults, writes the photos
 * to private storage and inserts or updates a row; the complete button validates strictly, writes
 * every value and Base64 photo into a text file and posts it in the background, and the reply text
 * picks the dialog shown and whether the draft is deleted.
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

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.tortavan.waptraining.Activities.MainActivity;
import com.tortavan.waptraining.Models.EducEnv;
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

/**
 * Hosted only in MainActivity: onCreateView casts the activity to MainActivity for the GPS calls
 * and to AppCompatActivity for the action bar, so any other host fails with ClassCastException.
 * Most state lives in fields that several callbacks share, so the order in which handlers run
 * matters as much as each method alone.
 */
public class EducEnvFragment extends Fragment {
    /// str
    private String strNomEduc;
    /**
     * Filled only by the country spinner's selection listener; recupDataField does not read
     * spinners, so it stays null until the spinner reports a selection.
     */
    private String strPaysEduc;
    /**
     * The signed-in user's name from PrefManager, set by recupDataProfil. It prefills the
     * responsible-person field on a new form, seeds the autocomplete list when no names are saved,
     * and is the second field of the upload file.
     */
    private String strEditeurEduc;
    private String strDescriptEduc;
    /**
     * Commune text from the form. sendEducDataTampon appends the evaluator count to it as
     * commune____count before storing a draft; recupDataField reloads the plain text on every
     * button press, so the suffix does not pile up across saves.
     */
    private String strLieuEduc;
    private String strVillageEduc;
    private String strOrgEduc;
    private String strCtcEduc;
    private String strDebutEduc;
    private String strFinEduc;
    /**
     * Set by the theme spinner listener; both validators replace a null or empty value with Neant.
     */
    private String strThemeEduc;
    private String strEcoleEduc;
    /**
     * The five satisfaction shares as typed. The validators turn blanks into 0, and they are
     * stored joined as a-b-c-d-e, for example 40-30-20-10-0.
     */
    private String strSatis1;
    private String strSatis2;
    private String strSatis3;
    private String strSatis4;
    private String strSatis5;

    /**
     * Raw count texts; the validators parse them into valNbF, valNbG and valNbFEval.
     */
    private String strNbF;
    private String strNbG;
    private String strNbFEval;

    /**
     * Per-photo location stamps written by the camera callback as latitude***longitude***d/m/yyyy
     * h:m. Each stays empty unless a fix was available when its photo was taken, or it is loaded
     * from a stored draft.
     */
    private String strCoord1="";
    private String strCoord2="";
    private String strCoord3="";
    private String strCoord4="";

    private ArrayAdapter<String> adapterListeThemeEduc;
    /**
     * Backing lists for the theme and organisation spinners. The adapters built in loadSpinnerEduc
     * wrap these same lists, so recupDataProfil must fill them first; loadLocalDBEduc later
     * inserts stored values through those adapters.
     */
    private ArrayList<String> listeThemeEduc = new ArrayList<String>();

    private ArrayAdapter<String> adapterListeOrgEduc;
    private ArrayList<String> listeOrgEduc = new ArrayList<String>();

    /// val
    private int valIdUser;
    /**
     * Sum of boys and girls, computed in the validators and sent as nb_total.
     */
    private int valNbTotal;
    private int valNbF;
    private int valNbG;
    private int valNbFEval;

    /// views
    private EditText editDebEduc;
    private EditText editFinEduc;
    private AutoCompleteTextView editNomEduc;
    private Spinner editThemeEduc;
    private Spinner editOrgEduc;
    private TextInputEditText editDescriptEduc;
    private TextInputEditText editLieuEduc;
    private TextInputEditText editVillageEduc;
    private Spinner editPaysEduc;
    private TextInputEditText editNbFEvalEduc;
    private TextInputEditText editNbFilleEduc;
    private TextInputEditText editNbGarcEduc;
    private TextInputEditText editEcoleEduc;
    private TextInputEditText editCtcEduc;
    private TextInputEditText editSatisEduc1;
    private TextInputEditText editSatisEduc2;
    private TextInputEditText editSatisEduc3;
    private TextInputEditText editSatisEduc4;
    private TextInputEditText editSatisEduc5;

    private ImageView imgEduc1;
    private ImageView imgEduc2;
    private ImageView imgEduc3;
    private ImageView imgEduc4;

    private TextView txtHintImg1;
    private TextView txtHintImg2;
    private TextView txtHintImg3;
    private TextView txtHintImg4;

    private Button btnImgEduc1;
    private Button btnImgEduc2;
    private Button btnImgEduc3;
    private Button btnImgEduc4;

    private Button btnSaveTamponEduc;
    private Button btnSaveCompleteEduc;

    /**
     * Decoded photos for the four slots. Null means no new picture was chosen in this view;
     * validation then either rejects the slot or, for an edited draft, falls back to the stored
     * image.
     */
    private Bitmap bitmapEduc1;
    private Bitmap bitmapEduc2;
    private Bitmap bitmapEduc3;
    private Bitmap bitmapEduc4;

    // Calendar
    private int mYear, mMonth, mDay;
    private int mYearFin, mMonthFin, mDayFin;

    private PrefManager prefManEduc;
    private LinearLayout lytEducFrag;
    /**
     * Shared decode options with inSampleSize 4, so each side is divided by 4: a 4000x3000 photo
     * decodes to 1000x750, one sixteenth of the pixels.
     */
    private BitmapFactory.Options optionsGlobale;

    /**
     * Scratch date and time parts shared by the GPS stamp code and the sent-file label; each
     * writer sets them just before use.
     */
    private int jour,mois,annee;
    private int heure,minute;
    /**
     * Calendar read once in onCreateView. The timeout and success paths of oldSaveDataToServer
     * take their hour and minute from it, while saveDataToServer replaces it when an upload
     * succeeds.
     */
    private Calendar calFile;

    //camera
    protected static final int CAMERA_REQUEST = 0 ;
    protected static final int GALLERY_PICTURE = 1;
    /**
     * Used for the picker started from onRequestPermissionsResult. Any successful non-zero request
     * code goes through the second branch of onActivityResult, which reads the image URI from the
     * result intent.
     */
    final int PICK_IMAGE_REQUEST = 111;
    //Permissions
    final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;
    final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 124;
    final int MY_PERMISSIONS_REQUEST_CAMERA = 125;

    /**
     * Path of the last photo file. createImageFile stores a bare absolute path, which
     * displayPicture reads with decodeFile. The write-permission handler stores a file: URI, which
     * onActivityResult reads through Uri.parse and the content resolver.
     */
    private String currentPhotoPathEduc ="";

    /**
     * JPEG bytes of each slot, kept only long enough to produce the Base64 text in strImg1 to
     * strImg4.
     */
    private byte []imgBytes1;
    private byte []imgBytes2;
    private byte []imgBytes3;
    private byte []imgBytes4;

    /**
     * Slot selectors. A button sets one flag before launching the capture, and the result
     * callbacks use it to pick which ImageView, bitmap and path to fill, then clear it. The
     * clearing must come after displayPicture, which reads the flag itself.
     */
    private boolean isImg1=false;
    private boolean isImg2=false;
    private boolean isImg3=false;
    private boolean isImg4=false;

    /**
     * Image reference per slot; its form depends on the stage. It can be a temp file path from
     * createImageFile, a gallery path (possibly null), a dir---file pair after a draft save, or
     * Base64 JPEG text just before upload.
     */
    private String strImg1="";
    private String strImg2="";
    private String strImg3="";
    private String strImg4="";
    /**
     * Id of the draft being edited, read from the arguments; 0 means a new form.
     */
    private int formIdSelected=0;
    private int serverResponseCode=202;
    private Intent pictureActionIntent = null;

    private DatabaseHandler dbEduc;
    /**
     * True once loadLocalDBEduc has loaded a stored draft. It switches the draft save to an
     * update, makes validation reuse stored images and coordinates, and makes a successful upload
     * delete the draft.
     */
    private boolean dbExiste = false;
    /**
     * Number of drafts in the local database at view creation; a new draft gets id tailleDB + 1,
     * so 3 existing rows give id 4.
     */
    private int tailleDB=0;

    private Context educContext = null;
    private MainActivity mainActivityInstance= null;
    private String txtAutoComplete ="";

    /**
     * Names added during this view, normalised by transformNom and handed to PrefManager on each
     * draft save.
     */
    private Set autoCompleteSet;
    private String[]tabAutoComplete;

    /**
     * Coordinates used when no GPS fix has been fetched; replaced by
     * MainActivity.currentPosition() whenever isCoordGpsFetch() reports a fix.
     */
    private double tabCoordEduc[]={10.311,1.382};

    /**
     * Set when no fix was available at view creation, so both validators ask for a position again
     * before reading tabCoordEduc.
     */
    private boolean attendreGps;
    /**
     * Activity coordinates that are stored and sent; the initial 1.0 acts as the unset marker that
     * validateInputEducEnv replaces from tabCoordEduc.
     */
    private double educLati =1.0;
    private double educLongi =1.0;

    private ProgressDialog progressDialogTampon;

    private String finalFichierPath="";
    private String reponseOkHttp="";

    /**
     * Label stored in the sent-file history, built in onCreateView as Donnée envoyée le d/m/yyyy
     * and extended with the hour and minute when a send is recorded.
     */
    private String currentDateFile="";

    private ProgressDialog pDialogFile;
    /**
     * Text file written by generateImgInFile and read by both upload methods; it must exist before
     * saveDataToServer runs.
     */
    private File fileData;
    private String urlSaveEduc="";
    private OkHttpClient client;
    /**
     * Reply of ApiOkHttp.POST, written on the background thread and read again in onPostExecute
     * for the failure message.
     */
    private String response;

    /**
     * Registered in a field initializer because registerForActivityResult has to be called before
     * the fragment is created. It receives the camera result; the photo itself is read from
     * currentPhotoPathEduc, since EXTRA_OUTPUT makes the camera write to that file.
     */
    private ActivityResultLauncher<Intent> launchCameraActivity= registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode()==Activity.RESULT_OK) {
                        Intent intent = result.getData();
                        if (isImg1) {
                            // displayPicture picks the bitmap field from isImg1, so the flag is
                            // cleared only afterwards; the bitmap argument is the old field value.
                            displayPicture(imgEduc1, bitmapEduc1);
                            isImg1 = false;
                            txtHintImg1.setText("");
                            // A position is requested, then the current one is read only if
                            // MainActivity reports that it was fetched.
                            mainActivityInstance.currentPositionByGps();
                            if (mainActivityInstance.isCoordGpsFetch()) {
                                double[] tabCoord = mainActivityInstance.currentPosition();
                                // A first coordinate equal to 1 is treated as no fix, so no stamp
                                // is written and strCoord1 keeps its previous value.
                                if (tabCoord[0]!=1) {
                                    Calendar calendar = Calendar.getInstance();
                                    annee = calendar.get(Calendar.YEAR);
                                    mois = calendar.get(Calendar.MONTH);
                                    jour = calendar.get(Calendar.DAY_OF_MONTH);
                                    heure = calendar.get(Calendar.HOUR_OF_DAY);
                                    minute = calendar.get(Calendar.MINUTE);
                                    // Example: position 11.5, 1.25 at day 5, month index 2, 9:07
                                    // gives 11.5***1.25***5/3/yyyy 9:7; the month is shifted by
                                    // one and nothing is zero-padded.
                                    strCoord1 = tabCoord[0] + "***" + tabCoord[1] + "***" + jour + "/" + (mois + 1) + "/" + annee + " " + heure + ":" + minute;
                                }else {
                                    displayToast("Patientez un instant le temps de localisation");
                                }
                            } else {
                                displayToast("Patientez un instant le temps de localisation");
                            }
                        }
                        // Each slot is tested with its own if rather than else-if; a capture
                        // normally sets only one flag, so one branch runs.
                        if (isImg2) {
                            displayPicture(imgEduc2, bitmapEduc2);
                            isImg2 = false;
                            txtHintImg2.setText("");
                            mainActivityInstance.currentPositionByGps();
                            if (mainActivityInstance.isCoordGpsFetch()) {
                                double[] tabCoord = mainActivityInstance.currentPosition();
                                if (tabCoord[0]!=1) {
                                    Calendar calendar = Calendar.getInstance();
                                    annee = calendar.get(Calendar.YEAR);
                                    mois = calendar.get(Calendar.MONTH);
                                    jour = calendar.get(Calendar.DAY_OF_MONTH);
                                    heure = calendar.get(Calendar.HOUR_OF_DAY);
                                    minute = calendar.get(Calendar.MINUTE);
                                    strCoord2 = tabCoord[0] + "***" + tabCoord[1] + "***" + jour + "/" + (mois + 1) + "/" + annee + " " + heure + ":" + minute;
                                }else {
                                    displayToast("Patientez un instant le temps de localisation");
                                }
                            } else {
                                displayToast("Patientez un instant le temps de localisation");
                            }
                        }
                        if (isImg3) {
                            displayPicture(imgEduc3, bitmapEduc3);
                            isImg3 = false;
                            txtHintImg3.setText("");
                            mainActivityInstance.currentPositionByGps();
                            if (mainActivityInstance.isCoordGpsFetch()) {
                                double[] tabCoord = mainActivityInstance.currentPosition();
                                if (tabCoord[0]!=1) {
                                    Calendar calendar = Calendar.getInstance();
                                    annee = calendar.get(Calendar.YEAR);
                                    mois = calendar.get(Calendar.MONTH);
                                    jour = calendar.get(Calendar.DAY_OF_MONTH);
                                    heure = calendar.get(Calendar.HOUR_OF_DAY);
                                    minute = calendar.get(Calendar.MINUTE);
                                    strCoord3 = tabCoord[0] + "***" + tabCoord[1] + "***" + jour + "/" + (mois + 1) + "/" + annee + " " + heure + ":" + minute;
                                }else {
                                    displayToast("Patientez un instant le temps de localisation");
                                }
                            } else {
                                displayToast("Patientez un instant le temps de localisation");
                            }
                        }
                        if (isImg4) {
                            displayPicture(imgEduc4, bitmapEduc4);
                            isImg4 = false;
                            txtHintImg4.setText("");
                            mainActivityInstance.currentPositionByGps();
                            if (mainActivityInstance.isCoordGpsFetch()) {
                                double[] tabCoord = mainActivityInstance.currentPosition();
                                if (tabCoord[0]!=1) {
                                    Calendar calendar = Calendar.getInstance();
                                    annee = calendar.get(Calendar.YEAR);
                                    mois = calendar.get(Calendar.MONTH);
                                    jour = calendar.get(Calendar.DAY_OF_MONTH);
                                    heure = calendar.get(Calendar.HOUR_OF_DAY);
                                    minute = calendar.get(Calendar.MINUTE);
                                    strCoord4 = tabCoord[0] + "***" + tabCoord[1] + "***" + jour + "/" + (mois + 1) + "/" + annee + " " + heure + ":" + minute;
                                }else {
                                    displayToast("Patientez un instant le temps de localisation");
                                }

                            } else {
                                displayToast("Patientez un instant le temps de localisation");
                            }
                        }
                    } else {
                        // A cancelled or failed capture clears every flag, so the next result is
                        // not routed to a stale slot; the temp file path already stored in strImg
                        // stays.
                        isImg1 = false;
                        isImg2 = false;
                        isImg3 = false;
                        isImg4 = false;
                    }
                }
            });

    private ActivityResultLauncher<String> launchGalleryActivity = registerForActivityResult(
            new ActivityResultContracts.GetContent(),
            new ActivityResultCallback<Uri>() {
                @Override
                public void onActivityResult(Uri uri) {
                    if (uri!=null) {
                        if (isImg1) {
                            // Decodes through the content resolver and records the file path from
                            // getRealPathFromUri; unlike the camera path, no GPS stamp is taken.
                            displayPictureGallery(uri, imgEduc1, bitmapEduc1);
                            isImg1 = false;
                            txtHintImg1.setText("");
                        }
                        if (isImg2) {
                            displayPictureGallery(uri, imgEduc2, bitmapEduc2);
                            isImg2 = false;
                            txtHintImg2.setText("");
                        }
                        if (isImg3) {
                            displayPictureGallery(uri, imgEduc3, bitmapEduc3);
                            isImg3 = false;
                            txtHintImg3.setText("");
                        }
                        if (isImg4) {
                            displayPictureGallery(uri, imgEduc4, bitmapEduc4);
                            isImg4 = false;
                            txtHintImg4.setText("");
                        }
                    }else{
                        displayToast("Aucune image sélectionnnée");
                        // Chained assignment clears all four flags at once.
                        isImg1 = isImg2 = isImg3 = isImg4 = false;
                    }
                }
            }
    );

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public EducEnvFragment() {
        // Required empty public constructor
    }

    /**
     * Only the two string parameters go into the arguments. loadLocalDBEduc reads formIdSelected
     * from the same bundle, and Bundle.getInt returns 0 for a missing key, so a fragment built
     * only through this factory opens as a new form.
     */
    public static EducEnvFragment newInstance(String param1, String param2) {
        EducEnvFragment fragment = new EducEnvFragment();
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
     * Builds and wires the whole form. The calls run in a fixed order: profile lists before the
     * spinner adapters, adapters before loadLocalDBEduc, which inserts stored values into them,
     * and currentDateFile before any send.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        lytEducFrag = (LinearLayout) inflater.inflate(R.layout.fragment_educ_env, container, false);
        educContext = getContext();
        client = new OkHttpClient();
        prefManEduc = new PrefManager(educContext);
        autoCompleteSet = new HashSet<String>();
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Education Env");
        mainActivityInstance = (MainActivity)this.getActivity();
        // Asks MainActivity for a position right away. If none is ready, attendreGps makes the
        // validators retry, and tabCoordEduc keeps its initial pair meanwhile.
        mainActivityInstance.currentPositionByGps();
        if (mainActivityInstance.isCoordGpsFetch()){
            tabCoordEduc = mainActivityInstance.currentPosition();
        }else {
            attendreGps = true;
        }
        optionsGlobale = new BitmapFactory.Options();
        optionsGlobale.inSampleSize = 4;
        editNomEduc = lytEducFrag.findViewById(R.id.editNomEduc);
        editThemeEduc = lytEducFrag.findViewById(R.id.editThemeEduc);
        editDescriptEduc = lytEducFrag.findViewById(R.id.editDescriptEduc);
        editDebEduc = lytEducFrag.findViewById(R.id.editDebEduc);
        editFinEduc = lytEducFrag.findViewById(R.id.editFinEduc);
        editLieuEduc = lytEducFrag.findViewById(R.id.editCommuneEduc);
        editVillageEduc = lytEducFrag.findViewById(R.id.editVillageEduc);
        editPaysEduc = lytEducFrag.findViewById(R.id.editPaysEduc);
        editNbFilleEduc = lytEducFrag.findViewById(R.id.editNbFilleEduc);
        editNbGarcEduc = lytEducFrag.findViewById(R.id.editNbGarcEduc);
        editOrgEduc = lytEducFrag.findViewById(R.id.editOrgEduc);
        editCtcEduc = lytEducFrag.findViewById(R.id.editCtcEduc);
        editEcoleEduc = lytEducFrag.findViewById(R.id.editEcoleEduc);
        editNbFEvalEduc = lytEducFrag.findViewById(R.id.editNbFEvalEduc);
        editSatisEduc1 = lytEducFrag.findViewById(R.id.editSatisEduc1);
        editSatisEduc2 = lytEducFrag.findViewById(R.id.editSatisEduc2);
        editSatisEduc3 = lytEducFrag.findViewById(R.id.editSatisEduc3);
        editSatisEduc4 = lytEducFrag.findViewById(R.id.editSatisEduc4);
        editSatisEduc5 = lytEducFrag.findViewById(R.id.editSatisEduc5);
        imgEduc1 = lytEducFrag.findViewById(R.id.imgEduc1);
        imgEduc2 = lytEducFrag.findViewById(R.id.imgEduc2);
        imgEduc3 = lytEducFrag.findViewById(R.id.imgEduc3);
        imgEduc4 = lytEducFrag.findViewById(R.id.imgEduc4);
        txtHintImg1 = lytEducFrag.findViewById(R.id.txtHintImg1);
        txtHintImg2 = lytEducFrag.findViewById(R.id.txtHintImg2);
        txtHintImg3 = lytEducFrag.findViewById(R.id.txtHintImg3);
        txtHintImg4 = lytEducFrag.findViewById(R.id.txtHintImg4);
        btnImgEduc1 = lytEducFrag.findViewById(R.id.btnImgEduc1);
        btnImgEduc2 = lytEducFrag.findViewById(R.id.btnImgEduc2);
        btnImgEduc3 = lytEducFrag.findViewById(R.id.btnImgEduc3);
        btnImgEduc4 = lytEducFrag.findViewById(R.id.btnImgEduc4);
        btnSaveTamponEduc = lytEducFrag.findViewById(R.id.btnSaveTamponEduc);
        btnSaveCompleteEduc = lytEducFrag.findViewById(R.id.btnSaveCompleteEduc);
        // Must run before loadSpinnerEduc, which wraps the two lists filled here and uses
        // strEditeurEduc as the autocomplete fallback.
        recupDataProfil();
        loadSpinnerEduc();
        loadDatePickerEduc();
        calFile = Calendar.getInstance();
        annee = calFile.get(Calendar.YEAR);
        mois = calFile.get(Calendar.MONTH);
        jour = calFile.get(Calendar.DAY_OF_MONTH);
        // For day 5 and month index 2 this gives Donnée envoyée le 5/3/ followed by the year; the
        // time is added only when a send is recorded.
        currentDateFile = "Donnée envoyée le "+jour+"/"+(mois+1)+"/"+annee;
        // Runs last because it inserts stored values into the adapters built just above and may
        // replace the prefilled name.
        loadLocalDBEduc();
        btnImgEduc1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each check returns false after asking for its permission, so a tap that triggers
                // a request starts no capture and the user taps again after granting. Only one
                // permission is requested per tap because the later checks are not reached.
                if (checkPermissionREAD_EXTERNAL_STORAGE(getContext())) {
                    if (checkPermissionWRITE_EXTERNAL_STORAGE(getContext())) {
                        if (checkPermissionCAMERA(getContext())) {
                            // The flag must be set before dispatchTakePictureIntent, because
                            // createImageFile uses it to store the file path in strImg1.
                            isImg1 = true;
                            dispatchTakePictureIntent();
                        }
                    }
                }
            }
        });
        btnImgEduc2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPermissionREAD_EXTERNAL_STORAGE(getContext())) {
                    if (checkPermissionWRITE_EXTERNAL_STORAGE(getContext())) {
                        if (checkPermissionCAMERA(getContext())) {
                            isImg2 = true;
                            dispatchTakePictureIntent();
                        }
                    }
                }
            }
        });
        btnImgEduc3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPermissionREAD_EXTERNAL_STORAGE(getContext())) {
                    if (checkPermissionWRITE_EXTERNAL_STORAGE(getContext())) {
                        if (checkPermissionCAMERA(getContext())) {
                            isImg3 = true;
                            dispatchTakePictureIntent();
                        }
                    }
                }
            }
        });
        btnImgEduc4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPermissionREAD_EXTERNAL_STORAGE(getContext())) {
                    if (checkPermissionWRITE_EXTERNAL_STORAGE(getContext())) {
                        if (checkPermissionCAMERA(getContext())) {
                            isImg4 = true;
                            dispatchTakePictureIntent();
                        }
                    }
                }
            }
        });
        // Complete save: read the fields, validate strictly, write the text file, then upload. The
        // progress dialog is created before writing, so both a write failure and the upload result
        // can dismiss it.
        btnSaveCompleteEduc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are re-read on each press; validation and the written file use only these
                // copies.
                recupDataField();
                if (validateInputEducEnv()) {
                    // Horizontal style so the 0 to 100 values published by the upload task show as
                    // a bar; setCancelable(false) keeps a back press from closing it during the
                    // upload.
                    pDialogFile = new ProgressDialog(getContext());
                    pDialogFile.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    pDialogFile.setCancelable(false);
                    pDialogFile.setMessage("Sauvegarde complète en cours ...");
                    pDialogFile.show();
                    // generateImgInFile returns an empty path when writing fails. It relies on
                    // validateInputEducEnv having already put Base64 text in strImg for
                    // edited-draft slots that have no new bitmap.
                    if (generateImgInFile("educ.txt").isEmpty()) {
                        pDialogFile.dismiss();
                        dialogueBox("Impossible d'écrire le fichier de données.");
                    } else {
                        saveDataToServer();
                    }
                }
            }
        });
        // Draft save: lenient validation fills defaults, then the row is inserted or updated in
        // the local database, with the photos written to private storage.
        btnSaveTamponEduc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recupDataField();
                if (validateInputEducEnvTampon()) {
                    // A new draft takes the current coordinates; an edited one keeps those loaded
                    // from its row.
                    if (!dbExiste) {
                        educLati = tabCoordEduc[0];
                        educLongi = tabCoordEduc[1];
                    }
                    progressDialogTampon = new ProgressDialog(getContext());
                    progressDialogTampon.setIndeterminate(true);
                    progressDialogTampon.setMessage("Sauvegarde temporaire en cours ...");
                    progressDialogTampon.show();
                    // tailleDB is the row count read when the view was created; sendEducDataTampon
                    // adds 1 to get a new id.
                    sendEducDataTampon(tailleDB);
                }
            }
        });
        return lytEducFrag;
    }
    /**
     * Copies the text fields into the str fields, trimmed. Spinner values are not read here; their
     * listeners keep strThemeEduc, strPaysEduc and strOrgEduc current.
     */
    private void recupDataField(){
        strNomEduc = editNomEduc.getText().toString().trim();
        strDescriptEduc = editDescriptEduc.getText().toString().trim();
        strDebutEduc = editDebEduc.getText().toString().trim();
        strFinEduc = editFinEduc.getText().toString().trim();
        strLieuEduc = editLieuEduc.getText().toString().trim();
        strVillageEduc = editVillageEduc.getText().toString().trim();
        strEcoleEduc = editEcoleEduc.getText().toString().trim();
        strCtcEduc = editCtcEduc.getText().toString().trim();
        strNbF = editNbFilleEduc.getText().toString().trim();
        strNbG = editNbGarcEduc.getText().toString().trim();
        strNbFEval = editNbFEvalEduc.getText().toString().trim();
        strSatis1 = editSatisEduc1.getText().toString().trim();
        strSatis2 = editSatisEduc2.getText().toString().trim();
        strSatis3 = editSatisEduc3.getText().toString().trim();
        strSatis4 = editSatisEduc4.getText().toString().trim();
        strSatis5 = editSatisEduc5.getText().toString().trim();
    }

    /**
     * Forwards to the host listener when onAttach found one; otherwise does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * The listener is set only when the host implements the interface, so mListener may stay null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    /**
     * Clears the listener so the fragment keeps no reference to a detached host.
     */
    @Override
    public void onDetach() {
        super.onDetach();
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

    /**
     * Returns true at once below API 23, where permissions are granted at install. From API 23 on,
     * a missing grant leads to either a rationale dialog or a direct request, and false is
     * returned in both cases; the answer arrives later. The context is cast to Activity, so it
     * must be the host activity.
     */
    private boolean checkPermissionREAD_EXTERNAL_STORAGE(final Context context)
    {
        int currentAPIVersion = Build.VERSION.SDK_INT;
        if(currentAPIVersion>= Build.VERSION_CODES.M)
        {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    showDialogGaleriePerm("Stockage externe", context, Manifest.permission.READ_EXTERNAL_STORAGE);
                } else {
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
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
     * Same pattern as the read check, with the write permission and its own request code.
     */
    private boolean checkPermissionWRITE_EXTERNAL_STORAGE(final Context context)
    {
        int currentAPIVersion = Build.VERSION.SDK_INT;
        if(currentAPIVersion>= Build.VERSION_CODES.M)
        {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showDialogCameraPerm("Stockage externe", context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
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
     * Same pattern for the camera permission; its request code falls to the default branch of
     * onRequestPermissionsResult.
     */
    private boolean checkPermissionCAMERA(final Context context)
    {
        int currentAPIVersion = Build.VERSION.SDK_INT;
        if(currentAPIVersion>= Build.VERSION_CODES.M)
        {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.CAMERA)) {
                    showDialogCamPerm("Stockage externe", context, Manifest.permission.CAMERA);
                } else {
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CAMERA},MY_PERMISSIONS_REQUEST_CAMERA);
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
     * Rationale dialog for the read check. The three dialog builders differ only in the request
     * code passed on Yes, which decides the branch taken in onRequestPermissionsResult; dismissing
     * the dialog requests nothing.
     */
    private void showDialogGaleriePerm(final String msg, final Context context, final String permission){
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setCancelable(true);
        alertBuilder.setTitle("Permission requise");
        alertBuilder.setMessage(msg + " permission nécessaire");
        alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{permission},MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
            }
        });
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    /**
     * Rationale dialog tied to the write request code.
     */
    private void showDialogCameraPerm(final String msg, final Context context,final String permission){
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setCancelable(true);
        alertBuilder.setTitle("Permission requise");
        alertBuilder.setMessage(msg + " permission nécessaire");
        alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{permission},MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            }
        });
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    /**
     * Rationale dialog tied to the camera request code.
     */
    private void showDialogCamPerm(final String msg, final Context context, final String permission){
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setCancelable(true);
        alertBuilder.setTitle("Permission requise");
        alertBuilder.setMessage(msg + " permission nécessaire");

        alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{permission},MY_PERMISSIONS_REQUEST_CAMERA);
            }
        });
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    /**
     * Acts on the outcome of a permission request by its request code. A read grant opens an image
     * picker and a write grant starts a camera capture straight away, while a refusal shows a
     * toast. The slot flags are not set here, so the result handlers fill whichever slot is
     * already flagged, if any.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    Intent i = new Intent();
                    i.setType("image/*");
                    i.setAction(Intent.ACTION_PICK);
                    // The chooser result arrives in onActivityResult under PICK_IMAGE_REQUEST.
                    startActivityForResult(Intent.createChooser(i, "Choisissez une image"),PICK_IMAGE_REQUEST);
                }
                else
                {
                    Toast.makeText(getContext(), "Permission refusée", Toast.LENGTH_SHORT).show();
                }
                break;

            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    File photoFile;
                    try {
                        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
                        // This capture goes to the public DCIM/Camera folder rather than app
                        // storage; createTempFile adds a unique middle part after the
                        // JPEG_timestamp_ prefix.
                        File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
                        photoFile = File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", storageDir);
                        // The file: prefix lets onActivityResult rebuild a URI with Uri.parse and
                        // open it through the content resolver.
                        currentPhotoPathEduc = "file:" + photoFile.getAbsolutePath();
                        // FileProvider.getUriForFile throws IllegalArgumentException unless this
                        // authority and the folder are declared for a FileProvider; the camera app
                        // writes to the content URI it returns.
                        Uri photoURI = FileProvider.getUriForFile(educContext, "com.tortavan.waptraining.fileprovider",photoFile);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        // CAMERA_REQUEST is 0, which onActivityResult matches as its camera
                        // branch. An IOException from file creation is only logged, and then no
                        // capture starts.
                        startActivityForResult(intent,CAMERA_REQUEST);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                else
                {
                    Toast.makeText(getContext(), "Permission refusée", Toast.LENGTH_SHORT).show();
                }
                break;

            // The camera request code has no case, so its result goes to the superclass unchanged.
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Handles results from startActivityForResult. Code 0 reads the camera file named by
     * currentPhotoPathEduc, and any other successful code reads the URI in the result intent. Both
     * decode with optionsGlobale into the first flagged slot; else-if means only one slot is
     * filled. A missing file shows a toast, and an opened stream is closed in finally.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == Activity.RESULT_OK && requestCode == 0){

            InputStream imageStream = null;
            try {
                String photoUrl = "";
                photoUrl = currentPhotoPathEduc;
                Uri photoUri = Uri.parse(photoUrl);
                imageStream = educContext.getContentResolver().openInputStream(photoUri);
                if (isImg1) {
                    bitmapEduc1 = BitmapFactory.decodeStream(imageStream, null,optionsGlobale);
                    imgEduc1.setImageBitmap(bitmapEduc1);
                    isImg1 = false;
                    txtHintImg1.setText("");
                    // The camera branch also writes a JPEG copy to private storage.
                    saveToInternalStorage(bitmapEduc1);
                }else if (isImg2) {
                    bitmapEduc2 = BitmapFactory.decodeStream(imageStream, null,optionsGlobale);
                    imgEduc2.setImageBitmap(bitmapEduc2);
                    isImg2 = false;
                    txtHintImg2.setText("");
                    saveToInternalStorage(bitmapEduc2);
                }else if (isImg3) {
                    bitmapEduc3 = BitmapFactory.decodeStream(imageStream, null,optionsGlobale);
                    imgEduc3.setImageBitmap(bitmapEduc3);
                    isImg3 = false;
                    txtHintImg3.setText("");
                    saveToInternalStorage(bitmapEduc3);
                }else if (isImg4) {
                    bitmapEduc4 = BitmapFactory.decodeStream(imageStream, null,optionsGlobale);
                    imgEduc4.setImageBitmap(bitmapEduc4);
                    isImg4 = false;
                    txtHintImg4.setText("");
                    saveToInternalStorage(bitmapEduc4);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(getContext(), "Image non trouvée", Toast.LENGTH_LONG).show();
            } finally {
                if (imageStream != null) {
                    try {
                        imageStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        else if(resultCode == Activity.RESULT_OK){
            InputStream imageStream = null;
            try {
                // This branch expects a result intent that carries a URI, as the picker returns.
                final Uri imageUri = data.getData();
                imageStream = educContext.getContentResolver().openInputStream(imageUri);
                if (isImg1) {
                    bitmapEduc1 = BitmapFactory.decodeStream(imageStream, null,optionsGlobale);
                    imgEduc1.setImageBitmap(bitmapEduc1);
                    isImg1 = false;
                    txtHintImg1.setText("");
                }else if (isImg2) {
                    bitmapEduc2 = BitmapFactory.decodeStream(imageStream, null,optionsGlobale);
                    imgEduc2.setImageBitmap(bitmapEduc2);
                    isImg2 = false;
                    txtHintImg2.setText("");
                }else if (isImg3) {
                    bitmapEduc3 = BitmapFactory.decodeStream(imageStream, null,optionsGlobale);
                    imgEduc3.setImageBitmap(bitmapEduc3);
                    isImg3 = false;
                    txtHintImg3.setText("");
                }else if (isImg4) {
                    bitmapEduc4 = BitmapFactory.decodeStream(imageStream, null,optionsGlobale);
                    imgEduc4.setImageBitmap(bitmapEduc4);
                    isImg4 = false;
                    txtHintImg4.setText("");
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(getContext(), "Image non trouvée", Toast.LENGTH_LONG).show();
            } finally {
                if (imageStream != null) {
                    try {
                        imageStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }else {
            Toast.makeText(getContext(), "Aucune image sélectionnée", Toast.LENGTH_LONG).show();
            isImg1 = isImg2 = isImg3 = isImg4 = false;
        }
    }

    /**
     * Offers gallery or camera for the slot already flagged by the caller; Galerie uses the
     * GetContent launcher and Camera reuses dispatchTakePictureIntent.
     */
    private void startDialog() {
        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(getActivity());
        myAlertDialog.setTitle("Charger une image");
        myAlertDialog.setMessage("Comment désirez-vous choisir l'image ?");
        myAlertDialog.setPositiveButton("Galerie",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        launchGalleryActivity.launch("image/*");
                    }
                });
        myAlertDialog.setNegativeButton("Camera",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dispatchTakePictureIntent();
                    }
                });

        myAlertDialog.show();
    }

    /**
     * Starts a full-size camera capture into a new file. If no app handles ACTION_IMAGE_CAPTURE or
     * the file cannot be created, nothing is launched and the slot flag set by the caller remains
     * set.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // resolveActivity returns null when no installed app can take the picture.
        if (takePictureIntent.resolveActivity(educContext.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
                Log.e("dispatchTakePictureInte","Erreur lors de la création du fichier photo");
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The camera gets a content URI for the file so it can write there; the same
                // file's path is already in currentPhotoPathEduc for decoding afterwards.
                Uri photoURI = FileProvider.getUriForFile(educContext, "com.tortavan.waptraining.fileprovider",photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                launchCameraActivity.launch(takePictureIntent);
            }
        }
    }

    /**
     * Creates an empty JPEG file in the app-specific external Pictures folder. Its path goes into
     * currentPhotoPathEduc and into the strImg field of the first flagged slot. It must run after
     * the caller sets a flag; with none set, only currentPhotoPathEduc changes.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // getExternalFilesDir gives a folder that belongs to the app and is removed when the app
        // is uninstalled.
        File storageDir = educContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        currentPhotoPathEduc = image.getAbsolutePath();
        if (isImg1) {
            strImg1 = image.getAbsolutePath();
        } else if (isImg2) {
            strImg2 = image.getAbsolutePath();
        } else if (isImg3) {
            strImg3 = image.getAbsolutePath();
        } else if (isImg4) {
            strImg4 = image.getAbsolutePath();
        }
        return image;
    }


    /**
     * Shows the photo the camera just wrote. It reads the file at currentPhotoPathEduc, decodes it
     * with optionsGlobale and sets it on the view. The result is then stored in the bitmap field
     * of the flagged slot.
     */
    private void displayPicture(ImageView imgPicture, Bitmap bitmapCurrent){
        // Get the dimensions of the View
        int targetW = imgPicture.getWidth();
        int targetH = imgPicture.getHeight();

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only the width and height are read into outWidth and
        // outHeight, and no pixels are allocated.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(currentPhotoPathEduc, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Determine how much to scale down the image
        int scaleFactor = Math.max(1, Math.min(photoW/targetW, photoH/targetH));
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;

        // The image is decoded with the global options
        Bitmap bitmap = BitmapFactory.decodeFile(currentPhotoPathEduc, optionsGlobale);
        imgPicture.setImageBitmap(bitmap);

        // The flag still being set is what routes the bitmap here, which is why callers clear it
        // afterwards.
        if (isImg1) {
            bitmapEduc1 = bitmap;
        } else if (isImg2) {
            bitmapEduc2 = bitmap;
        } else if (isImg3) {
            bitmapEduc3 = bitmap;
        } else if (isImg4) {
            bitmapEduc4 = bitmap;
        }
    }

    /**
     * Decodes a gallery pick into the flagged slot. The image is streamed from the URI through the
     * content resolver and shown, and its file path is looked up for strImg. An IOException is
     * logged, and no slot field is assigned.
     */
    private void displayPictureGallery(Uri filePath, ImageView imgPicture, Bitmap bitmapCurrent){
        InputStream imageStream = null;
        try {
            int targetW = imgPicture.getWidth();
            int targetH = imgPicture.getHeight();

            // Get the dimensions of the bitmap
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(currentPhotoPathEduc, bmOptions);
            int photoW = bmOptions.outWidth;
            int photoH = bmOptions.outHeight;

            // Determine how much to scale down the image
            int scaleFactor = Math.max(1, Math.min(photoW/targetW, photoH/targetH));
            // Decode the image file into a Bitmap sized to fill the View
            bmOptions.inJustDecodeBounds = false;
            bmOptions.inSampleSize = scaleFactor;
            bmOptions.inPurgeable = true;

            // A gallery pick is usually a content URI, so it is opened through the content
            // resolver rather than as a file.
            imageStream = educContext.getContentResolver().openInputStream(filePath);
            Bitmap bitmap = BitmapFactory.decodeStream(imageStream, null,bmOptions);
            imageStream.close();
            imgPicture.setImageBitmap(bitmap);
            if (isImg1) {
                bitmapEduc1 = bitmap;
                // getRealPathFromUri returns null when no path can be found, so strImg1 may end up
                // null.
                strImg1 = getRealPathFromUri(educContext, filePath);
            } else if (isImg2) {
                bitmapEduc2 = bitmap;
                strImg2 = getRealPathFromUri(educContext, filePath);
            } else if (isImg3) {
                bitmapEduc3 = bitmap;
                strImg3 = getRealPathFromUri(educContext, filePath);
            } else if (isImg4) {
                bitmapEduc4 = bitmap;
                strImg4 = getRealPathFromUri(educContext, filePath);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a URI to a file-system path. Media documents are looked up by id among the MediaStore
     * images, download documents by id in the public downloads provider, and other content URIs
     * through their own DATA column. File URIs give their path directly, and anything else gives
     * null.
     */
    private static String getRealPathFromUri(Context context, Uri contentUri) {
        String result = null;
        if (DocumentsContract.isDocumentUri(context, contentUri)) {
            String docId = DocumentsContract.getDocumentId(contentUri);
            if (isMediaDocument(contentUri)) {
                // A media document id has the form type:id, for example image:42, so index 1 gives
                // 42 for the _id=? query.
                String[] splittedDocId = docId.split(":");
                String select = "_id=?";
                String[] selectionArgs = new String[] {splittedDocId[1]};
                result = getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, select, selectionArgs);
            } else if (isDownloadsDocument(contentUri)) {
                // Here the whole document id is parsed as a number; Long.valueOf throws
                // NumberFormatException for any id that is not numeric.
                result = getDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId)), null, null);
            }
        } else if ("content".equalsIgnoreCase(contentUri.getScheme())) {
            result = getDataColumn(context, contentUri, null, null);
        } else if ("file".equals(contentUri.getScheme())) {
            result = contentUri.getPath();
        }
        return result;
    }

    /**
     * Queries one column, MediaStore DATA, and returns its value from the first row. An empty
     * cursor, a null cursor or any exception gives null, and an opened cursor is closed in
     * finally.
     */
    private static String getDataColumn(Context context, Uri contentUri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String column = MediaStore.Images.Media.DATA;
        String[] projection = {column};
        try {
            cursor = context.getContentResolver().query(contentUri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } catch (Exception e) {
            // No path available, null is returned
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Authority check for documents served by the media provider.
     */
    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Authority check for documents served by the downloads provider.
     */
    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * Long toast on the context captured in onCreateView.
     */
    private void displayToast(String message){
        Toast.makeText(educContext, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Binds the name autocomplete and the three spinners. The theme and organisation adapters wrap
     * the lists filled by recupDataProfil. The country spinner gets only a listener here;
     * loadLocalDBEduc gives it an adapter when a draft is loaded.
     */
    private void loadSpinnerEduc(){
        // Paramétrage pour l'autoComplétetextView
        ArrayList<String> autrecomplete= prefManEduc.getPrefNomAutoComplete();
        // With no saved names, the list holds only the user's own name from recupDataProfil.
        if (autrecomplete==null) {
            autrecomplete = new ArrayList<String>();
            autrecomplete.add(strEditeurEduc);
        }
        tabAutoComplete = new String[autrecomplete.size()];
        for(int j=0;j<autrecomplete.size();j++) {
            tabAutoComplete[j]= autrecomplete.get(j);
        }
        ArrayAdapter<String>adapterAutoComplete=new ArrayAdapter<String>(educContext,android.R.layout.simple_list_item_1,tabAutoComplete);
        editNomEduc.setAdapter(adapterAutoComplete);

        // Paramétrage pour le spinner des domaines
        adapterListeThemeEduc = new ArrayAdapter<String>(getContext(),R.layout.support_simple_spinner_dropdown_item, listeThemeEduc);
        adapterListeThemeEduc.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        editThemeEduc.setAdapter(adapterListeThemeEduc);
        editThemeEduc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // The chosen label is kept as text; the validators replace a missing value with Neant.
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                strThemeEduc = parent.getItemAtPosition(position).toString();
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Paramétrage pour le spinner des pays
        editPaysEduc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                strPaysEduc = parent.getItemAtPosition(position).toString();
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Paramétrage spinner de l'organisme
        adapterListeOrgEduc = new ArrayAdapter<String>(getContext(),R.layout.support_simple_spinner_dropdown_item, listeOrgEduc);
        adapterListeOrgEduc.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        editOrgEduc.setAdapter(adapterListeOrgEduc);
        editOrgEduc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Without a selection, the validators fall back to the default organisation string.
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                strOrgEduc = parent.getItemAtPosition(position).toString();
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Makes French the default locale and the resource configuration locale, then makes both date
     * fields open a picker when they gain focus.
     */
    private void loadDatePickerEduc(){
        // Locale.setDefault changes the default for the whole process, not just for this screen.
        Locale FR = new Locale("FR");
        Locale.setDefault(FR);
        Configuration config = new Configuration();
        config.locale = FR;
        getContext().getResources().updateConfiguration(config, null);

        // The picker opens on focus and starts on today's date, not on any date already in the
        // field.
        editDebEduc.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // To show current date in the datepicker
                    final Calendar mcurrentDate = Calendar.getInstance();
                    mYear = mcurrentDate.get(Calendar.YEAR);
                    mMonth = mcurrentDate.get(Calendar.MONTH);
                    mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

                    DatePickerDialog mDatePicker = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                        public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                            // Dates are written as d-M-yyyy without padding, so day 5 of month
                            // index 0 gives 5-1- followed by the year. validateInputEducEnv checks
                            // only that the text has at least three characters.
                            String strDate = selectedday + "-" + (selectedmonth + 1) + "-" + selectedyear;
                            editDebEduc.setText(strDate);
                        }
                    }, mYear, mMonth, mDay);
                    mDatePicker.show();
                }
            }
        });

        editFinEduc.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // To show current date in the datepicker
                    final Calendar mcurrentDate = Calendar.getInstance();
                    mYearFin = mcurrentDate.get(Calendar.YEAR);
                    mMonthFin = mcurrentDate.get(Calendar.MONTH);
                    mDayFin = mcurrentDate.get(Calendar.DAY_OF_MONTH);

                    DatePickerDialog mDatePickerFin = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                        public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                            String strDateFin = selectedday + "-" + (selectedmonth + 1) + "-" + selectedyear;
                            editFinEduc.setText(strDateFin);
                        }
                    }, mYearFin, mMonthFin, mDayFin);
                    mDatePickerFin.show();
                }
            }
        });
    }

    /**
     * Opens the local database and counts the rows for the next draft id. When formIdSelected is
     * positive, it fills every view from the stored draft and sets dbExiste. Otherwise only the
     * name field is prefilled, with the user's name.
     */
    private void loadLocalDBEduc(){
        dbEduc = new DatabaseHandler(educContext);
        tailleDB = dbEduc.getEducsCount();
        if (getArguments()!=null) {
            formIdSelected = getArguments().getInt("formIdSelected");
        }
        if (formIdSelected>0) {
            EducEnv educEnv = dbEduc.getLocalEduc(formIdSelected);
            String strPays = educEnv.getPays_educ();
            List<String> pays = new ArrayList<String>();
            pays.add("Bénin");
            pays.add("Burkina-Faso");
            pays.add("Niger");

            // A fixed list of three countries. The stored country is inserted at position 0, so it
            // is the first and initially shown entry, and it may also appear again further down.
            ArrayAdapter<String> paysAdapt = new ArrayAdapter<String>(educContext, android.R.layout.simple_spinner_item, pays);
            paysAdapt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            editPaysEduc.setAdapter(paysAdapt);
            paysAdapt.insert(strPays,0);
            paysAdapt.notifyDataSetChanged();
            /// Spinner theme secteur
            String strSpinTheme = educEnv.getTheme_educ();
            // The same insert-at-0 step for theme and organisation; these adapters wrap
            // listeThemeEduc and listeOrgEduc, so the stored label is added to those lists.
            adapterListeThemeEduc.insert(strSpinTheme, 0);
            adapterListeThemeEduc.notifyDataSetChanged();

            /// Spinner organisme
            String strSpinOrg = educEnv.getOrg_educ();
            adapterListeOrgEduc .insert(strSpinOrg, 0);
            adapterListeOrgEduc.notifyDataSetChanged();

            // lieu + nombre d'évaluateurs
            String strLieuNote = educEnv.getLieu_educ();
            // A draft stores the commune and the evaluator count as one string, so Commune____12
            // splits into Commune and 12.
            String[] tabLieu = strLieuNote.split("____");

            editNomEduc.setText(educEnv.getNom_resp());
            editDescriptEduc.setText(educEnv.getDescript_educ());
            editDebEduc.setText(educEnv.getDeb_educ());
            editFinEduc.setText(educEnv.getFin_educ());
            editLieuEduc.setText(tabLieu[0]);
            editVillageEduc.setText(educEnv.getVillage_educ());
            editEcoleEduc.setText(educEnv.getEcole_educ());
            editCtcEduc.setText(educEnv.getContact_grp());
            editNbFilleEduc.setText(String.valueOf(educEnv.getNb_f()));
            editNbGarcEduc.setText(String.valueOf(educEnv.getNb_g()));
            editNbFEvalEduc .setText(tabLieu[1]);  // Nombre total d'hommes et de femmes qui ont evaluer la formation

            String strSatisf = educEnv.getSatis_educ();
            // Satisfaction is stored as five values joined by hyphens, so 40-30-20-10-0 fills the
            // five fields in order.
            String[] tabSatis = strSatisf.split("-");
            editSatisEduc1.setText(tabSatis[0]);
            editSatisEduc2.setText(tabSatis[1]);
            editSatisEduc3.setText(tabSatis[2]);
            editSatisEduc4.setText(tabSatis[3]);
            editSatisEduc5.setText(tabSatis[4]);

            // Stored coordinates replace the live ones, so an edited draft keeps the position of
            // its first save.
            educLati = educEnv.getLati();
            educLongi = educEnv.getLongi();

            // Stamps are loaded too, so a photo slot left unchanged still sends its original
            // location stamp.
            strCoord1 = educEnv.getCoord1();
            strCoord2 = educEnv.getCoord2();
            strCoord3 = educEnv.getCoord3();
            strCoord4 = educEnv.getCoord4();

            String imgEduc1 = educEnv.getImg_educ1();
            String imgEduc2 = educEnv.getImg_educ2();
            String imgEduc3 = educEnv.getImg_educ3();
            String imgEduc4 = educEnv.getImg_educ4();
            // Stored images are dir---file pairs from saveToInternalStorage, joined back with a
            // slash to decode. Only the preview is set; bitmapEduc1 stays null, which is how
            // validation knows to reuse the stored file.
            if (imgEduc1!=null) {
                String[] tabImgEduc1 = imgEduc1.split("---");
                Bitmap myBitmap = null;
                try {
                    myBitmap = BitmapFactory.decodeFile(tabImgEduc1[0]+"/"+tabImgEduc1[1]);
                    this.imgEduc1.setImageBitmap(myBitmap);
                    txtHintImg1.setText("");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            if (imgEduc2!=null) {
                String[] tabImgEduc2 = imgEduc2.split("---");
                Bitmap myBitmap = null;
                try {
                    myBitmap = BitmapFactory.decodeFile(tabImgEduc2[0]+"/"+tabImgEduc2[1]);
                    this.imgEduc2.setImageBitmap(myBitmap);
                    txtHintImg2.setText("");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            if (imgEduc3!=null) {
                String[] tabImgEduc3 = imgEduc3.split("---");
                Bitmap myBitmap = null;
                try {
                    myBitmap = BitmapFactory.decodeFile(tabImgEduc3[0]+"/"+tabImgEduc3[1]);
                    this.imgEduc3.setImageBitmap(myBitmap);
                    txtHintImg3.setText("");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            if (imgEduc4!=null) {
                String[] tabImgEduc4 = imgEduc4.split("---");
                Bitmap myBitmap = null;
                try {
                    myBitmap = BitmapFactory.decodeFile(tabImgEduc4[0]+"/"+tabImgEduc4[1]);
                    this.imgEduc4.setImageBitmap(myBitmap);
                    txtHintImg4.setText("");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            // Set last, after every view is filled.
            dbExiste = true;
        }else {
            // A new form starts with the user's own name as the responsible person.
            editNomEduc.setText(strEditeurEduc);
        }
    }

    /**
     * Strict check for the complete save. It marks every failing field instead of stopping at the
     * first one and puts defaults in the optional values. It parses the counts and, for an edited
     * draft, loads the stored coordinates and Base64 images for slots with no new photo. Returns
     * whether every rule held.
     */
    private boolean validateInputEducEnv() {
        // Retries the position when none was available at view creation; tabCoordEduc keeps its
        // previous pair if there is still no fix.
        if (attendreGps){
            mainActivityInstance.currentPositionByGps();
            if (mainActivityInstance.isCoordGpsFetch()){
                tabCoordEduc = mainActivityInstance.currentPosition();
            }else {
                attendreGps = true;
            }
        }
        boolean valid=true;
        // Nom autoComplete(Nom du formateur)
        if (strNomEduc.isEmpty() || strNomEduc.length() < 3) {
            editNomEduc.setError("Veuillez entrer le nom du responsable chargé de l'activité");
            valid = false;
        } else {
            editNomEduc.setError(null);
        }
        /// Spinner theme secteur
        if (strThemeEduc==null || strThemeEduc.isEmpty()) {
            strThemeEduc="Neant";
        }

        /// Spinner organisme
        if (strOrgEduc ==null || strOrgEduc.isEmpty()) {
            strOrgEduc="RBT-WAP/GIC-WAP";
        }

        //descript_form
        if (strDescriptEduc.isEmpty() || strDescriptEduc.length() < 3) {
            editDescriptEduc.setError("Veuillez entrer une description de l'activité menée");
            valid = false;
        } else {
            editDescriptEduc.setError(null);
        }

        //debut_form
        if (strDebutEduc.isEmpty() || strDebutEduc.length() < 3) {
            editDebEduc.setError("Veuillez entrer une date jj-mm-aaaa");
            valid = false;
        } else {
            editDebEduc.setError(null);
        }
        //fin_form
        if (strFinEduc.isEmpty() || strFinEduc.length() < 3) {
            editFinEduc.setError("Veuillez entrer une date jj-mm-aaaa");
            valid = false;
        } else {
            editFinEduc.setError(null);
        }

        //lieu
        if (strLieuEduc.isEmpty() || strLieuEduc.length() < 3) {
            editLieuEduc.setError("Veuillez entrer une commune correcte");
            valid = false;
        } else {
            editLieuEduc.setError(null);
        }
        //village
        if (strVillageEduc.isEmpty() || strVillageEduc.length() < 3) {
            editVillageEduc.setError("Veuillez entrer un village correcte");
            valid = false;
        } else {
            editVillageEduc.setError(null);
        }

        //ecole
        if (strEcoleEduc.isEmpty() || strEcoleEduc.length() < 1) {
            editEcoleEduc.setError("Veuillez un nombre correcte");
            valid = false;
        } else {
            editEcoleEduc.setError(null);
        }

        //Contact
        if (strCtcEduc.isEmpty() || strCtcEduc.length() < 3) {
            strCtcEduc="00000000";
        }

        //nombre h
        if (strNbG.isEmpty()) {
            editNbGarcEduc.setError("Doit être au moins 0");
            valid = false;
        } else {
            valNbG =Integer.parseInt(strNbG);
            if (valNbG<0){
                editNbGarcEduc.setError("Doit être au moins 0");
                valid = false;
            }else {
                editNbGarcEduc.setError(null);
            }
        }
        //nombre d'év
        if (strNbFEval.isEmpty()) {
            editNbFEvalEduc.setError("Doit être au moins 1");
            valid = false;
        } else {
            valNbFEval =Integer.parseInt(strNbFEval);
            if (valNbFEval<=0){
                editNbFEvalEduc.setError("Doit être au moins 1");
                valid = false;
            }else {
                editNbFEvalEduc.setError(null);
            }
        }
        //nombre f
        if (strNbF.isEmpty()) {
            editNbFilleEduc.setError("Doit être au moins 0");
            valid = false;
        } else {
            valNbF=Integer.parseInt(strNbF);
            // The total is computed here, from the boys count parsed above; 12 boys and 15 girls
            // give 27.
            valNbTotal=valNbG+valNbF;
            if (valNbF<0){
                editNbFilleEduc.setError("Doit être au moins 0");
                valid = false;
            }else {
                editNbFilleEduc.setError(null);
            }
        }

        //satisfaction
        if (strSatis1.isEmpty()) {
            strSatis1="0";
        }
        if (strSatis2.isEmpty()) {
            strSatis2="0";
        }
        if (strSatis3.isEmpty()) {
            strSatis3="0";
        }
        if (strSatis4.isEmpty()) {
            strSatis4="0";
        }
        if (strSatis5.isEmpty()) {
            strSatis5="0";
        }
        // Blank shares count as 0. For example 40, 30, 20, 10 and a blank sum to 100 and pass,
        // three shares of 33.4 sum to about 100.2 and pass, and a sum of 99 fails.
        double sommeSatis=(Float.parseFloat(strSatis1)+Float.parseFloat(strSatis2)+Float.parseFloat(strSatis3)+Float.parseFloat(strSatis4)+Float.parseFloat(strSatis5));
        // The upper bound of 102 leaves room for rounded shares; the error mark goes on the first
        // field only.
        if (sommeSatis <100 || sommeSatis>102){
            editSatisEduc1.setError("La satisfaction globale doit faire 100% et être conforme à la grille");
            valid = false;
        }
        // For a row being edited, coordinates are taken again from the stored row, and so is the
        // stamp of each slot with no new bitmap. Such a slot also reuses the stored image file. A slot with no stored image fails validation.
        if (dbExiste) {
            EducEnv educEnv = dbEduc.getLocalEduc(formIdSelected);
            educLati = educEnv.getLati();
            educLongi = educEnv.getLongi();
            if (bitmapEduc1 == null) {
                strCoord1 = educEnv.getCoord1();
            }
            if (bitmapEduc2 == null) {
                strCoord2 = educEnv.getCoord2();
            }
            if (bitmapEduc3 == null) {
                strCoord3 = educEnv.getCoord3();
            }
            if (bitmapEduc4 == null) {
                strCoord4 = educEnv.getCoord4();
            }
            if (bitmapEduc1 == null) {
                String imgEduc1 = educEnv.getImg_educ1();
                if (imgEduc1 == null) {
                    txtHintImg1.setError("Veuillez sélectionner une image de l'activité");
                    valid = false;
                } else {
                    String[] tabImgEduc1 = imgEduc1.split("---");
                    Bitmap myBitmap = null;
                    try {
                        // The stored value has the form "dir---file.jpg", as written by
                        // saveToInternalStorage. A missing file makes decodeFile return null, so
                        // compress throws and the catch fails validation.
                        myBitmap = BitmapFactory.decodeFile(tabImgEduc1[0] + "/" + tabImgEduc1[1]);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        imgBytes1 = baos.toByteArray();
                        strImg1 = Base64.encodeToString(imgBytes1, Base64.DEFAULT);
                    } catch (Exception e) {
                        e.printStackTrace();
                        txtHintImg1.setError("Veuillez sélectionner une image de l'activité");
                        valid = false;
                    }
                }
            }
            if (bitmapEduc2 == null) {
                String imgEduc2 = educEnv.getImg_educ2();
                if (imgEduc2 == null) {
                    txtHintImg2.setError("Veuillez sélectionner une image de l'activité");
                    valid = false;
                } else {
                    String[] tabImgEduc2 = imgEduc2.split("---");
                    Bitmap myBitmap = null;
                    try {
                        myBitmap = BitmapFactory.decodeFile(tabImgEduc2[0] + "/" + tabImgEduc2[1]);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        imgBytes2 = baos.toByteArray();
                        strImg2 = Base64.encodeToString(imgBytes2, Base64.DEFAULT);
                    } catch (Exception e) {
                        e.printStackTrace();
                        txtHintImg2.setError("Veuillez sélectionner une image de l'activité");
                        valid = false;
                    }
                }
            }
            if (bitmapEduc3 == null) {
                String imgEduc3 = educEnv.getImg_educ3();
                if (imgEduc3 == null) {
                    txtHintImg3.setError("Veuillez sélectionner une image de l'activité");
                    valid = false;
                } else {
                    String[] tabImgEduc3 = imgEduc3.split("---");
                    Bitmap myBitmap = null;
                    try {
                        myBitmap = BitmapFactory.decodeFile(tabImgEduc3[0] + "/" + tabImgEduc3[1]);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        imgBytes3 = baos.toByteArray();
                        strImg3 = Base64.encodeToString(imgBytes3, Base64.DEFAULT);
                    } catch (Exception e) {
                        e.printStackTrace();
                        txtHintImg3.setError("Veuillez sélectionner une image de l'activité");
                        valid = false;
                    }
                }
            }
            if (bitmapEduc4 == null) {
                String imgEduc4 = educEnv.getImg_educ4();
                if (imgEduc4 == null) {
                    txtHintImg4.setError("Veuillez sélectionner une image de l'activité");
                    valid = false;
                } else {
                    String[] tabImgEduc4 = imgEduc4.split("---");
                    Bitmap myBitmap = null;
                    try {
                        myBitmap = BitmapFactory.decodeFile(tabImgEduc4[0] + "/" + tabImgEduc4[1]);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        imgBytes4 = baos.toByteArray();
                        strImg4 = Base64.encodeToString(imgBytes4, Base64.DEFAULT);
                    } catch (Exception e) {
                        e.printStackTrace();
                        txtHintImg4.setError("Veuillez sélectionner une image de l'activité");
                        valid = false;
                    }
                }
            }
        }else {
            // A new form needs a photo in all four slots.
            if (bitmapEduc1 == null) {
                txtHintImg1.setError("Veuillez sélectionner une image de l'activité");
                valid = false;
            } else {
                txtHintImg1.setError(null);
            }
            if (bitmapEduc2 == null) {
                txtHintImg2.setError("Veuillez sélectionner une image de l'activité");
                valid = false;
            } else {
                txtHintImg2.setError(null);
            }
            if (bitmapEduc3 == null) {
                txtHintImg3.setError("Veuillez sélectionner une image de l'activité");
                valid = false;
            } else {
                txtHintImg3.setError(null);
            }
            if (bitmapEduc4 == null) {
                txtHintImg4.setError("Veuillez sélectionner une image de l'activité");
                valid = false;
            } else {
                txtHintImg4.setError(null);
            }
            // 1 is the unset marker from the field initialisers; only that value is replaced by
            // the current coordinates.
            if (educLati==1){
                educLati = tabCoordEduc[0];
            }
            if (educLongi==1){
                educLongi = tabCoordEduc[1];
            }
        }
        return valid;
    }

    /**
     * Reads the user id, name, theme list and organisation list from PrefManager into fields and
     * into the spinner lists. Each list gets a single fallback entry when nothing is added, so
     * neither spinner starts empty.
     */
    private void recupDataProfil(){
        int valIdUserTmp;
        // Récupération des données de l'utilisateur
        valIdUserTmp = prefManEduc.getPrefUserId();
        valIdUser = valIdUserTmp;
        strEditeurEduc = prefManEduc.getPrefUserNom();
        //Thème secteur
        List<String> thema =prefManEduc.getPrefThemeIntitule();
        for (String s:thema) {
            // Theme entries have the form category___label. Only labels whose category starts with
            // Education are kept, so Education xyz___Label adds Label.
            String[] tabTheme=s.split("___");
            if(tabTheme[0].startsWith("Education")){
                listeThemeEduc.add(tabTheme[1]);
            }
        }
        if (listeThemeEduc.size()==0){
            listeThemeEduc.add("Néant");
        }

        //Organisme
        List<String> orgForm =prefManEduc.getPrefOrgForm();
        // Organisation entries are copied as they are.
        for (String s:orgForm) {
            listeOrgEduc.add(s);
        }
        if (listeOrgEduc.size()==0){
            listeOrgEduc.add("RBT-WAP/GIC-WAP");
        }
    }

    /**
     * Turns a status keyword into a dialog, comparing without regard to letter case. ok, duplique,
     * TemporaireOk and TemporaireModOk also navigate to ThemeFragment, while no and
     * TemporaireErreur stay on the form. Any other text, such as echec_serveur or a raw server
     * reply, is shown after an error prefix.
     */
    private void dialogueBox(String info) {
        CustomDialogView dialogView = new CustomDialogView();
        try {
            if (info.equalsIgnoreCase("OK")) {
                dialogView.showCustomDialog(getActivity(), "Données de l'activité sauvegardées et envoyées avec succès !", 1);
                afficherFrag();
            } else if (info.equalsIgnoreCase("no")) {
                dialogView.showCustomDialog(getActivity(), "Données non enregistrées. Veuillez réessayer s'il vous plaît !", 0);
            }else if (info.equalsIgnoreCase("duplique")) {
                dialogView.showCustomDialog(getActivity(), "Donnée doublon. Veuillez corriger les informations et renvoyer.\n Merci", 2);
                afficherFrag();
            } else if (info.equalsIgnoreCase("TemporaireOk")) {
                dialogView.showCustomDialog(getActivity(), "Enregistrement temporaire effectué avec succès. \n Merci", 1);
                afficherFrag();
            } else if (info.equalsIgnoreCase("TemporaireModOk")) {
                dialogView.showCustomDialog(getActivity(), "Données temporaires modifiées avec succès.", 1);
                afficherFrag();
            } else if (info.equalsIgnoreCase("TemporaireErreur")) {
                dialogView.showCustomDialog(getActivity(), "Erreur lors de l'enregistrement temporaire. Veuillez réessayer s'il vous plait", 0);
            } else {
                String strFinal = "Erreur !!! " + "\n" + info;
                dialogView.showCustomDialog(getActivity(), strFinal, 0);
            }
        }catch (NullPointerException ne){
            ne.printStackTrace();
        }
    }

    /**
     * Replaces the content of the main container with a new ThemeFragment; the transaction is not
     * added to the back stack, so back does not return to this form.
     */
    private void afficherFrag() {
        FragmentTransaction trans = getFragmentManager().beginTransaction();
        Fragment fragment = ThemeFragment.newInstance("Ok","Ok");
        trans.replace(R.id.lytMainActivity, fragment);
        trans.commit();
    }

    /**
     * Lenient check for the draft save. Every empty value is replaced by a default, so it always
     * returns true. It also fixes the coordinates for a new form and records the normalised
     * responsible name for autocomplete.
     */
    private boolean validateInputEducEnvTampon(){
        if (attendreGps){
            mainActivityInstance.currentPositionByGps();
            if (mainActivityInstance.isCoordGpsFetch()){
                tabCoordEduc = mainActivityInstance.currentPosition();
            }else {
                attendreGps = true;
            }
        }
        boolean valid=true;
        // Today's date fills a blank start or end date, in the same d-M-yyyy form the pickers
        // write.
        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        //Nom autoComplete
        if (strNomEduc.isEmpty()){
            strNomEduc = "Neant";
        }
        /// Spinner theme
        if (strThemeEduc==null || strThemeEduc.isEmpty()) {
            strThemeEduc="Neant";
        }

        /// Spinner organisme
        if (strOrgEduc ==null || strOrgEduc.isEmpty()) {
            strOrgEduc="RBT-WAP/GIC-WAP";
        }

        //descript_form
        if (strDescriptEduc.isEmpty()){
            strDescriptEduc = "Neant";
        }
        //debut_form
        if (strDebutEduc.isEmpty()){
            strDebutEduc = mDay+"-"+(mMonth+1)+"-"+mYear;
        }

        //fin_form
        if (strFinEduc.isEmpty()){
            strFinEduc = mDay+"-"+(mMonth+1)+"-"+mYear;
        }

        //lieu
        if (strLieuEduc.isEmpty()){
            strLieuEduc = "Neant";
        }
        //village
        if (strVillageEduc.isEmpty()){
            strVillageEduc = "Neant";
        }

        //ecole
        if (strEcoleEduc.isEmpty()||strEcoleEduc.length()<1){//nombre d'ecole ou Association
            strEcoleEduc = "0";
        }

        //nombre év
        if (strNbFEval.isEmpty()) {
            // A blank evaluator count becomes 0, a value the strict check rejects.
            strNbFEval="0";
        }

        //Contact
        if (strCtcEduc.isEmpty()){
            strCtcEduc = "Neant";
        }

        //nombre h
        if (strNbG.isEmpty()) {
            valNbG=0;
        } else {
            valNbG =Integer.parseInt(strNbG);
        }
        //nombre f
        if (strNbF.isEmpty()) {
            valNbF=0;
        } else {
            valNbF =Integer.parseInt(strNbF);
        }
        // Unlike in the strict check, the total here is always recomputed from both counts, so
        // blank and 7 give 7.
        valNbTotal=valNbG+valNbF;

        //image
        if (bitmapEduc1==null) {
            bitmapEduc1 = null;
        }
        if (bitmapEduc2==null) {
            bitmapEduc2 = null;
        }
        if (bitmapEduc3==null) {
            bitmapEduc3 = null;
        }
        if (bitmapEduc4==null) {
            bitmapEduc4 = null;
        }

        if (!dbExiste) {
            educLati = tabCoordEduc[0];
            educLongi = tabCoordEduc[1];
        }
        //satisfaction
        if (strSatis1.isEmpty()) {
            strSatis1="0";
        }
        if (strSatis2.isEmpty()) {
            strSatis2="0";
        }
        if (strSatis3.isEmpty()) {
            strSatis3="0";
        }
        if (strSatis4.isEmpty()) {
            strSatis4="0";
        }
        if (strSatis5.isEmpty()) {
            strSatis5="0";
        }

        //Recuperation des donnees sur le nom s'il y a un changement
        txtAutoComplete=transformNom(strNomEduc);
        if (!autoCompleteSet.contains(txtAutoComplete)){
            autoCompleteSet.add(txtAutoComplete);
        }
        // The whole set collected during this view is handed to PrefManager on every draft save.
        prefManEduc.setPrefNomAutoComplete(autoCompleteSet);
        return valid;
    }

    /**
     * Writes the draft to the local database. New bitmaps are first saved to private storage, so
     * the row holds file references, not pixels. An edited draft keeps its stored reference for
     * slots with no new photo and is updated under formIdSelected. A new draft is inserted with id
     * ih + 1. The progress dialog is dismissed before the result dialog shows.
     */
    public void sendEducDataTampon(int ih){
        // For ih 3, the new row id is 4.
        long idTampon = ih+1;
        int ihEduc = (int)idTampon;
        // Joins the shares with hyphens, for example 40-30-20-10-0, the form loadLocalDBEduc
        // splits again.
        String strSatisBase = strSatis1+"-"+strSatis2+"-"+strSatis3+"-"+strSatis4+"-"+strSatis5;
        if (bitmapEduc1!=null){
            strImg1 = saveToInternalStorage(bitmapEduc1);
        }
        if (bitmapEduc2!=null){
            strImg2 = saveToInternalStorage(bitmapEduc2);
        }
        if (bitmapEduc3!=null){
            strImg3 = saveToInternalStorage(bitmapEduc3);
        }
        if (bitmapEduc4!=null){
            strImg4 = saveToInternalStorage(bitmapEduc4);
        }
        if (dbExiste){
            EducEnv educEnv = dbEduc.getLocalEduc(formIdSelected);
            if (bitmapEduc1==null) {
                strImg1 = educEnv.getImg_educ1();
            }
            if (bitmapEduc2==null) {
                strImg2 = educEnv.getImg_educ2();
            }
            if (bitmapEduc3==null) {
                strImg3 = educEnv.getImg_educ3();
            }
            if (bitmapEduc4==null) {
                strImg4 = educEnv.getImg_educ4();
            }
            strLieuEduc +="____"+strNbFEval; // Concatenation du nombre d'évaluateurs : lieu____nbEval
            int updatEduc=dbEduc.updateLocalEduc(new EducEnv(formIdSelected, valIdUser,strNomEduc,strThemeEduc,strDescriptEduc,strDebutEduc,strFinEduc,strPaysEduc,strLieuEduc,strVillageEduc,strOrgEduc,strEcoleEduc,strCtcEduc,strSatisBase,valNbF,valNbG,valNbTotal,strImg1,strImg2,strImg3,strImg4,educLati,educLongi,strCoord1,strCoord2,strCoord3,strCoord4));
            progressDialogTampon.dismiss();
            // A count of one or more changed rows means the update succeeded.
            if (updatEduc>=1){
                dialogueBox("TemporaireModOk");
            }else {
                dialogueBox("TemporaireErreur");
            }
        }else {
            strLieuEduc +="____"+strNbFEval; // Concatenation du nombre d'évaluateurs : lieu____nbEval
            long idEduc=dbEduc.addLocalEduc(new EducEnv(ihEduc, valIdUser,strNomEduc,strThemeEduc,strDescriptEduc,strDebutEduc,strFinEduc,strPaysEduc,strLieuEduc,strVillageEduc,strOrgEduc,strEcoleEduc,strCtcEduc,strSatisBase,valNbF,valNbG,valNbTotal,strImg1,strImg2,strImg3,strImg4,educLati,educLongi,strCoord1,strCoord2,strCoord3,strCoord4));
            progressDialogTampon.dismiss();
            // addLocalEduc's return value is treated as the new row id; any value below 1 is
            // reported as a failure.
            if (idEduc>=1){
                dialogueBox("TemporaireOk");
            }else {
                dialogueBox("TemporaireErreur");
            }
        }
    }

    //////// fichier de sauvegarde des images
    private String saveToInternalStorage(Bitmap bitmapImage){
        // Writes the bitmap as quality-100 JPEG into the app's private WAPImages folder, which
        // getDir names app_WAPImages, under a millisecond timestamp name. Returns
        // directory---name, the form that loadLocalDBEduc and validateInputEducEnv split on ---.
        ContextWrapper cw = new ContextWrapper(getContext());
        File directory = cw.getDir("WAPImages", Context.MODE_PRIVATE);
        String strImgName = String.format("%d.jpg", System.currentTimeMillis());

        File mypath=new File(directory,strImgName);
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
        return directory.getAbsolutePath()+"---"+strImgName;
    }

    /**
     * Builds the upload file. Slots with a bitmap are encoded as Base64 JPEG into strImg, and
     * slots without one keep what validation put there. All values are then joined with the
     * separator \n\r***\n\r into one text file in the app's external Documents folder. Returns the
     * file's absolute path, or an empty string after an IOException.
     */
    private String generateImgInFile(String nomFichier) {
        // Conversion data
        if (bitmapEduc1 != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmapEduc1.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            imgBytes1 = baos.toByteArray();
            strImg1 = Base64.encodeToString(imgBytes1, Base64.DEFAULT);
        }
        if (bitmapEduc2 != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmapEduc2.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            imgBytes2 = baos.toByteArray();
            strImg2 = Base64.encodeToString(imgBytes2, Base64.DEFAULT);
        }if (bitmapEduc3 != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmapEduc3.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            imgBytes3 = baos.toByteArray();
            strImg3 = Base64.encodeToString(imgBytes3, Base64.DEFAULT);
        }
        if (bitmapEduc4 != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmapEduc4.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            imgBytes4 = baos.toByteArray();
            strImg4 = Base64.encodeToString(imgBytes4, Base64.DEFAULT);
        }

        // Data
        String strSatisBase = strSatis1+"-"+strSatis2+"-"+strSatis3+"-"+strSatis4+"-"+strSatis5;
        // Thirty fields in this order. The first 22 follow the order of the form parts in
        // oldSaveDataToServer, including the fixed Néant and 0 in the type_recup and membre_grp
        // places. Then come the four images and the four location stamps. Unlike in a draft, the
        // commune is sent alone and the evaluator count is its own field.
        String datas = valIdUser+"\n\r***\n\r"+strEditeurEduc+"\n\r***\n\r"+strNomEduc+"\n\r***\n\r"+"Néant"+"\n\r***\n\r"+strDebutEduc+"\n\r***\n\r"+strFinEduc+"\n\r***\n\r"+strPaysEduc+"\n\r***\n\r"+strLieuEduc+"\n\r***\n\r"+strVillageEduc+"\n\r***\n\r"+strThemeEduc+"\n\r***\n\r"+strDescriptEduc+"\n\r***\n\r"+strOrgEduc+"\n\r***\n\r"+strEcoleEduc+"\n\r***\n\r"+strCtcEduc+"\n\r***\n\r"+strSatisBase+"\n\r***\n\r"+valNbG+"\n\r***\n\r"+valNbF+"\n\r***\n\r"+valNbTotal+"\n\r***\n\r"+"0"+"\n\r***\n\r"+valNbFEval+"\n\r***\n\r"+educLati+"\n\r***\n\r"+educLongi+"\n\r***\n\r"+strImg1+"\n\r***\n\r"+strImg2+"\n\r***\n\r"+strImg3+"\n\r***\n\r"+strImg4+"\n\r***\n\r"+strCoord1+"\n\r***\n\r"+strCoord2+"\n\r***\n\r"+strCoord3+"\n\r***\n\r"+strCoord4;
        String filePath;
        try {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            // createTempFile builds the name from educ, a generated number and .txt, so each call
            // creates a new file.
            fileData = File.createTempFile("educ",".txt",educContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS));
            FileWriter fWriter = new FileWriter(fileData);
            try {
                fWriter.write(datas);
                fWriter.flush();
            } finally {
                fWriter.close();
            }
            filePath = fileData.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            filePath = "";
        }
        return filePath;
    }

    /**
     * Upper-cases every word except the last and capitalises only the first letter of the last.
     * Example: ab cd ef gives AB CD Ef. A single word ab gives a space followed by Ab, because the
     * empty prefix is trimmed before the space is added.
     */
    private String transformNom(String val) {
        String[] tabTmp = val.split(" ");
        String strTmp = "";
        for (int i = 0; i < (tabTmp.length - 1); i++) {
            strTmp = strTmp + " " + tabTmp[i].toUpperCase();
        }
        String strTmpBis = tabTmp[(tabTmp.length - 1)].substring(0, 1).toUpperCase() + tabTmp[(tabTmp.length - 1)].substring(1)
                .toLowerCase();
        return strTmp.trim() + " " + strTmpBis;
    }

    /**
     * Uploads fileData on an AsyncTask. The background step builds a multipart body, wraps it to
     * report progress and posts it with the shared client. The UI-thread step maps the reply text
     * to a dialog. On ok, it also deletes the edited draft and records the send in the local file
     * history.
     */
    private void saveDataToServer() {
        pDialogFile.setProgress(0);
        // The endpoint is the app_url_api string resource followed by educ.
        urlSaveEduc = getString(R.string.app_url_api)+"educ";

        // Captured in a final local, so the background step uses the file written just before,
        // even if fileData changes later.
        final File sentFile = fileData;
        AsyncTask<Integer, Integer, String> uploadfiles = new AsyncTask<Integer, Integer, String>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected String doInBackground(Integer... params) {
                try {

                    String fileName = sentFile.getName();
                    String ftype = getFileExt(fileName);
                    // The file name and its extension, here txt, are passed to RequestBuilder
                    // along with the part name educ.
                    MultipartBody multipartBody = RequestBuilder.uploadRequestBody(fileName, ftype, "educUploadToken", sentFile, "educ");
                    CountingRequestBody countingRequestBody = new CountingRequestBody(multipartBody,
                            new CountingRequestBody.Listener() {
                                @Override
                                public void onRequestProgress(long bytesWritten, long contentLength) {
                                    // Percentage sent: 512 of 2048 bytes gives 25. A negative
                                    // ratio, as from a negative length, is logged instead of
                                    // published.
                                    float items = ((float) (bytesWritten * 100) / (contentLength));
                                    if (items >= 0) {
                                        publishProgress(Math.round(items));
                                    } else {
                                        Log.e("********No PROGRESS ","Something went wrong");
                                    }
                                }
                            });
                    // Runs on the background thread; publishProgress hands each percentage to
                    // onProgressUpdate on the UI thread.
                    response = ApiOkHttp.POST(client, urlSaveEduc, countingRequestBody);
                } catch (IOException e) {
                    e.printStackTrace();
                    response = null;
                }
                // An IOException leaves response null. onPostExecute then shows the failure
                // Snackbar.
                return response;
            }

            @Override
            protected void onPostExecute(String result) {
                // The dialog is dismissed before any result handling, on every path.
                pDialogFile.dismiss();
                if (result == null) {
                    Snackbar.make(lytEducFrag, "Echec de l'envoi ! " + response, Snackbar.LENGTH_SHORT)
                            .setAction("Action", null).show();
                    Log.e("*****SEND RESULT","Erreur onPostExecute "+ result+"---"+response);
                } else if (result.equalsIgnoreCase("ok")){
                    if (dbExiste){
                        // The draft is identified by formIdSelected; the other constructor values
                        // are fixed placeholders.
                        EducEnv educ = new EducEnv(formIdSelected,"Theme","Début","Fin","Lieu","Village",0.0,0.0);
                        dbEduc.deleteEduc(educ);
                    }
                    // The recorded hour and minute are read when the upload succeeds.
                    calFile = Calendar.getInstance();
                    int heureFile = calFile.get(Calendar.HOUR_OF_DAY);
                    int minuteFile = calFile.get(Calendar.MINUTE);
                    // For 9:07 this appends   à  9h:7min to the date label built at view creation.
                    currentDateFile = currentDateFile+"  à  "+heureFile+"h:"+minuteFile+"min";
                    // The history entry holds the theme, the commune and village joined by a
                    // space, and that label.
                    dbEduc.addLocalFichier(new Fichier(strThemeEduc,strLieuEduc+" "+strVillageEduc, currentDateFile));
                    dialogueBox("ok");
                }
                else if (result.equalsIgnoreCase("duplique")){
                    dialogueBox("duplique");
                }
                else if (result.equalsIgnoreCase("500")){
                    dialogueBox("echec_serveur");
                } else {
                    Log.e("*****PROGRESS RESULT","Erreur onPostExecute "+ result+"---"+response);
                    dialogueBox(result);
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                pDialogFile.setProgress(values[0]);
            }


        };
        // execute() takes no parameters here; the task reads only captured fields.
        uploadfiles.execute();
    }

    /**
     * Takes the text after the last dot, so educ123.txt gives txt. With no dot, lastIndexOf gives
     * -1, so the whole name is returned.
     */
    private static String getFileExt(String fileName){
        return fileName.substring((fileName.lastIndexOf(".") + 1), fileName.length());

    }

    /**
     * Posts fileData plus every form value as a multipart form, using OkHttp's enqueue instead of
     * an AsyncTask. The callbacks run on an OkHttp worker thread, so results pass through
     * reponseOkHttp and are shown with runOnUiThread.
     */
    private void oldSaveDataToServer() {
        urlSaveEduc = getString(R.string.app_url_api) + "educ";

        String strSatisBase = strSatis1 + "-" + strSatis2 + "-" + strSatis3 + "-" + strSatis4 + "-" + strSatis5;
        List<File> list= new ArrayList<>();
        list.add(fileData);
        MultipartBody.Builder requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // With one file in the list, the single part is named educ0, and its MIME type is looked
        // up from the file extension.
        for(int i=0; i < list.size(); i++){
            File file = list.get(i);
            String url = Uri.fromFile(file).toString();
            String extension = MimeTypeMap.getFileExtensionFromUrl(url);
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
            requestBody.addFormDataPart("educ"+i, file.getName(),  RequestBody.create(file, MediaType.parse(type)));
        }
        // The form fields follow the same order as the lines of the file built by
        // generateImgInFile.
        requestBody.addFormDataPart("user_id", ""+valIdUser);
        requestBody.addFormDataPart("nom_editeur", strEditeurEduc);
        requestBody.addFormDataPart("nom_form", strNomEduc);
        requestBody.addFormDataPart("type_recup", "Néant");
        requestBody.addFormDataPart("debut_form", strDebutEduc);
        requestBody.addFormDataPart("fin_form", strFinEduc);
        requestBody.addFormDataPart("pays_form", strPaysEduc);
        requestBody.addFormDataPart("lieu_form", strLieuEduc);
        requestBody.addFormDataPart("village_form", strVillageEduc);
        requestBody.addFormDataPart("theme", strThemeEduc);
        requestBody.addFormDataPart("descript_form", strDescriptEduc);
        requestBody.addFormDataPart("org_form", strOrgEduc);
        requestBody.addFormDataPart("org_bene", strEcoleEduc);
        requestBody.addFormDataPart("contact_groupe", strCtcEduc);
        requestBody.addFormDataPart("satisfaction", strSatisBase);
        requestBody.addFormDataPart("nb_h", ""+valNbG);
        requestBody.addFormDataPart("nb_f", ""+valNbF);
        requestBody.addFormDataPart("nb_total", ""+valNbTotal);
        requestBody.addFormDataPart("membre_grp", ""+0);
        requestBody.addFormDataPart("membre_actif", ""+valNbFEval);
        requestBody.addFormDataPart("lati", ""+educLati);
        requestBody.addFormDataPart("longi", ""+educLongi);

        // Progress is set only while bytes remain: 300 of 1200 bytes gives 25, while a zero or
        // unknown length or the final chunk sends no update.
        CountingRequestBody.Listener progressListener = new CountingRequestBody.Listener() {
            @Override
            public void onRequestProgress(long bytesWritten, long contentLength) {
                if (bytesWritten<contentLength && contentLength>0){
                    int prgs = (int)(Math.round((((double) bytesWritten) / contentLength) * 100));//percentage
                    pDialogFile.setProgress(prgs);
                }
            }
        };

        // A network interceptor wraps each request body in CountingRequestBody, so the listener
        // counts bytes as they are written to the connection.
        OkHttpClient mainClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(
                        new Interceptor() {
                            @Override
                            public Response intercept(Chain chain) throws IOException {
                                Request currentRequest = chain.request();
                                // Requests without a body pass through unchanged.
                                if (currentRequest.body() == null) {
                                    return chain.proceed(currentRequest);
                                }
                                Request newRequest = currentRequest.newBuilder()
                                        .method(currentRequest.method(),
                                                new CountingRequestBody(currentRequest.body(), progressListener))
                                        .build();
                                return chain.proceed(newRequest);
                            }
                        }
                ).build();

        RequestBody requestBodyProgr = requestBody.build();
        final Request request = new Request.Builder().url(urlSaveEduc).header("Accept", "application/json").header("Content-Type", "application/json")
                .post(requestBodyProgr)
                .build();

        // enqueue returns at once; one of the two callbacks runs later on a worker thread.
        mainClient.newCall(request).enqueue(new Callback() {
            // A failure whose message is exactly timeout is handled like a success: the draft is
            // deleted, the send is recorded with the hour and minute of calFile from view
            // creation, and ok is shown. Other failures show their message as an error.
            @Override
            public void onFailure(Call call, IOException e) {
                pDialogFile.dismiss();
                String msgFail = e.getMessage() != null ? e.getMessage() : e.toString();
                Log.e("****TRANSFERT***", "Erreur: " + msgFail);
                if (msgFail.equalsIgnoreCase("timeout")){
                    if (dbExiste){
                        EducEnv educ = new EducEnv(formIdSelected,"Theme","Début","Fin","Lieu","Village",0.0,0.0);
                        dbEduc.deleteEduc(educ);
                    }
                    int heureFile = calFile.get(Calendar.HOUR_OF_DAY);
                    int minuteFile = calFile.get(Calendar.MINUTE);
                    currentDateFile = currentDateFile+"  à  "+heureFile+"h:"+minuteFile+"min";
                    dbEduc.addLocalFichier(new Fichier(strThemeEduc,strLieuEduc+" "+strVillageEduc, currentDateFile));
                    msgFail = "ok";
                }
                reponseOkHttp = msgFail;
                mainActivityInstance.runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        dialogueBox(reponseOkHttp);
                    }
                });
            }
            // Logs the body, then maps the status: any 2xx code gives ok, 400 gives duplique and
            // anything else gives error. A response body can be read only once, and the log line
            // reads it.
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                pDialogFile.dismiss();
                Log.e("****TRANSFERT***", "Reponse: " + response.body().string());
                if (response.isSuccessful()) {
                    reponseOkHttp = "ok";
                    if (dbExiste){
                        EducEnv educ = new EducEnv(formIdSelected,"Theme","Début","Fin","Lieu","Village",0.0,0.0);
                        dbEduc.deleteEduc(educ);
                    }
                    int heureFile = calFile.get(Calendar.HOUR_OF_DAY);
                    int minuteFile = calFile.get(Calendar.MINUTE);
                    currentDateFile = currentDateFile+"  à  "+heureFile+"h:"+minuteFile+"min";
                    dbEduc.addLocalFichier(new Fichier(strThemeEduc,strLieuEduc+" "+strVillageEduc, currentDateFile));
                }else if(response.code()==400){
                    reponseOkHttp = "duplique";
                }else {
                    reponseOkHttp = "error";
                }
                // dialogueBox touches views and fragments, so it is posted to the UI thread.
                mainActivityInstance.runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        dialogueBox(reponseOkHttp);
                    }
                });
            }
        });
    }

    /**
     * Removes fileData, trying File.delete, then the canonical file, then Context.deleteFile with
     * the same name, which looks in the app's internal files folder. Exceptions are only logged;
     * fileData must have been set by generateImgInFile first.
     */
    private void deleteGeneratedFiles(){
        try {
            boolean deddl = fileData.delete();
            if (!deddl) {
                fileData.getCanonicalFile().delete();
                if(fileData.exists()){
                    educContext.deleteFile(fileData.getName());
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
