/*
 * Collects a payment confirmation through a form and uploads it to the server. The form holds a
 * theme spinner, start and end dates, a description, an optional receipt photo and a growing list
 * of name and amount rows. On send, getDataFields reads every field into the shared string fields,
 * validateInputPaiement checks the dates, and generateDataOnSD writes them to one text file.
 * uploadMultipleFiles then posts that file as a multipart form, updating a progress dialog. The
 * OkHttp callbacks delete the file, record successes in the local database, and show the outcome
 * on the UI thread through dialogueBox.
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
import java.util.Locale;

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
 * The form state lives in instance fields rather than being passed between methods, so the send
 * path must run in order: getDataFields fills strDebut, strFin, strDescription, strAnimateurs,
 * valCoutTotal and strImg1 before validateInputPaiement and generateDataOnSD read them.
 */
public class ConfirmationPaiementFragment extends Fragment {
    /**
     * Bundle keys shared by newInstance, which writes the arguments, and onCreate, which reads
     * them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Host activity, kept so the OkHttp callbacks, which run off the UI thread, can post
     * dialogueBox back to it with runOnUiThread.
     */
    private MainActivity mainActivityInstance;
    private String mParam1;
    private String mParam2;

    private LinearLayout lytConfPaiement, vertLytUser;
    private Spinner spinThemePaiement;
    private EditText editDebutAct, editFinAct, editNom0,editMontant0;
    private TextInputEditText editDescription;
    private Button btnAddRowUser, btnDeleteRowUser, btnSendConfirm, btnImgPaiement1;
    private TextView txtImgPaiement1;
    private ImageView imgViewPaiement1;
    //...Init variable tempo
    private File fileData;
    /**
     * Backed by listeThemeForm, so the spinner shows exactly the theme labels gathered in
     * getUserProfilData.
     */
    private ArrayAdapter<String> adapterListeTheme;
    /**
     * Shared decode options with inSampleSize set to 4 in onCreateView, applied to both camera and
     * gallery images.
     */
    private BitmapFactory.Options optionsGlobale;
    /**
     * Captured once in onCreateView and reused for toasts, dialogs, dynamic EditTexts and
     * ContentResolver access.
     */
    private Context confirmContext;
    private PrefManager prefMan;
    /**
     * Created on each send and dismissed from both upload callbacks; the progress listener writes
     * percentages into it while the body streams.
     */
    private ProgressDialog pDialogFile;
    /**
     * Receives one Fichier entry per payment the upload callbacks count as successful.
     */
    private DatabaseHandler dbPaiement;
    /**
     * Reset just before the upload starts so the hour and minute stored with a success match the
     * moment of sending.
     */
    private Calendar calFile;
    //... Pour image
    private Bitmap bitmapPaiement1;
    /**
     * strImg1 holds the Base64 JPEG of the receipt, or null when no image was chosen;
     * currentDateFile is the human-readable send date that later gets the time appended.
     */
    private String strImg1, currentDateFile = "";
    /**
     * Raw JPEG bytes of the receipt, rebuilt by each encode pass before being turned into strImg1.
     */
    private byte[] imgBytePaiement1;
    // Dates des sélecteurs et dimensions des lignes
    private int mYear, mMonth, mDay, mYearFin, mMonthFin, mDayFin, largeur, largeurDs, largeurMontant, hauteur, sizePadding;
    // Variables globales
    private String SEPARATEUR = "@@@", SEPARATEUR_ANIM = "__@__", SEPARATEUR_LIGNE = "\n\r***\n\r";
    /**
     * strTheme follows the spinner selection; strAnimateurs is the concatenated list of name and
     * amount rows; reponseOkHttp carries the outcome code from the network thread to the UI
     * Runnable.
     */
    private String strDebut, strFin, strDescription, currentPath = "", strTheme,
            strAnimateurs = "", urlConfirmPaiement = "", reponseOkHttp = "";
    /**
     * rowUser is the index of the last name and amount row, so rows 0 through rowUser exist; it
     * starts at 0 because the first row comes from the layout.
     */
    private int rowUser = 0, valUserId = 1, valCoutTotal = 0;
    /**
     * Theme labels shown by the spinner; never empty after getUserProfilData, which adds a
     * placeholder when preferences hold no themes.
     */
    private ArrayList<String> listeThemeForm = new ArrayList<String>();
    /**
     * Set just before the image source dialog opens and cleared once a picked or captured image
     * has been decoded, so a result only fills the receipt slot when this flag is true.
     */
    private boolean isImg1 = false;

    //Pour capture image par galerie et camera
    protected static final int CAMERA_REQUEST = 0, GALLERY_PICTURE = 1;
    /**
     * Request codes kept distinct from CAMERA_REQUEST and GALLERY_PICTURE, so onActivityResult and
     * onRequestPermissionsResult can each tell their cases apart.
     */
    final int PICK_IMAGE_REQUEST = 111,
            MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 124,
            MY_PERMISSIONS_REQUEST_CAMERA = 125;
    /**
     * Intent for the gallery pick, rebuilt each time the user chooses "Galerie".
     */
    private Intent pictureActionIntent = null;

