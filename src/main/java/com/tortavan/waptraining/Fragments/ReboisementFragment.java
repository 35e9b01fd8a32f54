/*
 * Builds the reforestation entry screen and moves its values through three stages. loadLocalData
 * can fill the widgets from a stored RecupTerre, recupDataField copies the widgets into fields,
 * and one of two validation methods completes those fields. The result is then either written to
 * SQLite through buildRecupTerre or sent through FormEnvoi.envoyer as an ordered array. The fields
 * are shared state: each button reads the widgets first, validation then sets defaults and
 * coordinates, and only after that is the record or array built, so this order must hold. dbExiste
 * chooses between update and insert for a draft and decides whether a sent draft is deleted.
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
import com.tortavan.waptraining.Models.RecupTerre;
import com.tortavan.waptraining.R;
import com.tortavan.waptraining.Utils.DatabaseHandler;
import com.tortavan.waptraining.Utils.PrefManager;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Form for one reforestation (land recovery) record. "Sauvegarde temporaire" keeps a local draft
 * in SQLite, "Sauvegarde complète" checks the fields and sends them with FormEnvoi. When
 * formIdSelected names an existing draft, the form is filled from it and both saves work on that
 * row. Photos, their geotags, the map trace, its file, the perimeter and the measured area
 * are not edited here: they are kept as stored.
 */
public class ReboisementFragment extends Fragment {

    /**
     * Keys written by newInstance; onCreate does not read them back.
     */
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
    private FormEnvoi envoi;

    private ArrayAdapter<String> adapterThemeRecup, adapterPaysRecup, adapterOrgRecup;

    private int txtIdEditeur;
    private String txtNomEditeur;
    private String txtNomResp, txtTypeRecup, txtDescript, txtDebut, txtFin, txtPays, txtLieu, txtVillage,
            txtSuperfDecl, txtOrg, txtContact, txtEspece, txtDatePlantActu;
    /**
     * Raw count text, kept so checkNombre can tell an empty field from a typed 0.
     */
    private String chNbrHom, chNbrFem, chNbrPlant, chNbrPlantActu;
    /**
     * Parsed counts: an empty field or text that is not a number gives 0.
     */
    private int valNbrHom, valNbrFem, valNbrPlant, valNbrPlantActu;
    /**
     * Kept as stored: 0, null or 0.0 for a new record.
     */
    private int valOnlineId = 0, valEtatData = 0;
    /**
     * Stay null on a new record; they go into RecupTerre as they are and into the sent file as
     * "null".
     */
    private String strImg1, strImg2, strImg3, strImg4, strCoord1, strCoord2, strCoord3, strCoord4, strMapCoord, strMapFilePath;
    private double valPerimetre = 0.0, valSuperficie = 0.0;
    /**
     * The placeholders are never saved: loadLocalData sets stored coordinates for a draft, and
     * both validation methods set GPS ones when there is no draft.
     */
    private double formLati = 1.0, formLongi = 1.0;

