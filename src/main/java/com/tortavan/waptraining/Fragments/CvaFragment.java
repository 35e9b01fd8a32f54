/*
 * Runs a CVA follow-up form inside MainActivity: it loads a stored record or starts blank, takes
 * two photos stamped with a GPS position, and can trace a field outline on an osmdroid map whose
 * enclosed area drives the yield figure. Every save button first calls getDataFromFields, which
 * copies the widgets into the str and val fields and derives yield, receipts, costs and revenue;
 * the check methods and savers then read those same fields. A draft goes to the local database
 * through DatabaseHandler. A full send writes all values to a text file, uploads it on a
 * background task, and on success marks the local row as sent.
 */
package com.tortavan.waptraining.Fragments;

import android.Manifest;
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
import android.graphics.Color;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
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
import com.tortavan.waptraining.Models.Cva;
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
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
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
import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.ScaleBarOverlay;
import org.osmdroid.views.overlay.compass.CompassOverlay;
import org.osmdroid.views.overlay.infowindow.BasicInfoWindow;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;
import org.xmlpull.v1.XmlSerializer;

/**
 * All form values live in fields of this class rather than in a model object; widgets are copied
 * into them by getDataFromFields, and a Cva is built from them only at save time.
 */
public class CvaFragment extends Fragment {

    // Initialisation des variables

    // CONSTANTES
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    protected static final int CAMERA_REQUEST = 0;
    protected static final int GALLERY_PICTURE = 1;
    private String mParam1;
    private String mParam2;
    /**
     * Sphere radius passed to the area projection; every metre value produced by calculateYSegment
     * and calculateXSegment scales linearly with it.
     */
    private static final double EARTH_RADIUS = 6371000.0;//meters

    // clés permissions pour l'accès à la camera
    final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;
    /**
     * Each request code is reused by the matching showDialog method, so a request made after a
     * rationale dialog reports the same code as a direct request.
     */
    final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 124;
    final int MY_PERMISSIONS_REQUEST_CAMERA = 125;

    // autres variables
    private String currentPhotoPath = "";
    /**
     * Slot flags: an image button sets one to true before launching the camera, createImageFile
     * and the result callbacks read it to decide whether the picture belongs to the first or
     * second image, and the callbacks reset it to false.
     */
    private boolean isImg1 = false;
    private boolean isImg2 = false;
    /**
     * Shared decode options, set to inSampleSize 4 in onCreateView, so every decode through them
     * keeps a quarter of the width and height: a 4000×3000 photo becomes 1000×750.
     */
    private BitmapFactory.Options optionsGlobale;
    /**
     * True once loadDataFromDatabase has loaded a stored record; it switches the check and save
     * methods between updating that row and inserting a new one.
     */
    private boolean databaseCvaExiste = false;
    /**
     * Row count read once from countCva; saveDataToTampon gives a new row the id count + 1.
     */
    private int tailleCva = 0;
    private ArrayList<String> listeOrg = new ArrayList<>();
    private ArrayList<String> listeTheme = new ArrayList<>();
    /**
     * Local id of the record to edit, read from the arguments; 0, the getInt default when the key
     * is absent, means a new form.
     */
    private int formIdSelected = 0;
    private Context cvaCtx = null;
    /**
     * Host activity, set in onCreateView; it supplies the one-shot GPS positions used for photo
     * stamps, manual points and default coordinates.
     */
    private MainActivity mainActivityInstance = null;
    private String[] tabAutoComplete;
    private String txtAutoComplete = "";
    private int rowEspece = 0;
    /**
     * Names entered during this view's life, written to preferences as a set so a name entered
     * twice is kept once.
     */
    private Set autoCompleteSet;

    // widgets
    private TextInputEditText editCommune;
    private TextInputEditText editVillage;
    private TextInputEditText editNomBenef;
    private TextInputEditText editFormRecu;
    private TextInputEditText editQteSemence;
    private TextInputEditText editQteObtenue;
    private TextInputEditText editQteConso;
    private TextInputEditText editPrixRawMatiere;
    private TextInputEditText editPrixUnitVente;
    private TextInputEditText editDepenseAutre;
    private TextInputEditText editDepenseTotale;
    private TextInputEditText editAutreGain;
    private EditText editDebut, editFin;
    private AutoCompleteTextView editAnimateur;

    // déclaration des widgets input
    private TextInputLayout
            inputQteSemence,
            inputQteObtenue,
            inputQteConso,
            inputRendement,
            inputPrixRawMatiere,
            inputPrixUnitVente,
            inputDepenseTotale,
            inputDepenseAutre;

    // déclaration des spinners
    private Spinner spinThemeForm;
    private Spinner spinOrg;
    private Spinner spinPays;
    private ArrayAdapter<String> adapterListeTheme;
    private ArrayAdapter<String> adapterListeOrg;

    // déclaration des widgets image
    private ImageView imgView1, imgView2;
    private Button btnImg1;
    private Button btnImg2;
    private Button btnTampon;
    private Button btnStartTrajet, btnEndTrajet, btnAddLocation;
    private Button btnComplete;
    private Calendar calFile;
    /**
     * fileData is the text file written by generateImgInFile and read by the upload task in
     * saveDataToServer.
     */
    private File fileData, kmlFile;
    private Bitmap bitmap1, bitmap2;
    /**
     * The byte arrays hold the last JPEG encoding of each image; only its Base64 text, stored in
     * strImg1 or strImg2, goes into the sent file.
     */
    private byte[] imgBytes1, imgBytes2;
    private TextView txtPeriodeSemis, txtAchatRawMatiere, txtPointsGps, txtAdresse;

    private RadioGroup rdGroupSexe, rdGroupMaillon, rdGroupAchatRawMatiere;
    private RadioButton rdBtnHom, rdBtnFem, rdBtnProduction, rdBtnTransformation, rdBtnOui, rdBtnNon;

    // déclaration des variables de dates
    private int annee, mois, jour, heure, minute;
    private int mYear, mMonth, mDay;
    private int mYearFin, mMonthFin, mDayFin;

    private String strAnimateur;
    /**
     * strCoord1 and strCoord2 hold 'latitude***longitude***d/m/y h:m' stamps taken when each photo
     * is captured; strImg1 and strImg2 hold a file path while drafting and Base64 JPEG text once
     * prepared for upload.
     */
    private String reponseHttp, strPays, strThemeForm, strMaillon = "", strOrg,
            strSexe, strCommune, strVillage, strFormRecu, strRendement, strNomBenef, strAchatRawMatiere,
            strDateActu, strDebut, strFin, strImg1 = "", strImg2 = "", strKmlSend, strCoord1 = "", strCoord2 = "";
    private String strQteSemence, strQteObtenue, strQteConso, strPrixRawMatiere, strPrixUnitVente,
            strDepenseAutre, strDepenseTotale, strAutreGain;
    /**
     * valEtatData becomes 1 after a successful upload, and a record loaded with 1 has its fields
     * locked; valOnlineId is the id returned by the server in its reply.
     */
    private int valUserId = 0, valOnlineId = 0, valEtatData = 0, valCvaId = 0;
    /**
     * valSuperficieDeclare is the area in square metres measured by showDistance or read from the
     * stored record; yield divides the obtained quantity by it and stays 0 while it is 0.
     */
    private double valQteSemence = 0, valQteObtenue = 0.0, valRendement = 0.0, valQteConso = 0.0,
            valPrixUnitVente, valRecette, valDepenseAutre, valDepenseTotale, valRevenu, valQteRawMatiere,
            valPrixRawMatiere, valSuperficieDeclare = 0.0, valAutreGain = 0.0;

    private DatabaseHandler databaseCva;
    private OkHttpClient clientHttp;
    private ProgressDialog pDialogFile, pDialogTampon;
    /**
     * Source of the logged-in user's id and name, the theme and org lists, and the stored
     * autocomplete names.
     */
    private PrefManager prefManager;
    private Geocoder geocoder;
    private int etat;
    private LocationListener ecouteurGPS;
    private String fournisseurGPS;
    /**
     * Fallback coordinates, replaced by MainActivity's position once one exists; new records copy
     * them into coordLati and coordLongi.
     */
    private double[] tabCoord = new double[]{10.311, 1.382};
    /**
     * Set when no position was available at view creation, so both check methods ask MainActivity
     * again before saving.
     */
    private boolean attendreGps = false, findItem = false;
    /**
     * 1.0 serves as a no-position placeholder: checkFieldsForComplete replaces either value still
     * equal to 1.0 with tabCoord.
     */
    private double coordLati = 1.0, coordLongi = 1.0;

    private LinearLayout lytCarteTracking, lytPeriodeSemis;
    private LinearLayoutCompat lytCva;
    /**
     * Send label built in loadDatePicker, completed with the send time after a successful upload
     * and stored in the Fichier record.
     */
    private String currentDateFile = "";
    private String urlSaveRecup = "";

    // liens tracking
    LocationManager locationManager = null;
    private MyLocationNewOverlay mLocationOverlay;
    private CompassOverlay mCompassOverlay;
    private ScaleBarOverlay myScaleBarOverlay;
    private MapView myOpenMapView;
    /**
     * Outline points from both manual and tracked positions, kept in the order they were taken;
     * showDistance treats that order as the polygon's edges.
     */
    private ArrayList<GeoPoint> trajet;
    /**
     * Tracking state read by the location listener: 0 only recentres the map, 1 appends each
     * position to trajet, 2 stops updates at the next position and computes perimeter and area.
     * compteurGps numbers the manual points.
     */
    private int canTakePoints = 0, compteurGps = 0;
    /**
     * strMapCoord accumulates 'lat-long;' pairs for every recorded point, manual or tracked.
     */
    private String savedKmlPath = "", strMapCoord = "", strKmlPath = "";
    /**
     * Results of the last showDistance call; only the area is also copied into
     * valSuperficieDeclare, the value that is saved and sent.
     */
    private double valPerimetre = 0.0, valSuperfMesuree = 0.0;

