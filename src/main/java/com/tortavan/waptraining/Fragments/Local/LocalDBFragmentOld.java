/*
 * Shows the training records held in the local database as a list, and moves them to and from a
 * folder of text files so they can be carried to another phone. Tapping a row opens FormFragment
 * for that record's id. On export, a confirmation dialog leads to saveAllFileForTransfert. It
 * picks a WapTrainingStock folder, empties it and, on the single background executor, writes one
 * .trg file per record, with fields separated by "\n\r***\n\r" and photos embedded as Base64 JPEG.
 * On import, a storage-permission check (all-files access from Android 11, READ_EXTERNAL_STORAGE
 * below) leads to a confirmation dialog. Then loadInterneData wipes the local table, parses every
 * .trg file, restores the photos into app storage and inserts each record that is not a duplicate.
 * Both paths return a result code ("ok", "ok2", "ok3", "ok4" or error text) through shared fields
 * and the main-thread handler to dialogueBox.
 */
package com.tortavan.waptraining.Fragments.Local;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortavan.waptraining.Adapters.FormationAdapter;
import com.tortavan.waptraining.Fragments.FormFragment;
import com.tortavan.waptraining.Fragments.ThemeFragment;
import com.tortavan.waptraining.Listeners.FormationClickListener;
import com.tortavan.waptraining.Models.Formation;
import com.tortavan.waptraining.R;
import com.tortavan.waptraining.Utils.CustomDialogView;
import com.tortavan.waptraining.Utils.DatabaseHandler;
import com.tortavan.waptraining.Utils.PrefManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocalDBFragmentOld extends Fragment {

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    private RecyclerView recyclerViewFormation;
    private LinearLayout lytLocalDB;
    /**
     * Passed to the adapter at creation; chargerFormations then points this field at the list read
     * from the database, and the click handler reads ids from whichever list the field holds at
     * click time.
     */
    private List<Formation> listeFormation = new ArrayList<>();
    /**
     * Filled on the executor thread by stockInterne with every record to export.
     */
    private List<Formation> listeFormation2 = new ArrayList<>();

    private FormationAdapter adapterFormation;
    private LinearLayoutManager monLinearLayout;
    private ArrayList<String> listeFormString = new ArrayList<String>();
    private Button btnStockData;
    private Button btnReloadData;
    private DatabaseHandler dbLocal;
    private Context fragContext;
    private PrefManager prefManForm;

    /**
     * Set to true by chargerFormations once the table holds at least one record; it stays false
     * for an empty table.
     */
    private boolean dbExiste = false;
    private int tailleDB = 0;
    private int EXTERNAL_STORAGE_PERMISSION_CODE = 23;

    /**
     * Import result code read by dialogueBox. The initial "ok3" means success; loadInterneData
     * resets it each run and may replace it with "ok2" (empty folder) or the text of an exception
     * raised while parsing a file.
     */
    private String strResultatAsync = "ok3";
    /**
     * Export result code: "ok" on success, "ok4" when there is nothing to export, or the text of
     * the last file-write error.
     */
    private String strResultatAsync2 = "ok4";
    /**
     * Single-thread executor, so import and export tasks queued here run one after the other,
     * never at the same time. It is created in onCreateView and shut down in onDestroyView.
     */
    private ExecutorService executor;
    /**
     * Bound to the main looper so that dialogs and fragment transactions started after background
     * work run on the UI thread.
     */
    private Handler handler;

    private File fileData;
    /**
     * Text of the last IOException hit by generateDataCvaInFile. stockInterne clears it before
     * each export, so a failed write of any one record makes the whole export report this text.
     */
    private String strErreurEcriture;

    static final int APP_STORAGE_ACCESS_REQUEST_CODE = 501;
    Intent intentPermission;

    /**
     * Shared by all four photo decodes in generateDataCvaInFile.
     */
    private BitmapFactory.Options optionsGlobale;

    /**
     * Registered while the fragment is being constructed, as the Activity Result API requires
     * registration before the fragment is started. The callback opens the import confirmation only
     * when the result is OK and all-files access is actually held.
     */
    private ActivityResultLauncher<Intent> launchStorageAccess = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == Activity.RESULT_OK){
                            Log.e("****PermissionLauncher", "Sup 26 before If ");
                            if (Environment.isExternalStorageManager()) {
                                //Manage External Storage Permissions Granted
                                Log.e("****PermissionLauncher", "Sup 26 ");
                                readFilesInStock();
                            }
                        }
                    }
                });

    public LocalDBFragmentOld() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment LocalDBFragmentOld.
     */
    public static LocalDBFragmentOld newInstance(String param1, String param2) {
        LocalDBFragmentOld fragment = new LocalDBFragmentOld();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are present only when the fragment was built through newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        lytLocalDB = (LinearLayout) inflater.inflate(R.layout.fragment_local_db, container, false);

        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Sauvegarde locale");

        // Kept for dialogs and for database and file work, including saveImgFromBase64, which runs
        // on the executor thread.
        fragContext = getContext();

        recyclerViewFormation = (RecyclerView)lytLocalDB.findViewById(R.id.lytRecyViewLocalFormation);
        btnStockData = (Button)lytLocalDB.findViewById(R.id.btnStockData);
        btnReloadData = (Button)lytLocalDB.findViewById(R.id.btnReloadData);

        monLinearLayout = new LinearLayoutManager(fragContext);

        recyclerViewFormation.setLayoutManager(monLinearLayout);


        prefManForm = new PrefManager(fragContext);

        dbLocal = new DatabaseHandler(fragContext);

        optionsGlobale = new BitmapFactory.Options();
        // Decodes photos at a quarter of their width and height, so a 4000x3000 image becomes
        // 1000x750 before re-encoding, keeping the Base64 text in each export file much smaller.
        optionsGlobale.inSampleSize = 4;

        // Recreated with each view because onDestroyView shuts down the previous one, which
        // rejects any further tasks.
        executor = Executors.newSingleThreadExecutor();

        handler = new Handler(Looper.getMainLooper());

        // The click maps the adapter position to a record id and passes it as "formIdSelected".
        // The replacement is not added to the back stack, so Back does not return to this list.
        adapterFormation = new FormationAdapter(listeFormation, getContext(), new FormationClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                int formSelected = listeFormation.get(position).getId();

                Fragment myFragmentDestination = FormFragment.newInstance("", "");
                Bundle args = new Bundle();
                args.putInt("formIdSelected", formSelected);
                myFragmentDestination.setArguments(args);
                FragmentTransaction fm = getFragmentManager().beginTransaction();
                fm.replace(R.id.lytMainActivity, myFragmentDestination);
                fm.commit();



            }
        });

        recyclerViewFormation.setAdapter(adapterFormation);

        // Called after the adapter is attached, so rows appended by chargerFormations are shown
        // right away.
        chargerFormations();

        intentPermission = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);




        // Export asks for confirmation first; only "Oui" starts writing files.
        btnStockData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(fragContext);
                builder.setTitle("Confirmation");
                String strMessage = "Etes-vous sûr de vouloir stocker les données en interne ? " + "\n\n" +
                        "Cette opération vous permettra de transférer plus tard les données sur un autre smartphone.";
                builder.setMessage(strMessage);

                builder.setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        saveAllFileForTransfert();


                    }
                });

                builder.setNegativeButton("Non", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.show();
            }
        });

        btnReloadData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Import starts with the permission check; readFilesInStock, and from there the
                // import confirmation, is reached only on a granted path.
                checkAllStoragePermission();

            }
        });


        return lytLocalDB;
    }

    /**
     * Reads the record count first. When the count is zero it leaves the adapter empty and
     * dbExiste false; otherwise it loads all records and appends a trimmed copy of each to the
     * adapter.
     */
    private void chargerFormations(){
        tailleDB = dbLocal.getFormationsCount();

        if(tailleDB >0){

            listeFormation = dbLocal.getAllLocalFormations();
            for(Formation formation: listeFormation){
                String theme= formation.getTheme();
                String deb_form = formation.getDeb_form();
                String fin_form = formation.getFin_form();
                String lieu_form = formation.getLieu_form();
                String vill_form = formation.getVillage_form();
                String form_theme = formation.getTheme();
                double lati = formation.getLati();
                double longi = formation.getLongi();

                // The copy carries only id, theme (passed twice), dates, place, village and
                // coordinates, which is all the list rows are given; the click handler goes back
                // to listeFormation for the id.
                Formation uneFormation = new Formation(formation.getId(), theme, deb_form, fin_form, lieu_form, vill_form, form_theme, lati, longi);

                adapterFormation.addUneFormation(uneFormation);

            }
            dbExiste = true;
        }
    }



    /**
     * Forwards to the host only when onAttach found it implements OnFragmentInteractionListener;
     * otherwise it does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves mListener null.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // shutdown lets an already queued import or export finish, but refuses new tasks until
        // onCreateView builds a new executor.
        if (executor != null) {
            executor.shutdown();
        }
    }


    /**
     * Android 11 and later need all-files access, checked in check30AndAfter; older versions use
     * the READ_EXTERNAL_STORAGE runtime permission. Both branches end in readFilesInStock once
     * access is held.
     */
    private void checkAllStoragePermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Log.e("****PermissionLauncher", "Build R ");
            //Android is 11 (R) or above
            check30AndAfter();
        }else{
            Log.e("****PermissionLauncher", "Build simple ");
            //Below android 11
            if (!checkBefore30()) {
                //Before 30 should have the required permissions
                requestBefore30();
            }else{
                //Perform action with permissions granted
                readFilesInStock();
            }
        }
    }


    //Folders and Files management for All Android Version

    //<editor-fold desc="Before Android 11">

    private boolean checkBefore30(){
        // Checked against the host activity; true only when READ_EXTERNAL_STORAGE is granted.
        int readExternalStoragePermission = ContextCompat
                .checkSelfPermission(getActivity(),
                        Manifest.permission.READ_EXTERNAL_STORAGE);
        return readExternalStoragePermission == PackageManager.PERMISSION_GRANTED;
    }

    private void requestBefore30(){
        // Both branches make the same request with code 100; when Android says a rationale should
        // be shown, a long toast is displayed first.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Toast.makeText(getActivity(), "Storage permission required. Please allow this permission", Toast.LENGTH_LONG).show();
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    100);
        }else{
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    100);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 100 matches requestBefore30. A denial or an empty result array is only
        // logged, so the import does not start.
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //Perform action with permissions granted
                readFilesInStock();
            }
            else {
                Log.e("****PermissionLauncher", "onRequestPermissionsResult");
            }
        }
    }

    //</editor-fold>

