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
import com.tortavan.waptraining.Models.SuiviDkti;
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
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;

/**
 * Form for one DKTI site follow-up. "Sauvegarde temporaire" keeps a local draft in SQLite,
 * "Sauvegarde complète" checks the fields, writes them into a text file and uploads it. When
 * formIdSelected names an existing draft, the form is filled from it and both saves work on that
 * row. Photos, their geotags, the map trace, its file and the measured area are not edited here:
 * they are kept as stored.
 */
public class SuiviDktiFragment extends Fragment {

    private LinearLayout lytSuiviDkti;
    private AutoCompleteTextView editNomSuivi;
    private EditText editDebutSuivi, editFinSuivi;
    private Spinner editTypeSuivi, editOrgSuivi;
    private TextInputEditText editBenefSuivi, editStatutSuivi, editCommuneSuivi, editVillageSuivi, editFreqSuivi,
            editEspeceSuivi, editNbrPlantSuivi, editNbrPlantActuSuivi, editNbrEspeceSuivi, editTailleInitSuivi,
            editTailleActuSuivi, editEtatVegSuivi, editAssociationSuivi, editDegradationSuivi, editReussiteSuivi,
            editDurabiliteSuivi, editTauxSurvieSuivi;
    private Button btnTamponSuivi, btnCompleteSuivi;

    private Context suiviContext = null;
    private DatabaseHandler dbSuivi;
    private PrefManager prefManSuivi;
    private MainActivity mainActivityInstance = null;
    private OkHttpClient client;

    private ArrayList<String> listeThemeSuivi = new ArrayList<>();
    private ArrayList<String> listeOrgSuivi = new ArrayList<>();
    private ArrayAdapter<String> adapterThemeSuivi, adapterOrgSuivi;
    private Set autoCompleteSet;

    private int txtIdEditeur;
    private String txtNomEditeur;
    private String txtNomResp, txtBenef, txtStatut, txtTypeSuivi, txtDebut, txtFin, txtCommune, txtVillage, txtOrg,
            txtFreq, txtEspece, txtEtatVeg, txtAssociation, txtDegradation, txtReussite, txtDurabilite, txtTauxSurvie;
    private String chNbrPlant, chNbrPlantActu, chNbrEspece, chTailleInit, chTailleActu;
    private int valNbrPlant, valNbrPlantActu, valNbrEspece, valTailleInit, valTailleActu;
    /**
     * Kept as stored: null / 0.0 for a new record.
     */
    private String strMapCoord, strMapFilePath, strImg1, strImg2, strCoord1, strCoord2;
    private double valSuperficie = 0.0;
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

