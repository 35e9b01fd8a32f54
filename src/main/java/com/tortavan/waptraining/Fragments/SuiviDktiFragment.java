/*
 * Collects a DKTI site follow-up, either as a local draft row or as a full record sent through
 * FormEnvoi. onCreate reads the draft id. onCreateView builds the views, loads the profile,
 * spinner choices and date pickers, then fills the form from the draft before it wires the two
 * buttons. Each button copies the widgets into the txt/ch/val fields, then runs its own check,
 * which fills defaults and coordinates into those same fields; only after that do buildSuiviDkti
 * or valeursFichier read them. dbExiste is set only when a draft loads, and it decides update
 * against insert and whether a successful send deletes the local row.
 */
package com.tortavan.waptraining.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.tortavan.waptraining.Models.SuiviDkti;
import com.tortavan.waptraining.R;
import com.tortavan.waptraining.Utils.DatabaseHandler;
import com.tortavan.waptraining.Utils.PrefManager;

/**
 * Form for one DKTI site follow-up. "Sauvegarde temporaire" keeps a local draft in SQLite,
 * "Sauvegarde complète" checks the fields and sends them with FormEnvoi. When
 * formIdSelected names an existing draft, the form is filled from it and both saves work on that
 * row. Photos, their geotags, the map trace, its file and the measured area are not edited here:
 * they are kept as stored.
 */
public class SuiviDktiFragment extends Fragment {

    /**
     * Root view inflated from fragment_suivi_dkti; the cast needs that layout's root to be a
     * LinearLayout.
     */
    private LinearLayout lytSuiviDkti;
    private AutoCompleteTextView editNomSuivi;
    private EditText editDebutSuivi, editFinSuivi;
    private Spinner editTypeSuivi, editOrgSuivi;
    /**
     * Free-text inputs; the five count fields among them are parsed as int by recupDataField.
     */
    private TextInputEditText editBenefSuivi, editStatutSuivi, editCommuneSuivi, editVillageSuivi, editFreqSuivi,
            editEspeceSuivi, editNbrPlantSuivi, editNbrPlantActuSuivi, editNbrEspeceSuivi, editTailleInitSuivi,
            editTailleActuSuivi, editEtatVegSuivi, editAssociationSuivi, editDegradationSuivi, editReussiteSuivi,
            editDurabiliteSuivi, editTauxSurvieSuivi;
    private Button btnTamponSuivi, btnCompleteSuivi;

    /**
     * Set in onCreateView and used to build the preference and database helpers.
     */
    private Context suiviContext = null;
    private DatabaseHandler dbSuivi;
    private PrefManager prefManSuivi;
    /**
     * Shared form helper: date pickers, spinners, name autocomplete, GPS position, draft-save
     * feedback and the send itself. It receives this fragment, the prefs, the database and the two
     * keys "suivi_dkti" and "suiviDktiUploadToken".
     */
    private FormEnvoi envoi;

    /**
     * Kept so loadLocalData can select a stored value in each spinner through its adapter.
     */
    private ArrayAdapter<String> adapterThemeSuivi, adapterOrgSuivi;

    private int txtIdEditeur;
    private String txtNomEditeur;
    /**
     * Snapshot of the form written by recupDataField; the checks then replace empty values with
     * defaults before the record is built.
     */
    private String txtNomResp, txtBenef, txtStatut, txtTypeSuivi, txtDebut, txtFin, txtCommune, txtVillage, txtOrg,
            txtFreq, txtEspece, txtEtatVeg, txtAssociation, txtDegradation, txtReussite, txtDurabilite, txtTauxSurvie;
    /**
     * Raw text of the numeric fields, kept so the complete save can check what was typed rather
     * than the parsed value.
     */
    private String chNbrPlant, chNbrPlantActu, chNbrEspece, chTailleInit, chTailleActu;
    /**
     * Parsed counts, where an empty field has already become 0.
     */
    private int valNbrPlant, valNbrPlantActu, valNbrEspece, valTailleInit, valTailleActu;
    /**
     * Kept as stored: null / 0.0 for a new record.
     */
    private String strMapCoord, strMapFilePath, strImg1, strImg2, strCoord1, strCoord2;
    private double valSuperficie = 0.0;
    /**
     * Stay 1.0 until a draft load or a check sets them; a new record takes envoi.position() at
     * check time.
     */
    private double formLati = 1.0, formLongi = 1.0;

    /**
     * 0 means a new form; any value above 0 is the id of a local draft to edit.
     */
    private int formIdSelected = 0;
    /**
     * True only after loadLocalData has read a draft.
     */
    private boolean dbExiste = false;
    /**
     * Row count read once in loadLocalData; a new draft gets this count plus one as its id.
     */
    private int tailleDB = 0;