//<editor-fold desc="After Android 11">

    private void check30AndAfter(){
        // When all-files access is missing, the app's own settings page is opened with request
        // code 200, matched in onActivityResult. If that intent cannot be started, the general
        // all-files settings list is used instead.
        if (!Environment.isExternalStorageManager()) {
            //Manage External Storage Permissions Denied: open the storage permission settings

            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.addCategory("android.intent.category.DEFAULT");
                // The "package:" URI points the settings screen at this application's entry.
                intent.setData(Uri.parse(String.format("package:%s", getActivity().getPackageName())));
                startActivityForResult(intent, 200);
            } catch (Exception e) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                startActivityForResult(intent, 200);
            }
        } else {
            readFilesInStock();
        }
    }

    //</editor-fold>

//<editor-fold desc="Receive data after permission Request">

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Check which request we're responding to
        if (requestCode == 200) {
            if (Environment.isExternalStorageManager()) {
                //Manage External Storage Permissions Granted
                readFilesInStock();
            } else {
                Log.e("****PermissionLauncher", "onActivityResult");
            }
        }
    }

//</editor-fold>

    private void saveAllFileForTransfert() {
        // Stays empty only if the O-and-later branch throws before the path is assigned.
        String cheminFolder = "";
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {


                String nomFolder = "WapTrainingStock/";
                // From Android O the folder is Documents/WapTrainingStock/ in public storage. The
                // path is computed and saved to preferences before createDirectories, so a failure
                // there is only logged and the export still runs against that path.
                File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
                cheminFolder = folder.getAbsolutePath()+ File.separator + nomFolder;
                prefManForm.setPrefPathFolderStock(cheminFolder);
                Path chemin = Paths.get(cheminFolder);
                Files.createDirectories(chemin);
            }catch(Exception e) {
                Log.e("****ECHEC create folder", "Sup 26 "+e.getMessage());
            }
        } else {
            // below oreo we have to mention whole path
            String nomFolder = "WapTrainingStock/";
            // Below O the folder sits at the external storage root; getAbsolutePath drops the
            // trailing slash of the name.
            File folder = new File(Environment.getExternalStorageDirectory() + File.separator + nomFolder);
            cheminFolder = folder.getAbsolutePath();
            prefManForm.setPrefPathFolderStock(cheminFolder);
            if (!folder.exists()) {
                folder.mkdirs();
            }else{
                // Reached when the folder already exists, so nothing is created.
                Log.e("*****PATH FOLDER", "Inf 26 - Folder not created in "+cheminFolder);
            }
        }

        // The slow part (cleaning the folder, encoding photos, writing files) runs on the executor
        // behind a progress dialog.
        saveDataToInterneAsync(cheminFolder);



    }

    /**
     * Writes one record as a 35-part text file. Each part's position defines its meaning for
     * splitDataInFormation: 0-2 ids and state, 3-4 names, 5 and 12 fixed placeholders, 6-7 dates,
     * 8-11 places and theme, 17-21 counts, 22-23 coordinates, 24-27 photos, 28-33 extra fields and
     * 34 the local id.
     */
    private void generateDataCvaInFile(Formation enCoursFormation, String cheminFolder){

        String strTeteFichier = "";

        Formation currentFormation = enCoursFormation;

        int idform = currentFormation.getId();
        // User id and name come from preferences, not from the record, so every exported file
        // carries the current user's values.
        int user_id = prefManForm.getPrefUserId();
        int online_id = currentFormation.getOnline_id();
        int etat_form = currentFormation.getEtat_data();
        String enum_form = prefManForm.getPrefUserNom();
        String nom_form = currentFormation.getNom_form();
        String debut_form = currentFormation.getDeb_form();
        String debfin_form = currentFormation.getFin_form();
        String lieu_form = currentFormation.getPays_form();
        String lieu_form2 = currentFormation.getLieu_form();
        String lieu_form3 = currentFormation.getVillage_form();
        String lieu_form4 = currentFormation.getTheme();
        String org_form = currentFormation.getOrg_form();
        String org_bene = currentFormation.getOrg_bene();
        String contact_form = currentFormation.getContact_groupe();
        String satisfaction_form = currentFormation.getSatisfaction();
        int nbr_hom_form = currentFormation.getNb_h();
        int nbr_femme_form = currentFormation.getNb_f();
        int nbr_tot_form = currentFormation.getNb_total();
        int nbr_tot_form2 = currentFormation.getMembre_grp();
        int nbr_tot_form3 = currentFormation.getMembre_actif();
        double lati_form = currentFormation.getLati();
        double longi_form = currentFormation.getLongi();

        String deplace_form = currentFormation.getNbr_deplace_interne();
        String jeune_form = currentFormation.getNbr_jeune();
        String code_form1 = currentFormation.getCoord1();
        String code_form2 = currentFormation.getCoord2();
        String code_form3 = currentFormation.getCoord3();
        String code_form4 = currentFormation.getCoord4();

        String image1 = currentFormation.getImg_classe();
        String image1Bin = "";
        String image2 = currentFormation.getImg_eval();
        String image2Bin = "";
        String image3 = currentFormation.getImg_presence();
        String image3Bin = "";
        String image4 = currentFormation.getImg_presence2();
        String image4Bin = "";

        // Each photo path is decoded at reduced size, re-encoded as JPEG at quality 100 and
        // Base64-encoded. If the file cannot be decoded, decodeFile returns null and compress
        // throws; the exception is caught and the part is written as an empty string, which import
        // turns into an empty .jpg.
        if (image1 !=null){
            try {
                String ImgPath = image1;
                Bitmap bm = BitmapFactory.decodeFile(ImgPath, optionsGlobale);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                bm.compress(Bitmap.CompressFormat.JPEG, 100, baos); //bm is the bitmap object
                byte[] byteArrayImage = baos.toByteArray();

                // Base64.DEFAULT inserts bare "\n" line breaks into long output; they never form
                // the "\n\r***\n\r" separator, and Base64.decode ignores them on import.
                image1Bin = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }

        if (image2 !=null){
            try {
                String ImgPath = image2;
                Bitmap bm = BitmapFactory.decodeFile(ImgPath, optionsGlobale);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                bm.compress(Bitmap.CompressFormat.JPEG, 100, baos); //bm is the bitmap object
                byte[] byteArrayImage = baos.toByteArray();

                image2Bin = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }

        if (image3 !=null){
            try {
                String ImgPath = image3;
                Bitmap bm = BitmapFactory.decodeFile(ImgPath, optionsGlobale);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                bm.compress(Bitmap.CompressFormat.JPEG, 100, baos); //bm is the bitmap object
                byte[] byteArrayImage = baos.toByteArray();

                image3Bin = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }

        if (image4 !=null){
            try {
                String ImgPath = image4;
                Bitmap bm = BitmapFactory.decodeFile(ImgPath, optionsGlobale);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                bm.compress(Bitmap.CompressFormat.JPEG, 100, baos); //bm is the bitmap object
                byte[] byteArrayImage = baos.toByteArray();

                image4Bin = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }




        try {
            // Free-text parts are URL-encoded so that spaces, line breaks and other special
            // characters cannot form the separator; "Grand Marché" becomes "Grand+March%C3%A9".
            // Dates, organisations, satisfaction and the later code fields are written as they
            // are.
            strTeteFichier = ""+
                    user_id  + "\n\r***\n\r" +
                    online_id + "\n\r***\n\r" +
                    etat_form + "\n\r***\n\r" +
                    URLEncoder.encode(enum_form, "UTF-8") + "\n\r***\n\r" +
                    URLEncoder.encode(nom_form, "UTF-8") + "\n\r***\n\r" +
                    "Néant" + "\n\r***\n\r" +
                    debut_form + "\n\r***\n\r" +
                    debfin_form + "\n\r***\n\r" +
                    URLEncoder.encode(lieu_form, "UTF-8") + "\n\r***\n\r" +
                    URLEncoder.encode(lieu_form2, "UTF-8") + "\n\r***\n\r" +
                    URLEncoder.encode(lieu_form3, "UTF-8") + "\n\r***\n\r" +
                    URLEncoder.encode(lieu_form4, "UTF-8") + "\n\r***\n\r" +
                    "Néant" + "\n\r***\n\r" +
                    org_form + "\n\r***\n\r" +
                    org_bene + "\n\r***\n\r" +
                    URLEncoder.encode(contact_form, "UTF-8") + "\n\r***\n\r" +
                    satisfaction_form + "\n\r***\n\r" +
                    nbr_hom_form + "\n\r***\n\r" +
                    nbr_femme_form + "\n\r***\n\r" +
                    nbr_tot_form + "\n\r***\n\r" +
                    nbr_tot_form2 + "\n\r***\n\r" +
                    nbr_tot_form3 + "\n\r***\n\r" +
                    lati_form + "\n\r***\n\r" +
                    longi_form + "\n\r***\n\r" +
                    image1Bin + "\n\r***\n\r" +
                    image2Bin + "\n\r***\n\r" +
                    image3Bin + "\n\r***\n\r" +
                    image4Bin + "\n\r***\n\r" +
                    deplace_form + "\n\r***\n\r" +
                    jeune_form + "\n\r***\n\r" +
                    code_form1 + "\n\r***\n\r" +
                    code_form2 + "\n\r***\n\r" +
                    code_form3 + "\n\r***\n\r" +
                    code_form4 + "\n\r***\n\r" +
                    idform;

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }




        // createTempFile appends random digits to this prefix, giving Cva_<yyyyMMdd>_<digits>.trg,
        // so several records exported on the same day get distinct files.
        String filename = "Cva_"+new SimpleDateFormat("yyyyMMdd").format(new Date());
        try {
            // createTempFile needs the folder to exist already; the ".trg" suffix is what
            // loadInterneData filters on.
            fileData = File.createTempFile(filename+"_", ".trg", new File(cheminFolder));

            FileWriter fileWriter = new FileWriter(fileData);
            try {
                fileWriter.write(strTeteFichier);
                fileWriter.flush();
            } finally {
                fileWriter.close();
            }

            String path = fileData.getAbsolutePath();

        } catch (IOException e) {
            e.printStackTrace();
            // Recorded rather than thrown, so the remaining records are still written and
            // stockInterne reports this text after the loop.
            strErreurEcriture = e.toString();
        }


    }


    /**
     * Shows the irreversible-deletion warning; only "Oui - Supprimer" starts the background
     * import.
     */
    private void readFilesInStock(){
        AlertDialog.Builder builder = new AlertDialog.Builder(fragContext);
        builder.setTitle("Confirmation");
        String strMessage = "Etes-vous sûr de vouloir charger les données internes ? " + "\n" +
                "Cette opération va supprimer toutes vos données en sauvegarde locale actuelles. Et cette suppression est irréversible. " + "\n\n" +
                "Veuillez-vous assurer d'avoir faire une sauvegarde complète de toutes les données avant de charger les données internes.";
        builder.setMessage(strMessage);

        builder.setPositiveButton("Oui - Supprimer", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                loadDataFromInterneAsync();

            }
        });

        builder.setNegativeButton("Non", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }


    /**
     * Runs on the executor thread. It locates the stock folder, counts files, and when the count
     * is above zero empties the local table and imports every .trg file. It returns "ok3" when no
     * file raised an error, "ok2" for an empty folder, or the text of the last exception.
     */
    private String loadInterneData(){

        Log.e("****Fct loadInterneData", "Début");
        long nbrFichier = 0;
        String strPath = "";
        // The field is shared across runs, so it is reset before each import.
        strResultatAsync = "ok3";

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
                strPath = folder.getAbsolutePath() + File.separator + "WapTrainingStock/";

                Path chemin = Paths.get(strPath);
                // Creating the folder first lets the count on a first run come out as zero instead
                // of failing on a missing path.
                Files.createDirectories(chemin);
                Log.e("****Fct loadInterneData", "New 26-PrefPathFolderStock : "+chemin);

                // Counts regular files anywhere below the stock folder, subfolders
                // included, while the loop below lists only its top-level entries.
                nbrFichier = Files.walk(chemin).parallel().filter(path -> ! path.toFile().isDirectory()).count();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("****ECHEC count", "Count fichier error : "+e.getMessage());
                nbrFichier = 0;
            }
        } else {
            // below oreo we have to mention whole path
            String nomFolder = "WapTrainingStock/";
            File folder = new File(Environment.getExternalStorageDirectory() + File.separator + nomFolder);
            String cheminFolder = folder.getAbsolutePath();
            if (!folder.exists()) {
                folder.mkdirs();
            }else{
                Log.e("*****PATH FOLDER", "Inf 26 - Folder not created in "+cheminFolder);
            }

            Log.e("****Fct loadInterneData", "Inf 26 PrefPathFolderStock : "+cheminFolder);

            File[] folderFiles;
            // Below O the count is the number of top-level entries, subfolders included.
            if((folderFiles = folder.listFiles()) != null)
                nbrFichier = folderFiles.length;
            else
                nbrFichier = 0;

            strPath = cheminFolder;
        }

        Log.e("****Fct loadInterneData", "nbrFichier : "+nbrFichier);


        if(nbrFichier >0){

            // All local records are removed before any file is parsed, as the confirmation dialog
            // warns; records from files that later fail to parse are not restored.
            dbLocal.deleteAllFormation();

            File dir = new File(strPath);
            File [] files = dir.listFiles();

            Log.e("****Fct loadInterneData", "Dossier : "+strPath);
            Log.e("****Fct loadInterneData", "Files tab length : "+(files != null ? files.length : 0));

            if (files != null) {

                // The loop stops at the smaller of the count and the listing length. For example,
                // with a count of 3 and 5 listed entries, only the first 3 entries are examined.
                for(int i=0;i<nbrFichier && i<files.length;i++){
                    File currFile = files[i];
                    Log.e("****Fct loadInterneData", "currFile : "+currFile.getName());

                    // Takes the text after the last dot: "Cva_x_42.trg" gives "trg", while a name
                    // without a dot such as "notes" yields the whole name and is skipped.
                    String extension = currFile.getName().substring(currFile.getName().lastIndexOf(".") + 1);

                    Log.e("****Fct loadInterneData", "Extension : "+extension);

                    if (extension.equalsIgnoreCase("trg")) {
                        String strDatas = readFileData(currFile);
                        if (strDatas != null) {
                            // Each file is handled inside its own try block, so a malformed file
                            // is skipped and the loop continues; its error text becomes the import
                            // result.
                            try {
                                Formation uneFormation = splitDataInFormation(strDatas);
                                if (uneFormation != null) {
                                    storeInDatabaseFormation(uneFormation);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                strResultatAsync = e.toString();
                            }
                        }
                    }
                }
            }


        }else{
            strResultatAsync = "ok2";

        }


        return strResultatAsync;
    }


    /**
     * Reads the file one byte at a time and stores each byte as the char with the same numeric
     * value, which is exact for the ASCII content of URL-encoded and Base64 parts. It returns null
     * when opening or reading throws, and the caller then skips that file.
     */
    private String readFileData(File fl) {
        Log.e("****Fct readFileData", "Début ");
        FileInputStream fis = null;
        String currFileName = null;
        try {
            fis = new FileInputStream(fl);
            StringBuffer sb = new StringBuffer();

            int ch;
            while ((ch = fis.read()) != -1) {
                sb.append((char) ch);
            }

            currFileName = sb.toString();

        } catch (Exception e) {
            e.printStackTrace();

        }
        finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }



        return currFileName;
    }




    private Formation splitDataInFormation(String strDatas) throws IOException {
        // The asterisks are escaped because split takes a regular expression; the pattern matches
        // the literal separator "\n\r***\n\r".
        String separateur = "\n\r\\*\\*\\*\n\r";
        String [] donTabSplit;
        donTabSplit = strDatas.split(separateur);

        int idform = 1;

        Formation uneFormation = null;

        Log.e("****Fct splitDataInForm", "Str Tab split length "+donTabSplit.length);
        // The photos at parts 24-27 are written to disk before any other check, so the text must
        // have at least 28 parts. A shorter array throws ArrayIndexOutOfBoundsException, which
        // loadInterneData catches for that file.
        String image1 = saveImgFromBase64(donTabSplit[24]);

        String image2 = saveImgFromBase64(donTabSplit[25]);

        String image3 = saveImgFromBase64(donTabSplit[26]);

        String image4 = saveImgFromBase64(donTabSplit[27]);

        // Part 34 exists only when there are at least 35 parts; otherwise the record gets local id
        // 1.
        if( (donTabSplit !=null) && (34< donTabSplit.length) ){// Presence id

            idform = Integer.parseInt(donTabSplit[34]);
        } else {
            // No id stored: default to 1
            idform = 1;
            Log.e("****Fct splitDataInForm", "Affectation index à 1 ");
        }

        try {
            // Parts 5 and 12 are skipped and "Formateur" is passed as a constant. Parts 20 and 21
            // are passed before 17, 18 and 19. A NumberFormatException from any numeric part
            // propagates to loadInterneData and skips the file.
            uneFormation = new Formation(idform, Integer.parseInt(donTabSplit[0]),
                    Integer.parseInt(donTabSplit[1]),
                    Integer.parseInt(donTabSplit[2]),
                    URLDecoder.decode(donTabSplit[3],"UTF-8"),
                    "Formateur",
                    URLDecoder.decode(donTabSplit[4],"UTF-8"),
                    donTabSplit[6],
                    donTabSplit[7],
                    URLDecoder.decode(donTabSplit[8],"UTF-8"),
                    URLDecoder.decode(donTabSplit[9],"UTF-8"),
                    URLDecoder.decode(donTabSplit[10],"UTF-8"),
                    URLDecoder.decode(donTabSplit[11],"UTF-8"),
                    donTabSplit[13],
                    donTabSplit[14],
                    URLDecoder.decode(donTabSplit[15],"UTF-8"),
                    donTabSplit[16],
                    Integer.parseInt(donTabSplit[20]),
                    Integer.parseInt(donTabSplit[21]),
                    Integer.parseInt(donTabSplit[17]),
                    Integer.parseInt(donTabSplit[18]),
                    Integer.parseInt(donTabSplit[19]),
                    image1,
                    image2,
                    image3,
                    image4,
                    Double.parseDouble(donTabSplit[22]),
                    Double.parseDouble(donTabSplit[23]),
                    donTabSplit[28],
                    donTabSplit[29],
                    donTabSplit[30],
                    donTabSplit[31],
                    donTabSplit[32],
                    donTabSplit[33]);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return uneFormation;
    }


    /**
     * The name combines a random number from 0 to 9999 with a timestamp to the second, such as
     * 4821_<yyyyMMdd_HHmmss>.jpg, so two photos clash only with the same number in the same
     * second. The file goes in the app's own Pictures folder, and its absolute path is stored in
     * the record.
     */
    private String saveImgFromBase64(String stringBase64) throws IOException {
        String nomImage = ""+new Random().nextInt(10000)+"_"+new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())+".jpg";
        File photoFile = new File(fragContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES), nomImage);

        photoFile.createNewFile();

        // An empty part decodes to zero bytes, which leaves an empty .jpg file.
        byte[] decodedString = Base64.decode(stringBase64, Base64.DEFAULT);
        FileOutputStream os = new FileOutputStream(photoFile);
        os.write(decodedString);
        os.flush();
        os.close();

        return photoFile.getAbsolutePath();


    }




    /**
     * Builds a duplicate key from user id, both dates and both coordinates as strings. When
     * checkIfFormationNotExist returns true, the record is treated as already present and not
     * inserted. Because the table was just emptied, this catches repeats among files in the same
     * import.
     */
    private void storeInDatabaseFormation(Formation uneFormation){
        String debutForm2 = String.valueOf(uneFormation.getUser_id());
        String debutForm = String.valueOf(uneFormation.getDeb_form());
        String finForm = String.valueOf(uneFormation.getFin_form());
        String lati = String.valueOf(uneFormation.getLati());
        String longi = String.valueOf(uneFormation.getLongi());

        boolean existForm = dbLocal.checkIfFormationNotExist(debutForm2, debutForm, finForm, lati, longi);

        if(existForm){
            Log.e("****Fct storeInDatabase", "Data already exist in database : "+uneFormation.getVillage_form());

        } else{
            Log.e("****Fct storeInDatabase", "Data can be stored in database : "+uneFormation.getVillage_form());
            dbLocal.addLocalFormation(uneFormation);
        }
    }

    /**
     * Called after a successful export or import, replacing this screen with ThemeFragment.
     */
    private void afficherFrag(){
        FragmentTransaction fm = getFragmentManager().beginTransaction();
        fm.replace(R.id.lytMainActivity, ThemeFragment.newInstance("Ok", "Ok"));
        fm.commit();
    }

    /**
     * Maps a result code to a message. "ok" (export done, with the folder path) and "ok3" (import
     * done) pass 1 and then leave for ThemeFragment. "ok2" (empty folder) and "ok4" (nothing to
     * export) pass 2. Any other text is treated as an error, appended to the message and shown
     * with 0.
     */
    private void dialogueBox(String resultat, String strPathResultat){

        CustomDialogView dialog = new CustomDialogView();
        try {
            if(resultat.equalsIgnoreCase("ok")){

                strPathResultat = "Données stockées en interne avec succès ! " +
                        "\nVos données sont accessibles via le répertoire : "+strPathResultat;
                dialog.showCustomDialog(getActivity(),
                        strPathResultat,  1);

                afficherFrag();

            }else if(resultat.equalsIgnoreCase("ok2")){

                strPathResultat = "Répertoire vide. " +
                        "\n\nAucun fichier n'est stocké en interne pour effectuer la recharge.";
                dialog.showCustomDialog(getActivity(),
                        strPathResultat,  2);

            } else if(resultat.equalsIgnoreCase("ok3")){
                strPathResultat = "Données interne sauvegardées en locale avec succès !";
                dialog.showCustomDialog(getActivity(),
                        strPathResultat,  1);

                afficherFrag();

            } else if(resultat.equalsIgnoreCase("ok4")){
                strPathResultat = "Aucune sauvegarde locale à stocker en interne !";
                dialog.showCustomDialog(getActivity(),
                        strPathResultat,  2);

            }

            else{
                strPathResultat = "Echec de stockage des données en interne. \n Veuillez réessayer svp ! \n " + resultat;
                dialog.showCustomDialog(getActivity(),
                        strPathResultat,  0);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }


    private void loadDataFromInterneAsync(){
        final ProgressDialog filepDialog = new ProgressDialog(fragContext);
        filepDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The spinner cannot be cancelled, so a second import or export cannot start until the
        // posted callback dismisses it.
        filepDialog.setCancelable(false);


        filepDialog.setMessage("Chargement en cours ...");
        filepDialog.show();

        executor.execute(new Runnable() {
            @Override
            public void run() {
                //Background work here

                strResultatAsync = loadInterneData();



                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //UI Thread work here
                        filepDialog.dismiss();
                        // Reads the shared field on the main thread after the background run has
                        // set it; the single-thread executor means no other import overwrote it in
                        // between.
                        dialogueBox(strResultatAsync, "");


                    }
                });
            }
        });

    }


    /**
     * Empties the export folder before new files are written, so after an export it holds only the
     * current records' files. The counting mirrors loadInterneData. If the path does not exist,
     * Files.walk throws, the count becomes 0 and nothing is deleted. Every top-level entry is
     * deleted, not only .trg files.
     */
    private void cleanInterneStock(String cheminFolder){

        Log.e("****Fct cleanIntnStock", "Début");
        long nbrFichier = 0;
        String strPath = cheminFolder;
        Log.e("****Fct cleanIntnStock", "PrefPathFolderStock : "+cheminFolder);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Path chemin = Paths.get(cheminFolder);
                nbrFichier = Files.walk(chemin).parallel().filter(path -> ! path.toFile().isDirectory()).count();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("****ECHEC count", "Count fichier error : "+e.getMessage());
                nbrFichier = 0;
            }
        } else {
            // below oreo we have to mention whole path
            File folder = new File(cheminFolder);

            File[] folderFiles;
            if((folderFiles = folder.listFiles()) != null)
                nbrFichier = folderFiles.length;
            else
                nbrFichier = 0;

        }

        Log.e("****Fct cleanIntnStock", "nbrFichier : "+nbrFichier);

        if(nbrFichier >0){

            File dir = new File(strPath);
            File [] files = dir.listFiles();

            Log.e("****Fct cleanIntnStock", "Files tab length : "+(files != null ? files.length : 0));

            if (files != null) {

                for(int i=0;i<nbrFichier && i<files.length;i++){
                    deleteFileStock(files[i]);
                }
            }


        }

    }

    /**
     * Tries three ways in turn: a direct delete, a delete through the canonical path, and then
     * Context.deleteFile. That last call resolves the bare name inside the app's private files
     * directory, not the stock folder. Exceptions are printed and swallowed.
     */
    private void deleteFileStock(File cvpFileDelete){

        try{
            boolean deletedFile = cvpFileDelete.delete();
            Log.e("****Fct deleteFileStock", "1- is file deleted : "+deletedFile);

            if(!deletedFile){
                File currentFile = cvpFileDelete.getCanonicalFile();
                boolean deletedFile2 = currentFile.delete();
                Log.e("****Fct deleteFileStock", "2- is file deleted : "+deletedFile2);

                if(cvpFileDelete.exists()){
                    fragContext.deleteFile(cvpFileDelete.getName());
                }
            }


        } catch (Exception e) {
            e.printStackTrace();

        }

    }



    /**
     * Returns "ok4" without touching the folder when the table is empty. Otherwise it cleans the
     * folder and writes every record. For example, with 3 records where the second write fails,
     * the third is still written and the returned value is the second record's IOException text.
     */
    private String stockInterne(String cheminFolder){

        String strResultatInterne = "ok";

        int nbrFormation = dbLocal.getFormationsCount();

        if(nbrFormation >0){

            cleanInterneStock(cheminFolder);

            listeFormation2 = dbLocal.getAllLocalFormations();
            int taille = listeFormation2.size();
            // Cleared before the loop so an error left by an earlier export cannot be reported
            // again.
            strErreurEcriture = null;

            for(int i=0; i<taille; i++){

                generateDataCvaInFile(listeFormation2.get(i), cheminFolder);


            }
            if (strErreurEcriture != null) {
                strResultatInterne = strErreurEcriture;
            }
        }else{
            strResultatInterne = "ok4";
        }

        return strResultatInterne;
    }


    private void saveDataToInterneAsync(String cheminFolder){

        final ProgressDialog filepDialog2 = new ProgressDialog(fragContext);
        filepDialog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        filepDialog2.setCancelable(false);


        filepDialog2.setMessage("Sauvegarde interne en cours ...");
        filepDialog2.show();

        // cheminFolder is captured by both the background task and the UI callback; on "ok" the
        // dialog shows it to the user as the location of the files.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                //Background work here

                strResultatAsync2 = stockInterne(cheminFolder);



                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //UI Thread work here
                        filepDialog2.dismiss();
                        // The callback reads strResultatAsync2 after stockInterne has returned on
                        // the executor thread.
                        dialogueBox(strResultatAsync2, cheminFolder);

                    }
                });
            }
        });

    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called by onButtonPressed on the host activity that implements this interface.
         */
        void onFragmentInteraction(Uri uri);
    }
}