    public SuiviDktiFragment() {
        // Required empty public constructor
    }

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
        lytSuiviDkti = (LinearLayout) inflater.inflate(R.layout.fragment_suivi_dkti, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Suivi DKTI");

        suiviContext = getContext();
        client = new OkHttpClient();
        prefManSuivi = new PrefManager(suiviContext);
        dbSuivi = new DatabaseHandler(suiviContext);
        autoCompleteSet = new HashSet();

        mainActivityInstance = (MainActivity) getActivity();
        mainActivityInstance.currentPositionByGps();
        if (mainActivityInstance.isCoordGpsFetch()) {
            tableauCoord = mainActivityInstance.currentPosition();
        } else {
            attendreGps = true;
        }

        editNomSuivi = (AutoCompleteTextView) lytSuiviDkti.findViewById(R.id.editNomSuivi);
        editBenefSuivi = (TextInputEditText) lytSuiviDkti.findViewById(R.id.editBenefSuivi);
        editStatutSuivi = (TextInputEditText) lytSuiviDkti.findViewById(R.id.editStatutSuivi);
        editTypeSuivi = (Spinner) lytSuiviDkti.findViewById(R.id.editTypeSuivi);
        editDebutSuivi = (EditText) lytSuiviDkti.findViewById(R.id.editDebutSuivi);
        editFinSuivi = (EditText) lytSuiviDkti.findViewById(R.id.editFinSuivi);
        editCommuneSuivi = (TextInputEditText) lytSuiviDkti.findViewById(R.id.editCommuneSuivi);
        editVillageSuivi = (TextInputEditText) lytSuiviDkti.findViewById(R.id.editVillageSuivi);
        editOrgSuivi = (Spinner) lytSuiviDkti.findViewById(R.id.editOrgSuivi);
        editFreqSuivi = (TextInputEditText) lytSuiviDkti.findViewById(R.id.editFreqSuivi);
        editEspeceSuivi = (TextInputEditText) lytSuiviDkti.findViewById(R.id.editEspeceSuivi);
        editNbrPlantSuivi = (TextInputEditText) lytSuiviDkti.findViewById(R.id.editNbrPlantSuivi);
        editNbrPlantActuSuivi = (TextInputEditText) lytSuiviDkti.findViewById(R.id.editNbrPlantActuSuivi);
        editNbrEspeceSuivi = (TextInputEditText) lytSuiviDkti.findViewById(R.id.editNbrEspeceSuivi);
        editTailleInitSuivi = (TextInputEditText) lytSuiviDkti.findViewById(R.id.editTailleInitSuivi);
        editTailleActuSuivi = (TextInputEditText) lytSuiviDkti.findViewById(R.id.editTailleActuSuivi);
        editEtatVegSuivi = (TextInputEditText) lytSuiviDkti.findViewById(R.id.editEtatVegSuivi);
        editAssociationSuivi = (TextInputEditText) lytSuiviDkti.findViewById(R.id.editAssociationSuivi);
        editDegradationSuivi = (TextInputEditText) lytSuiviDkti.findViewById(R.id.editDegradationSuivi);
        editReussiteSuivi = (TextInputEditText) lytSuiviDkti.findViewById(R.id.editReussiteSuivi);
        editDurabiliteSuivi = (TextInputEditText) lytSuiviDkti.findViewById(R.id.editDurabiliteSuivi);
        editTauxSurvieSuivi = (TextInputEditText) lytSuiviDkti.findViewById(R.id.editTauxSurvieSuivi);
        btnTamponSuivi = (Button) lytSuiviDkti.findViewById(R.id.btnTamponSuivi);
        btnCompleteSuivi = (Button) lytSuiviDkti.findViewById(R.id.btnCompleteSuivi);

        recupDataProfil();
        loadSpinner();
        loadDatePicker(editDebutSuivi);
        loadDatePicker(editFinSuivi);

        calFile = Calendar.getInstance();
        int year = calFile.get(Calendar.YEAR);
        int month = calFile.get(Calendar.MONTH);
        currentDateFile = "Donnée envoyée le " + calFile.get(Calendar.DAY_OF_MONTH) + "/" + (month + 1) + "/" + year;

        loadLocalData();

        btnCompleteSuivi.setOnClickListener(new View.OnClickListener() {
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

        btnTamponSuivi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recupDataField();
                if (validateInputTampon()) {
                    sendDataTampon(tailleDB);
                }
            }
        });