    public SuiviDktiFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getInt returns 0 when the key is absent, so a bundle without "formIdSelected"
        // also opens a new form.
        if (getArguments() != null) {
            formIdSelected = getArguments().getInt("formIdSelected");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        lytSuiviDkti = (LinearLayout) inflater.inflate(R.layout.fragment_suivi_dkti, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Suivi DKTI");

        suiviContext = getContext();
        prefManSuivi = new PrefManager(suiviContext);
        dbSuivi = new DatabaseHandler(suiviContext);
        // Built after prefs and database because both are handed to it.
        envoi = new FormEnvoi(this, prefManSuivi, dbSuivi, "suivi_dkti", "suiviDktiUploadToken");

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

        // Order matters: the profile must be read before loadLocalData prefills the name, and the
        // spinner adapters must exist before loadLocalData selects stored values in them.
        recupDataProfil();
        loadSpinner();
        envoi.loadDatePicker(editDebutSuivi);
        envoi.loadDatePicker(editFinSuivi);

        loadLocalData();

        btnCompleteSuivi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-reads every widget on each click, so defaults written into the fields by an
                // earlier attempt are overwritten.
                recupDataField();
                // validateInput also fills defaults and the coordinates, so valeursFichier must be
                // built after it returns.
                if (validateInput()) {
                    // The place label joins commune and village with one space, for example
                    // "Alpha" and "Beta" give "Alpha Beta".
                    envoi.envoyer(valeursFichier(), txtTypeSuivi, txtCommune + " " + txtVillage, new FormEnvoi.ApresEnvoi() {
                        @Override
                        public void envoiOk() {
                            // Only a loaded draft has a local row to remove; a new record was
                            // never stored.
                            if (dbExiste) {
                                dbSuivi.deleteLocalSuiviDkti(buildSuiviDkti(formIdSelected));
                            }
                        }
                    });
                }
            }
        });

        btnTamponSuivi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recupDataField();
                // validateInputTampon always returns true; it is called for its defaults,
                // coordinates and name memory.
                if (validateInputTampon()) {
                    // Passes the count read when the view was created, not a fresh one.
                    sendDataTampon(tailleDB);
                }
            }
        });

        return lytSuiviDkti;
    }

    /**
     * Editor's id and name from the profile.
     */
    private void recupDataProfil() {
        txtIdEditeur = prefManSuivi.getPrefUserId();
        txtNomEditeur = prefManSuivi.getPrefUserNom();
    }

    private void loadSpinner() {
        // Suggestions for the responsible's name come from names remembered by retenirNom.
        envoi.loadAutoComplete(editNomSuivi);
        // Only themes for "DKTI" are offered as intervention types.
        adapterThemeSuivi = envoi.remplirSpinner(editTypeSuivi, envoi.themes("DKTI"));
        adapterOrgSuivi = envoi.remplirSpinner(editOrgSuivi, envoi.organisations());
    }

    /**
     * Fills the form from the draft formIdSelected (> 0); otherwise only the responsible's name is
     * prefilled from the profile.
     */
    private void loadLocalData() {
        // Read before the branch even when editing, since the draft button may still need it.
        tailleDB = dbSuivi.countSuiviDkti();
        if (formIdSelected > 0) {
            SuiviDkti editSuivi = dbSuivi.getLocalSuiviDkti(formIdSelected);
            editNomSuivi.setText(editSuivi.getNom_resp());
            editBenefSuivi.setText(editSuivi.getBeneficiaire());
            editStatutSuivi.setText(editSuivi.getStatut_site());
            // Selects the stored text in the spinner through its adapter.
            FormEnvoi.choisirDansSpinner(editTypeSuivi, adapterThemeSuivi, editSuivi.getType_intervention());
            editDebutSuivi.setText(editSuivi.getDebut());
            editFinSuivi.setText(editSuivi.getFin());
            editCommuneSuivi.setText(editSuivi.getCommune());
            editVillageSuivi.setText(editSuivi.getVillage());
            FormEnvoi.choisirDansSpinner(editOrgSuivi, adapterOrgSuivi, editSuivi.getOrg_rebois());
            editFreqSuivi.setText(editSuivi.getFreq_presence());
            editEspeceSuivi.setText(editSuivi.getEspece());
            // Counts are ints; they go through String.valueOf because TextView.setText(int) would
            // take the number as a resource id.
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
            // Fields this form does not edit are copied so that both saves write them back
            // unchanged.
            strMapCoord = editSuivi.getMap_coord();
            strMapFilePath = editSuivi.getMap_file_path();
            valSuperficie = editSuivi.getSuperficie_mesure();
            strImg1 = editSuivi.getImg1();
            strImg2 = editSuivi.getImg2();
            strCoord1 = editSuivi.getCoord1();
            strCoord2 = editSuivi.getCoord2();
            formLati = editSuivi.getLati();
            formLongi = editSuivi.getLongi();
            // From here on the checks keep the stored coordinates, the draft button updates this
            // row, and a successful send deletes it.
            dbExiste = true;
        } else {
            // A new form starts with the profile name as responsible.
            editNomSuivi.setText(txtNomEditeur);
        }
    }

    private void recupDataField() {
        txtNomResp = editNomSuivi.getText().toString().trim();
        txtBenef = editBenefSuivi.getText().toString().trim();
        txtStatut = editStatutSuivi.getText().toString().trim();
        // A spinner with no selection returns null, which becomes "" so defautsObservations can
        // replace it.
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

    /**
     * Checks for the complete save; every field is checked so all errors show at once. The
     * secondary observations default to "Neant". A stored draft keeps its coordinates, a new
     * record takes the GPS ones.
     */
    private boolean validateInput() {
        // Read at the start of each check, though it is used only for a new record.
        double[] tableauCoord = envoi.position();
        boolean valid = true;
        valid &= FormEnvoi.checkLongueur(editNomSuivi, txtNomResp, 4, "Veuillez entrer au moins 4 caractères");
        valid &= FormEnvoi.checkLongueur(editBenefSuivi, txtBenef, 3, "Veuillez entrer au moins 3 caractères");
        // The 8-character minimum matches a JJ-MM-AA date such as "05-03-24".
        valid &= FormEnvoi.checkLongueur(editDebutSuivi, txtDebut, 8, "Veuillez entrer une date JJ-MM-AA");
        valid &= FormEnvoi.checkLongueur(editFinSuivi, txtFin, 8, "Veuillez entrer une date JJ-MM-AA");
        valid &= FormEnvoi.checkLongueur(editCommuneSuivi, txtCommune, 3, "Commune incorrecte");
        valid &= FormEnvoi.checkLongueur(editVillageSuivi, txtVillage, 3, "Village incorrecte");
        valid &= FormEnvoi.checkLongueur(editEspeceSuivi, txtEspece, 3, "Veuillez entrer au moins 3 caractères");
        // Checks the raw text, because the parsed value has already turned an empty field into 0.
        valid &= FormEnvoi.checkNombre(editNbrPlantSuivi, chNbrPlant);
        valid &= FormEnvoi.checkNombre(editNbrPlantActuSuivi, chNbrPlantActu);
        valid &= FormEnvoi.checkNombre(editNbrEspeceSuivi, chNbrEspece);
        valid &= FormEnvoi.checkNombre(editTailleInitSuivi, chTailleInit);
        valid &= FormEnvoi.checkNombre(editTailleActuSuivi, chTailleActu);
        // Runs even when a check failed; the next click re-reads the widgets, so these defaults do
        // not stick.
        defautsObservations();

        // A stored draft keeps its own coordinates; only a new record takes the GPS ones.
        if (!dbExiste) {
            formLati = tableauCoord[0];
            formLongi = tableauCoord[1];
        }
        return valid;
    }

    /**
     * Shared by both checks and touches only empty values; the organisation defaults to
     * "RBT-WAP/GIC-WAP" rather than "Neant".
     */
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
        double[] tableauCoord = envoi.position();
        // Empty start and end dates both become today's date.
        String aujourdhui = FormEnvoi.aujourdhui();

        // An empty responsible name falls back to the profile name.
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

        if (!dbExiste) {
            formLati = tableauCoord[0];
            formLongi = tableauCoord[1];
        }

        // Called after the name fallback, so the remembered name is never empty.
        envoi.retenirNom(txtNomResp);
        return true;
    }

    /**
     * Arguments follow the SuiviDkti constructor order; unlike valeursFichier it carries the row
     * id and no editor name. It reads the snapshot fields, so it must run after recupDataField and
     * a check.
     */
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
            // The first argument tells finTampon whether this was an update (true) or an insert
            // (false); the second is the database call's result.
            envoi.finTampon(true, dbSuivi.updateLocalSuiviDkti(buildSuiviDkti(formIdSelected)));
        } else {
            // The new id is the count plus one; with 3 drafts stored, the new row gets id 4.
            envoi.finTampon(false, dbSuivi.addLocalSuiviDkti(buildSuiviDkti(taille + 1)));
        }
    }

    /**
     * The values of the file that FormEnvoi sends, in their order.
     */
    private Object[] valeursFichier() {
        // FormEnvoi writes these 33 values in this exact order, starting with the editor's id and
        // name; ints and doubles are boxed.
        return new Object[]{txtIdEditeur, txtNomEditeur, txtNomResp, txtBenef, txtStatut, txtTypeSuivi, txtDebut,
                txtFin, txtCommune, txtVillage, txtOrg, txtFreq, txtEspece, strMapCoord, strMapFilePath, valNbrPlant,
                valNbrPlantActu, valNbrEspece, valTailleInit, valTailleActu, valSuperficie, txtEtatVeg,
                txtAssociation, txtDegradation, txtReussite, txtDurabilite, txtTauxSurvie, strImg1, strImg2,
                strCoord1, strCoord2, formLati, formLongi};
    }
}
