package com.tortavan.waptraining.Fragments;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.textfield.TextInputEditText;
import com.tortavan.waptraining.Activities.MainActivity;
import com.tortavan.waptraining.Models.Fichier;
import com.tortavan.waptraining.Models.RecupTerre;
import com.tortavan.waptraining.R;
import com.tortavan.waptraining.Utils.ApiOkHttp;
import com.tortavan.waptraining.Utils.CountingRequestBody;
import com.tortavan.waptraining.Utils.CustomDialogView;
import com.tortavan.waptraining.Utils.DatabaseHandler;
import com.tortavan.waptraining.Utils.PrefManager;
import com.tortavan.waptraining.Utils.RequestBuilder;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;

/**
 * Form for one reforestation (land recovery) record. "Sauvegarde temporaire" keeps a local draft
 * in SQLite, "Sauvegarde complète" checks the fields, writes them into a text file and uploads it.
 * When formIdSelected names an existing draft, the form is filled from it and both saves work on
 * that row. Photos, their geotags, the map trace, its file, the perimeter and the measured area
 * are not edited here: they are kept as stored.
 */
public class ReboisementFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private LinearLayout lytReboisement;
    private AutoCompleteTextView editNomRecup;
    private EditText editDebutRecup, editFinRecup, editDatePlantActuRecup;
    private Spinner editTypeRecup, editPaysRecup, editOrgRecup;
    private TextInputEditText editDescriptRecup, editLieuRecup, editVillageRecup, editSuperfDeclRecup, editContactRecup,
            editNbrHomRecup, editNbrFemRecup, editNbrPlantRecup, editNbrPlantActuRecup, editEspeceRecup;
    private Button btnTamponRecup, btnCompleteRecup;

    private Context recupContext = null;
    private DatabaseHandler dbRecup;
    private PrefManager prefManRecup;
    private MainActivity mainActivityInstance = null;
    private OkHttpClient client;

    private ArrayList<String> listeThemeRecup = new ArrayList<>();
    private ArrayList<String> listeOrgRecup = new ArrayList<>();
    private ArrayAdapter<String> adapterThemeRecup, adapterPaysRecup, adapterOrgRecup;
    private Set autoCompleteSet;

    private int txtIdEditeur;
    private String txtNomEditeur;
    private String txtNomResp, txtTypeRecup, txtDescript, txtDebut, txtFin, txtPays, txtLieu, txtVillage,
            txtSuperfDecl, txtOrg, txtContact, txtEspece, txtDatePlantActu;
    private String chNbrHom, chNbrFem, chNbrPlant, chNbrPlantActu;
    private int valNbrHom, valNbrFem, valNbrPlant, valNbrPlantActu;
    /**
     * Kept as stored: 0, null or 0.0 for a new record.
     */
    private int valOnlineId = 0, valEtatData = 0;
    private String strImg1, strImg2, strImg3, strImg4, strCoord1, strCoord2, strCoord3, strCoord4, strMapCoord, strMapFilePath;
    private double valPerimetre = 0.0, valSuperficie = 0.0;
    private double formLati = 1.0, formLongi = 1.0;
    /**
     * Fallback coordinates used until MainActivity reports a GPS fix.
     */
    private double[] tableauCoord = new double[]{10.311, 1.382};
    private boolean attendreGps = false;

    private int formIdSelected = 0;
    private boolean dbExiste = false;
    private int tailleDB = 0;

    private Calendar calFile;
    private String currentDateFile = "";
    private File fileData;
    private String SEPARATOR = "\n\r***\n\r";
    private ProgressDialog pDialogFile;

    public ReboisementFragment() {
        // Required empty public constructor
    }

    public static ReboisementFragment newInstance(String param1, String param2) {
        ReboisementFragment fragment = new ReboisementFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only "formIdSelected" is read; a fragment left with the newInstance arguments opens as a
     * new form with id 0.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            formIdSelected = getArguments().getInt("formIdSelected");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        lytReboisement = (LinearLayout) inflater.inflate(R.layout.fragment_reboisement, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Reboisement");

        recupContext = getContext();
        client = new OkHttpClient();
        prefManRecup = new PrefManager(recupContext);
        dbRecup = new DatabaseHandler(recupContext);
        autoCompleteSet = new HashSet();

        mainActivityInstance = (MainActivity) getActivity();
        mainActivityInstance.currentPositionByGps();
        if (mainActivityInstance.isCoordGpsFetch()) {
            tableauCoord = mainActivityInstance.currentPosition();
        } else {
            attendreGps = true;
        }

        editNomRecup = (AutoCompleteTextView) lytReboisement.findViewById(R.id.editNomRecup);
        editTypeRecup = (Spinner) lytReboisement.findViewById(R.id.editTypeRecup);
        editDescriptRecup = (TextInputEditText) lytReboisement.findViewById(R.id.editDescriptRecup);
        editDebutRecup = (EditText) lytReboisement.findViewById(R.id.editDebutRecup);
        editFinRecup = (EditText) lytReboisement.findViewById(R.id.editFinRecup);
        editPaysRecup = (Spinner) lytReboisement.findViewById(R.id.editPaysRecup);
        editLieuRecup = (TextInputEditText) lytReboisement.findViewById(R.id.editLieuRecup);
        editVillageRecup = (TextInputEditText) lytReboisement.findViewById(R.id.editVillageRecup);
        editSuperfDeclRecup = (TextInputEditText) lytReboisement.findViewById(R.id.editSuperfDeclRecup);
        editOrgRecup = (Spinner) lytReboisement.findViewById(R.id.editOrgRecup);
        editContactRecup = (TextInputEditText) lytReboisement.findViewById(R.id.editContactRecup);
        editNbrHomRecup = (TextInputEditText) lytReboisement.findViewById(R.id.editNbrHomRecup);
        editNbrFemRecup = (TextInputEditText) lytReboisement.findViewById(R.id.editNbrFemRecup);
        editNbrPlantRecup = (TextInputEditText) lytReboisement.findViewById(R.id.editNbrPlantRecup);
        editNbrPlantActuRecup = (TextInputEditText) lytReboisement.findViewById(R.id.editNbrPlantActuRecup);
        editEspeceRecup = (TextInputEditText) lytReboisement.findViewById(R.id.editEspeceRecup);
        editDatePlantActuRecup = (EditText) lytReboisement.findViewById(R.id.editDatePlantActuRecup);
        btnTamponRecup = (Button) lytReboisement.findViewById(R.id.btnTamponRecup);
        btnCompleteRecup = (Button) lytReboisement.findViewById(R.id.btnCompleteRecup);

        recupDataProfil();
        loadSpinner();
        loadDatePicker(editDebutRecup);
        loadDatePicker(editFinRecup);
        loadDatePicker(editDatePlantActuRecup);

        calFile = Calendar.getInstance();
        int year = calFile.get(Calendar.YEAR);
        int month = calFile.get(Calendar.MONTH);
        currentDateFile = "Donnée envoyée le " + calFile.get(Calendar.DAY_OF_MONTH) + "/" + (month + 1) + "/" + year;

        loadLocalData();

        btnCompleteRecup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recupDataField();
                if (validateInput()) {
                    pDialogFile = new ProgressDialog(getContext());
                    pDialogFile.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    pDialogFile.setCancelable(false);
                    pDialogFile.setMessage("Sauvegarde complète en cours ...");
                    pDialogFile.show();
                    generateFile();
                    saveDataToServer();
                }
            }
        });

        btnTamponRecup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recupDataField();
                if (validateInputTampon()) {
                    sendDataTampon(tailleDB);
                }
            }
        });

        return lytReboisement;
    }

    /**
     * Editor's id and name from the profile, the themes whose domain starts with
     * "Reboisement" ("domaine___intitule___description" entries) and the organisations.
     */
    private void recupDataProfil() {
        txtIdEditeur = prefManRecup.getPrefUserId();
        txtNomEditeur = prefManRecup.getPrefUserNom();

        List<String> listeCount = prefManRecup.getPrefThemeIntitule();
        for (String item : listeCount) {
            String[] tabItem = item.split("___");
            if (tabItem[0].startsWith("Reboisement")) {
                listeThemeRecup.add(tabItem[1]);
            }
        }
        if (listeThemeRecup.size() == 0)
            listeThemeRecup.add("Néant");

        List<String> orgCount = prefManRecup.getPrefOrgForm();
        for (String item : orgCount) {
            listeOrgRecup.add(item);
        }
        if (listeOrgRecup.size() == 0)
            listeOrgRecup.add("RBT-WAP/GIC-WAP");
    }

    private void loadSpinner() {
        ArrayList<String> getTabCount = prefManRecup.getPrefNomAutoComplete();
        String[] tabAutoComplete = new String[getTabCount.size()];
        for (int i = 0; i < getTabCount.size(); i++) {
            tabAutoComplete[i] = getTabCount.get(i);
        }
        ArrayAdapter<String> adaptAutoComplete = new ArrayAdapter<String>(recupContext, android.R.layout.simple_list_item_1, tabAutoComplete);
        editNomRecup.setAdapter(adaptAutoComplete);

        adapterThemeRecup = new ArrayAdapter<String>(recupContext, R.layout.support_simple_spinner_dropdown_item, listeThemeRecup);
        adapterThemeRecup.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        editTypeRecup.setAdapter(adapterThemeRecup);

        ArrayList<String> listePays = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.liste_pays)));
        adapterPaysRecup = new ArrayAdapter<String>(recupContext, android.R.layout.simple_spinner_item, listePays);
        adapterPaysRecup.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        editPaysRecup.setAdapter(adapterPaysRecup);

        adapterOrgRecup = new ArrayAdapter<String>(recupContext, R.layout.support_simple_spinner_dropdown_item, listeOrgRecup);
        adapterOrgRecup.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        editOrgRecup.setAdapter(adapterOrgRecup);
    }

    /**
     * Opens a DatePickerDialog when the field gains focus and writes the date as d-M-yyyy.
     */
    private void loadDatePicker(final EditText editDate) {
        editDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    final Calendar c = Calendar.getInstance();
                    DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),
                            new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                    editDate.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                                }
                            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.show();
                }
            }
        });
    }

    /**
     * Fills the form from the draft formIdSelected (> 0); otherwise only the responsible's name is
     * prefilled from the profile.
     */
    private void loadLocalData() {
        tailleDB = dbRecup.getRecupsCount();
        if (formIdSelected > 0) {
            RecupTerre editRecup = dbRecup.getLocalRecup(formIdSelected);
            editNomRecup.setText(editRecup.getNom_resp());
            choisirDansSpinner(editTypeRecup, adapterThemeRecup, editRecup.getType_recup());
            editDescriptRecup.setText(editRecup.getDescript_recup());
            editDebutRecup.setText(editRecup.getDebut_recup());
            editFinRecup.setText(editRecup.getFin_recup());
            choisirDansSpinner(editPaysRecup, adapterPaysRecup, editRecup.getPays_recup());
            editLieuRecup.setText(editRecup.getLieu_recup());
            editVillageRecup.setText(editRecup.getVillage_recup());
            editSuperfDeclRecup.setText(editRecup.getSuperficie_declare());
            choisirDansSpinner(editOrgRecup, adapterOrgRecup, editRecup.getOrg_recup());
            editContactRecup.setText(editRecup.getContact_grp());
            editNbrHomRecup.setText(String.valueOf(editRecup.getNbr_hom()));
            editNbrFemRecup.setText(String.valueOf(editRecup.getNbr_fem()));
            editNbrPlantRecup.setText(String.valueOf(editRecup.getNbr_plant()));
            editNbrPlantActuRecup.setText(String.valueOf(editRecup.getNbr_plant_actu()));
            editEspeceRecup.setText(editRecup.getEspece());
            editDatePlantActuRecup.setText(editRecup.getDate_plant_actu());
            valOnlineId = editRecup.getOnline_id();
            valEtatData = editRecup.getEtat_data();
            strImg1 = editRecup.getImg_recup1();
            strImg2 = editRecup.getImg_recup2();
            strImg3 = editRecup.getImg_recup3();
            strImg4 = editRecup.getImg_recup4();
            strCoord1 = editRecup.getCoord1();
            strCoord2 = editRecup.getCoord2();
            strCoord3 = editRecup.getCoord3();
            strCoord4 = editRecup.getCoord4();
            strMapCoord = editRecup.getMap_coord();
            strMapFilePath = editRecup.getMap_file_path();
            valPerimetre = editRecup.getPerimetre();
            valSuperficie = editRecup.getSuperficie_mesure();
            formLati = editRecup.getLati();
            formLongi = editRecup.getLongi();
            dbExiste = true;
        } else {
            editNomRecup.setText(txtNomEditeur);
        }
    }

    /**
     * Selects the stored value; a value missing from the list is put first.
     */
    private void choisirDansSpinner(Spinner spin, ArrayAdapter<String> adapter, String valeur) {
        int pos = adapter.getPosition(valeur);
        if (pos < 0) {
            adapter.insert(valeur, 0);
            pos = 0;
        }
        spin.setSelection(pos);
    }

    private void recupDataField() {
        txtNomResp = editNomRecup.getText().toString().trim();
        txtTypeRecup = editTypeRecup.getSelectedItem() == null ? "" : editTypeRecup.getSelectedItem().toString();
        txtDescript = editDescriptRecup.getText().toString().trim();
        txtDebut = editDebutRecup.getText().toString().trim();
        txtFin = editFinRecup.getText().toString().trim();
        txtPays = editPaysRecup.getSelectedItem() == null ? "" : editPaysRecup.getSelectedItem().toString();
        txtLieu = editLieuRecup.getText().toString().trim();
        txtVillage = editVillageRecup.getText().toString().trim();
        txtSuperfDecl = editSuperfDeclRecup.getText().toString().trim();
        txtOrg = editOrgRecup.getSelectedItem() == null ? "" : editOrgRecup.getSelectedItem().toString();
        txtContact = editContactRecup.getText().toString().trim();
        chNbrHom = editNbrHomRecup.getText().toString().trim();
        chNbrFem = editNbrFemRecup.getText().toString().trim();
        chNbrPlant = editNbrPlantRecup.getText().toString().trim();
        chNbrPlantActu = editNbrPlantActuRecup.getText().toString().trim();
        txtEspece = editEspeceRecup.getText().toString().trim();
        txtDatePlantActu = editDatePlantActuRecup.getText().toString().trim();
        // An empty count is 0 for the draft; the complete save refuses it.
        valNbrHom = Integer.parseInt(chNbrHom.isEmpty() ? "0" : chNbrHom);
        valNbrFem = Integer.parseInt(chNbrFem.isEmpty() ? "0" : chNbrFem);
        valNbrPlant = Integer.parseInt(chNbrPlant.isEmpty() ? "0" : chNbrPlant);
        valNbrPlantActu = Integer.parseInt(chNbrPlantActu.isEmpty() ? "0" : chNbrPlantActu);
    }

    private void refreshGps() {
        if (attendreGps) {
            mainActivityInstance.currentPositionByGps();
            if (mainActivityInstance.isCoordGpsFetch()) {
                tableauCoord = mainActivityInstance.currentPosition();
                attendreGps = false;
            }
        }
    }

    private boolean checkLongueur(EditText edit, String valeur, int longueur, String message) {
        if (valeur.isEmpty() || valeur.length() < longueur) {
            edit.setError(message);
            return false;
        }
        edit.setError(null);
        return true;
    }

    private boolean checkNombre(EditText edit, String valeur) {
        if (valeur.isEmpty()) {
            edit.setError("Doit être au moins 0");
            return false;
        }
        edit.setError(null);
        return true;
    }

    /**
     * Checks for the complete save; every field is checked so all errors show at once.
     * Description, declared area and plant count date get defaults. A stored draft keeps its
     * coordinates, a new record takes the GPS ones.
     */
    private boolean validateInput() {
        refreshGps();
        boolean valid = true;
        valid &= checkLongueur(editNomRecup, txtNomResp, 4, "Veuillez entrer au moins 4 caractères");
        valid &= checkLongueur(editDebutRecup, txtDebut, 8, "Veuillez entrer une date JJ-MM-AA");
        valid &= checkLongueur(editFinRecup, txtFin, 8, "Veuillez entrer une date JJ-MM-AA");
        valid &= checkLongueur(editLieuRecup, txtLieu, 3, "Commune incorrecte");
        valid &= checkLongueur(editVillageRecup, txtVillage, 3, "Village incorrecte");
        valid &= checkLongueur(editContactRecup, txtContact, 3, "Veuillez entrer au moins 3 caractères");
        valid &= checkLongueur(editEspeceRecup, txtEspece, 3, "Veuillez entrer au moins 3 caractères");
        valid &= checkNombre(editNbrHomRecup, chNbrHom);
        valid &= checkNombre(editNbrFemRecup, chNbrFem);
        valid &= checkNombre(editNbrPlantRecup, chNbrPlant);
        valid &= checkNombre(editNbrPlantActuRecup, chNbrPlantActu);
        defautsSecondaires();

        if (!dbExiste) {
            formLati = tableauCoord[0];
            formLongi = tableauCoord[1];
        }
        return valid;
    }

    private void defautsSecondaires() {
        if (txtTypeRecup.isEmpty())
            txtTypeRecup = "Neant";
        if (txtOrg.isEmpty())
            txtOrg = "RBT-WAP/GIC-WAP";
        if (txtDescript.isEmpty())
            txtDescript = "Neant";
        if (txtSuperfDecl.isEmpty())
            txtSuperfDecl = "0";
        if (txtDatePlantActu.isEmpty())
            txtDatePlantActu = "Neant";
    }

    /**
     * Checks for the draft save: never rejects. Empty fields get defaults and the responsible's
     * name is kept for autocomplete.
     */
    private boolean validateInputTampon() {
        refreshGps();
        final Calendar c = Calendar.getInstance();
        String aujourdhui = c.get(Calendar.DAY_OF_MONTH) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.YEAR);

        if (txtNomResp.isEmpty())
            txtNomResp = txtNomEditeur;
        if (txtDebut.isEmpty())
            txtDebut = aujourdhui;
        if (txtFin.isEmpty())
            txtFin = aujourdhui;
        if (txtLieu.isEmpty())
            txtLieu = "Neant";
        if (txtVillage.isEmpty())
            txtVillage = "Neant";
        if (txtContact.isEmpty())
            txtContact = "000000";
        if (txtEspece.isEmpty())
            txtEspece = "Neant";
        defautsSecondaires();

        formLati = tableauCoord[0];
        formLongi = tableauCoord[1];

        String txtAutoComplete = transformNom(txtNomResp);
        if (!autoCompleteSet.contains(txtAutoComplete))
            autoCompleteSet.add(txtAutoComplete);
        prefManRecup.setPrefNomAutoComplete(autoCompleteSet);
        return true;
    }

    private RecupTerre buildRecupTerre(int id) {
        return new RecupTerre(id, txtIdEditeur, valOnlineId, valEtatData, txtNomResp, txtTypeRecup, txtDescript,
                txtDebut, txtFin, txtPays, txtLieu, txtVillage, txtSuperfDecl, txtOrg, txtContact, valNbrHom, valNbrFem,
                strImg1, strImg2, strImg3, strImg4, strCoord1, strCoord2, strCoord3, strCoord4, formLati, formLongi,
                strMapCoord, strMapFilePath, valPerimetre, valSuperficie, valNbrPlant, valNbrPlantActu, txtEspece,
                txtDatePlantActu);
    }

    /**
     * Updates the draft formIdSelected, or inserts a new one with id count + 1.
     */
    private void sendDataTampon(int taille) {
        if (dbExiste) {
            int isUpdated = dbRecup.updateLocalRecup(buildRecupTerre(formIdSelected));
            if (isUpdated >= 1) {
                dialogueBox("TemporaireModOk");
            } else {
                dialogueBox("TemporaireErreur");
            }
        } else {
            long insertLocal = dbRecup.addLocalRecup(buildRecupTerre(taille + 1));
            if (insertLocal >= 1) {
                dialogueBox("TemporaireOk");
            } else {
                dialogueBox("TemporaireErreur");
            }
        }
    }

    /**
     * Writes the fields, joined by SEPARATOR, into a new "reboisement*.txt" in the app's Documents
     * folder. Stored photo, geotag and map values are written as they are.
     */
    private String generateFile() {
        String dataString =
                txtIdEditeur + SEPARATOR +
                        txtNomEditeur + SEPARATOR +
                        valOnlineId + SEPARATOR +
                        valEtatData + SEPARATOR +
                        txtNomResp + SEPARATOR +
                        txtTypeRecup + SEPARATOR +
                        txtDescript + SEPARATOR +
                        txtDebut + SEPARATOR +
                        txtFin + SEPARATOR +
                        txtPays + SEPARATOR +
                        txtLieu + SEPARATOR +
                        txtVillage + SEPARATOR +
                        txtSuperfDecl + SEPARATOR +
                        txtOrg + SEPARATOR +
                        txtContact + SEPARATOR +
                        valNbrHom + SEPARATOR +
                        valNbrFem + SEPARATOR +
                        strImg1 + SEPARATOR +
                        strImg2 + SEPARATOR +
                        strImg3 + SEPARATOR +
                        strImg4 + SEPARATOR +
                        strCoord1 + SEPARATOR +
                        strCoord2 + SEPARATOR +
                        strCoord3 + SEPARATOR +
                        strCoord4 + SEPARATOR +
                        formLati + SEPARATOR +
                        formLongi + SEPARATOR +
                        strMapCoord + SEPARATOR +
                        strMapFilePath + SEPARATOR +
                        valPerimetre + SEPARATOR +
                        valSuperficie + SEPARATOR +
                        valNbrPlant + SEPARATOR +
                        valNbrPlantActu + SEPARATOR +
                        txtEspece + SEPARATOR +
                        txtDatePlantActu;
        String resultat = "";
        try {
            fileData = File.createTempFile("reboisement", ".txt", recupContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS));
            FileWriter fileWrite = new FileWriter(fileData);
            fileWrite.write(dataString);
            fileWrite.flush();
            fileWrite.close();
            resultat = fileData.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return resultat;
    }

    private String transformNom(String nomAutoCom) {
        String[] tabStrings = nomAutoCom.split(" ");
        String nomAuto = "";
        for (int t = 0; t < tabStrings.length - 1; t++) {
            nomAuto = nomAuto + " " + tabStrings[t].toUpperCase();
        }
        String lastWord = tabStrings[tabStrings.length - 1].substring(0, 1).toUpperCase()
                + tabStrings[tabStrings.length - 1].substring(1).toLowerCase();
        return nomAuto.trim() + " " + lastWord;
    }

    /**
     * Uploads fileData in an AsyncTask with a progress bar. On "ok" the sent record goes to the
     * history and the draft is deleted.
     */
    private void saveDataToServer() {
        pDialogFile.setProgress(0);
        final String urlSaveRecup = getString(R.string.app_url_api) + "reboisement";
        final File file = fileData;
        final AsyncTask<Integer, Integer, String> asyncTask = new AsyncTask<Integer, Integer, String>() {
            @Override
            protected String doInBackground(Integer... params) {
                String response = null;
                try {
                    String filePath = file.getName();
                    MultipartBody requestBody = RequestBuilder.uploadRequestBody(filePath, getFileExt(filePath), "reboisementUploadToken", file, "reboisement");
                    CountingRequestBody countingRequestBody = new CountingRequestBody(requestBody, new CountingRequestBody.Listener() {
                        @Override
                        public void onRequestProgress(long bytesWritten, long contentLength) {
                            float percentage = 100f * bytesWritten / contentLength;
                            if (percentage >= 0) publishProgress(Math.round(percentage));
                        }
                    });
                    response = ApiOkHttp.POST(client, urlSaveRecup, countingRequestBody);
                } catch (IOException exc) {
                    exc.printStackTrace();
                }
                return response;
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
                pDialogFile.setProgress(progress[0]);
            }

            @Override
            protected void onPostExecute(String serverResponse) {
                pDialogFile.dismiss();
                if (serverResponse == null) {
                    dialogueBox("connexion_interrompue");
                } else if (serverResponse.equalsIgnoreCase("ok")) {
                    if (dbExiste) {
                        dbRecup.deleteRecup(new RecupTerre(formIdSelected, txtIdEditeur, valOnlineId, valEtatData));
                    }
                    int hour = calFile.get(Calendar.HOUR_OF_DAY);
                    int minute = calFile.get(Calendar.MINUTE);
                    currentDateFile = currentDateFile + "  à  " + hour + "h" + ":" + minute + "min";
                    dbRecup.addLocalFichier(new Fichier(txtTypeRecup.substring(0, Math.min(15, txtTypeRecup.length())), txtLieu + " " + txtVillage, currentDateFile));
                    file.delete();
                    dialogueBox("ok");
                } else if (serverResponse.equalsIgnoreCase("duplique")) {
                    dialogueBox("duplique");
                } else {
                    Log.e("*****PROGRESS RESULT", "Erreur onPostExecute " + serverResponse);
                    dialogueBox(serverResponse);
                }
            }
        };
        asyncTask.execute();
    }

    private static String getFileExt(String fileName) {
        return fileName.substring((fileName.lastIndexOf(".") + 1), fileName.length());
    }

    private void dialogueBox(String serverResponse) {
        CustomDialogView cdv = new CustomDialogView();
        if (serverResponse.equalsIgnoreCase("ok")) {
            cdv.showCustomDialog(getActivity(), "Données sauvegardées et envoyées avec succès !", 1);
            afficherFrag();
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
            cdv.showCustomDialog(getActivity(), "Connexion interrompue. Veuillez vérifier votre connexion internet et réessayer", 0);
        } else {
            cdv.showCustomDialog(getActivity(), "Erreur !!! \n" + serverResponse, 0);
        }
    }

    private void afficherFrag() {
        FragmentTransaction fragTransac = getParentFragmentManager().beginTransaction();
        fragTransac.replace(R.id.lytMainActivity, ThemeFragment.newInstance("Ok", "Ok"));
        fragTransac.commit();
    }
}