    public ConfirmationPaiementFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ConfirmationPaiementFragment.
     */
    public static ConfirmationPaiementFragment newInstance(String param1, String param2) {
        // Storing the two strings in the arguments bundle, rather than in fields, lets them
        // survive the fragment being recreated by the system.
        ConfirmationPaiementFragment fragment = new ConfirmationPaiementFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the empty constructor, so the two
        // fields then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        lytConfPaiement = (LinearLayout) inflater.inflate(R.layout.fragment_confirmation_paiement, container, false);

        // ... Titre de la barre d'action
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Paiement");

        // Setup order matters: the layout is inflated first, initComponents binds the views and
        // dimensions, getUserProfilData fills the theme list, and only then can loadPickers attach
        // the spinner adapter to that list.
        confirmContext = getContext();
        prefMan = new PrefManager(confirmContext);
        dbPaiement = new DatabaseHandler(confirmContext);
        mainActivityInstance = (MainActivity) getActivity();
        optionsGlobale = new BitmapFactory.Options();
        // A sample size of 4 decodes every fourth pixel in each direction, so a 4000x3000 photo
        // becomes 1000x750, one sixteenth of the memory.
        optionsGlobale.inSampleSize = 4;
        // Init data from XML
        initComponents();
        getUserProfilData();
        loadPickers();
        // ... Date de l'envoie. currentDateFile est le 1er champ de la liste des transferts
        calFile = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1 when the label is built below.
        int year = calFile.get(Calendar.YEAR);
        int month = calFile.get(Calendar.MONTH);
        int day = calFile.get(Calendar.DAY_OF_MONTH);
        // Day and month are not zero-padded: day 5 with month index 2 gives "5/3/" followed by the
        // year.
        currentDateFile = "Confirmation de paiement envoyée le " + day + "/" + (month+1) + "/" + year;

        btnImgPaiement1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read, write and camera permissions are checked in that order; each check that is
                // not yet granted prompts the user and returns false, so the image dialog only
                // opens once all three are granted.
                if (checkPermissionREAD_EXTERNAL_STORAGE(getContext())) {
                    if (checkPermissionWRITE_EXTERNAL_STORAGE(getContext())) {
                        if (checkPermissionCAMERA(getContext())) {
                            // Marks the receipt slot as the target of the coming activity result
                            // before the source dialog opens.
                            isImg1 = true;
                            startDialog();
                        }
                    }
                }
            }
        });
        // Ajout d'une ligne pour les animateurs
        btnAddRowUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Vérifier que la ligne n'est pas vide
                EditText edTxtToTest = (EditText) lytConfPaiement.findViewWithTag("editMontant" + rowUser);
                // The newest row is found by its tag; row 0 is looked up the same way, so the
                // layout's first amount field must carry the tag editMontant0, or findViewWithTag
                // returns null here.
                String strTest = edTxtToTest.getText().toString();
                // Only the amount is required before adding; an empty name is later stored as
                // "Neant".
                if (!strTest.isEmpty()) {
                    addRowNewUser();
                } else {
                    Toast.makeText(confirmContext, "Veuillez remplir la ligne avant d'en ajouter à nouveau", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Delete dernière ligne ajoutée au formulaire
        btnDeleteRowUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Row 0 belongs to the layout and is never removed; only rows added by
                // addRowNewUser, tagged lytRowUser1 and up, can be deleted, newest first.
                if (rowUser > 0) {
                    LinearLayout linearLayoutRow = (LinearLayout) lytConfPaiement.findViewWithTag("lytRowUser" + rowUser);
                    vertLytUser.removeView(linearLayoutRow);
                    rowUser--;
                }
            }
        });
        // Envoi
        btnSendConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must run before validation because validateInputPaiement checks strDebut and
                // strFin, which only this call refreshes from the text fields.
                getDataFields(); // ... Recupération des données du formulaire

                if (validateInputPaiement()) {
                    // progress bar
                    pDialogFile = new ProgressDialog(confirmContext);
                    pDialogFile.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    pDialogFile.setCancelable(false);
                    pDialogFile.setMessage("Confirmation de paiement en cours ...");
                    // The dialog is non-cancelable, so it stays on screen until one of the upload
                    // callbacks dismisses it; an empty path from generateDataOnSD means the file
                    // write failed and the upload is skipped.
                    pDialogFile.show();
                    // Enregistrement en ficher + envoi http
                    if (generateDataOnSD("wapdb-paiement.txt").isEmpty()) {
                        pDialogFile.dismiss();
                        Toast.makeText(confirmContext, "Impossible de créer le fichier de données", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Read again here, after the file is written and before the asynchronous call
                    // starts, so both callbacks use the send time rather than the time the view
                    // was built.
                    calFile = Calendar.getInstance();
                    uploadMultipleFiles();
                }
            }
        });
        // Inflate the layout for this fragment
        return lytConfPaiement;
    }
    // Initialiser les composants de la saisie de paiement
    private void initComponents() {
        // Binds the static form views; the dimensions read afterwards size the rows that
        // addRowNewUser builds at run time.
        spinThemePaiement = (Spinner) lytConfPaiement.findViewById(R.id.spinThemePaiement);
        editDebutAct = (EditText) lytConfPaiement.findViewById(R.id.editDebutAct);
        editFinAct = (EditText) lytConfPaiement.findViewById(R.id.editFinAct);
        editDescription = (TextInputEditText) lytConfPaiement.findViewById(R.id.editDescription);
        btnImgPaiement1 = (Button) lytConfPaiement.findViewById(R.id.btnImgPaiement1);
        imgViewPaiement1 = (ImageView) lytConfPaiement.findViewById(R.id.imgViewPaiement1);
        txtImgPaiement1 = (TextView) lytConfPaiement.findViewById(R.id.txtImgPaiement1);
        vertLytUser = (LinearLayout) lytConfPaiement.findViewById(R.id.vertLytUser);
        editNom0 = (EditText) lytConfPaiement.findViewById(R.id.editNom0);
        editMontant0 = (EditText) lytConfPaiement.findViewById(R.id.editMontant0);
        btnAddRowUser = (Button) lytConfPaiement.findViewById(R.id.btnAddRowUser);
        btnDeleteRowUser = (Button) lytConfPaiement.findViewById(R.id.btnDeleteRowUser);
        btnSendConfirm = (Button) lytConfPaiement.findViewById(R.id.btnSendConfirm);
        // Dimensionnement edittext ligne
        hauteur = getResources().getDimensionPixelSize(R.dimen.form_row_height);
        // Pixel sizes are resolved from dimension resources, so dynamic rows match the density of
        // the device.
        largeur = getResources().getDimensionPixelSize(R.dimen.form_row_width);
        largeurDs = getResources().getDimensionPixelSize(R.dimen.form_row_nom); // Largeur Premier EditText
        largeurMontant = getResources().getDimensionPixelSize(R.dimen.form_row_montant); // Largeur EditText montant
        sizePadding = getResources().getDimensionPixelSize(R.dimen.form_row_padding);
    }
    // Récuperer le profil de l'user
    private void getUserProfilData() {
        // The user id is written into the data file; the themes come from preference entries of
        // the form "id___label".
        valUserId = prefMan.getPrefUserId();
        ArrayList<String> arrTemp = prefMan.getPrefThemeIntitule();
        String[] arrElements;
        for (String ss : arrTemp) {
            // Only the piece after the first "___" is kept, e.g. "3___Leadership" gives
            // "Leadership"; each entry must have text after "___", otherwise arrElements has one
            // element and index 1 throws.
            arrElements = ss.split("___");
            listeThemeForm.add(arrElements[1]);
        }
        // With no themes, a single "Néant" entry keeps the spinner from being empty.
        if (listeThemeForm.size() == 0) {
            listeThemeForm.add("Néant");
        }
    }
    /******
     Ajout de ligne pour la Nom et montant
     *****/
    private void addRowNewUser() {
        // The counter is incremented before tagging, so the new views get the next index and
        // getDataFields' loop up to rowUser reaches them.
        rowUser++;
        // Edit Nom
        EditText edittext = new EditText(confirmContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        edittext.setBackgroundResource(R.drawable.form_item_border);
        edittext.setLayoutParams(params);
        edittext.setWidth(largeurDs);
        edittext.setHeight(hauteur);
        // Tags rather than ids identify dynamic fields; getDataFields and the add and delete
        // buttons find them through the "editNom", "editMontant" and "lytRowUser" prefixes plus
        // the row index.
        edittext.setTag("editNom" + rowUser);
        // Edit montant
        EditText edittextMontant = new EditText(confirmContext);
        LinearLayout.LayoutParams paramsMontant = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        edittextMontant.setBackgroundResource(R.drawable.form_item_border);
        edittextMontant.setLayoutParams(paramsMontant);
        // A numeric keyboard keeps the amount to digits, which Integer.parseInt in getDataFields
        // relies on.
        edittextMontant.setInputType(InputType.TYPE_CLASS_NUMBER);
        edittextMontant.setWidth(largeurMontant);
        edittextMontant.setHeight(hauteur);
        edittextMontant.setTag("editMontant" + rowUser);
        // Layout horizontal pour les 2 EditText
        LinearLayout linearLayoutRow = new LinearLayout(confirmContext);
        // The row container's tag lets the delete button remove the name and amount fields
        // together.
        linearLayoutRow.setTag("lytRowUser" + rowUser);
        linearLayoutRow.setOrientation(LinearLayout.HORIZONTAL);
        // Top padding only, so rows stack with a gap and no horizontal offset.
        linearLayoutRow.setPadding(0, sizePadding, 0, 0);
        linearLayoutRow.addView(edittext);
        linearLayoutRow.addView(edittextMontant);
        // Ajout de l'horizontal layout au vertical layout
        vertLytUser.addView(linearLayoutRow);
    }
    /*******
     * Récupérer les données saisies sur le formulaire
     ******/
    private void getDataFields() {
        // Dates are trimmed but not parsed; validateInputPaiement checks only their length.
        strDebut = editDebutAct.getText().toString().trim();
        strFin = editFinAct.getText().toString().trim();
        strDescription = editDescription.getText().toString().trim();
        // Animateurs
        int coutTotalLoc = 0, valMontantParticipant;
        String strTemp = "", strNomEvt, strMontant;
        // Cleared before the loop so repeated sends rebuild the list instead of appending to the
        // previous one.
        strAnimateurs = "";
        // Inclusive bound: rows 0 through rowUser each contribute one entry.
        for (int ii = 0; ii <= rowUser; ii++) {
            EditText edTxt = (EditText) lytConfPaiement.findViewWithTag("editNom" + ii);
            strTemp = edTxt.getText().toString().trim();
            // Blank names become "Neant" before transformNom, which needs at least one word to
            // capitalise.
            strTemp = (strTemp.isEmpty()) ? "Neant" : strTemp;
            // transformNom puts a leading space before a single-word name, so "alice" is stored as
            // " Alice".
            strTemp = transformNom(strTemp);
            EditText edMontant = (EditText) lytConfPaiement.findViewWithTag("editMontant" + ii);
            strMontant = edMontant.getText().toString();
            strMontant = (strMontant.isEmpty()) ? "0" : strMontant;
            // Empty amounts count as 0; a number beyond the int range makes parseInt throw
            // NumberFormatException.
            valMontantParticipant = Integer.parseInt(strMontant);
            // Two rows, "alice" with 1500 and a blank row, give " Alice@@@1500__@__
            // Neant@@@0__@__" and valCoutTotal 1500; each entry ends with SEPARATEUR_ANIM,
            // including the last.
            strNomEvt = strTemp + SEPARATEUR + valMontantParticipant;
            coutTotalLoc += valMontantParticipant;
            strAnimateurs += strNomEvt + SEPARATEUR_ANIM;
        }
        // The total is the plain int sum of all row amounts.
        valCoutTotal = coutTotalLoc;
        // recupérer bitmapImagePart avec byte[]
        if (bitmapPaiement1 != null) {
            // ... bitmapPaiement1 encodé en JPEG puis en Base64
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Quality 100 keeps the JPEG as close as the format allows to the already down-sampled
            // bitmap.
            bitmapPaiement1.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            imgBytePaiement1 = baos.toByteArray();
            strImg1 = Base64.encodeToString(imgBytePaiement1, Base64.DEFAULT);
        } else {
            // Reset so a send without an image does not reuse a previous encoding; string
            // concatenation in generateDataOnSD then writes the text "null" in the image slot.
            strImg1 = null;
        }
    }
    //***************Proposer une capture par Galerie / photo ******************************
    // ****************Verification des permissions d'accés ************
    //Vérification des permissions accès à la gallerie
    private boolean checkPermissionREAD_EXTERNAL_STORAGE(final Context context) {
        // Below API 23 permissions are granted at install time, so the check returns true at once.
        int currentAPIVersion = Build.VERSION.SDK_INT;
        if (currentAPIVersion >= android.os.Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // When the system says a rationale should be shown, an explanation dialog precedes
                // the request; otherwise the request is sent directly.
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    showDialogGaleriePerm("Stockage externe", context, Manifest.permission.READ_EXTERNAL_STORAGE);
                } else {
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                }
                // Returns false even after prompting, so the caller stops here and the grant is
                // handled by onRequestPermissionsResult.
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }
    //Vérification des permissions d'écriture sur le stockage externe
    private boolean checkPermissionWRITE_EXTERNAL_STORAGE(final Context context) {
        // Same flow as the read check, with the write permission and request code 124.
        int currentAPIVersion = Build.VERSION.SDK_INT;
        if (currentAPIVersion >= android.os.Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Uses showDialogCameraPerm, whose request code is the write-storage one, so a
                    // grant from this dialog opens the camera in onRequestPermissionsResult.
                    showDialogCameraPerm("Stockage externe", context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    ActivityCompat.requestPermissions((Activity) context, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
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
     * Same flow for the camera permission with request code 125; onRequestPermissionsResult has no
     * case for that code and hands it to the superclass.
     */
    private boolean checkPermissionCAMERA(final Context context) {
        int currentAPIVersion = Build.VERSION.SDK_INT;
        if (currentAPIVersion >= android.os.Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.CAMERA)) {
                    showDialogCamPerm("Caméra", context, Manifest.permission.CAMERA);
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
     * Rationale dialog that re-issues the request with the read-storage code; the three dialog
     * methods differ only in that code.
     */
    private void showDialogGaleriePerm(String msg, final Context context, final String permission) {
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
     * Rationale dialog that re-issues the request with the write-storage code.
     */
    private void showDialogCameraPerm(String msg, final Context context, final String permission) {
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
     * Rationale dialog that re-issues the request with the camera code.
     */
    private void showDialogCamPerm(String msg, final Context context, final String permission) {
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


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each grant opens a different source directly: read storage opens an image chooser and
        // write storage starts a camera capture.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                // Only the first result is checked because each request here asks for a single
                // permission.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_PICK);
                    // The result arrives with PICK_IMAGE_REQUEST, which onActivityResult handles
                    // in its default branch through data.getData().
                    startActivityForResult(Intent.createChooser(intent, "Choisissez une image"), PICK_IMAGE_REQUEST);
                } else {
                    Toast.makeText(getContext(), "Permission refusée", Toast.LENGTH_SHORT).show();
                }
            }
            break;
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // Mirrors the camera branch of startDialog: a temporary JPEG is created and its
                // FileProvider URI is passed as the capture output.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Grants read access on the URI put into the intent.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        // Fichier temporaire dans DCIM/Camera
                        File photoFile = File.createTempFile("JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + "_",
                                ".jpg", new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera"));//1
                        // The "file:" prefix lets onActivityResult turn this path back into a file
                        // Uri that the ContentResolver can open.
                        currentPath = "file:" + photoFile.getAbsolutePath();//2
                        Uri photoURI = FileProvider.getUriForFile(confirmContext, "com.tortavan.waptraining.fileprovider", photoFile);//3
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);//4
                        startActivityForResult(intent, CAMERA_REQUEST);//5
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getContext(), "Permission refusée", Toast.LENGTH_SHORT).show();
                }
            }
            break;
            // The camera request code and any unknown codes go to the superclass.
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /*****GESTION DE LA CAMERA ********************/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is tested first, so any cancelled or failed result shows the same toast
        // whatever its request code.
        super.onActivityResult(requestCode, resultCode, data);
        // The camera result comes back with no data Intent because the image was written to
        // EXTRA_OUTPUT; that is why it is read from currentPath instead.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    // The break inside try leaves the inner switch, so a successful camera result
                    // does not fall through into the gallery branch.
                    case CAMERA_REQUEST:
                        try {

                            // currentPath was set when the capture started; a stale or empty value
                            // leads to FileNotFoundException and the "Image non trouvée" toast.
                            Uri photoUri = Uri.parse(currentPath);
                            InputStream inputStream = confirmContext.getContentResolver().openInputStream(photoUri);
                            if (isImg1) {
                                // Decoded with optionsGlobale, so the stored bitmap is already one
                                // sixteenth of the photo's pixel count.
                                bitmapPaiement1 = BitmapFactory.decodeStream(inputStream, null, optionsGlobale);
                                imgViewPaiement1.setImageBitmap(bitmapPaiement1);
                                // Cleared at once, so a later result without a new button press
                                // does not overwrite the receipt.
                                isImg1 = false;
                                txtImgPaiement1.setText("");
                                // Enregistrer dans un dossier
                                saveToInternalStorage(bitmapPaiement1);
                            }
                            // The stream is closed only after decoding; closeStream tolerates
                            // null.
                            closeStream(inputStream);
                            break;
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            Toast.makeText(getContext(), "Image non trouvée", Toast.LENGTH_LONG).show();
                            break;

                        }
                    // Handles both GALLERY_PICTURE and PICK_IMAGE_REQUEST, which return the chosen
                    // image's URI in the data Intent.
                    default:
                        try {

                            // Unlike the camera branch, the gallery copy is not saved to the app's
                            // private folder.
                            Uri imageUri = data.getData();
                            InputStream inputStream = confirmContext.getContentResolver().openInputStream(imageUri);
                            if (isImg1) {
                                bitmapPaiement1 = BitmapFactory.decodeStream(inputStream, null, optionsGlobale);
                                imgViewPaiement1.setImageBitmap(bitmapPaiement1);
                                isImg1 = false;
                                txtImgPaiement1.setText("");
                            }
                            closeStream(inputStream);
                            break;
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            Toast.makeText(getContext(), "Image non trouvée", Toast.LENGTH_LONG).show();
                            break;
                        }
                }
                break;
            // Any non-OK result code, such as a cancelled picker, ends here without changing the
            // current image.
            default:
                Toast.makeText(getContext(), "Aucune image sélectionnée", Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * Close failures are only logged, since the image has already been decoded by then.
     */
    private void closeStream(InputStream stream) {
        try {
            if (stream != null) stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void startDialog() {
        // Both choices start an activity whose result goes to onActivityResult; isImg1 must
        // already be true, as the button listener ensures.
        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(getActivity());
        myAlertDialog.setTitle("Charger une image");
        myAlertDialog.setMessage("Comment désirez-vous choisir l'image ?");

        myAlertDialog.setPositiveButton("Galerie",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Picking from the external media store returns a content URI in the
                        // result Intent.
                        pictureActionIntent = null;
                        pictureActionIntent = new Intent(
                                Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(
                                pictureActionIntent,
                                GALLERY_PICTURE);

                    }
                });

        myAlertDialog.setNegativeButton("Camera",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The camera app writes the full image to the URI given as EXTRA_OUTPUT;
                        // onActivityResult reads it back through currentPath.
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        try {
                            // Fichier temporaire dans DCIM/Camera
                            File photoFile = File.createTempFile("JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + "_",
                                    ".jpg", new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera"));//1
                            // Each capture overwrites currentPath, so only the latest capture can
                            // be read back.
                            currentPath = "file:" + photoFile.getAbsolutePath();//2
                            Uri photoURI = FileProvider.getUriForFile(confirmContext,
                                    "com.tortavan.waptraining.fileprovider",
                                    photoFile);//3
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);//4
                            startActivityForResult(intent, CAMERA_REQUEST);//5
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });

        myAlertDialog.show();

    }
    //***************Proposer une capture par Galerie / photo - FIN ************
    /***** Génération d'une liste déroulante et des champs temporels ******/
    private void loadPickers() {
        // Génération de la liste déroulante
        adapterListeTheme = new ArrayAdapter<String>(confirmContext, R.layout.support_simple_spinner_dropdown_item, listeThemeForm);
        // The same support layout serves both the closed spinner and its drop-down rows.
        adapterListeTheme.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        spinThemePaiement.setAdapter(adapterListeTheme);
        // strTheme stays null until this callback fires; validateInputPaiement substitutes "Neant"
        // in that case.
        spinThemePaiement.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Récupérer le thème sélectionné
                strTheme = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });
        // Date à partir de calendrier / début
        Locale locale = new Locale("FR");
        // Sets the process-wide default locale and the resource configuration to French, which
        // affects the date picker dialogs and all later default-locale formatting.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // updateConfiguration acts on the shared Resources object, so the change is not limited to
        // this fragment.
        getContext().getResources().updateConfiguration(config, null);
        editDebutAct.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Opening on focus gain only means the dialog does not reopen when the field loses
                // focus; tapping the field again while it keeps focus does not reopen it either.
                if (hasFocus) { // Uniquement si focus
                    // Get Current Date
                    final Calendar c = Calendar.getInstance();
                    mYear = c.get(Calendar.YEAR);
                    mMonth = c.get(Calendar.MONTH);
                    mDay = c.get(Calendar.DAY_OF_MONTH);

                    DatePickerDialog datePickerDialogDeb = new DatePickerDialog(getContext(),
                            new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year,
                                                      int monthOfYear, int dayOfMonth) {
                                    // monthOfYear is zero-based, hence +1; day and month are
                                    // unpadded, so day 5 with monthOfYear 2 gives "5-3-" followed
                                    // by the year.
                                    String selectedDate = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
                                    // Action
                                    editDebutAct.setText(selectedDate);
                                }
                            }, mYear, mMonth, mDay);
                    datePickerDialogDeb.show();
                }
            }
        });
        // Date à partir de calendrier / fin
        editFinAct.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) { // Uniquement si focus
                    // Get Current Date
                    final Calendar c = Calendar.getInstance();
                    // Separate fields from the start picker, so each dialog opens on today's date
                    // independently.
                    mYearFin = c.get(Calendar.YEAR);
                    mMonthFin = c.get(Calendar.MONTH);
                    mDayFin = c.get(Calendar.DAY_OF_MONTH);

                    DatePickerDialog datePickerDialogDeb = new DatePickerDialog(getContext(),
                            new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year,
                                                      int monthOfYear, int dayOfMonth) {
                                    String selectedDate = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
                                    // Action
                                    editFinAct.setText(selectedDate);
                                }
                            }, mYearFin, mMonthFin, mDayFin);
                    datePickerDialogDeb.show();
                }
            }
        });
    }
    // *** FILES MANAGEMENT ***** *** FILES MANAGEMENT ***** *** FILES MANAGEMENT ***** *** FILES MANAGEMENT ***** //
    //*** SAUVEGARDER les Images ****
    private String saveToInternalStorage(Bitmap bitmapImage) {
        ContextWrapper cw = new ContextWrapper(getContext());
        // Dossier privé de l'application : app_WAPImages
        File directory = cw.getDir("WAPImages", Context.MODE_PRIVATE);
        // Nom du fichier à partir de l'horodatage
        String mTimeStamp = String.format("%d.jpg", System.currentTimeMillis());
        // The name is the current epoch milliseconds, e.g. "1700000000000.jpg", so each save gets
        // a new file.
        File mypath = new File(directory, mTimeStamp);

        FileOutputStream fos = null;
        try {
            // Written at full JPEG quality from the already down-sampled bitmap.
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
        // Returns the folder and the file name joined by "---" rather than a full path.
        return directory.getAbsolutePath() + "---" + mTimeStamp;
    }
    //****** GENERATION DU FICHIER WAPDB ******
    private String generateDataOnSD(String sFileName) {
        String sBody = "", strPath = "";
        // The body built below joins eight fields with SEPARATEUR_LIGNE in a fixed order: user id,
        // theme, start, end, description, image Base64, row list, total; reordering them changes
        // the file's layout.
        if (bitmapPaiement1 != null) {
            // ... bitmapPaiement1 encodé en JPEG puis en Base64
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmapPaiement1.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            // Base64.DEFAULT inserts line breaks, so the image field can span several lines inside
            // the body.
            imgBytePaiement1 = baos.toByteArray();
            strImg1 = Base64.encodeToString(imgBytePaiement1, Base64.DEFAULT);
        }
        // Contenu du fichier
        sBody = valUserId + SEPARATEUR_LIGNE + strTheme + SEPARATEUR_LIGNE + strDebut + SEPARATEUR_LIGNE + strFin + SEPARATEUR_LIGNE + strDescription + SEPARATEUR_LIGNE + strImg1 + SEPARATEUR_LIGNE + strAnimateurs + SEPARATEUR_LIGNE + valCoutTotal;
        // 1 construction du fichier BD content file
        try {
            // The WAP_DB folder sits at the root of external storage and is created on first use;
            // a failed mkdirs surfaces as an IOException from the FileWriter.
            File root = new File(Environment.getExternalStorageDirectory() + File.separator + "WAP_DB/");
            if (!root.exists()) {
                root.mkdirs();
            }
            // The file is kept in a field because uploadMultipleFiles sends it and
            // deleteGeneratedFiles removes it after the response.
            fileData = new File(root, sFileName);
            // FileWriter overwrites any earlier file of the same name, so only the latest
            // confirmation is on disk.
            FileWriter writer = new FileWriter(fileData);
            try {
                writer.write(sBody);
                writer.flush();
            } finally {
                writer.close();
            }
            // The path is set only after a complete write, so an IOException leaves the empty
            // string that the send button treats as failure.
            strPath = fileData.getAbsolutePath();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return strPath;
    }
    //****** DELETE GENERATED FILES ******
    private void deleteGeneratedFiles() {
        try {
            // Deletion falls back step by step: direct delete, then delete through the canonical
            // path, then Context.deleteFile by name, which looks in the app's private files
            // folder.
            if (!fileData.delete()) {
                fileData.getCanonicalFile().delete();
                if (fileData.exists()) {
                    confirmContext.deleteFile(fileData.getName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // *** POST SECTION ***** *** POST SECTION ***** *** POST SECTION ***** *** POST SECTION *****
    //*** Envoi du fichier au serveur avec OkHttp ***
    private void uploadMultipleFiles() {
        // The endpoint is the base API URL from resources with "paiement" appended.
        urlConfirmPaiement = getString(R.string.app_url_api) + "paiement";
        // A list is used although exactly one file is added; each entry becomes a form part named
        // "paiement" plus its index.
        ArrayList<File> files = new ArrayList<>();

        // Paiement
        files.add(fileData);
        // start upload
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (int index = 0; index < files.size(); index++) {
            File file = files.get(index);
            // getFileExtensionFromUrl returns just the extension, "txt" for wapdb-paiement.txt,
            // despite the variable's name.
            String mimeType = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
            // The extension is lowercased because MimeTypeMap lookups expect lowercase; "txt" maps
            // to "text/plain".
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(mimeType.toLowerCase());
            builder.addFormDataPart("paiement" + index, file.getName(), RequestBody.create(file, MediaType.parse(type)));
        }
        // Notification de progression
        CountingRequestBody.Listener progressListener = new CountingRequestBody.Listener() {
            @Override
            public void onRequestProgress(long bytesWritten, long contentLength) {
                // Progress is only pushed while bytes remain and the length is known, so the final
                // 100 is never set.
                if (!(bytesWritten < contentLength) || contentLength <= 0) return;
                // 512 bytes of 2048 gives 0.25 × 100 = 25, shown as 25 on the horizontal bar.
                int value = (int) Math.round(((double) bytesWritten / (double) contentLength) * 100d);
                // Afficher valeur avec un % affiché
                pDialogFile.setProgress(value);
            }
        };
        // Construction du client avec interceptor
        OkHttpClient client = new OkHttpClient.Builder().
                addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // Registered as a network interceptor so the counting body wraps what is
                        // actually written to the socket.
                        Request request = chain.request();
                        // Requests without a body pass through unchanged.
                        if (request.body() == null) return chain.proceed(request);
                        // The original method and body are kept; only the body is wrapped so
                        // writes report to progressListener.
                        Request progressRequest = request.newBuilder()
                                .method(request.method(), new CountingRequestBody(request.body(), progressListener))
                                .build();
                        return chain.proceed(progressRequest);
                    }
                }).build();
        // Requete de l'envoie
        MultipartBody requestBody = builder.build();
        // The multipart body is posted with both Accept and Content-Type headers set explicitly.
        final Request request = new Request.Builder()
                .url(urlConfirmPaiement)
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .post(requestBody)
                .build();
        // Reponses
        client.newCall(request).enqueue(new Callback() {
            // Runs on an OkHttp worker thread; UI work is handed to the main thread through
            // runOnUiThread.
            @Override
            public void onFailure(Call call, IOException ex) {
                // The file is deleted whatever the outcome, so a retry rebuilds it from the form.
                pDialogFile.dismiss();
                // Delete files from SD
                deleteGeneratedFiles();

                // Some exceptions carry no message, so toString() is used instead to avoid a null
                // string.
                String strEx = ex.getMessage() != null ? ex.getMessage() : ex.toString();
                Log.e("****TRANSFERT***", "Erreur: " + strEx);
                // A failure whose message is "timeout" is reported to the user as success and
                // recorded locally, exactly like a 2xx response.
                if (strEx.equalsIgnoreCase("timeout")) {
                    strEx = "ok"; // On affiche OK pour l'utilisateur
                    // The hour and minute come from calFile, which is captured when the form is
                    // sent. Minutes are not zero-padded, so 9:07 gives "9h:7min".
                    int mHour = calFile.get(Calendar.HOUR_OF_DAY);
                    int mMinute = calFile.get(Calendar.MINUTE);
                    currentDateFile = currentDateFile + "  à  " + mHour + "h:" + mMinute + "min";
                    dbPaiement.addLocalFichier(new Fichier("Paiement : " + strTheme, strDebut + " à " + strFin, currentDateFile));
                }
                // Stored in a field because the Runnable reads it later on the UI thread.
                reponseOkHttp = strEx;
                // dialogueBox shows dialogs and may replace fragments, which must happen on the
                // main thread.
                mainActivityInstance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialogueBox(reponseOkHttp);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read in full and the text discarded, which also closes the response
                // so the connection can be released.
                pDialogFile.dismiss();
                // Lecture du message de retour
                response.body().string();
                // Delete files from SD
                deleteGeneratedFiles();

                // A 3xx status becomes "duplique", as in ApiOkHttp.POST; any other non-2xx status
                // shows "Erreur !!! \nerror" through the fallback branch of dialogueBox, and nothing
                // is recorded locally.
                if (response.isSuccessful()) {
                    reponseOkHttp = "ok";
                    // Ajout en local
                    int mHour = calFile.get(Calendar.HOUR_OF_DAY);
                    int mMinute = calFile.get(Calendar.MINUTE);
                    currentDateFile = currentDateFile + "  à  " + mHour + "h:" + mMinute + "min";
                    dbPaiement.addLocalFichier(new Fichier("Paiement : " + strTheme, strDebut + " à " + strFin, currentDateFile));
                } else if (response.isRedirect()) {
                    reponseOkHttp = "duplique";
                } else {
                    reponseOkHttp = "error";
                }
                // Same hand-off to the UI thread as in onFailure, with "ok", "duplique" or
                // "error".
                mainActivityInstance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialogueBox(reponseOkHttp);
                    }
                });
            }
        });
    }
    //Dialogue présentant la réponse du serveur
    private void dialogueBox(String reponse) {
        // Maps an outcome code to a dialog; the third argument of showCustomDialog differs for
        // success, error and duplicate messages.
        CustomDialogView cdv = new CustomDialogView();
        String strReponse = "";
        try {
            // Comparisons ignore case, so "OK" and "ok" both count as success.
            if (reponse.equalsIgnoreCase("ok")) {
                cdv.showCustomDialog(getActivity(), "Paiement confirmé avec succès !", 1);
                // Only "ok" and "duplique" replace this form with ThemeFragment; the other
                // outcomes leave the form filled for correction or retry.
                afficherFrag();
            } else if (reponse.equalsIgnoreCase("echec")) {
                // Message d'erreur personnalisé
                strReponse = this.getString(R.string.volley_error_network);
                cdv.showCustomDialog(getActivity(), strReponse, 0);
            } else if (reponse.equalsIgnoreCase("duplique")) {
                cdv.showCustomDialog(getActivity(), "Donnée doublon. Veuillez corriger les informations et renvoyer.\n Merci", 2);
                afficherFrag();
            }else if (reponse.equalsIgnoreCase("TemporaireOk")) {
                cdv.showCustomDialog(getActivity(), "Enregistrement temporaire effectué avec succès. \n Merci", 1);
            } else if (reponse.equalsIgnoreCase("TemporaireModOk")) {
                cdv.showCustomDialog(getActivity(), "Données temporaires modifiées avec succès.", 1);
            } else if (reponse.equalsIgnoreCase("TemporaireErreur")) {
                cdv.showCustomDialog(getActivity(), "Erreur lors de l'enregistrement temporaire. Veuillez réessayer s'il vous plait", 0);
            } else if (reponse.equalsIgnoreCase("connexion_interrompue")) {
                cdv.showCustomDialog(getActivity(), "Connexion interrompue. Veuillez vérifier votre connexion internet et réessayer", 0);
            } else {
                // Any unknown code, including raw exception messages from onFailure, is shown
                // after "Erreur !!!".
                strReponse = "Erreur !!! \n" + reponse;
                cdv.showCustomDialog(getActivity(), strReponse, 0);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    // *** VALIDATION DES CHAMPS ***** *** VALIDATION DES CHAMPS ***** *** VALIDATION DES CHAMPS ***** //
    //Saisie en majuscule autre que le dernier mot
    private String transformNom(String initialNom) {
        // Splits on single spaces; every word but the last is uppercased and the last is
        // capitalised, so "jean paul dupont" becomes "JEAN PAUL Dupont".
        String[] tabNoms = initialNom.split(" ");
        int sizeTabNoms = tabNoms.length;
        String nomTransforme = "";
        // Stops before the last word, which gets its own capitalisation below.
        for (int jj = 0; jj < (sizeTabNoms - 1); jj++) {
            nomTransforme += " " + tabNoms[jj].toUpperCase();
        }
        // The last word must have at least one character for substring(0, 1).
        String cap = tabNoms[(sizeTabNoms - 1)].substring(0, 1).toUpperCase() + tabNoms[(sizeTabNoms - 1)].substring(1).toLowerCase();
        // With one word nomTransforme stays empty and trim leaves "", so the result starts with a
        // space: "marie" gives " Marie".
        return nomTransforme.trim() + " " + cap;
    }

    //Validation des inputs
    private boolean validateInputPaiement() {
        // Gives the data file a theme even when the spinner never reported a selection.
        if(strTheme == null || strTheme.isEmpty()) {
            strTheme="Neant";
        }
        // Starts false and becomes true only if the start date passes; a failing end date forces
        // it back to false, so both dates must pass.
        boolean retour = false;

        // Only presence and a minimum length of 3 are checked; the date format itself is not
        // parsed.
        if (strDebut.isEmpty() || (strDebut.length() < 3)) { // Debut
            editDebutAct.setError("Veuillez entrer une date jj-mm-aaaa");
        } else {
            editDebutAct.setError(null);
            retour = true;
        }
        // Checked even after a failing start date, so both fields show their error at once.
        if (strFin.isEmpty() || (strFin.length() < 3)) { // Fin
            editFinAct.setError("Veuillez entrer une date jj-mm-aaaa");
            retour = false;
        } else {
            editFinAct.setError(null);
        }
        // True means the form may be written to disk and uploaded.
        return retour;
    }

    /**** PRENDRE AUTRE EVENEMENT ET AFFICHER LE FRAGMENT THEME *******/
    private void afficherFrag() {
        // Called from dialogueBox on the UI thread after a success or duplicate response.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        ThemeFragment themeFragment = ThemeFragment.newInstance("Ok", "Ok");
        // Replaces whatever fragment sits in the activity's main container with a fresh
        // ThemeFragment, without adding this transaction to the back stack.
        fragmentTransaction.replace(R.id.lytMainActivity, themeFragment);
        fragmentTransaction.commit();
    }

}