    /**
     * 0 means a new form; a positive value is the row id of a stored draft.
     */
    private int formIdSelected = 0;
    /**
     * True only after loadLocalData has read a draft; it switches the draft save to update and
     * makes a successful send delete the draft.
     */
    private boolean dbExiste = false;
    /**
     * The row count read once in loadLocalData; a new draft is inserted with id tailleDB + 1.
     */
    private int tailleDB = 0;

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
            // getInt returns 0 when the key is absent, which opens a new form.
            formIdSelected = getArguments().getInt("formIdSelected");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        lytReboisement = (LinearLayout) inflater.inflate(R.layout.fragment_reboisement, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Reboisement");

        recupContext = getContext();
        prefManRecup = new PrefManager(recupContext);
        dbRecup = new DatabaseHandler(recupContext);
        // Created before loadSpinner and the date pickers, which depend on it. Its constructor
        // also asks for GPS early, so a fix may be ready by save time.
        envoi = new FormEnvoi(this, prefManRecup, dbRecup, "reboisement", "reboisementUploadToken");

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

        // The profile must be loaded before loadLocalData prefills a new form with txtNomEditeur.
        recupDataProfil();
        loadSpinner();
        envoi.loadDatePicker(editDebutRecup);
        envoi.loadDatePicker(editFinRecup);
        envoi.loadDatePicker(editDatePlantActuRecup);

        // Runs after loadSpinner because choisirDansSpinner needs the three adapters.
        loadLocalData();

        btnCompleteRecup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The widgets are reread on every tap, so edits since the last tap, or since
                // defaults were applied, are picked up.
                recupDataField();
                if (validateInput()) {
                    // Theme and place for the history entry use the values after defaults, for
                    // example lieu "Neant" and village "X" give "Neant X".
                    envoi.envoyer(valeursFichier(), txtTypeRecup, txtLieu + " " + txtVillage, new FormEnvoi.ApresEnvoi() {
                        @Override
                        public void envoiOk() {
                            if (dbExiste) {
                                // Passes the draft's id together with the editor, online id and
                                // state it was loaded with.
                                dbRecup.deleteRecup(new RecupTerre(formIdSelected, txtIdEditeur, valOnlineId, valEtatData));
                            }
                        }
                    });
                }
            }
        });

        btnTamponRecup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recupDataField();
                // validateInputTampon always returns true, so the draft is always saved; its role
                // is to fill in defaults and coordinates.
                if (validateInputTampon()) {
                    sendDataTampon(tailleDB);
                }
            }
        });

        return lytReboisement;
    }

    /**
     * Editor's id and name from the profile.
     */
    private void recupDataProfil() {
        txtIdEditeur = prefManRecup.getPrefUserId();
        txtNomEditeur = prefManRecup.getPrefUserNom();
    }

    private void loadSpinner() {
        envoi.loadAutoComplete(editNomRecup);
        // Only themes whose domain starts with "Reboisement"; "Néant" when none match.
        adapterThemeRecup = envoi.remplirSpinner(editTypeRecup, envoi.themes("Reboisement"));

        // Copied into an ArrayList because choisirDansSpinner may insert into the adapter, and the
        // fixed-size list from Arrays.asList would throw UnsupportedOperationException on insert.
        ArrayList<String> listePays = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.liste_pays)));
        adapterPaysRecup = new ArrayAdapter<String>(recupContext, android.R.layout.simple_spinner_item, listePays);
        adapterPaysRecup.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        editPaysRecup.setAdapter(adapterPaysRecup);

        adapterOrgRecup = envoi.remplirSpinner(editOrgRecup, envoi.organisations());
    }

    /**
     * Fills the form from the draft formIdSelected (> 0); otherwise only the responsible's name is
     * prefilled from the profile.
     */
    private void loadLocalData() {
        tailleDB = dbRecup.getRecupsCount();
        if (formIdSelected > 0) {
            // Precondition: a row with this id exists, because the result is used without a null
            // check.
            RecupTerre editRecup = dbRecup.getLocalRecup(formIdSelected);
            editNomRecup.setText(editRecup.getNom_resp());
            // A stored value missing from today's list is inserted at the top, so the draft keeps
            // its choice.
            FormEnvoi.choisirDansSpinner(editTypeRecup, adapterThemeRecup, editRecup.getType_recup());
            editDescriptRecup.setText(editRecup.getDescript_recup());
            editDebutRecup.setText(editRecup.getDebut_recup());
            editFinRecup.setText(editRecup.getFin_recup());
            FormEnvoi.choisirDansSpinner(editPaysRecup, adapterPaysRecup, editRecup.getPays_recup());
            editLieuRecup.setText(editRecup.getLieu_recup());
            editVillageRecup.setText(editRecup.getVillage_recup());
            editSuperfDeclRecup.setText(editRecup.getSuperficie_declare());
            FormEnvoi.choisirDansSpinner(editOrgRecup, adapterOrgRecup, editRecup.getOrg_recup());
            editContactRecup.setText(editRecup.getContact_grp());
            // Counts are shown as text, so a stored 0 appears as "0" and passes checkNombre on a
            // complete save.
            editNbrHomRecup.setText(String.valueOf(editRecup.getNbr_hom()));
            editNbrFemRecup.setText(String.valueOf(editRecup.getNbr_fem()));
            editNbrPlantRecup.setText(String.valueOf(editRecup.getNbr_plant()));
            editNbrPlantActuRecup.setText(String.valueOf(editRecup.getNbr_plant_actu()));
            editEspeceRecup.setText(editRecup.getEspece());
            editDatePlantActuRecup.setText(editRecup.getDate_plant_actu());
            // Kept so that an update, a delete or a sent file carries the stored values rather
            // than the new-record defaults.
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
            // Stored coordinates override the placeholders, and neither validation method replaces
            // them because dbExiste is true.
            formLati = editRecup.getLati();
            formLongi = editRecup.getLongi();
            dbExiste = true;
        } else {
            editNomRecup.setText(txtNomEditeur);
        }
    }

    private void recupDataField() {
        txtNomResp = editNomRecup.getText().toString().trim();
        // An empty adapter gives a null selection, read as ""; defautsSecondaires later replaces
        // "" for type and organisation but not for the country.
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
        valNbrHom = lireNombre(chNbrHom.isEmpty() ? "0" : chNbrHom);
        valNbrFem = lireNombre(chNbrFem.isEmpty() ? "0" : chNbrFem);
        valNbrPlant = lireNombre(chNbrPlant.isEmpty() ? "0" : chNbrPlant);
        valNbrPlantActu = lireNombre(chNbrPlantActu.isEmpty() ? "0" : chNbrPlantActu);
    }

    /**
     * Text such as "12a", or a number beyond the int range, gives 0 instead of throwing.
     */
    private static int lireNombre(String ch) {
        try {
            return Integer.parseInt(ch);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Checks for the complete save; every field is checked so all errors show at once.
     * Description, declared area and plant count date get defaults. A stored draft keeps its
     * coordinates, a new record takes the GPS ones.
     */
    private boolean validateInput() {
        // Read before the checks so the coordinates are refreshed even when validation fails.
        double[] tableauCoord = envoi.position();
        boolean valid = true;
        valid &= FormEnvoi.checkLongueur(editNomRecup, txtNomResp, 4, "Veuillez entrer au moins 4 caractères");
        // Eight characters is the shortest d-M-yyyy date, for example 1-1 and a four-digit year;
        // "5-3-24" is too short.
        valid &= FormEnvoi.checkLongueur(editDebutRecup, txtDebut, 8, "Veuillez entrer une date JJ-MM-AA");
        valid &= FormEnvoi.checkLongueur(editFinRecup, txtFin, 8, "Veuillez entrer une date JJ-MM-AA");
        valid &= FormEnvoi.checkLongueur(editLieuRecup, txtLieu, 3, "Commune incorrecte");
        valid &= FormEnvoi.checkLongueur(editVillageRecup, txtVillage, 3, "Village incorrecte");
        valid &= FormEnvoi.checkLongueur(editContactRecup, txtContact, 3, "Veuillez entrer au moins 3 caractères");
        valid &= FormEnvoi.checkLongueur(editEspeceRecup, txtEspece, 3, "Veuillez entrer au moins 3 caractères");
        valid &= FormEnvoi.checkNombre(editNbrHomRecup, chNbrHom);
        valid &= FormEnvoi.checkNombre(editNbrFemRecup, chNbrFem);
        valid &= FormEnvoi.checkNombre(editNbrPlantRecup, chNbrPlant);
        valid &= FormEnvoi.checkNombre(editNbrPlantActuRecup, chNbrPlantActu);
        // Defaults overwrite the fields even when a check fails, which is harmless because the
        // next tap rereads the widgets.
        defautsSecondaires();

        if (!dbExiste) {
            formLati = tableauCoord[0];
            formLongi = tableauCoord[1];
        }
        return valid;
    }

    private void defautsSecondaires() {
        // Type and organisation are empty only when their spinner had no selection.
        if (txtTypeRecup.isEmpty())
            txtTypeRecup = "Neant";
        if (txtOrg.isEmpty())
            txtOrg = "RBT-WAP/GIC-WAP";
        if (txtDescript.isEmpty())
            txtDescript = "Neant";
        // The declared area stays text; "0" is its default.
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
        double[] tableauCoord = envoi.position();
        String aujourdhui = FormEnvoi.aujourdhui();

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

        if (!dbExiste) {
            formLati = tableauCoord[0];
            formLongi = tableauCoord[1];
        }

        // Runs after the defaults, so an empty name field retains the editor's name.
        envoi.retenirNom(txtNomResp);
        return true;
    }

    private RecupTerre buildRecupTerre(int id) {
        // Argument order must follow RecupTerre's constructor; id comes first, then the editor,
        // the online id and the state.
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
            // The update returns the number of changed rows, and finTampon reports success for 1
            // or more.
            envoi.finTampon(true, dbRecup.updateLocalRecup(buildRecupTerre(formIdSelected)));
        } else {
            // With 3 rows counted, the new draft gets id 4; the insert returns the new row id, or
            // -1 on failure.
            envoi.finTampon(false, dbRecup.addLocalRecup(buildRecupTerre(taille + 1)));
        }
    }

    /**
     * The values of the file that FormEnvoi sends, in their order.
     */
    private Object[] valeursFichier() {
        // Thirty-five values joined by FormEnvoi with 34 separators, so position is the file's
        // only structure. This order differs from buildRecupTerre: txtNomEditeur follows the
        // editor id here. Numbers are written as strings, for example 1.0 as "1.0".
        return new Object[]{txtIdEditeur, txtNomEditeur, valOnlineId, valEtatData, txtNomResp, txtTypeRecup,
                txtDescript, txtDebut, txtFin, txtPays, txtLieu, txtVillage, txtSuperfDecl, txtOrg, txtContact,
                valNbrHom, valNbrFem, strImg1, strImg2, strImg3, strImg4, strCoord1, strCoord2, strCoord3, strCoord4,
                formLati, formLongi, strMapCoord, strMapFilePath, valPerimetre, valSuperficie, valNbrPlant,
                valNbrPlantActu, txtEspece, txtDatePlantActu};
    }
}
