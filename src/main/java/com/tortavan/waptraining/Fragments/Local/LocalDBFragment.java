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
import android.provider.DocumentsContract;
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
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;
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

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static android.os.Environment.getExternalStoragePublicDirectory;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link LocalDBFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LocalDBFragment extends Fragment {

    /**
     * Set in onAttach only when the host context implements OnFragmentInteractionListener and
     * cleared in onDetach, so it is null while detached or when the host does not implement it.
     */
    private OnFragmentInteractionListener mListener;

    private Context fragContext;
    /**
     * The click handler reads this field at click time, so once chargerFormations reassigns it to
     * the database list, positions are looked up in that list.
     */
    private List<Formation> listeFormation = new ArrayList<>();
    /**
     * Filled on the executor thread during export with every stored record; each of those records
     * becomes one .trg file.
     */
    private List<Formation> listeFormation2 = new ArrayList<>();
    private ArrayList<String> listeFormString = new ArrayList<>();
    private DatabaseHandler dbLocal; //Pour connexion à la BD interne
    private PrefManager prefManForm; //Pour les préférences
    /**
     * Becomes true only after chargerFormations finds at least one record; nothing in this class
     * sets it back to false.
     */
    private boolean dbExiste = false;
    /**
     * Record count read by chargerFormations to decide whether any records are loaded into the
     * list.
     */
    private int tailleDB = 0;

    //Layout
    private LinearLayout lytLocalDB;
    private RecyclerView recyclerViewFormation;
    private FormationAdapter adapterFormation;
    private LinearLayoutManager monLinearLayout;

    /**
     * Given an inSampleSize of 4 in onCreateView and reused for every photo that is encoded during
     * export.
     */
    private BitmapFactory.Options optionsGlobale; //Réduit la taille des images décodées
    /**
     * The last .trg file created by generateDataCvaInFile; each call during an export replaces it.
     */
    private File    fileData;

    private Button btnStockData, btnReloadData;

    /**
     * Single-thread executor, so import, export and picker-result work run one at a time in the
     * order they were queued.
     */
    private ExecutorService executor;
    /**
     * Bound to the main looper, so the toasts, spinner dismissals and fragment transactions posted
     * from executor tasks run on the UI thread.
     */
    private Handler handler;

    private int EXTERNAL_STORAGE_PERMISSION_CODE = 23;
    private int REQUEST_READ_STORAGE_CODE= 25;
    private int REQUEST_WRITE_STORAGE_CODE= 26;
    /**
     * Status code shared between executor tasks and toasts. generateDataCvaInFile resets it to
     * ok3; the picker callback sets ok_local_to_interne, ok_interne or empty_folder; stockInterne
     * sets no_local_to_interne. dialogueBox understands the same codes.
     */
    private String strResultatAsync = "ok3";
    /**
     * Selects the branch in launchStorageAccess: "lecture" loads files into the database, and any
     * other value empties the WapTrainingStock folder and writes the database out.
     */
    private String whichOperation = "lecture";
    private int REQUEST_OPEN_DOSSIER = 169410;

    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public LocalDBFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment LocalDBFragment.
     */
    public static LocalDBFragment newInstance(String param1, String param2) {
        // The parameters travel in the arguments Bundle, so the fragment system keeps them with
        // the fragment and onCreate can read them back.
        LocalDBFragment fragment = new LocalDBFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments set, for instance after the empty constructor alone, both parameters
        // stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Wires up the list, the two buttons and the background machinery each time the view is built,
     * then loads the stored trainings into the adapter before returning the inflated layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        lytLocalDB = (LinearLayout)inflater.inflate(R.layout.fragment_local_db, container, false);

        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Sauvegarde locale");

        //Recuperation du context
        fragContext = getContext();

        //Recherche dans le layout grace à son id
        recyclerViewFormation = (RecyclerView)lytLocalDB.findViewById(R.id.lytRecyViewLocalFormation);
        btnStockData = lytLocalDB.findViewById(R.id.btnStockData);
        btnReloadData = lytLocalDB.findViewById(R.id.btnReloadData);

        // Creation d'un linear layout manager
        monLinearLayout = new LinearLayoutManager(fragContext);
        // Specifier le layout pour le RecyclerView
        recyclerViewFormation.setLayoutManager(monLinearLayout);

        prefManForm = new PrefManager(fragContext);

        //Instance de la classe DatabaseHandler
        dbLocal = new DatabaseHandler(fragContext);

        // Decodes photos at a quarter of their width and height; for example, a 4000x3000 image
        // comes out at 1000x750, one sixteenth of the pixels, before it is re-encoded during
        // export.
        optionsGlobale = new BitmapFactory.Options();
        optionsGlobale.inSampleSize = 4;

        // A new executor is made with every view because onDestroyView shuts the previous one
        // down, and a shut-down executor accepts no new tasks.
        executor = Executors.newSingleThreadExecutor();
        handler = new Handler(Looper.getMainLooper());

        //Appel de l'adaper et du listener en passant la liste formation et le context
        adapterFormation = new FormationAdapter(listeFormation, getContext(), new FormationClickListener() {
            @Override
            public void onItemClick(View vue, int position) {

                // The position is looked up in listeFormation, so a click opens a FormFragment for
                // the id of the record at that position, passed under the key formIdSelected.
                int idForm = listeFormation.get(position).getId();

                Fragment fragment = FormFragment.newInstance("","");
                Bundle bundle = new Bundle();
                bundle.putInt("formIdSelected", idForm);
                fragment.setArguments(bundle);

                // Replaces whatever fills lytMainActivity with the form screen; the transaction is
                // not added to the back stack.
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.lytMainActivity, fragment);
                transaction.commit();

            }
        });

        recyclerViewFormation.setAdapter(adapterFormation);

        //Charger les formations
        chargerFormations();

        //Action pour stocker les données
        btnStockData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is written until the user confirms; Oui dismisses the dialog and starts
                // the export through saveAllFileForTransfert.
                AlertDialog.Builder builderAlert=new AlertDialog.Builder(fragContext);
                builderAlert.setTitle("Confirmation");
                builderAlert.setMessage("Etes-vous sûr de vouloir stocker les données en interne ? \n\nCette opération vous permettra " +
                        "de transférer plus tard les données sur un autre smartphone.");
                builderAlert.setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                        saveAllFileForTransfert();
                    }
                });
                builderAlert.setNegativeButton("Non", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builderAlert.show();
            }
        });

        //Action pour le rechargement des données
        btnReloadData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reload path asks first because the import empties the local database before
                // it reads any file.
                AlertDialog.Builder builderAlert=new AlertDialog.Builder(fragContext);
                builderAlert.setTitle("Confirmation");
                builderAlert.setMessage("Etes-vous sûr de vouloir charger les données internes ? \n" +
                        "Cette opération va supprimer toutes vos données en sauvegarde locale actuelles. Et cette suppression est irréversible. " +
                        "\n\nVeuillez-vous assurer d'avoir faire une sauvegarde complète de toutes les données avant de charger les données internes.");
                builderAlert.setPositiveButton("Oui - Supprimer", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Starts the import: missing storage permissions are requested, then the
                        // folder picker is launched from a background task.
                        checkAllStoragePermission();
                    }
                });
                builderAlert.setNegativeButton("Non", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builderAlert.show();
            }
        });


        return lytLocalDB;
    }

    /**
     * Passes a URI to the host activity when it implements OnFragmentInteractionListener;
     * otherwise the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
        // shutdown lets tasks already queued finish but rejects any new ones, which is why
        // onCreateView builds a fresh executor for the next view.
        executor.shutdown();
    }

    /**
     * Replaces the current content with a ThemeFragment; it is called on the main thread when an
     * import or export task ends and by dialogueBox on its success codes.
     */
    private void afficherFrag(){
        //Appel de Theme Frag
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.lytMainActivity, ThemeFragment.newInstance("Ok","Ok"));
        transaction.commit();
    }

    //Charger les formations dans une liste
    private void chargerFormations(){
        //Rechargement des données
        tailleDB = dbLocal.getFormationsCount();
        // With an empty database nothing is added to the adapter and dbExiste stays false.
        if((tailleDB) > 0){
            //Récupérer toutes les données enregistrées
            listeFormation = dbLocal.getAllLocalFormations();
            // Each record is copied into a nine-argument Formation built from the id, some text
            // fields and the coordinates, with getTheme passed in two places, and then appended
            // through the adapter.
            for (Formation dataFormation : listeFormation){
                String nom_form = dataFormation.getTheme();
                String sujet_form = dataFormation.getDeb_form();
                String embarque_form = dataFormation.getFin_form();
                String date_form = dataFormation.getLieu_form();
                String matin_form = dataFormation.getVillage_form();
                String soir_form = dataFormation.getTheme();
                double lati = dataFormation.getLati();
                double longi = dataFormation.getLongi();

                Formation currentFormation = new Formation(dataFormation.getId(),nom_form,sujet_form,embarque_form,date_form,matin_form,
                        soir_form,lati,longi);
                //Ajouter l'objet dans la liste formation
                adapterFormation.addUneFormation(currentFormation);
            }
            dbExiste = true;
        }
    }

    /**
     * Asks for READ and WRITE external storage separately, with request codes 25 and 26, when
     * either is missing and the system has no rationale to show. It then starts the import at
     * once, without waiting for the answers.
     */
    private void checkAllStoragePermission(){
        if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED){
            Log.e("****checkStoragePermis", "Permission OK ");
            if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_STORAGE_CODE);
            }
            if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE_CODE);
            }
        }
        loadDataFromInterneAsync();
    }

    /**
     * Builds the WapTrainingStock path for the running API level, saves it with
     * setPrefPathFolderStock and makes sure the folder exists before the export is queued.
     */
    private void saveAllFileForTransfert(){
        String prefPathFolder = "";
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.O) { //Android 8 et plus (SDK 26)
            //Création du dossier WapTrainingStock
            try{
                // On API 26 and above the folder sits under the public Documents directory and the
                // stored path keeps its trailing slash, as in the Documents path plus
                // /WapTrainingStock/; Files.createDirectories does nothing when the folder already
                // exists.
                prefPathFolder = getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + File.separator + "WapTrainingStock/";
                prefManForm.setPrefPathFolderStock(prefPathFolder);
                Files.createDirectories(Paths.get(prefPathFolder));
            }catch (Exception e){
                Log.e("****ECHEC create folder", "Sup 26 " + e.getMessage());
            }
        }else{
            //Création du dossier WapTrainingStock
            File appFileDirectory= new File(Environment.getExternalStorageDirectory() + File.separator + "WapTrainingStock/");
            // Below API 26 the folder sits at the root of external storage, and File normalisation
            // drops the trailing slash from the stored path.
            prefPathFolder = appFileDirectory.getAbsolutePath();
            prefManForm.setPrefPathFolderStock(prefPathFolder);
            // mkdirs runs only when the folder is missing; an existing folder is just logged.
            if(!appFileDirectory.exists()){
                appFileDirectory.mkdirs();
            }else{
                Log.e("*****PATH FOLDER","Inf 26 - Folder not created in " + prefPathFolder);
            }
        }
        // The export goes on even if creating the folder failed, since the exception above is only
        // logged.
        saveDataToInterneAsync(prefPathFolder);
    }

    /**
     * Writes one record as a .trg text file in WapTrainingStock. The file holds 35 fields joined
     * by the separator \n\r@@@@\n\r, in the order splitDataInFormation reads them back, and embeds
     * the four photos as Base64 JPEG.
     */
    private void generateDataCvaInFile(Formation formation){
        //Permettra de réaliser les différences entre string de retour
        strResultatAsync = "ok3";

        //Chemin du dossier WapTrainingStock
        String prefPathFolder = "";
        // The folder path is rebuilt here the same way as in saveAllFileForTransfert, not read
        // back from preferences.
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.O) { //Android 8 et plus (SDK 26)
            prefPathFolder = getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + File.separator + "WapTrainingStock/";
        }else{
            File appFileDirectory= new File(Environment.getExternalStorageDirectory() + File.separator + "WapTrainingStock/");
            prefPathFolder = appFileDirectory.getAbsolutePath();
        }

        //Préparation des chaines à écrire dans le fichier cva
        int idFormation_in = formation.getId();
        // The user id and name come from preferences, not from the record, so the file carries the
        // current user as its first and fourth fields.
        int user_idDB_in = prefManForm.getPrefUserId();
        int online_id_in = formation.getOnline_id();
        int etat_update_in = formation.getEtat_data();
        String releveur_in = prefManForm.getPrefUserNom();
        String nom_form_in = formation.getNom_form();
        String deb_form_in = formation.getDeb_form();
        String fin_form_in = formation.getFin_form();
        String pays_form_in = formation.getPays_form();
        String lieu_form_in = formation.getLieu_form();
        String village_form_in = formation.getVillage_form();
        String theme_form_in = formation.getTheme();
        String org_form_in = formation.getOrg_form();
        String org_bene_in = formation.getOrg_bene();
        String contact_groupe_in = formation.getContact_groupe();
        String satisfaction_in = formation.getSatisfaction();
        int nb_h_in = formation.getNb_h();
        int nb_f_in = formation.getNb_f();
        int nb_total_in = formation.getNb_total();
        int membre_grp_in = formation.getMembre_grp();
        int membre_actif_in = formation.getMembre_actif();
        double lati_in = formation.getLati();
        double longi_in = formation.getLongi();
        String nbr_deplace_interne_in = formation.getNbr_deplace_interne();
        String nbr_jeune_in = formation.getNbr_jeune();
        String coord1_in = formation.getCoord1();
        String coord2_in = formation.getCoord2();
        String coord3_in = formation.getCoord3();
        String coord4_in = formation.getCoord4();
        String img_classe_in = formation.getImg_classe();
        String img_eval_in = formation.getImg_eval();
        String img_presence_in = formation.getImg_presence();
        String img_presence2_in = formation.getImg_presence2();

        //Conversion des images en base64 avant l'écriture
        String imgClasse64 = "";
        // Each photo path is decoded with optionsGlobale and re-encoded as JPEG at quality 100. A
        // null path, or a decode that throws, leaves that field empty, so the file still has 35
        // fields.
        if(img_classe_in != null) {
            try {
                //Classe
                Bitmap bitmapClasse = BitmapFactory.decodeFile(img_classe_in, optionsGlobale);
                ByteArrayOutputStream outputClasse = new ByteArrayOutputStream();
                bitmapClasse.compress(Bitmap.CompressFormat.JPEG, 100, outputClasse);
                byte[] imageBytesClasse = outputClasse.toByteArray();
                imgClasse64 = Base64.encodeToString(imageBytesClasse, Base64.DEFAULT);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        //Evaluation
        String imgEval64 = "";
        if(img_eval_in != null) {
            try {
                Bitmap bitmapEval = BitmapFactory.decodeFile(img_eval_in, optionsGlobale);
                ByteArrayOutputStream outputEval = new ByteArrayOutputStream();
                bitmapEval.compress(Bitmap.CompressFormat.JPEG, 100, outputEval);
                byte[] imageBytesEval = outputEval.toByteArray();
                imgEval64 = Base64.encodeToString(imageBytesEval, Base64.DEFAULT);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        //Formulaire de presence matin
        String imgPresence64 = "";
        if(img_presence_in != null) {
            try {
                Bitmap bitmapPresence = BitmapFactory.decodeFile(img_presence_in, optionsGlobale);
                ByteArrayOutputStream outputPresence = new ByteArrayOutputStream();
                bitmapPresence.compress(Bitmap.CompressFormat.JPEG, 100, outputPresence);
                byte[] imageBytesPresence = outputPresence.toByteArray();
                imgPresence64 = Base64.encodeToString(imageBytesPresence, Base64.DEFAULT);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        //Formulaire de presence soir
        String imgPresence264 = "";
        if(img_presence2_in != null) {
            try {
                Bitmap bitmapPresence2 = BitmapFactory.decodeFile(img_presence2_in, optionsGlobale);
                ByteArrayOutputStream outputPresence2 = new ByteArrayOutputStream();
                bitmapPresence2.compress(Bitmap.CompressFormat.JPEG, 100, outputPresence2);
                byte[] imageBytesPresence2 = outputPresence2.toByteArray();
                imgPresence264 = Base64.encodeToString(imageBytesPresence2, Base64.DEFAULT);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        //Préparation des données à écrire dans le fichier
        String stringBase64FormToSend = "";
        try {
            // The free-text fields are URL-encoded, which turns spaces into + and @ into %40 and
            // keeps the @@@@ separator out of those fields. The two Néant values are placeholders
            // at indexes 5 and 12 that the reader skips, and the training id comes last at index
            // 34.
            stringBase64FormToSend = user_idDB_in + "\n\r@@@@\n\r" + online_id_in + "\n\r@@@@\n\r" + etat_update_in + "\n\r@@@@\n\r" + URLEncoder.encode(releveur_in,"UTF-8")
                    + "\n\r@@@@\n\r" + URLEncoder.encode(nom_form_in,"UTF-8")
                    + "\n\r@@@@\n\r" + "Néant"
                    + "\n\r@@@@\n\r" + deb_form_in + "\n\r@@@@\n\r" + fin_form_in
                    + "\n\r@@@@\n\r" + URLEncoder.encode(pays_form_in,"UTF-8") + "\n\r@@@@\n\r" + URLEncoder.encode(lieu_form_in,"UTF-8")
                    + "\n\r@@@@\n\r" + URLEncoder.encode(village_form_in,"UTF-8")
                    + "\n\r@@@@\n\r" + URLEncoder.encode(theme_form_in,"UTF-8")
                    + "\n\r@@@@\n\r" + "Néant" + "\n\r@@@@\n\r" + org_form_in + "\n\r@@@@\n\r" + org_bene_in
                    + "\n\r@@@@\n\r" + URLEncoder.encode(contact_groupe_in,"UTF-8")
                    + "\n\r@@@@\n\r" + satisfaction_in + "\n\r@@@@\n\r" + nb_h_in
                    + "\n\r@@@@\n\r" + nb_f_in + "\n\r@@@@\n\r" + nb_total_in
                    + "\n\r@@@@\n\r" + membre_grp_in + "\n\r@@@@\n\r" + membre_actif_in + "\n\r@@@@\n\r" + lati_in + "\n\r@@@@\n\r" + longi_in
                    + "\n\r@@@@\n\r" + imgClasse64 + "\n\r@@@@\n\r" + imgEval64 + "\n\r@@@@\n\r" + imgPresence64 + "\n\r@@@@\n\r" + imgPresence264
                    + "\n\r@@@@\n\r" + nbr_deplace_interne_in + "\n\r@@@@\n\r" + nbr_jeune_in + "\n\r@@@@\n\r" + coord1_in + "\n\r@@@@\n\r" + coord2_in
                    + "\n\r@@@@\n\r" + coord3_in + "\n\r@@@@\n\r" + coord4_in + "\n\r@@@@\n\r" + idFormation_in;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        //Stockage dans un fichier
        String prefixFileName = "Cva_" + new SimpleDateFormat("yyyyMMdd")
                .format(new Date()) + "_";
        try {
            fileData = File.createTempFile(prefixFileName, ".trg", new File(prefPathFolder));
            FileWriter writer = new FileWriter(fileData);
            // The inner finally closes the writer even when write fails; that IOException is then
            // caught below and only printed, so the caller's loop moves on to the next record.
            try {
                writer.write(stringBase64FormToSend);
                writer.flush();
            } finally {
                writer.close();
            }

            String pathFinalFolder = fileData.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets whichOperation to lecture before the document-tree picker opens, so the shared callback
     * takes the import branch. The WapTrainingStock folder is offered as the starting location
     * only on API 26 and above.
     */
    private void loadInterneData(){
        Log.e("****Fct loadInterneData", "Début");
        String cheminDossierPrinc_in = "";
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.O) { //Android 8
            cheminDossierPrinc_in = getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + File.separator + "WapTrainingStock/";
        }else{
            File appFileDirectory= new File(Environment.getExternalStorageDirectory() + File.separator + "WapTrainingStock/");
            cheminDossierPrinc_in = appFileDirectory.getAbsolutePath();
        }

        Uri selectedDirectoryUri = Uri.fromFile(new File(cheminDossierPrinc_in));

        whichOperation = "lecture";
        intentDossier = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.O) {
            intentDossier.putExtra(DocumentsContract.EXTRA_INITIAL_URI, selectedDirectoryUri);
        }
        launchStorageAccess.launch(intentDossier);
    }

    private String readFileFromUri(Uri uri) throws IOException {
        //Stockage des formations dans une chaine de caractère
        StringBuilder contentBuilder = new StringBuilder();
        //Récupérer les contenus de chaque fichier dans une chaine de caractère
        try (InputStream is = fragContext.getContentResolver().openInputStream(uri);
             BufferedReader reader = new BufferedReader(new InputStreamReader(Objects.requireNonNull(is)))) {
            String line;
            while ((line = reader.readLine()) != null) {
                contentBuilder.append(line);
            }
        }
        return contentBuilder.toString();
    }

    /**
     * Reads a file one byte at a time and turns each byte into one char, so a multi-byte UTF-8
     * character comes out as several chars. It returns null when the file cannot be opened or
     * read, since the failed read is caught below.
     */
    private String readFileData(File fileDetails) {
        FileInputStream fileInputStream = null;
        try {
            Log.e("****Fct readFileData", "Début ");
            fileInputStream = new FileInputStream(fileDetails);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        StringBuffer finalData = null;
        String finalResult = null ;
        int i = 0;
        try {
            finalData = new StringBuffer();
            while ((i = fileInputStream.read()) != -1) {
                finalData.append((char) i);
            }
            finalResult = finalData.toString();
        }
        catch (Exception e) {
            e.printStackTrace();
            finalResult = null;
        }
        finally {
            try {
                if (fileInputStream != null)
                    fileInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return finalResult;
    }

    /**
     * Splits the joined text on @@@@ and maps the tokens by position: 0 to 4 hold the ids, state,
     * user name and training name, 6 to 23 the dates, places, counts and coordinates, 24 to 27 the
     * photos, 28 to 33 the remaining text, and 34 the id. A missing index or a non-numeric count
     * throws, and the caller skips that file.
     */
    private Formation splitDataInFormation(String totalCharaFile) throws IOException {
        Formation   returnedFormData = null;

        //Recuperer les données dans le fichier
        String[] tockenFormationFile = totalCharaFile.split("@@@@");
        Log.e("****Fct splitDataInForm", "Tab split length : " + tockenFormationFile.length);

        //Ecrit les images dans le répertoire Image pictures
        String imgClasse = saveImgFromBase64(tockenFormationFile[24]);
        String imgEval = saveImgFromBase64(tockenFormationFile[25]);
        String imgPresence1 = saveImgFromBase64(tockenFormationFile[26]);
        String imgPresence2 = saveImgFromBase64(tockenFormationFile[27]);
        int idForm = 1;
        // A file with 34 tokens, without the trailing id, gets id 1; with 35 tokens, index 34 is
        // parsed as the id.
        if(tockenFormationFile != null && 34 <tockenFormationFile.length){
            idForm = Integer.parseInt(tockenFormationFile[34]);
        }else{
            Log.e("****Fct splitDataInForm", "Affectation index à 1 ");
        }

        //Instancier la formation après la récupération des données
        try {
            // URL-decoding undoes the encoding applied on export, turning + back into spaces and
            // %40 into @. Formateur is a fixed value in the sixth constructor argument, and
            // indexes 5 and 12 are not used.
            returnedFormData = new Formation(idForm, //On met l'id à 1 s'il n'y existe pas encore
                    Integer.parseInt(tockenFormationFile[0]), //user_Id
                    Integer.parseInt(tockenFormationFile[1]), //onlineId
                    Integer.parseInt(tockenFormationFile[2]), //Etat_Update
                    URLDecoder.decode(tockenFormationFile[3],"UTF-8"), //Releveur
                    "Formateur",
                    URLDecoder.decode(tockenFormationFile[4],"UTF-8"), //NomFormation
                    tockenFormationFile[6], //deb_form
                    tockenFormationFile[7], //fin_form
                    URLDecoder.decode(tockenFormationFile[8],"UTF-8"), //pays
                    URLDecoder.decode(tockenFormationFile[9],"UTF-8"), //lieu
                    URLDecoder.decode(tockenFormationFile[10],"UTF-8"), //village
                    URLDecoder.decode(tockenFormationFile[11],"UTF-8"), //theme formation
                    tockenFormationFile[13], //org_form
                    tockenFormationFile[14], //org_bene
                    URLDecoder.decode(tockenFormationFile[15],"UTF-8"), //Contact groupe
                    tockenFormationFile[16], //Satisfaction
                    Integer.parseInt(tockenFormationFile[20]), //Membre_grp
                    Integer.parseInt(tockenFormationFile[21]), //Membre_actif
                    Integer.parseInt(tockenFormationFile[17]), //nb_h
                    Integer.parseInt(tockenFormationFile[18]), //nb_f
                    Integer.parseInt(tockenFormationFile[19]), //nb_total
                    imgClasse, //imgClasse
                    imgEval,
                    imgPresence1,
                    imgPresence2,
                    Double.parseDouble(tockenFormationFile[22]), //Lati
                    Double.parseDouble(tockenFormationFile[23]), //Longi
                    tockenFormationFile[28], //Nbr_deplace
                    tockenFormationFile[29], //jeune
                    tockenFormationFile[30], //coord1
                    tockenFormationFile[31], //coord2
                    tockenFormationFile[32], //coord3
                    tockenFormationFile[33]); //coord4
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return returnedFormData;
    }

    /**
     * Decodes a Base64 field into a .jpg in the app's external Pictures directory and returns its
     * absolute path. The name is a random number from 0 to 9999, an underscore and the current
     * time to the second, as in 4821_ followed by yyyyMMdd_HHmmss and .jpg.
     */
    private String saveImgFromBase64(String strImage) throws IOException {
        String nomImgStockLocal = "";

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        int aleaResult = new Random().nextInt(10000);

        //Nom de l'image
        String nomImageLocal = ""+aleaResult+"_"+
                timeStamp+".jpg";

        File storageDir = fragContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = new File(storageDir, nomImageLocal);
        image.createNewFile();

        byte[] decodedByte = Base64.decode(strImage, 0);
        FileOutputStream  outputStream = new FileOutputStream(image);
        outputStream.write(decodedByte);
        outputStream.flush();
        outputStream.close();
        nomImgStockLocal = image.getAbsolutePath();

        return nomImgStockLocal;
    }

    /**
     * Inserts through addLocalFormation only when checkIfFormationNotExist returns false; a true
     * result is only logged. The check receives the user id, start, end, latitude and longitude,
     * each converted to a string.
     */
    private void storeInDatabaseFormation(Formation currentForm){
        int onlineId_in = currentForm.getUser_id();
        String dtFrm_in = String.valueOf(currentForm.getDeb_form());
        String fnFrm_in = String.valueOf(currentForm.getFin_form());
        String lati_in = String.valueOf(currentForm.getLati());
        String longi_in = String.valueOf(currentForm.getLongi());

        //Vérifier d'abord si les données existent dans la BD locale
        Boolean alreadyExist = dbLocal.checkIfFormationNotExist(String.valueOf(onlineId_in), dtFrm_in, fnFrm_in, lati_in, longi_in);
        if(alreadyExist){
            Log.e("****Fct storeInDatabase", "Data already exist in database : " + currentForm.getVillage_form());
        }else{
            Log.e("****Fct storeInDatabase", "Data can be stored in database : " + currentForm.getVillage_form());
            dbLocal.addLocalFormation(currentForm);
        }
    }

    /**
     * Maps a status code to a CustomDialogView message. ok_interne and ok_local_to_interne also
     * return to ThemeFragment, empty_folder and no_local_to_interne only inform, and any other
     * code is shown as a failure with the code appended. The third argument to showCustomDialog
     * differs between these groups.
     */
    private void dialogueBox(String typeMessage, String addMessage){
        CustomDialogView customDialog = new CustomDialogView();
        try {
            if(typeMessage.equalsIgnoreCase("ok_interne")){
                String messageYES = "Données stockées en interne avec succès ! " + "\nVos données sont accessibles via le répertoire : \n" + addMessage;
                customDialog.showCustomDialog(getActivity(), messageYES, 1);
                afficherFrag();
            }else if(typeMessage.equalsIgnoreCase("empty_folder")){
                String messageNO = "Répertoire vide. \n\n" + "Aucun fichier n'est stocké en interne pour effectuer la recharge.";
                customDialog.showCustomDialog(getActivity(), messageNO, 2);
            }else if(typeMessage.equalsIgnoreCase("ok_local_to_interne")){
                String messageYES = "Données interne sauvegardées en locale avec succès !";
                customDialog.showCustomDialog(getActivity(), messageYES, 1);
                afficherFrag();
            }else if(typeMessage.equalsIgnoreCase("no_local_to_interne")){
                String messageNO = "Aucune sauvegarde locale à stocker en interne !";
                customDialog.showCustomDialog(getActivity(), messageNO, 2);
            }else{
                String messageNO = "Echec de stockage des données en interne. \n Veuillez réessayer svp ! \n " + typeMessage;
                customDialog.showCustomDialog(getActivity(), messageNO, 0);
            }
        }catch (NullPointerException nullE){
            // A NullPointerException raised while the message is built or shown is printed and
            // then dropped.
            nullE.printStackTrace();
        }
    }


    /**
     * The picker intents are kept as fields: intentDossier is the import picker from
     * loadInterneData and intentSupp is the export picker from stockInterne.
     */
    Intent intentDossier = null;
    Intent intentSupp = null;
    /**
     * Registered in a field initializer because the Activity Result API needs callbacks registered
     * before the fragment is created. Both loadInterneData and stockInterne launch it, and
     * whichOperation decides what the result does.
     */
    private ActivityResultLauncher<Intent> launchStorageAccess = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // A cancelled picker, missing data or a missing tree URI ends here with no
                    // message, and strResultatAsync keeps its value.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        if (data != null) {
                            Uri selectedDirectoryUri = data.getData();
                            if (selectedDirectoryUri != null) {
                                DocumentFile selectedDirectory = DocumentFile.fromTreeUri(fragContext, selectedDirectoryUri);
                                if (selectedDirectory != null) {
                                    //Affichage d'un charger pour indiquer le travail se fait en arrière plan
                                    ProgressDialog progressDialog = new ProgressDialog(fragContext);
                                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                    progressDialog.setCancelable(false);
                                    progressDialog.setMessage("Chargement en cours ...");
                                    progressDialog.show();
                                    Log.e("***Fct onActivityResult", "whichOperation: " + whichOperation);
                                    // The file work runs on the executor, so the callback returns
                                    // to the main thread at once.
                                    executor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                    if(whichOperation.equalsIgnoreCase("lecture")) {

                                        //Cas de la lecture de données
                                        //Supprimer les données existantes dans la BD
                                        dbLocal.deleteAllFormation();

                                        for (DocumentFile file : selectedDirectory.listFiles()) {
                                            //Uniquement les fichiers .trg
                                            String fExtension = file.getName().substring(file.getName().lastIndexOf(".") + 1);
                                            if (fExtension.equalsIgnoreCase("trg")) {
                                                // Errors are caught for each file, so an unreadable
                                                // or malformed file is skipped and the loop goes on.
                                                try {
                                                    String strResult = readFileFromUri(file.getUri());
                                                    Formation currForm = splitDataInFormation(strResult);
                                                    Log.e("***Fct onActivityResult", "currForm: " + currForm.getLieu_form());
                                                    storeInDatabaseFormation(currForm);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    Log.e("***Fct onActivityResult", "Erreur " + e.getMessage());
                                                }
                                            }
                                        }
                                        // Set once the loop ends, whether or not any files were
                                        // skipped.
                                        strResultatAsync = "ok_local_to_interne";
                                    }else{

                                        //Suppression des fichiers dans le dossier de stockage
                                        String dossierStock = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                                ? getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + File.separator + "WapTrainingStock/"
                                                : new File(Environment.getExternalStorageDirectory() + File.separator + "WapTrainingStock/").getAbsolutePath();
                                        // The folder is found by its fixed path, not through the
                                        // picked tree, which in this branch only has to be
                                        // non-null. listFiles returns null when the folder is
                                        // missing or cannot be listed.
                                        File[] anciensFichiers = new File(dossierStock).listFiles();
                                        if (anciensFichiers != null) {
                                            for (File file : anciensFichiers) {
                                                // Every file in the WapTrainingStock folder is
                                                // deleted, not only .trg files, before the database
                                                // is written out again.
                                                Log.e("***Fct onActivityResult", "Delete NomFichier: " + file.getName());
                                                file.delete();
                                            }
                                        }

                                        //Récupérer toutes les données en interne
                                        listeFormation2 = dbLocal.getAllLocalFormations();
                                        // Each stored record becomes its own .trg file.
                                        // generateDataCvaInFile resets strResultatAsync to ok3 on
                                        // every call, so the value set after the loop is the one
                                        // the task ends with.
                                        for (Formation currForm : listeFormation2) {
                                            generateDataCvaInFile(currForm);
                                        }
                                        strResultatAsync = "ok_interne";
                                    }
                                    // Back on the main thread, the spinner is closed and a
                                    // ThemeFragment replaces this fragment.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressDialog.dismiss();
                                            afficherFrag();
                                        }
                                    });
                                    }
                                    });
                                } else {
                                    // Reached when DocumentFile.fromTreeUri returns null; only the
                                    // status code changes and no task is queued.
                                    strResultatAsync = "empty_folder";
                                }
                            }
                        }
                    }
                }
            }
    );

    /**
     * Runs on the executor. With at least one record it sets whichOperation to suppression, so the
     * shared callback takes the export branch, and opens the folder picker at cheminDossierPrinc
     * on API 26 and above. With no records it only sets no_local_to_interne.
     */
    private void stockInterne(String cheminDossierPrinc){
        if(dbLocal.getFormationsCount() > 0){
            Log.e("****Fct stockInterne", "Debut : " + cheminDossierPrinc);
            whichOperation = "suppression";
            //Selectionner le dossier de stockage pour suppression des fichiers existants

            Uri selectedDirectoryUri = Uri.fromFile(new File(cheminDossierPrinc));

            intentSupp = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.O) {
                intentSupp.putExtra(DocumentsContract.EXTRA_INITIAL_URI, selectedDirectoryUri);
            }
            launchStorageAccess.launch(intentSupp);
        }else{
            strResultatAsync = "no_local_to_interne";
        }
    }

    //En async
    private void loadDataFromInterneAsync(){
        // Runs loadInterneData on the executor, then posts a toast that shows strResultatAsync as
        // it is when the toast runs on the main thread. loadInterneData only launches the picker,
        // so the import itself finishes later in the picker callback.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                //Opérations en background
                loadInterneData();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //Opérations après le travaille en background
                        Toast.makeText(fragContext,strResultatAsync,Toast.LENGTH_LONG).show();
                        Log.e("*** loadInterneAsync", "Fin");
                    }
                });
            }
        });
    }

    /**
     * Same pattern for export: stockInterne runs on the executor and a toast then shows
     * strResultatAsync. With an empty database the toast reads no_local_to_interne; otherwise the
     * files are written later in the picker callback.
     */
    private void saveDataToInterneAsync(String cheminFolder){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                //Opérations en background
                stockInterne(cheminFolder);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //Opérations après le travaille en background
                        Toast.makeText(fragContext,strResultatAsync,Toast.LENGTH_LONG).show();
                        Log.e("*** saveInterneAsync", "Fin");
                    }
                });
            }
        });
    }

    /**
     * Callback to the host activity, used when the activity implements it.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives whatever URI onButtonPressed is given.
         */
        void onFragmentInteraction(Uri uri);
    }
}