    // lanceur appareil photo
    private ActivityResultLauncher<Intent> launchCameraActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                // Runs when the camera returns. The launcher is registered in a field initializer
                // because registerForActivityResult must be called before the fragment is created.
                // The photo was written to the EXTRA_OUTPUT file, so the result intent is not read
                // and displayPicture decodes currentPhotoPath instead.
                @Override
                public void onActivityResult(ActivityResult activityResult) {
                    if (activityResult.getResultCode() == Activity.RESULT_OK) {
                        activityResult.getData();
                        // displayPicture runs before the flag is cleared because it reads isImg1
                        // to store the bitmap in bitmap1; swapping the two lines would leave
                        // bitmap1 null and make checkFieldsForComplete refuse a new record.
                        if (isImg1) {
                            displayPicture(imgView1, bitmap1);
                            isImg1 = false;

                            // A new position is requested, but only one MainActivity already holds
                            // is used; a latitude of exactly 1 counts as no position, and in that
                            // case the photo keeps no GPS stamp.
                            mainActivityInstance.currentPositionByGps();
                            if (mainActivityInstance.isCoordGpsFetch()) {
                                double[] valCoord = mainActivityInstance.currentPosition();

                                if (valCoord[0] != 1) {
                                    // récuperer la date actuelle
                                    Calendar cal2 = Calendar.getInstance();

                                    annee = cal2.get(Calendar.YEAR);
                                    mois = cal2.get(Calendar.MONTH);
                                    jour = cal2.get(Calendar.DAY_OF_MONTH);
                                    heure = cal2.get(Calendar.HOUR_OF_DAY);
                                    minute = cal2.get(Calendar.MINUTE);

                                    // Example: latitude 10.5 and longitude 1.4 at 9:05 give
                                    // '10.5***1.4***day/month/year 9:5'; Calendar.MONTH is
                                    // zero-based, hence mois + 1, and minutes are not zero-padded.
                                    strCoord1 = valCoord[0] + "***" + valCoord[1] + "***" + jour + "/" + (mois + 1) + "/" + annee + " " + heure + ":" + minute;
                                } else {
                                    displayToast("Patientez un instant le temps de localisation");
                                }
                            } else {
                                displayToast("Patientez un instant le temps de localisation");
                            }
                        }

                        // Second slot, handled the same way but writing imgView2, bitmap2 and
                        // strCoord2.
                        if (isImg2) {
                            displayPicture(imgView2, bitmap2);
                            isImg2 = false;

                            mainActivityInstance.currentPositionByGps();
                            if (mainActivityInstance.isCoordGpsFetch()) {
                                double[] valCoord = mainActivityInstance.currentPosition();

                                if (valCoord[0] != 1) {
                                    // récuperer la date actuelle
                                    Calendar cal2 = Calendar.getInstance();

                                    annee = cal2.get(Calendar.YEAR);
                                    mois = cal2.get(Calendar.MONTH);
                                    jour = cal2.get(Calendar.DAY_OF_MONTH);
                                    heure = cal2.get(Calendar.HOUR_OF_DAY);
                                    minute = cal2.get(Calendar.MINUTE);

                                    strCoord2 = valCoord[0] + "***" + valCoord[1] + "***" + jour + "/" + (mois + 1) + "/" + annee + " " + heure + ":" + minute;
                                } else {
                                    displayToast("Patientez un instant le temps de localisation");
                                }
                            } else {
                                displayToast("Patientez un instant le temps de localisation");
                            }
                        }
                    } else {
                        // On cancel both flags are cleared so a later result cannot be placed in a
                        // stale slot.
                        isImg1 = false;
                        isImg2 = false;
                    }
                }
            }
    );

    // lanceur galerie
    private ActivityResultLauncher<String> launchGalleryActivity = registerForActivityResult(new ActivityResultContracts.GetContent(),
            new ActivityResultCallback<Uri>() {
                // Receives the picked content Uri, or null when the user backs out. Unlike the
                // camera path, gallery images get no GPS stamp.
                @Override
                public void onActivityResult(Uri uri) {
                    if (uri != null) {
                        // As with the camera, the flag is cleared only after displayPictureGallery
                        // has used it to choose bitmap1 or bitmap2.
                        if (isImg1) {
                            displayPictureGallery(uri, imgView1, bitmap1);
                            isImg1 = false;
                        }
                        if (isImg2) {
                            displayPictureGallery(uri, imgView2, bitmap2);
                            isImg2 = false;
                        }
                    } else {
                        displayToast("Aucune image sélectionnnée");
                        isImg1 = isImg2 = false;
                    }
                }
            }
    );

    private XmlSerializer xmlSerializer;

    public CvaFragment() {
        // Required empty public constructor
    }

    /**
     * Stores param1 and param2 under their keys; onCreate reads only the int 'formIdSelected', so
     * a caller opening a stored record must put that key in the arguments.
     */
    public static CvaFragment newInstance(String param1, String param2) {
        CvaFragment fragment = new CvaFragment();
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

            formIdSelected = getArguments().getInt("formIdSelected");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        lytCva = (LinearLayoutCompat) inflater.inflate(R.layout.fragment_cva, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Suivi CVA");
        cvaCtx = getContext();

        // osmdroid's configuration is loaded from the default shared preferences before the map
        // view is set up further down.
        Configuration.getInstance().load(cvaCtx, PreferenceManager.getDefaultSharedPreferences(cvaCtx));

        prefManager = new PrefManager(cvaCtx); // Session manager
        clientHttp = new OkHttpClient(); // initialisation d'OkHttpClient
        autoCompleteSet = new HashSet();
        databaseCva = new DatabaseHandler(cvaCtx);
        optionsGlobale = new BitmapFactory.Options();
        optionsGlobale.inSampleSize = 4;

        // The cast requires the host to be MainActivity; every one-shot GPS position in this
        // fragment comes from it.
        mainActivityInstance = (MainActivity) getActivity();
        mainActivityInstance.currentPositionByGps(); // démarrer la localisation

        // récuperer les coordonnées si elles sont déjà disponibles, sinon attendre le GPS
        if (mainActivityInstance.isCoordGpsFetch()) {
            tabCoord = mainActivityInstance.currentPosition();
        } else {
            attendreGps = true;
        }

        // Order matters: initComponents binds the views every later call uses, and loadSpinner
        // creates adapterListeTheme and adapterListeOrg before loadDataFromDatabase inserts the
        // stored theme and org into them.
        initComponents();
        loadSpinner();
        loadDatePicker();
        loadDataFromDatabase();
        initBtnImgListener();

        // gestion des rdBtn
        evaluateRadioBtn();

        etat = 0;
        geocoder = new Geocoder(cvaCtx, Locale.getDefault());

        // chargement de la carte dynamique

        // instancier les variables pour le maptracker
        trajet = new ArrayList<>();

        // MAPNIK tiles at zoom 18, with zoom buttons always shown and pinch zoom enabled.
        myOpenMapView.setTileSource(TileSourceFactory.MAPNIK);
        myOpenMapView.getController().setZoom(18.0);
        myOpenMapView.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.ALWAYS);
        myOpenMapView.setMultiTouchControls(true);

        mCompassOverlay = new CompassOverlay(cvaCtx, myOpenMapView);
        mCompassOverlay.enableCompass();
        myOpenMapView.getOverlays().add(this.mCompassOverlay);

        myScaleBarOverlay = new ScaleBarOverlay(myOpenMapView);
        myOpenMapView.getOverlays().add(this.myScaleBarOverlay);

        // Starts continuous location updates that recentre the map; points are only kept once
        // btnStartTrajet sets canTakePoints to 1.
        initialiserLocalisation(); // gps

        // osmdroid's own location overlay uses a separate GPS provider to draw the current
        // position; it does not add anything to trajet.
        mLocationOverlay = new MyLocationNewOverlay(new GpsMyLocationProvider(getContext()), myOpenMapView);
        mLocationOverlay.enableMyLocation();
        myOpenMapView.setMultiTouchControls(true);
        myOpenMapView.getOverlays().add(this.mLocationOverlay);

        // Gestion des données et images sauvegardées

        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Full send: fields are read and validated, generateImgInFile writes the text file
                // into fileData, and only a non-empty path, meaning the write succeeded, leads to
                // the upload that reads fileData.
                getDataFromFields();
                boolean fieldsOk = checkFieldsForComplete();

                if (fieldsOk) {
                    if (!generateImgInFile("suivi_cva.txt").isEmpty()) {
                        saveDataToServer();
                    } else {
                        displayToast("Erreur lors de la création du fichier");
                    }
                }
            }
        });

        btnTampon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Draft save skips most validation: checkFieldsForTampon fills empty fields with
                // defaults and refuses only when the 'Production fourragère' theme has no measured
                // area.
                getDataFromFields();
                boolean fieldsOk = checkFieldsForTampon();

                if (fieldsOk) {
                    if (!databaseCvaExiste) {
                        coordLati = tabCoord[0];
                        coordLongi = tabCoord[1];
                    }

                    pDialogTampon = new ProgressDialog(getContext());
                    pDialogTampon.setIndeterminate(true);
                    pDialogTampon.setMessage("Sauvegarde temporaire en cours ...");
                    pDialogTampon.show();

                    // The progress dialog is dismissed inside saveDataToTampon after the database
                    // call, before the result box appears.
                    saveDataToTampon(tailleCva);
                }
            }
        });


        // gestion du tracking

        btnStartTrajet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing and re-registering the listener restarts updates even after an earlier
                // stop; trajet and strMapCoord are not cleared, so a new recording continues the
                // existing line.
                canTakePoints = 1;
                arreterLocalisation();
                initialiserLocalisation();
                Toast.makeText(cvaCtx, "Enregistrement du trajet lancé", Toast.LENGTH_SHORT).show();
            }
        });

        btnEndTrajet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping is deferred: the listener stops updates and computes distance and area
                // only when the next position arrives, so no result appears until the device
                // reports one more location.
                canTakePoints = 2;
                Toast.makeText(cvaCtx, "Arrêt de l'enregistrement du trajet", Toast.LENGTH_SHORT).show();
            }
        });

        btnAddLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The counter grows even when no position is available, so the numbering shown in
                // txtPointsGps can skip values.
                compteurGps++;

                // démarrer le tracking du GPS
                mainActivityInstance.currentPositionByGps();

                if (mainActivityInstance.isCoordGpsFetch()) {
                    double[] valCoord = mainActivityInstance.currentPosition();

                    if (valCoord[0] != 1) {
                        // A manual point joins the same trajet list as tracked points and so
                        // counts towards the area computed by showDistance.
                        GeoPoint pt = new GeoPoint(valCoord[0], valCoord[1]);
                        trajet.add(pt);

                        strMapCoord += valCoord[0] + "-" + valCoord[1] + ";";

                        String coord = "\nPosition n°" + compteurGps + ": " + valCoord[0] + " " + valCoord[1];
                        String strTxt = txtPointsGps.getText().toString() + coord;
                        txtPointsGps.setText(strTxt);

                        // A new polyline over the whole trajet is added for each point; earlier
                        // lines stay on the map underneath.
                        Polyline line = new Polyline(myOpenMapView);
                        line.setTitle("Un parcours");
                        String classinterne = Polyline.class.getCanonicalName();
                        line.setSubDescription(classinterne);
                        line.setWidth(10.0f);
                        line.setColor(Color.RED);
                        line.setPoints(trajet);
                        line.setGeodesic(true);

                        line.setInfoWindow(new BasicInfoWindow(R.layout.bonuspack_bubble, myOpenMapView));
                        myOpenMapView.getOverlayManager().add(line);
                    } else {
                        Toast.makeText(cvaCtx, "Patientez un instant le temps de localisation", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(cvaCtx, "Patientez un instant le temps de localisation", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return lytCva;
    }

    /**
     * Reads user and list data from PrefManager into fields, then binds every widget; all later
     * setup relies on these views being found.
     */
    private void initComponents() {
        valUserId = prefManager.getPrefUserId();
        strAnimateur = prefManager.getPrefUserNom();

        for (String item : prefManager.getPrefThemeIntitule()) {
            // Each theme entry has the form 'prefix___label'; only entries whose prefix starts
            // with 'CVA' are kept, and their label goes to the list, e.g. 'CVA2___Label' adds
            // 'Label'. An entry starting with 'CVA' but lacking '___' makes splitTab[1] throw.
            String[] splitTab = item.split("___");
            if (splitTab[0].startsWith("CVA")) {
                listeTheme.add(splitTab[1]);
            }
        }

        // Placeholders keep both spinners non-empty, so a selection callback can fill strThemeForm
        // and strOrg.
        if (listeTheme.size() == 0) {
            listeTheme.add("Néant");
        }

        for (String item : prefManager.getPrefOrgForm()) {
            listeOrg.add(item);
        }

        if (listeOrg.size() == 0) {
            listeOrg.add("RBT-WAP/GIC-WAP");
        }

        editAnimateur = (AutoCompleteTextView) lytCva.findViewById(R.id.editAnimateur);
        spinPays = (Spinner) lytCva.findViewById(R.id.spinPays);
        spinThemeForm = (Spinner) lytCva.findViewById(R.id.spinThemeForm);
        spinOrg = (Spinner) lytCva.findViewById(R.id.spinOrg);

        rdGroupSexe = (RadioGroup) lytCva.findViewById(R.id.rdGroupSexe);
        rdGroupMaillon = (RadioGroup) lytCva.findViewById(R.id.rdGroupMaillon);
        rdGroupAchatRawMatiere = (RadioGroup) lytCva.findViewById(R.id.rdGroupAchatRawMatiere);
        rdBtnHom = (RadioButton) lytCva.findViewById(R.id.rdBtnHom);
        rdBtnFem = (RadioButton) lytCva.findViewById(R.id.rdBtnFem);
        rdBtnProduction = (RadioButton) lytCva.findViewById(R.id.rdBtnProduction);
        rdBtnTransformation = (RadioButton) lytCva.findViewById(R.id.rdBtnTransformation);
        rdBtnOui = (RadioButton) lytCva.findViewById(R.id.rdBtnOui);
        rdBtnNon = (RadioButton) lytCva.findViewById(R.id.rdBtnNon);

        editDebut = (EditText) lytCva.findViewById(R.id.editDebut);
        editFin = (EditText) lytCva.findViewById(R.id.editFin);
        editCommune = (TextInputEditText) lytCva.findViewById(R.id.editCommune);
        editVillage = (TextInputEditText) lytCva.findViewById(R.id.editVillage);
        editNomBenef = (TextInputEditText) lytCva.findViewById(R.id.editNomBenef);
        editFormRecu = (TextInputEditText) lytCva.findViewById(R.id.editFormRecu);

        editQteSemence = (TextInputEditText) lytCva.findViewById(R.id.editQteSemence);
        editQteObtenue = (TextInputEditText) lytCva.findViewById(R.id.editQteObtenue);
        editAutreGain = (TextInputEditText) lytCva.findViewById(R.id.editAutreGain);
        editQteConso = (TextInputEditText) lytCva.findViewById(R.id.editQteConso);
        editPrixRawMatiere = (TextInputEditText) lytCva.findViewById(R.id.editPrixRawMatiere);
        editPrixUnitVente = (TextInputEditText) lytCva.findViewById(R.id.editPrixUnitVente);
        editDepenseAutre = (TextInputEditText) lytCva.findViewById(R.id.editDepenseAutre);
        editDepenseTotale = (TextInputEditText) lytCva.findViewById(R.id.editDepenseTotale);

        // init views img and bts
        imgView1 = (ImageView) lytCva.findViewById(R.id.imgView1);
        imgView2 = (ImageView) lytCva.findViewById(R.id.imgView2);
        btnImg1 = (Button) lytCva.findViewById(R.id.btnImg1);
        btnImg2 = (Button) lytCva.findViewById(R.id.btnImg2);
        btnTampon = (Button) lytCva.findViewById(R.id.btnTampon);
        btnComplete = (Button) lytCva.findViewById(R.id.btnComplete);

        txtAchatRawMatiere = (TextView) lytCva.findViewById(R.id.txtAchatRawMatiere);
        txtPeriodeSemis = (TextView) lytCva.findViewById(R.id.txtPeriodeSemis);
        lytPeriodeSemis = (LinearLayout) lytCva.findViewById(R.id.lytPeriodeSemis);
        lytCarteTracking = (LinearLayout) lytCva.findViewById(R.id.lytCarteTracking);

        // TextInputLayout
        inputQteSemence = (TextInputLayout) lytCva.findViewById(R.id.inputQteSemence);
        inputQteObtenue = (TextInputLayout) lytCva.findViewById(R.id.inputQteObtenue);
        inputRendement = (TextInputLayout) lytCva.findViewById(R.id.inputRendement);
        inputQteConso = (TextInputLayout) lytCva.findViewById(R.id.inputQteConso);
        inputPrixUnitVente = (TextInputLayout) lytCva.findViewById(R.id.inputPrixUnitVente);
        inputDepenseTotale = (TextInputLayout) lytCva.findViewById(R.id.inputDepenseTotale);
        inputDepenseAutre = (TextInputLayout) lytCva.findViewById(R.id.inputDepenseAutre);
        inputPrixRawMatiere = (TextInputLayout) lytCva.findViewById(R.id.inputPrixRawMatiere);

        // TextView
        txtAdresse = (TextView) lytCva.findViewById(R.id.textViewAdresse);

        // TRACKING
        btnStartTrajet = (Button) lytCva.findViewById(R.id.btnStartTrajet);
        btnEndTrajet = (Button) lytCva.findViewById(R.id.btnEndTrajet);
        myOpenMapView = (MapView) lytCva.findViewById(R.id.mapView);
        btnAddLocation = (Button) lytCva.findViewById(R.id.btnAddLocation);
        txtPointsGps = (TextView) lytCva.findViewById(R.id.txtPointsGps);
    }

    private void loadSpinner() {
        // Builds the name suggestions for editAnimateur from the stored list; with none stored,
        // the current user's name is the only suggestion.
        ArrayList<String> liste = prefManager.getPrefNomAutoComplete();
        if (liste == null) {
            liste = new ArrayList<>();
            liste.add(strAnimateur);
        }

        tabAutoComplete = new String[liste.size()];

        for (int i = 0; i < liste.size(); i++) {
            tabAutoComplete[i] = liste.get(i);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(cvaCtx,
                android.R.layout.simple_list_item_1, tabAutoComplete);
        editAnimateur.setAdapter(adapter);

        // Application de l'adapter à notre spinner
        adapterListeTheme = new ArrayAdapter<String>(cvaCtx, R.layout.support_simple_spinner_dropdown_item, listeTheme);
        adapterListeTheme.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        spinThemeForm.setAdapter(adapterListeTheme);

        // These listeners copy each selection into strThemeForm, strOrg and strPays, which the
        // save methods read instead of the spinners.
        spinThemeForm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int positon, long id) {
                strThemeForm = parent.getItemAtPosition(positon).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        adapterListeOrg = new ArrayAdapter<String>(cvaCtx, R.layout.support_simple_spinner_dropdown_item, listeOrg);
        adapterListeOrg.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        spinOrg.setAdapter(adapterListeOrg);

        spinOrg.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int positon, long id) {
                strOrg = parent.getItemAtPosition(positon).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spinPays.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int positon, long id) {
                strPays = parent.getItemAtPosition(positon).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Captures the current date and time into annee, mois, jour, heure and minute; the camera
     * callback overwrites the same fields, and the save methods build strDateActu from them.
     */
    private void loadDatePicker() {
        // récuperer la date actuelle
        calFile = Calendar.getInstance();
        annee = calFile.get(Calendar.YEAR);
        mois = calFile.get(Calendar.MONTH);
        jour = calFile.get(Calendar.DAY_OF_MONTH);
        heure = calFile.get(Calendar.HOUR_OF_DAY);
        minute = calFile.get(Calendar.MINUTE);

        // Example: day 7, zero-based month 2 and year Y give 'Donnée envoyée le 7/3/Y';
        // saveDataToServer appends the send time on success.
        currentDateFile = "Donnée envoyée le " + jour + "/" + (mois + 1) + "/" + annee;

        // Switches the process default locale and the resources to French, so the pickers and
        // number formatting below use it; the change applies to the whole app, not only this
        // fragment.
        Locale locale = new Locale("FR");
        Locale.setDefault(locale);
        android.content.res.Configuration config = new android.content.res.Configuration();
        config.locale = locale;
        getContext().getResources().updateConfiguration(config, null);

        // DatePicker pour la date de début
        editDebut.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // The picker opens when the field gains focus and starts at today's date, not at
                // the date already in the field.
                if (b) {
                    // Process to get Current Date
                    final Calendar c = Calendar.getInstance();
                    mYear = c.get(Calendar.YEAR);
                    mMonth = c.get(Calendar.MONTH);
                    mDay = c.get(Calendar.DAY_OF_MONTH);

                    // Launch Date Picker Dialog
                    DatePickerDialog dpd = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // Display Selected date in textbox
                            String text = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
                            // Output is 'd-m-yyyy' without zero padding; checkFieldsForComplete
                            // rejects '/' and '_', so this dash form passes.
                            editDebut.setText(text);
                        }
                    }, mYear, mMonth, mDay);
                    dpd.show();
                }
            }
        });

        // DatePicker pour la date de fin
        editFin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    // Process to get Current Date
                    final Calendar c = Calendar.getInstance();
                    mYearFin = c.get(Calendar.YEAR);
                    mMonthFin = c.get(Calendar.MONTH);
                    mDayFin = c.get(Calendar.DAY_OF_MONTH);

                    // Launch Date Picker Dialog
                    DatePickerDialog dpd = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // Display Selected date in textbox
                            String text = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
                            // Same unpadded dash format as the start date, so both dates pass the
                            // same check.
                            editFin.setText(text);
                        }
                    }, mYearFin, mMonthFin, mDayFin);
                    dpd.show();

                }
            }
        });
    }

    /**
     * Both image buttons run the three permission checks in sequence; a failing check issues its
     * own request and returns false, so the user taps again once access is granted, and only then
     * is the slot flag set and the camera launched.
     */
    private void initBtnImgListener() {
        btnImg1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPermissionREAD_EXTERNAL_STORAGE(getContext())) {
                    if (checkPermissionWRITE_EXTERNAL_STORAGE(getContext())) {
                        if (checkPermissionCAMERA(getContext())) {
                            isImg1 = true;
                            dispatchTakePictureIntent();
                        }
                    }
                }
            }
        });

        btnImg2.setOnClickListener(new View.OnClickListener() {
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
    }

    // fonction pour la vérification des autorisations

    private boolean checkPermissionREAD_EXTERNAL_STORAGE(final Context context) {
        // Below Android 6.0 permissions are granted at install, so the method returns true without
        // asking. Otherwise a missing permission triggers either a rationale dialog or a direct
        // request, and the result is false either way.
        int currentAPIVersion = Build.VERSION.SDK_INT;
        if (currentAPIVersion >= android.os.Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // shouldShowRequestPermissionRationale needs an Activity; the context passed in
                // comes from getContext(), which is the hosting activity.
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    showDialogGaleriePerm("Stockage externe", context, Manifest.permission.READ_EXTERNAL_STORAGE);

                } else {
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                }
                return false;
            } else {
                return true;
            }

        } else {
            return true;
        }
    }

    private boolean checkPermissionWRITE_EXTERNAL_STORAGE(final Context context) {
        int currentAPIVersion = Build.VERSION.SDK_INT;
        if (currentAPIVersion >= android.os.Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showDialogCameraPerm("Stockage externe", context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                } else {
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                }
                return false;
            } else {
                return true;
            }

        } else {
            return true;
        }
    }

    private boolean checkPermissionCAMERA(final Context context) {
        int currentAPIVersion = Build.VERSION.SDK_INT;
        if (currentAPIVersion >= android.os.Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.CAMERA)) {
                    showDialogCamPerm("Stockage externe", context, Manifest.permission.CAMERA);

                } else {
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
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
     * Rationale dialog whose positive button repeats the request with the read-storage code; it
     * can be dismissed, in which case nothing is requested.
     */
    private void showDialogGaleriePerm(String msg, Context context, final String permission) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setCancelable(true);
        alertBuilder.setTitle("Permission requise");
        alertBuilder.setMessage(msg + " permission nécessaire");
        alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
            }
        });
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    /**
     * Same dialog, repeating the request with the write-storage code.
     */
    private void showDialogCameraPerm(String msg, Context context, final String permission) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setCancelable(true);
        alertBuilder.setTitle("Permission requise");
        alertBuilder.setMessage(msg + " permission nécessaire");
        alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            }
        });
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    /**
     * Same dialog, repeating the request with the camera code.
     */
    private void showDialogCamPerm(String msg, Context context, final String permission) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setCancelable(true);
        alertBuilder.setTitle("Permission requise");
        alertBuilder.setMessage(msg + " permission nécessaire");
        alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, MY_PERMISSIONS_REQUEST_CAMERA);
            }
        });
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    /**
     * Offers gallery or camera; either choice only places the picture if isImg1 or isImg2 was set
     * first, since the callbacks use those flags.
     */
    private void startDialog() {
        AlertDialog.Builder myAlertDilog = new AlertDialog.Builder(getActivity());
        myAlertDilog.setTitle("Charger une image");
        myAlertDilog.setMessage("Comment désirez-vous choisir l'image ?");
        myAlertDilog.setPositiveButton("Galerie",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Envoi d'image depuis la galerie
                        launchGalleryActivity.launch("image/*");
                    }
                });

        myAlertDilog.setNegativeButton("Camera",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Envoi d'image depuis l'appareil photo
                        dispatchTakePictureIntent();
                    }
                });
        myAlertDilog.show();
    }

    /**
     * Creates the target file first, then passes its FileProvider Uri as EXTRA_OUTPUT so the
     * camera app writes the full image there; if no camera app resolves the intent or the file
     * cannot be created, nothing is launched and the slot flag stays set.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(cvaCtx.getPackageManager()) != null) {

            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
                Log.e("dispatchTakePictureInte", "Erreur lors de la création du fichier photo");
            }

            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority must equal the one declared for the app's FileProvider, otherwise
                // getUriForFile throws IllegalArgumentException.
                Uri photoURI = FileProvider.getUriForFile(cvaCtx, "com.tortavan.waptraining.fileprovider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                launchCameraActivity.launch(takePictureIntent);
            }
        }
    }

    /**
     * Builds a unique JPEG file in the app's external Pictures directory; createTempFile adds
     * random digits after 'JPEG_yyyyMMdd_HHmmss_'. The path goes into currentPhotoPath, which
     * displayPicture decodes, and into strImg1 or strImg2 according to the slot flag, so the flag
     * must be set before this call.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = cvaCtx.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // assurer l'affichage de l'image sur l'image view
        currentPhotoPath = image.getAbsolutePath();

        if (isImg1) {
            strImg1 = currentPhotoPath;
        } else if (isImg2) {
            strImg2 = currentPhotoPath;
        }

        return image;
    }

    /**
     * Shows the photo just written by the camera and keeps it as the slot's bitmap for the later
     * JPEG and Base64 encoding.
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
        int scaleFactor = Math.max(1, Math.min(photoW / targetW, photoH / targetH));

        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;

        // Decode the image file with the global options (inSampleSize = 4)
        bitmap = BitmapFactory.decodeFile(currentPhotoPath, optionsGlobale);
        imgView.setImageBitmap(bitmap);

        // Java passes the bitmap reference by value, so assigning the parameter above does not
        // touch the field; this branch is what stores the result in bitmap1 or bitmap2.
        if (isImg1) {
            bitmap1 = bitmap;
        } else if (isImg2) {
            bitmap2 = bitmap;
        }
    }


    /**
     * Reads the picked image through the content resolver rather than a file path, so images from
     * any provider can be decoded; an IOException is logged and leaves the slot unchanged.
     */
    private void displayPictureGallery(Uri uri, ImageView imgView, Bitmap bitmap) {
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

            // Decode the image into a Bitmap sized to fill the view
            bmOptions.inJustDecodeBounds = false;
            bmOptions.inSampleSize = scaleFactor;
            bmOptions.inPurgeable = true;

            InputStream is = cvaCtx.getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(is, null, bmOptions);
            is.close();
            imgView.setImageBitmap(bitmap);

            // As in displayPicture, the field is set here because assigning the parameter has no
            // effect outside; the slot's path comes from getRealPathFromUri and is null when the
            // provider exposes no file path.
            if (isImg1) {
                bitmap1 = bitmap;
                strImg1 = getRealPathFromUri(cvaCtx, uri);
            } else if (isImg2) {
                bitmap2 = bitmap;
                strImg2 = getRealPathFromUri(cvaCtx, uri);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a content Uri to a filesystem path through the '_data' column. Media documents carry
     * ids such as 'image:42', whose part after ':' is looked up in the images table; download
     * documents need a numeric id, or Long.valueOf throws; plain content Uris are queried directly
     * and file Uris return their path. Any other case returns null.
     */
    private static String getRealPathFromUri(final Context context, final Uri uri) {
        // DocumentProvider
        if (DocumentsContract.isDocumentUri(context, uri)) {
            final String docId = DocumentsContract.getDocumentId(uri);
            // MediaProvider
            if (isMediaDocument(uri)) {
                final String[] split = docId.split(":");
                final Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                final String selection = "_id=?";
                final String[] selectionArgs = new String[]{
                        split[1]
                };
                return getDataColumn(context, contentUri, selection, selectionArgs);
            } else if (isDownloadsDocument(uri)) {
                final Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                return getDataColumn(context, contentUri, null, null);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        } else if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    /**
     * Queries a single '_data' column and returns the first row's value; no row, a null cursor or
     * any exception gives null, and the finally block closes the cursor in every case.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {
                column
        };
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                final int columnIndex = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(columnIndex);
            }
        } catch (Exception ex) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * The authority identifies the system media and downloads document providers respectively.
     */
    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * Restores a stored record into the widgets when formIdSelected is positive, otherwise only
     * prefills the facilitator name. It must run after loadSpinner, because it inserts into the
     * adapters created there.
     */
    private void loadDataFromDatabase() {
        // Counted even when editing; saveDataToTampon only uses it for new rows.
        tailleCva = databaseCva.countCva();

        // si une fiche déjà enregistrée dans la bd a été choisie
        if (formIdSelected > 0) {
            Cva cvaModif = databaseCva.getLocalCva(formIdSelected);

            strSexe = cvaModif.getSexe_benef();
            strMaillon = cvaModif.getMaillon();
            // strAchatRawMatiere must be set before fieldsForMaillon, which reads it to check Oui
            // or Non in the transformation layout.
            strAchatRawMatiere = cvaModif.getAchat_raw_matiere();

            // Anything other than 'Masculin', ignoring case, selects the female button.
            if (strSexe.equalsIgnoreCase("Masculin")) {
                rdBtnHom.setChecked(true);
            } else {
                rdBtnFem.setChecked(true);
            }

            fieldsForMaillon();

            editAnimateur.setText(cvaModif.getAnimateur());
            editDebut.setText(cvaModif.getDebut());
            editFin.setText(cvaModif.getFin());
            editCommune.setText(cvaModif.getCommune());
            editVillage.setText(cvaModif.getVillage());
            editNomBenef.setText(cvaModif.getNom_benef());
            editFormRecu.setText(cvaModif.getFormations_recu());
            editQteSemence.setText(String.valueOf(cvaModif.getQte_semence()));
            editQteObtenue.setText(String.valueOf(cvaModif.getQte_obtenue()));
            editQteConso.setText(String.valueOf(cvaModif.getQte_conso()));
            editPrixRawMatiere.setText(String.valueOf(cvaModif.getPrix_raw_matiere()));
            editPrixUnitVente.setText(String.valueOf(cvaModif.getPrix_unit_vente()));
            editDepenseAutre.setText(String.valueOf(cvaModif.getDepense_autre()));
            editDepenseTotale.setText(String.valueOf(cvaModif.getDepense_totale()));

            // ajout d'éléments aux spinners
            String spinPaysSelected = cvaModif.getPays(); // variable spinner non vide
            // A fresh adapter replaces the spinner's entries, and the stored country is inserted
            // at position 0 so it becomes the initial selection, which the selection listener
            // copies into strPays. The stored value appears twice when it is already in the list.
            ArrayList<String> paysList = new ArrayList(Arrays.asList(getResources().getStringArray(R.array.liste_pays)));
            ArrayAdapter<String> adapterPays = new ArrayAdapter<String>(cvaCtx, android.R.layout.simple_spinner_item, paysList);
            adapterPays.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinPays.setAdapter(adapterPays); // assigner les données dans la liste

            adapterPays.insert(spinPaysSelected, 0); // choisir une choix sur le spinner
            adapterPays.notifyDataSetChanged();

            // ajout du thème et de l'org enregistrés en tête des listes
            String spinOrgSelected = cvaModif.getOrg(); // variable spinner non vide
            // The same position-0 insertion makes the stored theme and org the initial selections
            // of their spinners.
            adapterListeTheme.insert(cvaModif.getTheme_cva(), 0);
            adapterListeTheme.notifyDataSetChanged();

            adapterListeOrg.insert(spinOrgSelected, 0);
            adapterListeOrg.notifyDataSetChanged();

            valSuperficieDeclare = cvaModif.getSuperficie_declare();
            // '#.##' keeps at most two decimals and drops trailing zeros, e.g. 1234.567 is shown
            // with two decimals and 1234.0 with none; the separator follows the default locale set
            // in loadDatePicker.
            DecimalFormat df = new DecimalFormat("#.##");
            String formatedValue = df.format(valSuperficieDeclare);

            // Shows the stored area in the same view showDistance uses for a fresh measurement.
            txtAdresse.setText(formatedValue + " m\u00B2");

            coordLati = cvaModif.getLati();
            coordLongi = cvaModif.getLongi();
            strCoord1 = cvaModif.getCoord1();
            strCoord2 = cvaModif.getCoord2();

            String path1 = cvaModif.getImg1();
            String path2 = cvaModif.getImg2();

            // A stored path that no longer decodes gives a null bitmap, which clears the view
            // rather than throwing.
            if (path1 != null) {
                try {
                    Bitmap bmap = BitmapFactory.decodeFile(path1, optionsGlobale);
                    imgView1.setImageBitmap(bmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (path2 != null) {
                try {
                    Bitmap bmap = BitmapFactory.decodeFile(path2, optionsGlobale);
                    imgView2.setImageBitmap(bmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            valOnlineId = cvaModif.getOnline_id();
            valEtatData = cvaModif.getEtat_data();

            // si la donnée a déjè été envoyée on verrouille les champs
            if (valEtatData == 1) {
                disableFields();
            }

            // Marks edit mode; from here btnTampon keeps the stored coordinates instead of
            // tabCoord.
            databaseCvaExiste = true;
        } else {
            // New form: only the facilitator name is prefilled, from the session.
            editAnimateur.setText(strAnimateur);
        }
    }

    // fonction de récupération de données des champs

    private void getDataFromFields() {
        // Copies every widget into the str fields, turns empty numeric fields into '0', parses
        // them, and derives yield, receipts, total cost and revenue. It must run before any check
        // or save method, since they all read these fields.
        strAnimateur = editAnimateur.getText().toString().trim();
        strDebut = editDebut.getText().toString().trim();
        strFin = editFin.getText().toString().trim();
        strCommune = editCommune.getText().toString().trim();
        strVillage = editVillage.getText().toString().trim();
        strNomBenef = editNomBenef.getText().toString().trim();
        strFormRecu = editFormRecu.getText().toString().trim();
        strQteSemence = editQteSemence.getText().toString().trim();
        strQteObtenue = editQteObtenue.getText().toString().trim();
        strAutreGain = editAutreGain.getText().toString().trim();
        strRendement = "";
        strQteConso = editQteConso.getText().toString().trim();
        strPrixRawMatiere = editPrixRawMatiere.getText().toString().trim();
        strPrixUnitVente = editPrixUnitVente.getText().toString().trim();
        strDepenseAutre = editDepenseAutre.getText().toString().trim();
        strDepenseTotale = editDepenseTotale.getText().toString().trim();

        // récuperer les valeurs du radioGroup genre
        int selectedIdGenre = rdGroupSexe.getCheckedRadioButtonId();
        RadioButton radioButtonGenre = lytCva.findViewById(selectedIdGenre);

        // getCheckedRadioButtonId returns -1 when nothing is checked, findViewById then returns
        // null, and 'Masculin' is used; the other two groups fall back to 'Production' and 'Oui'
        // the same way.
        if (radioButtonGenre == null) {
            strSexe = "Masculin";
        } else {
            strSexe = radioButtonGenre.getText().toString();
            if (strSexe.isEmpty()) {
                strSexe = "Masculin";
            }
        }

        // récuperer les valeurs du radioGroup maillon
        int selectedIdMaillon = rdGroupMaillon.getCheckedRadioButtonId();
        RadioButton radioButtonMaillon = lytCva.findViewById(selectedIdMaillon);

        if (radioButtonMaillon == null) {
            strMaillon = "Production";
        } else {
            strMaillon = radioButtonMaillon.getText().toString();
            if (strMaillon.isEmpty()) {
                strMaillon = "Production";
            }
        }

        // récuperer les valeurs du radioGroup Achat de la matière première
        int selectedIdAchatRawMatiere = rdGroupAchatRawMatiere.getCheckedRadioButtonId();
        RadioButton radioButtonAchatRawMatiere = lytCva.findViewById(selectedIdAchatRawMatiere);

        if (radioButtonAchatRawMatiere == null) {
            strAchatRawMatiere = "Oui";
        } else {
            strAchatRawMatiere = radioButtonAchatRawMatiere.getText().toString();
            if (strAchatRawMatiere.isEmpty()) {
                strAchatRawMatiere = "Oui";
            }
        }

        // transformer les variables de chaînes en valeurs numérique
        if (strQteSemence == null || strQteSemence.isEmpty() || strQteSemence == "") {
            strQteSemence = "0";
            valQteSemence = Double.parseDouble(strQteSemence);
        } else {
            valQteSemence = Double.parseDouble(strQteSemence);
        }

        if (strQteObtenue == null || strQteObtenue.isEmpty() || strQteObtenue == "") {
            strQteObtenue = "0";
            valQteObtenue = Double.parseDouble(strQteObtenue);
        } else {
            valQteObtenue = Double.parseDouble(strQteObtenue);
        }

        // calcul du rendement
        if (valSuperficieDeclare > 0) {
            valRendement = valQteObtenue / valSuperficieDeclare;
        } else {
            valRendement = 0;
        }

        // strRendement is refreshed from the computed value; it is never read from a widget.
        strRendement = String.valueOf(valRendement);

        if (strAutreGain == null || strAutreGain.isEmpty() || strAutreGain == "") {
            strAutreGain = "0";
            valAutreGain = Double.parseDouble(strAutreGain);
        } else {
            valAutreGain = Double.parseDouble(strAutreGain);
        }

        if (strQteConso == null || strQteConso.isEmpty() || strQteConso == "") {
            strQteConso = "0";
            valQteConso = Double.parseDouble(strQteConso);
        } else {
            valQteConso = Double.parseDouble(strQteConso);
        }

        if (strPrixRawMatiere == null || strPrixRawMatiere.isEmpty() || strPrixRawMatiere == "") {
            strPrixRawMatiere = "0";
            valPrixRawMatiere = Double.parseDouble(strPrixRawMatiere);
        } else {
            valPrixRawMatiere = Double.parseDouble(strPrixRawMatiere);
        }

        if (strPrixUnitVente == null || strPrixUnitVente.isEmpty() || strPrixUnitVente == "") {
            strPrixUnitVente = "0";
            valPrixUnitVente = Double.parseDouble(strPrixUnitVente);
        } else {
            valPrixUnitVente = Double.parseDouble(strPrixUnitVente);
        }

        if (strDepenseAutre == null || strDepenseAutre.isEmpty() || strDepenseAutre == "") {
            strDepenseAutre = "0";
            valDepenseAutre = Double.parseDouble(strDepenseAutre);
        } else {
            valDepenseAutre = Double.parseDouble(strDepenseAutre);
        }

        if (strDepenseTotale == null || strDepenseTotale.isEmpty() || strDepenseTotale == "") {
            strDepenseTotale = "0";
            valDepenseTotale = Double.parseDouble(strDepenseTotale);
        } else {
            valDepenseTotale = Double.parseDouble(strDepenseTotale);
        }

        // The raw-material quantity reuses the seed quantity field, which the transformation
        // layout relabels as raw material used.
        valQteRawMatiere = valQteSemence;

        // calcul des autres statistiques
        if (strMaillon.equalsIgnoreCase("Production")) {
            valRecette = valQteObtenue * valPrixUnitVente;
            valRevenu = valRecette - valDepenseTotale;
        } else {
            valDepenseTotale = (valQteSemence * valPrixRawMatiere) + valDepenseAutre;
            valRecette = (valQteObtenue * valPrixUnitVente) + valAutreGain;
            valRevenu = valRecette - valDepenseTotale;
        }
    }

    // fonction de vérification des champs

    private boolean checkFieldsForTampon() {
        // si get_gps est attivé on attend jusqu'à obtention du gps
        if (attendreGps) {
            // Another position is requested, but only one MainActivity already holds is used here,
            // so the fallback tabCoord may still be what gets saved.
            mainActivityInstance.currentPositionByGps();

            if (mainActivityInstance.isCoordGpsFetch()) {
                tabCoord = mainActivityInstance.currentPosition();
            } else {
                attendreGps = true;
            }
        }

        // From here empty text fields get defaults, today's date for the dates and 'Neant' for
        // place and names, so a draft can be stored with almost nothing filled in.
        boolean valid = true;
        // récuperer la date actuelle
        Calendar cal2 = Calendar.getInstance();

        int anneeActu = cal2.get(Calendar.YEAR);
        int moisActu = cal2.get(Calendar.MONTH);
        int jourActu = cal2.get(Calendar.DAY_OF_MONTH);

        // mettre des valeurs par défaut si les champs sont vides
        if (strAnimateur.isEmpty()) {
            strAnimateur = prefManager.getPrefUserNom();
        }

        // Default dates use the same unpadded 'd-m-yyyy' form as the pickers.
        if (strDebut.isEmpty()) {
            strDebut = jourActu + "-" + (moisActu + 1) + "-" + anneeActu;
        }

        if (strFin.isEmpty()) {
            strFin = jourActu + "-" + (moisActu + 1) + "-" + anneeActu;
        }

        if (strCommune.isEmpty()) {
            strCommune = "Neant";
        }

        if (strVillage.isEmpty()) {
            strVillage = "Neant";
        }

        if (strNomBenef.isEmpty()) {
            strNomBenef = "Neant";
        }

        if (strFormRecu.isEmpty()) {
            strFormRecu = "Neant";
        }

        // Without a bitmap from this session the path is cleared; for an edited record
        // saveDataToTampon then restores the stored path.
        if (bitmap1 == null) {
            strImg1 = null;
        }

        if (bitmap2 == null) {
            strImg2 = null;
        }

        if (!databaseCvaExiste) {
            // coordonnées
            coordLati = tabCoord[0];
            coordLongi = tabCoord[1];
        }

        // formatage du nom du benef
        strNomBenef = transformNom(strNomBenef); // maj du nom puis minuscule ajout pour espace vide
        // transformNom only receives values already defaulted above, because an empty string would
        // make it throw.
        txtAutoComplete = transformNom(strAnimateur);

        // on evite la redondance en set car un set ne peut contenir de valeurs doublons
        if (!autoCompleteSet.contains(txtAutoComplete)) {
            autoCompleteSet.add(txtAutoComplete);
        }

        prefManager.setPrefNomAutoComplete(autoCompleteSet);

        // Only the 'Production fourragère' theme requires a traced outline; any other theme may be
        // saved with an area of 0.
        if (valSuperficieDeclare == 0.0) {
            if (strThemeForm.equalsIgnoreCase("Production fourragère")) {
                Toast.makeText(cvaCtx, " Vous devez faire le contour du site avant de poursuivre", Toast.LENGTH_LONG).show();
                valid = false;
            }
        }

        return valid;
    }

    /**
     * Full-send check: puts an error on each field that fails, returns false if any does, and
     * prepares images and coordinates. For a stored record, images not replaced in this session
     * are read from their saved paths and Base64-encoded; for a new one both photos must have been
     * taken in this session.
     */
    private boolean checkFieldsForComplete() {
        // si get_gps est attivé on attend jusqu'à obtention du gps
        if (attendreGps) {
            mainActivityInstance.currentPositionByGps();

            if (mainActivityInstance.isCoordGpsFetch()) {
                tabCoord = mainActivityInstance.currentPosition();
            } else {
                attendreGps = true;
            }
        }

        // vérification de conformité des données
        boolean valid = true;

        // Text fields need at least 3 characters; strOrg gets the default org when no spinner
        // selection reached it.
        if (strAnimateur.isEmpty() || strAnimateur.length() < 3) {
            editAnimateur.setError("Veuillez entrer le nom de l'animateur");
            valid = false;
        } else {
            editAnimateur.setError(null);
        }

        if (strOrg == null) {
            strOrg = "RBT-WAP/GIC-WAP";
        }

        // A date must not contain '/' or '_', so the picker's 'd-m-yyyy' text passes; no further
        // date parsing is done.
        if (strDebut.isEmpty() || strDebut.length() < 3 || strDebut.contains("/") || strDebut.contains("_")) {
            editDebut.setError("Veuillez entrer une date jj-mm-aaaa");
            valid = false;
        } else {
            editDebut.setError(null);
        }

        if (strFin.isEmpty() || strFin.length() < 3 || strFin.contains("/") || strFin.contains("_")) {
            editFin.setError("Veuillez entrer une date jj-mm-aaaa");
            valid = false;
        } else {
            editFin.setError(null);
        }

        if (strCommune.isEmpty() || strCommune.length() < 3) {
            editCommune.setError("Veuillez entrer une commune correcte");
            valid = false;
        } else {
            editCommune.setError(null);
        }

        if (strVillage.isEmpty() || strVillage.length() < 3) {
            editVillage.setError("Veuillez entrer un village correcte");
            valid = false;
        } else {
            editVillage.setError(null);
        }

        // The beneficiary field must contain at least one digit, which is why its error speaks of
        // a phone number: 'Name 90123456' passes and 'Name' fails.
        if (strNomBenef.isEmpty() || strNomBenef.length() < 3 || !strNomBenef.matches(".*[0-9].*")) {
            editNomBenef.setError("Numéro de téléphone manquant");
            valid = false;
        } else {
            editNomBenef.setError(null);
        }

        if (strFormRecu.isEmpty()) {
            editFormRecu.setError("Veuillez entrer les formations reçues");
            valid = false;
        } else {
            editFormRecu.setError(null);
        }

        if (strQteSemence.isEmpty()) {
            editQteSemence.setError("Veuillez entrer un nombre décimal");
            valid = false;
        } else {
            editQteSemence.setError(null);
        }

        if (strQteObtenue.isEmpty()) {
            editQteObtenue.setError("Veuillez entrer un nombre décimal");
            valid = false;
        } else {
            editQteObtenue.setError(null);
        }

        if (strQteConso.isEmpty()) {
            editQteConso.setError("Veuillez entrer un nombre décimal");
            valid = false;
        } else {
            editQteConso.setError(null);
        }

        if (strPrixRawMatiere.isEmpty()) {
            editPrixRawMatiere.setError("Veuillez entrer un nombre décimal");
            valid = false;
        } else {
            editPrixRawMatiere.setError(null);
        }

        if (strPrixUnitVente.isEmpty()) {
            editPrixUnitVente.setError("Veuillez entrer un nombre décimal");
            valid = false;
        } else {
            editPrixUnitVente.setError(null);
        }

        if (strDepenseAutre.isEmpty()) {
            editDepenseAutre.setError("Veuillez entrer un nombre décimal");
            valid = false;
        } else {
            editDepenseAutre.setError(null);
        }

        if (strDepenseTotale.isEmpty()) {
            editDepenseTotale.setError("Veuillez entrer un nombre décimal");
            valid = false;
        } else {
            editDepenseTotale.setError(null);
        }

        if (valSuperficieDeclare == 0.0) {
            if (strThemeForm.equalsIgnoreCase("Production fourragère")) {
                Toast.makeText(cvaCtx, " Vous devez faire le contour du site avant de poursuivre", Toast.LENGTH_LONG).show();
                valid = false;
            }
        }

        // cas d'un enregistrement normal
        if (databaseCvaExiste) { // cas où la donnée existe dejè et elle est en mode consultation
            // In edit mode the coordinates always come from the stored row; a photo stamp comes
            // from the row only when that photo was not replaced.
            Cva cvaComplete = databaseCva.getLocalCva(formIdSelected);

            coordLati = cvaComplete.getLati();
            coordLongi = cvaComplete.getLongi();
            if (bitmap1 == null) {
                strCoord1 = cvaComplete.getCoord1();
            }
            if (bitmap2 == null) {
                strCoord2 = cvaComplete.getCoord2();
            }

            // vérification des images
            if (bitmap1 == null) { // assurer l'enregistrement quand donnée déjè saisi
                String path1 = cvaComplete.getImg1();

                if (path1 == null) {
                    displayToast("Veuillez sélectionner une image de l'activité");
                    valid = false;
                } else {
                    try {
                        // Re-encoding uses the quarter-size decode, so the uploaded image is the
                        // downsampled version at JPEG quality 100. A path that no longer decodes
                        // returns null, compress then throws, and the catch reports a missing
                        // image.
                        Bitmap bmap = BitmapFactory.decodeFile(path1, optionsGlobale);

                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        imgBytes1 = stream.toByteArray();

                        strImg1 = Base64.encodeToString(imgBytes1, Base64.DEFAULT);
                    } catch (Exception e) {
                        e.printStackTrace();
                        displayToast("Veuillez sélectionner une image de l'activité");
                        valid = false;
                    }
                }
            }

            if (bitmap2 == null) { // assurer l'enregistrement quand donnée déjè saisi
                String path2 = cvaComplete.getImg2();

                if (path2 == null) {
                    displayToast("Veuillez sélectionner une image de l'activité");
                    valid = false;
                } else {
                    try {
                        Bitmap bmap = BitmapFactory.decodeFile(path2, optionsGlobale);

                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        imgBytes2 = stream.toByteArray();

                        strImg2 = Base64.encodeToString(imgBytes2, Base64.DEFAULT);
                    } catch (Exception e) {
                        e.printStackTrace();
                        displayToast("Veuillez sélectionner une image de l'activité");
                        valid = false;
                    }
                }
            }
        } else { // cas où la donnée est en mode complétion
            // vérification des images
            if (bitmap1 == null) {
                displayToast("Veuillez sélectionner une image de l'activité");
                valid = false;
            }

            if (bitmap2 == null) {
                displayToast("Veuillez sélectionner une image de l'activité");
                valid = false;
            }

            // Coordinates still at the 1.0 placeholder are replaced with tabCoord, the last known
            // or fallback position.
            if (coordLati == 1.0) {
                coordLati = tabCoord[0];
            }

            if (coordLongi == 1.0) {
                coordLongi = tabCoord[1];
            }
        }

        return valid;
    }

    // fonctions de sauvegarde de données en local

    public void saveDataToTampon(int taillePD) {
        // New drafts take id count + 1, e.g. 4 stored rows give id 5.
        int currentId = taillePD + 1;

        // Uses the shared jour, mois and annee fields, set at view creation and updated by each
        // camera capture.
        strDateActu = jour + "/" + (mois + 1) + "/" + annee;

        // cas d'un enregistrement normal
        if (databaseCvaExiste) { // cas où le produit existe dèjè et il est en mode consultation
            Cva cvaTampon = databaseCva.getLocalCva(formIdSelected);

            // faire en sorte que les img restent comme elles le sont si on ne change rien
            // initialisation indispensable des image_path en cas d'issue complétion suivi d'un tampon
            if (bitmap1 == null) {
                strImg1 = cvaTampon.getImg1();
            }

            if (bitmap2 == null) {
                strImg2 = cvaTampon.getImg2();
            }

            // Edit mode rewrites the row under the same local id; image paths come from the new
            // pictures or from the stored row.
            Cva cvaModif = new Cva(
                    formIdSelected,
                    valOnlineId,
                    valEtatData,
                    valUserId,
                    valCvaId,
                    strAnimateur,
                    strThemeForm,
                    strMaillon,
                    strPays,
                    strCommune,
                    strVillage,
                    strOrg,
                    strNomBenef,
                    strSexe,
                    strFormRecu,
                    strDebut,
                    strFin,
                    strDateActu,
                    strAchatRawMatiere,
                    strImg1,
                    strImg2,
                    valQteSemence,
                    valQteObtenue,
                    valRendement,
                    valQteConso,
                    valPrixUnitVente,
                    valRecette,
                    valDepenseAutre,
                    valDepenseTotale,
                    valRevenu,
                    valQteRawMatiere,
                    valPrixRawMatiere,
                    valSuperficieDeclare,
                    coordLati,
                    coordLongi,
                    strCoord1,
                    strCoord2
            );

            // At least one updated row counts as success; dialogueBox then shows the result and,
            // on success, returns to ThemeFragment.
            int donneeModifCva = databaseCva.updateLocalCva(cvaModif);
            pDialogTampon.dismiss();
            if (donneeModifCva >= 1) {
                dialogueBox("TemporaireModOk");
            } else {
                dialogueBox("TemporaireErreur");
            }
        } else {
            Cva cvaTampon = new Cva(
                    currentId,
                    valOnlineId,
                    valEtatData,
                    valUserId,
                    valCvaId,
                    strAnimateur,
                    strThemeForm,
                    strMaillon,
                    strPays,
                    strCommune,
                    strVillage,
                    strOrg,
                    strNomBenef,
                    strSexe,
                    strFormRecu,
                    strDebut,
                    strFin,
                    strDateActu,
                    strAchatRawMatiere,
                    strImg1,
                    strImg2,
                    valQteSemence,
                    valQteObtenue,
                    valRendement,
                    valQteConso,
                    valPrixUnitVente,
                    valRecette,
                    valDepenseAutre,
                    valDepenseTotale,
                    valRevenu,
                    valQteRawMatiere,
                    valPrixRawMatiere,
                    valSuperficieDeclare,
                    coordLati,
                    coordLongi,
                    strCoord1,
                    strCoord2
            );

            // A result below 1 is reported as a draft error.
            long donneeNewCva = databaseCva.addLocalCva(cvaTampon);
            pDialogTampon.dismiss();
            if (donneeNewCva >= 1) {
                dialogueBox("TemporaireOk");
            } else {
                dialogueBox("TemporaireErreur");
            }
        }
    }

    /**
     * Base64-encodes this session's bitmaps into strImg1 and strImg2, joins all values into one
     * text block, and writes it to a new temp file in the app's Documents directory. The file is
     * kept in fileData for saveDataToServer, and its path is returned, or '' when writing fails.
     */
    private String generateImgInFile(String name) {
        String filePathInServer = ""; // chemin du fichier généré
        // The date is set as saveDataToTampon sets it, so a form sent without a draft has one too.
        strDateActu = jour + "/" + (mois + 1) + "/" + annee;

        // cas de la modification d'une passation
        if (databaseCvaExiste) {
            // In edit mode the online id and send state come from the stored row, so a resend
            // carries the server id from the first upload.
            Cva cvaModif = databaseCva.getLocalCva(formIdSelected);

            valOnlineId = cvaModif.getOnline_id();
            valEtatData = cvaModif.getEtat_data();
        }

        if (bitmap1 != null) {
            ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
            bitmap1.compress(Bitmap.CompressFormat.JPEG, 100, stream1);
            imgBytes1 = stream1.toByteArray();

            strImg1 = Base64.encodeToString(imgBytes1, Base64.DEFAULT);
        }

        if (bitmap2 != null) {
            ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
            bitmap2.compress(Bitmap.CompressFormat.JPEG, 100, stream2);
            imgBytes2 = stream2.toByteArray();

            strImg2 = Base64.encodeToString(imgBytes2, Base64.DEFAULT);
        }

        // Values are joined with the separator '\n\r***\n\r' in a fixed order, ending with
        // valAutreGain and no trailing separator; each value's position is its meaning, so
        // inserting or moving one shifts every later value. A null string is written as 'null'.
        String message = valUserId + "\n\r" + "***" + "\n\r" +
                valOnlineId + "\n\r" + "***" + "\n\r" +
                valEtatData + "\n\r" + "***" + "\n\r" +
                valCvaId + "\n\r" + "***" + "\n\r" +
                strAnimateur + "\n\r" + "***" + "\n\r" +
                strThemeForm + "\n\r" + "***" + "\n\r" +
                strMaillon + "\n\r" + "***" + "\n\r" +
                strPays + "\n\r" + "***" + "\n\r" +
                strCommune + "\n\r" + "***" + "\n\r" +
                strVillage + "\n\r" + "***" + "\n\r" +
                strOrg + "\n\r" + "***" + "\n\r" +
                strNomBenef + "\n\r" + "***" + "\n\r" +
                strSexe + "\n\r" + "***" + "\n\r" +
                strFormRecu + "\n\r" + "***" + "\n\r" +
                strDebut + "\n\r" + "***" + "\n\r" +
                strFin + "\n\r" + "***" + "\n\r" +
                strDateActu + "\n\r" + "***" + "\n\r" +
                strAchatRawMatiere + "\n\r" + "***" + "\n\r" +
                strImg1 + "\n\r" + "***" + "\n\r" +
                strImg2 + "\n\r" + "***" + "\n\r" +
                strCoord1 + "\n\r" + "***" + "\n\r" +
                strCoord2 + "\n\r" + "***" + "\n\r" +
                valQteSemence + "\n\r" + "***" + "\n\r" +
                valQteObtenue + "\n\r" + "***" + "\n\r" +
                valRendement + "\n\r" + "***" + "\n\r" +
                valQteConso + "\n\r" + "***" + "\n\r" +
                valPrixUnitVente + "\n\r" + "***" + "\n\r" +
                valRecette + "\n\r" + "***" + "\n\r" +
                valDepenseAutre + "\n\r" + "***" + "\n\r" +
                valDepenseTotale + "\n\r" + "***" + "\n\r" +
                valRevenu + "\n\r" + "***" + "\n\r" +
                valQteRawMatiere + "\n\r" + "***" + "\n\r" +
                valPrixRawMatiere + "\n\r" + "***" + "\n\r" +
                valSuperficieDeclare + "\n\r" + "***" + "\n\r" +
                coordLati + "\n\r" + "***" + "\n\r" +
                coordLongi + "\n\r" + "***" + "\n\r" +
                valAutreGain; // valeurs de paramètres


        try {
            new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            // createTempFile adds random digits after 'suivi_cva', so each send gets a new file
            // name.
            fileData = File.createTempFile("suivi_cva", ".txt", cvaCtx.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS));
            FileWriter fw = new FileWriter(fileData);
            // The inner finally closes the writer even when write fails; the IOException still
            // reaches the outer catch, leaving the returned path empty.
            try {
                fw.write(message);
                fw.flush();
            } finally {
                fw.close();
            }

            filePathInServer = fileData.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return filePathInServer;
    }

    /**
     * Upper-cases every word except the last, which only gets its first letter capitalised: 'jean
     * paul dupont' becomes 'JEAN PAUL Dupont' and 'awa' becomes 'Awa'. The input must contain a
     * non-space character; '' or only spaces make the last-token access throw.
     */
    private String transformNom(String nom) {
        String[] splitTab = nom.split(" ");
        int size = splitTab.length;
        String formatedVal = "";

        for (int i = 0; i < size - 1; i++) {
            formatedVal += " " + splitTab[i].toUpperCase();
        }

        String firstLetterUpp = splitTab[size - 1].substring(0, 1).toUpperCase() + splitTab[size - 1].substring(1).toLowerCase();
        formatedVal += " " + firstLetterUpp;
        formatedVal = formatedVal.trim();

        return formatedVal;
    }

    /**
     * Uploads fileData as multipart on an AsyncTask: the request body is wrapped to report bytes
     * written, progress feeds a horizontal dialog, and onPostExecute reads the JSON reply on the
     * main thread. generateImgInFile must have run first so fileData points at the current file.
     */
    private void saveDataToServer() {
        // assurer l'affichage du bar de progression
        pDialogFile = new ProgressDialog(getContext());
        pDialogFile.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pDialogFile.setCancelable(false);
        pDialogFile.setMessage("Sauvegarde complète en cours ...");
        pDialogFile.show();
        pDialogFile.setProgress(0);

        urlSaveRecup = getString(R.string.app_url_api) + "suivi_cva";

        // fileData is captured once here, so the background task uploads the file written for this
        // send.
        final File file = fileData;
        AsyncTask<Integer, Integer, String> uploadFileTask = new AsyncTask<Integer, Integer, String>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected String doInBackground(Integer... params) {
                try {
                    // préparation de la requete
                    String extension = getFileExt(file.getName()); // il faut l'extension sans le point
                    final MultipartBody requestBody = RequestBuilder.uploadRequestBody(file.getName(), extension,
                            "suiviCvaToken", file, "suivi_cva");
                    // ajout de l'entête pour pouvoir assurer le suivi de progresion
                    CountingRequestBody countingRequestBody = new CountingRequestBody(requestBody,
                            new CountingRequestBody.Listener() {
                                @Override
                                public void onRequestProgress(long bytesWritten, long contentLength) {
                                    // Percentage of bytes sent, e.g. 512000 of 2048000 gives 25;
                                    // publishProgress hands it to onProgressUpdate on the main
                                    // thread.
                                    float progress = bytesWritten * 100.0f / contentLength;
                                    if (progress >= 0) {
                                        publishProgress(Math.round(progress));
                                    } else {
                                        Log.e("********No PROGRESS ", "Something went wrong");
                                    }
                                }
                            });

                    // appel de la fonction utile pour l'envoi en méthode POST
                    reponseHttp = ApiOkHttp.POST(clientHttp, urlSaveRecup, countingRequestBody);
                } catch (IOException e) {
                    // Any IOException, such as a lost network, becomes 'connexion_interrompue',
                    // which dialogueBox maps to its own message.
                    e.printStackTrace();
                    reponseHttp = "connexion_interrompue";
                }

                return reponseHttp;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                // mise à jour de la progression
                pDialogFile.setProgress(values[0]);
            }

            @Override
            protected void onPostExecute(String resultat) {
                // enlever le bar de progression
                pDialogFile.dismiss();

                // si la reponse n'est pas nulle
                if (resultat != null) {
                    try {
                        // The reply must be JSON with 'result' and 'online_id'; a missing key or
                        // non-JSON text lands in the JSONException branch, which shows the raw
                        // reply.
                        JSONObject jsonObject = new JSONObject(resultat); // récuperer l'objet json si réponse formattée
                        String retourRes = jsonObject.getString("result"); // récuperer la clè result qui est la réponse du serveur
                        valOnlineId = jsonObject.getInt("online_id"); // récuperer la clè online_id

                        // On 'ok' the send is recorded: valEtatData becomes 1, a Fichier entry
                        // logs beneficiary, place and send time, and updateLocalCvaDetach receives
                        // the online id and state for formIdSelected.
                        if (retourRes.equalsIgnoreCase("ok")) { // champ inséré
                            valEtatData = 1;
                            // on recupère l'heure de l'envoie
                            Calendar calEnvoi = Calendar.getInstance();
                            // Hour and minute are read when the reply arrives and appended
                            // unpadded, e.g. 9:05 gives '  à  9h:5min'; repeated successful sends
                            // in one view keep appending to currentDateFile.
                            int heure = calEnvoi.get(Calendar.HOUR_OF_DAY);
                            int minute = calEnvoi.get(Calendar.MINUTE);

                            // ajouter l'heure à la date
                            currentDateFile += "  à  " + heure + "h:" + minute + "min";

                            Fichier fileInfo = new Fichier(strNomBenef, strCommune + " " + strVillage, currentDateFile);
                            databaseCva.addLocalFichier(fileInfo);

                            Cva cvaDetach = new Cva(formIdSelected, valOnlineId, valEtatData, valUserId, valCvaId);
                            databaseCva.updateLocalCvaDetach(cvaDetach);

                            dialogueBox("ok");
                        } else if (retourRes.equalsIgnoreCase("duplique")) { // champ dupliqué
                            dialogueBox("duplique");
                        } else if (retourRes.equalsIgnoreCase("500")) { // echec savegarde serveur
                            dialogueBox("echec_serveur");
                        } else { // champ non inséré
                            // faire une alerte avec détail de l'erreur
                            Log.e("*****PROGRESS RESULT", "Erreur onPostExecute " + retourRes + "---" + reponseHttp);
                            dialogueBox(retourRes);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                        Log.e("*****PROGRESS RESULT", "Erreur onPostExecute " + resultat + "---" + reponseHttp);
                        dialogueBox(resultat);
                    }
                } else {
                    // faire une alerte avec détail de l'erreur
                    Log.e("*****SEND RESULT", "Erreur onPostExecute " + resultat + "---" + reponseHttp);
                    // Reached when POST returned null; that value is passed on, and dialogueBox
                    // catches the exception a null message causes.
                    dialogueBox(reponseHttp);
                }
            }
        };

        uploadFileTask.execute();
    }

    /**
     * Returns the text after the last dot, e.g. 'suivi_cva123.txt' gives 'txt'; a name without a
     * dot has lastIndexOf -1, so the whole name comes back.
     */
    private static String getFileExt(String fileName) {
        return fileName.substring((fileName.lastIndexOf(".") + 1), fileName.length());
    }

    /**
     * Locks the form for a record already sent: spinners, radio groups and most text fields stop
     * accepting input, the image buttons are disabled and the tracking map is hidden.
     */
    private void disableFields() {
        spinPays.setEnabled(false);
        spinPays.setClickable(false);

        rdGroupSexe.setEnabled(false);
        rdGroupSexe.setClickable(false);

        spinThemeForm.setEnabled(false);
        spinThemeForm.setClickable(false);

        spinOrg.setEnabled(false);
        spinOrg.setClickable(false);

        rdGroupMaillon.setEnabled(false);
        rdGroupMaillon.setClickable(false);

        rdGroupAchatRawMatiere.setEnabled(false);
        rdGroupAchatRawMatiere.setClickable(false);

        // TYPE_NULL removes keyboard input, and disabling the field also keeps it from gaining
        // focus, so the date picker cannot open.
        editDebut.setInputType(InputType.TYPE_NULL);
        editDebut.setEnabled(false);
        editDebut.setClickable(false);

        editFin.setInputType(InputType.TYPE_NULL);
        editFin.setEnabled(false);
        editFin.setClickable(false);

        editCommune.setInputType(InputType.TYPE_NULL);
        editCommune.setEnabled(false);
        editCommune.setClickable(false);

        editVillage.setInputType(InputType.TYPE_NULL);
        editVillage.setEnabled(false);
        editVillage.setClickable(false);

        editFormRecu.setInputType(InputType.TYPE_NULL);
        editFormRecu.setEnabled(false);
        editFormRecu.setClickable(false);

        editQteSemence.setInputType(InputType.TYPE_NULL);
        editQteSemence.setEnabled(false);
        editQteSemence.setClickable(false);

        lytCarteTracking.setVisibility(View.GONE);
        valSuperficieDeclare = 0.0;

        editQteObtenue.setInputType(InputType.TYPE_NULL);
        editQteObtenue.setEnabled(false);
        editQteObtenue.setClickable(false);

        editAutreGain.setInputType(InputType.TYPE_NULL);
        editAutreGain.setEnabled(false);
        editAutreGain.setClickable(false);

        editPrixRawMatiere.setInputType(InputType.TYPE_NULL);
        editPrixRawMatiere.setEnabled(false);
        editPrixRawMatiere.setClickable(false);

        btnImg1.setClickable(false);
        btnImg1.setEnabled(false);

        btnImg2.setEnabled(false);
        btnImg2.setEnabled(false);
    }

    /**
     * Maps a status string, compared ignoring case, to a message and a dialog type: 1 for success
     * messages, 0 for errors and 2 for the duplicate. Any other text is shown as a raw error.
     * Success, duplicate and both draft successes then return to ThemeFragment.
     */
    private void dialogueBox(String msg) {
        CustomDialogView customDialogView = new CustomDialogView();

        try {
            if (msg.equalsIgnoreCase("OK")) {
                String strSuccess = "Données de l'activité sauvegardées et envoyées avec succès !";
                customDialogView.showCustomDialog(getActivity(), strSuccess, 1);

                afficherFrag();

            } else if (msg.equalsIgnoreCase("no")) {
                String strError = "Données non enregistrées. Veuillez réessayer s'il vous plaît !";
                customDialogView.showCustomDialog(getActivity(), strError, 0);

            } else if (msg.equalsIgnoreCase("duplique")) {
                String strDuplique = "Donnée doublon. Veuillez corriger les informations et renvoyer.\n Merci";
                customDialogView.showCustomDialog(getActivity(), strDuplique, 2);

                afficherFrag();

            } else if (msg.equalsIgnoreCase("TemporaireOk")) {
                String strTemporaire = "Enregistrement temporaire effectué avec succès. \n Merci";
                customDialogView.showCustomDialog(getActivity(), strTemporaire, 1);

                afficherFrag();

            } else if (msg.equalsIgnoreCase("TemporaireModOk")) {
                String strTemporaireModif = "Données temporaires modifiées avec succès.";
                customDialogView.showCustomDialog(getActivity(), strTemporaireModif, 1);

                afficherFrag();

            } else if (msg.equalsIgnoreCase("TemporaireErreur")) {
                String strTemporaireErreur = "Erreur lors de l'enregistrement temporaire. Veuillez réessayer s'il vous plait";
                customDialogView.showCustomDialog(getActivity(), strTemporaireErreur, 0);

            } else if (msg.equalsIgnoreCase("connexion_interrompue")) {
                String strConn = "Connexion interrompue. Veuillez vérifier votre connexion internet et réessayer";
                customDialogView.showCustomDialog(getActivity(), strConn, 0);

            } else {
                String strError = "Erreur !!! \n" + msg;
                customDialogView.showCustomDialog(getActivity(), strError, 0);
            }

        } catch (NullPointerException e) {
            // A null message makes equalsIgnoreCase throw; it is caught here, so no dialog is
            // shown.
            e.printStackTrace();
        }
    }

    /**
     * Replaces this fragment in lytMainActivity with a fresh ThemeFragment without adding to the
     * back stack, so Back does not return to the form.
     */
    private void afficherFrag() {
        FragmentManager fragmentManager = getParentFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.lytMainActivity, ThemeFragment.newInstance("Ok", "Ok"));
        fragmentTransaction.commit();
    }

    private void displayToast(String msg) {
        Toast.makeText(cvaCtx, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Applies the production or transformation layout for a loaded record: checks the matching
     * radio button and shows, hides and relabels fields, zeroing the string values of hidden ones.
     * evaluateRadioBtn's listener makes the same changes for user clicks, so both must be changed
     * together.
     */
    private void fieldsForMaillon() {
        if (strMaillon.equalsIgnoreCase("Production")) {
            rdBtnProduction.setChecked(true);

            rdGroupAchatRawMatiere.setVisibility(View.GONE);
            txtAchatRawMatiere.setVisibility(View.GONE);
            // Production has no raw-material purchase, so the answer is forced to 'Non'.
            strAchatRawMatiere = "Non";

            editPrixRawMatiere.setVisibility(View.GONE);
            inputPrixRawMatiere.setHint("");
            strPrixRawMatiere = "0";

            editDepenseAutre.setVisibility(View.GONE);
            inputDepenseAutre.setHint("");
            strDepenseAutre = "0";

            txtPeriodeSemis.setVisibility(View.VISIBLE);
            lytPeriodeSemis.setVisibility(View.VISIBLE);

            editQteSemence.setVisibility(View.VISIBLE);
            inputQteSemence.setHint("Qte de semence utilisée en Kg/Nbr ruches productives");

            lytCarteTracking.setVisibility(View.VISIBLE);

            editQteObtenue.setVisibility(View.VISIBLE);
            inputQteObtenue.setHint("Production brute obtenue en Kg ou en L toute l'année");

            editAutreGain.setVisibility(View.GONE);
            inputRendement.setHint("");
            strAutreGain = "0";

            editQteConso.setVisibility(View.VISIBLE);
            inputQteConso.setHint("Qte brute autoconsommée y compris dons en Kg ou L");

            editPrixUnitVente.setVisibility(View.VISIBLE);
            inputPrixUnitVente.setHint("Prix unitaire de vente");

            editDepenseTotale.setVisibility(View.VISIBLE);
            inputDepenseTotale.setHint("Dépenses ou charges d’exploitation");
        } else {
            rdBtnTransformation.setChecked(true);

            rdGroupAchatRawMatiere.setVisibility(View.VISIBLE);
            txtAchatRawMatiere.setVisibility(View.VISIBLE);

            if (strAchatRawMatiere.equalsIgnoreCase("Oui")) {
                rdBtnOui.setChecked(true);
            } else {
                rdBtnNon.setChecked(true);
            }

            editQteSemence.setVisibility(View.VISIBLE);
            inputQteSemence.setHint("Qte de matière première utilisée");

            editPrixRawMatiere.setVisibility(View.VISIBLE);
            inputPrixRawMatiere.setHint("Prix d’achat de la matière première");

            txtPeriodeSemis.setVisibility(View.GONE);
            lytPeriodeSemis.setVisibility(View.GONE);

            lytCarteTracking.setVisibility(View.GONE);
            // Transformation has no traced outline, so the declared area is reset and yield
            // becomes 0.
            valSuperficieDeclare = 0.0;

            editQteObtenue.setVisibility(View.VISIBLE);
            inputQteObtenue.setHint("Qte en Kg obtenue après transformation");

            editAutreGain.setVisibility(View.VISIBLE);
            inputRendement.setHint("Autre gain issu de la transformation");

            editQteConso.setVisibility(View.VISIBLE);
            inputQteConso.setHint("Qte transformée autoconsommée y compris dons en Kg");

            editPrixUnitVente.setVisibility(View.VISIBLE);
            inputPrixUnitVente.setHint("Prix unitaire de vente");

            editDepenseAutre.setVisibility(View.VISIBLE);
            inputDepenseAutre.setHint("Autres dépenses (que celles de la matière première)");

            editDepenseTotale.setVisibility(View.GONE);
            inputDepenseTotale.setHint("");
            strDepenseTotale = "0";
        }
    }

    /**
     * Switches the layout whenever the user changes the chain link; strMaillon set here is re-read
     * from the checked button by getDataFromFields.
     */
    private void evaluateRadioBtn() {
        rdGroupMaillon.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rdBtnProduction) {
                    // si production est sélectionné
                    strMaillon = "Production";

                    rdGroupAchatRawMatiere.setVisibility(View.GONE);
                    txtAchatRawMatiere.setVisibility(View.GONE);
                    strAchatRawMatiere = "Non";

                    editPrixRawMatiere.setVisibility(View.GONE);
                    inputPrixRawMatiere.setHint("");
                    strPrixRawMatiere = "0";

                    editDepenseAutre.setVisibility(View.GONE);
                    inputDepenseAutre.setHint("");
                    strDepenseAutre = "0";

                    txtPeriodeSemis.setVisibility(View.VISIBLE);
                    lytPeriodeSemis.setVisibility(View.VISIBLE);

                    editQteSemence.setVisibility(View.VISIBLE);
                    inputQteSemence.setHint("Qte de semence utilisée en Kg/Nbr ruches productives");

                    lytCarteTracking.setVisibility(View.VISIBLE);

                    editQteObtenue.setVisibility(View.VISIBLE);
                    inputQteObtenue.setHint("Production brute obtenue en Kg ou en L toute l'année");

                    editAutreGain.setVisibility(View.GONE);
                    inputRendement.setHint("");
                    strRendement = "0";

                    editQteConso.setVisibility(View.VISIBLE);
                    inputQteConso.setHint("Qte brute autoconsommée y compris dons en Kg ou L");

                    editPrixUnitVente.setVisibility(View.VISIBLE);
                    inputPrixUnitVente.setHint("Prix unitaire de vente");

                    editDepenseTotale.setVisibility(View.VISIBLE);
                    inputDepenseTotale.setHint("Dépenses ou charges d’exploitation");

                } else if (checkedId == R.id.rdBtnTransformation) {
                    // si transformation est sélectionné
                    strMaillon = "Transformation";

                    rdGroupAchatRawMatiere.setVisibility(View.VISIBLE);
                    txtAchatRawMatiere.setVisibility(View.VISIBLE);

                    editQteSemence.setVisibility(View.VISIBLE);
                    inputQteSemence.setHint("Qte de matière première utilisée");

                    editPrixRawMatiere.setVisibility(View.VISIBLE);
                    inputPrixRawMatiere.setHint("Prix d’achat de la matière première");

                    txtPeriodeSemis.setVisibility(View.GONE);
                    lytPeriodeSemis.setVisibility(View.GONE);

                    lytCarteTracking.setVisibility(View.GONE);
                    valSuperficieDeclare = 0.0;

                    editQteObtenue.setVisibility(View.VISIBLE);
                    inputQteObtenue.setHint("Qte en Kg obtenue après transformation");

                    editAutreGain.setVisibility(View.VISIBLE);
                    inputRendement.setHint("Autre gain issu de la transformation");

                    editQteConso.setVisibility(View.VISIBLE);
                    inputQteConso.setHint("Qte transformée autoconsommée y compris dons en Kg");

                    editPrixUnitVente.setVisibility(View.VISIBLE);
                    inputPrixUnitVente.setHint("Prix unitaire de vente");

                    editDepenseAutre.setVisibility(View.VISIBLE);
                    inputDepenseAutre.setHint("Autres dépenses (que celles de la matière première)");

                    editDepenseTotale.setVisibility(View.GONE);
                    inputDepenseTotale.setHint("");
                    strDepenseTotale = "0";
                }
            }
        });
    }

    //////////// Tracking //////

    @Override
    public void onDestroy() {
        // Stops location updates so the listener no longer runs after the fragment is destroyed.
        super.onDestroy();
        arreterLocalisation();
    }

    /**
     * Picks the best enabled provider for fine accuracy with altitude, bearing and speed, builds a
     * listener that recentres the map and records points according to canTakePoints, and registers
     * it when location permission is held. Each call creates a new listener and overwrites
     * ecouteurGPS, so arreterLocalisation must remove the previous one first, as btnStartTrajet
     * does.
     */
    private void initialiserLocalisation() {
        // Obtenez une référence au LocationManager
        locationManager = (LocationManager) cvaCtx.getSystemService(Context.LOCATION_SERVICE);
        // Choix du meilleur fournisseur de localisation selon ces critères
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(true);
        criteria.setBearingRequired(true);
        criteria.setSpeedRequired(true);
        fournisseurGPS = locationManager.getBestProvider(criteria, true);
        // Création d’un écouteur GPS
        ecouteurGPS = new LocationListener() {
            // Interface LocationListener :
            //    Abstract void onLocationChanged(location)
            //    Abstract void onProviderDisabled(String), abstract void onProviderEnabled(String provider)
            //    Abstract void onStatusChanged (string provider, int status, Bundle extras)
            @Override
            public void onLocationChanged(Location location) {
                // appelé à chaque nouvelle position
                double mlatitude = location.getLatitude();
                double mlongitude = location.getLongitude();
                GeoPoint pt = new GeoPoint(mlatitude, mlongitude);

                myOpenMapView.getController().setCenter(pt);

                // While recording, each position extends trajet and strMapCoord and adds a new
                // polyline over the full path.
                if (canTakePoints == 1) {
                    trajet.add(pt);
                    strMapCoord += mlatitude + "-" + mlongitude + ";";

                    // générer une polyline qui va tracer le chemin après chaque position
                    // on crée une nouvelle polyline à chaque fois sinon elle va se mettre par dessus la première
                    Polyline line = new Polyline(myOpenMapView);
                    line.setTitle("Un parcours");
                    String classinterne = Polyline.class.getCanonicalName();
                    line.setSubDescription(classinterne);
                    line.setWidth(10.0f);
                    line.setColor(Color.RED);
                    line.setPoints(trajet);
                    line.setGeodesic(true);

                    line.setInfoWindow(new BasicInfoWindow(R.layout.bonuspack_bubble, myOpenMapView));
                    myOpenMapView.getOverlayManager().add(line);
                } else if (canTakePoints == 2) {
                    arreterLocalisation();
                    showDistance(trajet);
                }

                myOpenMapView.invalidate();
            }

            public void onProviderDisabled(String provider) {
                Toast.makeText(cvaCtx, provider + " désactivé !", Toast.LENGTH_SHORT).show();
            }

            public void onProviderEnabled(String provider) {
                Toast.makeText(cvaCtx, provider + " activé !", Toast.LENGTH_SHORT).show();
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
            }
        };

        // Either fine or coarse permission is enough; with neither, the method returns before
        // registering, so neither tracking nor recentring happens.
        if (ActivityCompat.checkSelfPermission(cvaCtx, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                cvaCtx, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            Log.e("****GPS", "Permission non accordée !");

            return;
        }

        Toast.makeText(cvaCtx, "Localisation prête avec : " + fournisseurGPS, Toast.LENGTH_SHORT).show();
        // mises à jour toutes les 1000 ms ou tous les 0,5 mètre
        locationManager.requestLocationUpdates(fournisseurGPS, 1000, 0.5f, ecouteurGPS);
    }

    /**
     * Does nothing when the manager was never set; otherwise removes the current listener.
     */
    private void arreterLocalisation() {
        // arrêter la localisation du gps pour économiser la batterie
        if (locationManager != null) {
            locationManager.removeUpdates(ecouteurGPS);
        }
    }

    /**
     * Sums the distances between consecutive points for the perimeter, turns the points into
     * Location objects and computes the enclosed area, which becomes valSuperficieDeclare and sets
     * yield. The last point is paired with itself, adding 0, so the perimeter leaves out the
     * closing edge: for A, B, C it is AB + BC.
     */
    private void showDistance(ArrayList<GeoPoint> trajet) {
        int elementNumber = trajet.size();
        List<Location> locs = new ArrayList<>();
        double tripLength = 0;

        // cumuler les distances entre pt1 et pt2 ;  ente pt2 et pt3 ;  entre pt3 et pt4 ; ...
        for (int i = 0; i < elementNumber; ++i) {
            GeoPoint pt = trajet.get(i);
            GeoPoint pt2 = null;
            if (i == (elementNumber - 1)) { // Si c’est le dernier
                pt2 = pt; // Dans ce cas on double la dernière position
            } else {
                pt2 = trajet.get(i + 1);
            }
            // distanceToAsDouble gives the distance in metres between the two GeoPoints.
            double distance = pt.distanceToAsDouble(pt2);
            tripLength += distance;

            ///// Chaque geoPoint en objet Location
            Location loc = new Location(fournisseurGPS);
            loc.setLatitude(pt.getLatitude());
            loc.setLongitude(pt.getLongitude());
            locs.add(loc);
        }

        // surface de la zone :
        double superficie = calculateAreaOfGPSPolygonOnEarthInSquareMeters(locs);

        valPerimetre = tripLength;
        valSuperfMesuree = superficie;

        // The measured area replaces any stored area, and the next getDataFromFields recomputes
        // yield from it as well.
        valSuperficieDeclare = superficie;

        // calcul du rendement
        if (valSuperficieDeclare > 0) {
            valRendement = valQteObtenue / superficie;
        } else {
            valRendement = 0;
        }

        strRendement = String.valueOf(valRendement);

        DecimalFormat df = new DecimalFormat("#.##");
        String formatedValue = df.format(superficie);

        // affichage de la surface dans le text views
        txtAdresse.setText(formatedValue + " m\u00B2");
    }

    /**
     * Fixes the sphere radius to EARTH_RADIUS, so the result is in square metres.
     */
    public static double calculateAreaOfGPSPolygonOnEarthInSquareMeters(final List<Location> locations) {
        return calculateAreaOfGPSPolygonOnSphereInSquareMeters(locations, EARTH_RADIUS);
    }

    /**
     * Projects each point onto a flat grid measured from the first point, then sums signed
     * triangle areas fanned from that origin (the shoelace formula). Fewer than 3 points give 0.
     * Example at the equator with a 0.001° square: the other corners map to (111.2, 0), (111.2,
     * 111.2) and (0, 111.2) metres, each of the two triangles gives about −6182, and the absolute
     * sum is about 12364 m².
     */
    private static double calculateAreaOfGPSPolygonOnSphereInSquareMeters(final List<Location> locations, final double radius) {
        if (locations.size() < 3) {
            return 0;
        }

        // One degree of latitude spans circumference / 360, about 111195 m with this radius.
        double circumference = radius * 2 * Math.PI;

        List<Double> yValues = new ArrayList<Double>();
        List<Double> xValues = new ArrayList<Double>();
        List<Double> areasOfTriangles = new ArrayList<Double>();

        double lat1 = locations.get(0).getLatitude();
        double long1 = locations.get(0).getLongitude();

        // calculate segment x and y in degrees for each point
        for (int i = 1; i < locations.size(); i++) {
            double latitude = locations.get(i).getLatitude();
            double longitude = locations.get(i).getLongitude();
            yValues.add(calculateYSegment(lat1, latitude, circumference));
            xValues.add(calculateXSegment(long1, longitude, latitude, circumference));
        }

        // calculate areas for each triangle segment
        for (int i = 1; i < xValues.size(); i++) {
            double x1 = xValues.get(i - 1);
            double y1 = yValues.get(i - 1);
            double x2 = xValues.get(i);
            double y2 = yValues.get(i);
            areasOfTriangles.add(calculateAreaInSquareMeters(x1, x2, y1, y2));
        }

        // sum areas of all triangle segments
        double areasSum = 0;
        // The sum's sign depends on the direction the outline was walked; the absolute value taken
        // afterwards makes clockwise and anticlockwise give the same area.
        for (Double areasOfTriangle : areasOfTriangles) {
            areasSum += areasOfTriangle;
        }

        // get abolute value of area, it can't be negative
        return Math.abs(areasSum);
    }

    /**
     * Half the cross product of two vectors from the origin point, the signed area of that
     * triangle; the parameters come in the order x1, x2, y1, y2, as in the call above.
     */
    private static Double calculateAreaInSquareMeters(double x1, double x2, double y1, double y2) {
        return (y1 * x2 - x1 * y2) / 2;
    }

    /**
     * Latitude difference turned into metres northwards, e.g. 0.001° gives about 111.2 m.
     */
    private static double calculateYSegment(double lat1, double lat, double circumference) {
        return (lat - lat1) * circumference / 360.0;
    }

    /**
     * Longitude difference in metres eastwards, shrunk by the cosine of the point's own latitude:
     * at 60° the cosine is 0.5, so 0.001° spans about 55.6 m instead of 111.2 m.
     */
    private static double calculateXSegment(double long1, double long2, double lat, double circumference) {
        return (long2 - long1) * circumference * Math.cos(Math.toRadians(lat)) / 360.0;
    }
}