        return lytSuiviDkti;
    }

    /**
     * Editor's id and name from the profile, the themes whose domain starts with "DKTI"
     * ("domaine___intitule___description" entries) and the organisations.
     */
    private void recupDataProfil() {
        txtIdEditeur = prefManSuivi.getPrefUserId();
        txtNomEditeur = prefManSuivi.getPrefUserNom();

        List<String> listeCount = prefManSuivi.getPrefThemeIntitule();
        for (String item : listeCount) {
            String[] tabItem = item.split("___");
            if (tabItem[0].startsWith("DKTI")) {
                listeThemeSuivi.add(tabItem[1]);
            }
        }
        if (listeThemeSuivi.size() == 0)
            listeThemeSuivi.add("Néant");

        List<String> orgCount = prefManSuivi.getPrefOrgForm();
        for (String item : orgCount) {
            listeOrgSuivi.add(item);
        }
        if (listeOrgSuivi.size() == 0)
            listeOrgSuivi.add("RBT-WAP/GIC-WAP");
    }

    private void loadSpinner() {
        ArrayList<String> getTabCount = prefManSuivi.getPrefNomAutoComplete();
        String[] tabAutoComplete = new String[getTabCount.size()];
        for (int i = 0; i < getTabCount.size(); i++) {
            tabAutoComplete[i] = getTabCount.get(i);
        }
        ArrayAdapter<String> adaptAutoComplete = new ArrayAdapter<String>(suiviContext, android.R.layout.simple_list_item_1, tabAutoComplete);
        editNomSuivi.setAdapter(adaptAutoComplete);

        adapterThemeSuivi = new ArrayAdapter<String>(suiviContext, R.layout.support_simple_spinner_dropdown_item, listeThemeSuivi);
        adapterThemeSuivi.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        editTypeSuivi.setAdapter(adapterThemeSuivi);

        adapterOrgSuivi = new ArrayAdapter<String>(suiviContext, R.layout.support_simple_spinner_dropdown_item, listeOrgSuivi);
        adapterOrgSuivi.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        editOrgSuivi.setAdapter(adapterOrgSuivi);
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
        tailleDB = dbSuivi.countSuiviDkti();
        if (formIdSelected > 0) {
            SuiviDkti editSuivi = dbSuivi.getLocalSuiviDkti(formIdSelected);
            editNomSuivi.setText(editSuivi.getNom_resp());
            editBenefSuivi.setText(editSuivi.getBeneficiaire());
            editStatutSuivi.setText(editSuivi.getStatut_site());
            choisirDansSpinner(editTypeSuivi, adapterThemeSuivi, editSuivi.getType_intervention());
            editDebutSuivi.setText(editSuivi.getDebut());
            editFinSuivi.setText(editSuivi.getFin());
            editCommuneSuivi.setText(editSuivi.getCommune());
            editVillageSuivi.setText(editSuivi.getVillage());
            choisirDansSpinner(editOrgSuivi, adapterOrgSuivi, editSuivi.getOrg_rebois());
            editFreqSuivi.setText(editSuivi.getFreq_presence());
            editEspeceSuivi.setText(editSuivi.getEspece());
            editNbrPlantSuivi.setText(String.valueOf(editSuivi.getNbr_plant()));
            editNbrPlantActuSuivi.setText(String.valueOf(editSuivi.getNbr_plant_actu()));
            editNbrEspeceSuivi.setText(String.valueOf(editSuivi.getNbr_espece()));
            editTailleInitSuivi.setText(String.valueOf(editSuivi.getTaille_init()));
            editTailleActuSuivi.setText(String.valueOf(editSuivi.getTaille_actu()));
            editEtatVegSuivi.setText(editSuivi.getEtat_vegetatif());
            editAssociationSuivi.setText(editSuivi.getAssociation());
            editDegradationSuivi.setText(editSuivi.getDegradation());
            editReussiteSuivi.setText(editSuivi.getReussite());
            editDurabiliteSuivi.setText(editSuivi.getDurabilite());
            editTauxSurvieSuivi.setText(editSuivi.getTaux_survie());
            strMapCoord = editSuivi.getMap_coord();
            strMapFilePath = editSuivi.getMap_file_path();
            valSuperficie = editSuivi.getSuperficie_mesure();
            strImg1 = editSuivi.getImg1();
            strImg2 = editSuivi.getImg2();
            strCoord1 = editSuivi.getCoord1();
            strCoord2 = editSuivi.getCoord2();
            formLati = editSuivi.getLati();
            formLongi = editSuivi.getLongi();
            dbExiste = true;
        } else {
            editNomSuivi.setText(txtNomEditeur);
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
        txtNomResp = editNomSuivi.getText().toString().trim();
        txtBenef = editBenefSuivi.getText().toString().trim();
        txtStatut = editStatutSuivi.getText().toString().trim();
        txtTypeSuivi = editTypeSuivi.getSelectedItem() == null ? "" : editTypeSuivi.getSelectedItem().toString();
        txtDebut = editDebutSuivi.getText().toString().trim();
        txtFin = editFinSuivi.getText().toString().trim();
        txtCommune = editCommuneSuivi.getText().toString().trim();
        txtVillage = editVillageSuivi.getText().toString().trim();
        txtOrg = editOrgSuivi.getSelectedItem() == null ? "" : editOrgSuivi.getSelectedItem().toString();
        txtFreq = editFreqSuivi.getText().toString().trim();
        txtEspece = editEspeceSuivi.getText().toString().trim();
        chNbrPlant = editNbrPlantSuivi.getText().toString().trim();
        chNbrPlantActu = editNbrPlantActuSuivi.getText().toString().trim();
        chNbrEspece = editNbrEspeceSuivi.getText().toString().trim();
        chTailleInit = editTailleInitSuivi.getText().toString().trim();
        chTailleActu = editTailleActuSuivi.getText().toString().trim();
        txtEtatVeg = editEtatVegSuivi.getText().toString().trim();
        txtAssociation = editAssociationSuivi.getText().toString().trim();
        txtDegradation = editDegradationSuivi.getText().toString().trim();
        txtReussite = editReussiteSuivi.getText().toString().trim();
        txtDurabilite = editDurabiliteSuivi.getText().toString().trim();
        txtTauxSurvie = editTauxSurvieSuivi.getText().toString().trim();
        // An empty count is 0 for the draft; the complete save refuses it.
        valNbrPlant = Integer.parseInt(chNbrPlant.isEmpty() ? "0" : chNbrPlant);
        valNbrPlantActu = Integer.parseInt(chNbrPlantActu.isEmpty() ? "0" : chNbrPlantActu);
        valNbrEspece = Integer.parseInt(chNbrEspece.isEmpty() ? "0" : chNbrEspece);
        valTailleInit = Integer.parseInt(chTailleInit.isEmpty() ? "0" : chTailleInit);
        valTailleActu = Integer.parseInt(chTailleActu.isEmpty() ? "0" : chTailleActu);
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
     * Checks for the complete save; every field is checked so all errors show at once. The
     * secondary observations default to "Neant". A stored draft keeps its coordinates, a new
     * record takes the GPS ones.
     */
    private boolean validateInput() {
        refreshGps();
        boolean valid = true;
        valid &= checkLongueur(editNomSuivi, txtNomResp, 4, "Veuillez entrer au moins 4 caractères");
        valid &= checkLongueur(editBenefSuivi, txtBenef, 3, "Veuillez entrer au moins 3 caractères");
        valid &= checkLongueur(editDebutSuivi, txtDebut, 8, "Veuillez entrer une date JJ-MM-AA");
        valid &= checkLongueur(editFinSuivi, txtFin, 8, "Veuillez entrer une date JJ-MM-AA");
        valid &= checkLongueur(editCommuneSuivi, txtCommune, 3, "Commune incorrecte");
        valid &= checkLongueur(editVillageSuivi, txtVillage, 3, "Village incorrecte");
        valid &= checkLongueur(editEspeceSuivi, txtEspece, 3, "Veuillez entrer au moins 3 caractères");
        valid &= checkNombre(editNbrPlantSuivi, chNbrPlant);
        valid &= checkNombre(editNbrPlantActuSuivi, chNbrPlantActu);
        valid &= checkNombre(editNbrEspeceSuivi, chNbrEspece);
        valid &= checkNombre(editTailleInitSuivi, chTailleInit);
        valid &= checkNombre(editTailleActuSuivi, chTailleActu);
        defautsObservations();

        if (!dbExiste) {
            formLati = tableauCoord[0];
            formLongi = tableauCoord[1];
        }
        return valid;
    }

    private void defautsObservations() {
        if (txtTypeSuivi.isEmpty())
            txtTypeSuivi = "Neant";
        if (txtOrg.isEmpty())
            txtOrg = "RBT-WAP/GIC-WAP";
        if (txtStatut.isEmpty())
            txtStatut = "Neant";
        if (txtFreq.isEmpty())
            txtFreq = "Neant";
        if (txtEtatVeg.isEmpty())
            txtEtatVeg = "Neant";
        if (txtAssociation.isEmpty())
            txtAssociation = "Neant";
        if (txtDegradation.isEmpty())
            txtDegradation = "Neant";
        if (txtReussite.isEmpty())
            txtReussite = "Neant";
        if (txtDurabilite.isEmpty())
            txtDurabilite = "Neant";
        if (txtTauxSurvie.isEmpty())
            txtTauxSurvie = "Neant";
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
        if (txtBenef.isEmpty())
            txtBenef = "Neant";
        if (txtDebut.isEmpty())
            txtDebut = aujourdhui;
        if (txtFin.isEmpty())
            txtFin = aujourdhui;
        if (txtCommune.isEmpty())
            txtCommune = "Neant";
        if (txtVillage.isEmpty())
            txtVillage = "Neant";
        if (txtEspece.isEmpty())
            txtEspece = "Neant";
        defautsObservations();

        formLati = tableauCoord[0];
        formLongi = tableauCoord[1];

        String txtAutoComplete = transformNom(txtNomResp);
        if (!autoCompleteSet.contains(txtAutoComplete))
            autoCompleteSet.add(txtAutoComplete);
        prefManSuivi.setPrefNomAutoComplete(autoCompleteSet);
        return true;
    }

    private SuiviDkti buildSuiviDkti(int id) {
        return new SuiviDkti(id, txtIdEditeur, txtNomResp, txtBenef, txtStatut, txtTypeSuivi, txtDebut, txtFin,
                txtCommune, txtVillage, txtOrg, txtFreq, txtEspece, strMapCoord, strMapFilePath,
                valNbrPlant, valNbrPlantActu, valNbrEspece, valTailleInit, valTailleActu, valSuperficie,
                txtEtatVeg, txtAssociation, txtDegradation, txtReussite, txtDurabilite, txtTauxSurvie,
                strImg1, strImg2, strCoord1, strCoord2, formLati, formLongi);
    }

    /**
     * Updates the draft formIdSelected, or inserts a new one with id count + 1.
     */
    private void sendDataTampon(int taille) {
        if (dbExiste) {
            int isUpdated = dbSuivi.updateLocalSuiviDkti(buildSuiviDkti(formIdSelected));
            if (isUpdated >= 1) {
                dialogueBox("TemporaireModOk");
            } else {
                dialogueBox("TemporaireErreur");
            }
        } else {
            long insertLocal = dbSuivi.addLocalSuiviDkti(buildSuiviDkti(taille + 1));
            if (insertLocal >= 1) {
                dialogueBox("TemporaireOk");
            } else {
                dialogueBox("TemporaireErreur");
            }
        }
    }

    /**
     * Writes the fields, joined by SEPARATOR, into a new "suivi_dkti*.txt" in the app's Documents
     * folder. Stored photo, geotag and map values are written as they are.
     */
    private String generateFile() {
        String dataString =
                txtIdEditeur + SEPARATOR +
                        txtNomEditeur + SEPARATOR +
                        txtNomResp + SEPARATOR +
                        txtBenef + SEPARATOR +
                        txtStatut + SEPARATOR +
                        txtTypeSuivi + SEPARATOR +
                        txtDebut + SEPARATOR +
                        txtFin + SEPARATOR +
                        txtCommune + SEPARATOR +
                        txtVillage + SEPARATOR +
                        txtOrg + SEPARATOR +
                        txtFreq + SEPARATOR +
                        txtEspece + SEPARATOR +
                        strMapCoord + SEPARATOR +
                        strMapFilePath + SEPARATOR +
                        valNbrPlant + SEPARATOR +
                        valNbrPlantActu + SEPARATOR +
                        valNbrEspece + SEPARATOR +
                        valTailleInit + SEPARATOR +
                        valTailleActu + SEPARATOR +
                        valSuperficie + SEPARATOR +
                        txtEtatVeg + SEPARATOR +
                        txtAssociation + SEPARATOR +
                        txtDegradation + SEPARATOR +
                        txtReussite + SEPARATOR +
                        txtDurabilite + SEPARATOR +
                        txtTauxSurvie + SEPARATOR +
                        strImg1 + SEPARATOR +
                        strImg2 + SEPARATOR +
                        strCoord1 + SEPARATOR +
                        strCoord2 + SEPARATOR +
                        formLati + SEPARATOR +
                        formLongi;
        String resultat = "";
        try {
            fileData = File.createTempFile("suivi_dkti", ".txt", suiviContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS));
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
        final String urlSaveSuivi = getString(R.string.app_url_api) + "suivi_dkti";
        final File file = fileData;
        final AsyncTask<Integer, Integer, String> asyncTask = new AsyncTask<Integer, Integer, String>() {
            @Override
            protected String doInBackground(Integer... params) {
                String response = null;
                try {
                    String filePath = file.getName();
                    MultipartBody requestBody = RequestBuilder.uploadRequestBody(filePath, getFileExt(filePath), "suiviDktiUploadToken", file, "suivi_dkti");
                    CountingRequestBody countingRequestBody = new CountingRequestBody(requestBody, new CountingRequestBody.Listener() {
                        @Override
                        public void onRequestProgress(long bytesWritten, long contentLength) {
                            float percentage = 100f * bytesWritten / contentLength;
                            if (percentage >= 0) publishProgress(Math.round(percentage));
                        }
                    });
                    response = ApiOkHttp.POST(client, urlSaveSuivi, countingRequestBody);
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
                        dbSuivi.deleteLocalSuiviDkti(buildSuiviDkti(formIdSelected));
                    }
                    int hour = calFile.get(Calendar.HOUR_OF_DAY);
                    int minute = calFile.get(Calendar.MINUTE);
                    currentDateFile = currentDateFile + "  à  " + hour + "h" + ":" + minute + "min";
                    dbSuivi.addLocalFichier(new Fichier(txtTypeSuivi.substring(0, Math.min(15, txtTypeSuivi.length())), txtCommune + " " + txtVillage, currentDateFile));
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
