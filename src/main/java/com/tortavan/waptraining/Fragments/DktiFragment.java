/*
 * onCreate reads formIdSelected. onCreateView then builds the helpers, fills the autocomplete,
 * spinner and date pickers, and finally loads the stored draft, which needs the spinner adapter.
 * Both buttons first copy the widgets into the shared txt* fields. Their validation may overwrite
 * those values and the coordinates before buildDkti or valeursFichier reads them. FormEnvoi does
 * the sending, holds the spinner and date helpers and reports the draft-save result, and
 * DatabaseHandler holds the drafts.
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
import com.tortavan.waptraining.Models.Dkti;
import com.tortavan.waptraining.R;
import com.tortavan.waptraining.Utils.DatabaseHandler;
import com.tortavan.waptraining.Utils.PrefManager;

/**
 * Form for one DKTI record. "Sauvegarde temporaire" keeps a local draft in SQLite, "Sauvegarde
 * complète" checks the fields and sends them with FormEnvoi. When formIdSelected names an existing
 * draft, the form is filled from it and both saves work on that row. The online id and the
 * measured area are not edited here: they are kept as stored.
 */
public class DktiFragment extends Fragment {

    private LinearLayout lytDkti;
    private AutoCompleteTextView editAnimateurDkti;
    private EditText editDebutDkti, editFinDkti;
    private Spinner editTypeDkti;
    private TextInputEditText editCommuneDkti, editVillageDkti, editContactDkti;
    private Button btnTamponDkti, btnCompleteDkti;

    /**
     * Taken in onCreateView and used only to build the preferences and database helpers.
     */
    private Context dktiContext = null;
    private DatabaseHandler dbDkti;
    private PrefManager prefManDkti;
    /**
     * Shared helper for autocomplete, spinners, date pickers, position, draft feedback and
     * sending.
     */
    private FormEnvoi envoi;

    private ArrayAdapter<String> adapterThemeDkti;

    private int txtIdEditeur;
    private String txtNomEditeur;
    /**
     * Filled by recupDataField and sometimes defaulted by validation. buildDkti and valeursFichier
     * read them afterwards.
     */
    private String txtAnimateur, txtTypeDkti, txtDebut, txtFin, txtCommune, txtVillage, txtContact;
    /**
     * Kept as stored: "0" for a new record.
     */
    private String txtOnlineId = "0";
    /**
     * Stays 0.0 for a new record; only a stored draft supplies another value.
     */
    private double valSuperficie = 0.0;
    /**
     * Start at 1.0 and are overwritten before any save: by the stored draft in loadLocalData, or
     * by the device position during validation of a new record.
     */
    private double formLati = 1.0, formLongi = 1.0;

    /**
     * 0 means a new record. MainActivity passes 0 for a new form.
     */
    private int formIdSelected = 0;
    /**
     * True only when loadLocalData found a draft. It chooses update over insert and enables the
     * delete after a send.
     */
    private boolean dbExiste = false;
    /**
     * The row count is taken once, when the view is built. Draft saves of a new record use it to
     * pick their id.
     */
    private int tailleDB = 0;

    public DktiFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A Bundle without the key also gives 0, so the form starts blank.
            formIdSelected = getArguments().getInt("formIdSelected");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        lytDkti = (LinearLayout) inflater.inflate(R.layout.fragment_dkti, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("DKTI");

        dktiContext = getContext();
        prefManDkti = new PrefManager(dktiContext);
        dbDkti = new DatabaseHandler(dktiContext);
        // Built after the preferences and database helpers, since it receives both.
        envoi = new FormEnvoi(this, prefManDkti, dbDkti, "dkti", "dktiUploadToken");

        editAnimateurDkti = (AutoCompleteTextView) lytDkti.findViewById(R.id.editAnimateurDkti);
        editTypeDkti = (Spinner) lytDkti.findViewById(R.id.editTypeDkti);
        editDebutDkti = (EditText) lytDkti.findViewById(R.id.editDebutDkti);
        editFinDkti = (EditText) lytDkti.findViewById(R.id.editFinDkti);
        editCommuneDkti = (TextInputEditText) lytDkti.findViewById(R.id.editCommuneDkti);
        editVillageDkti = (TextInputEditText) lytDkti.findViewById(R.id.editVillageDkti);
        editContactDkti = (TextInputEditText) lytDkti.findViewById(R.id.editContactDkti);
        btnTamponDkti = (Button) lytDkti.findViewById(R.id.btnTamponDkti);
        btnCompleteDkti = (Button) lytDkti.findViewById(R.id.btnCompleteDkti);

        // Must run before loadLocalData, which prefills a new form with txtNomEditeur.
        recupDataProfil();
        // Fills the type spinner before loadLocalData, which selects the stored type in
        // adapterThemeDkti.
        loadSpinner();
        envoi.loadDatePicker(editDebutDkti);
        envoi.loadDatePicker(editFinDkti);

        loadLocalData();

        btnCompleteDkti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recupDataField();
                if (validateInput()) {
                    // The third argument joins commune and village with a space. For example,
                    // commune "Centre" and village "Nord" give "Centre Nord".
                    envoi.envoyer(valeursFichier(), txtTypeDkti, txtCommune + " " + txtVillage, new FormEnvoi.ApresEnvoi() {
                        @Override
                        public void envoiOk() {
                            // Only after a successful send, and only for a draft that was loaded.
                            // The record is built with formIdSelected so the delete targets that
                            // row.
                            if (dbExiste) {
                                dbDkti.deleteLocalDkti(buildDkti(formIdSelected));
                            }
                        }
                    });
                }
            }
        });

        btnTamponDkti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recupDataField();
                if (validateInputTampon()) {
                    // Passes the count taken when the view was built; the new row's id is derived
                    // from it.
                    sendDataTampon(tailleDB);
                }
            }
        });

        return lytDkti;
    }

    /**
     * Editor's id and name from the profile.
     */
    private void recupDataProfil() {
        txtIdEditeur = prefManDkti.getPrefUserId();
        txtNomEditeur = prefManDkti.getPrefUserNom();
    }

    private void loadSpinner() {
        envoi.loadAutoComplete(editAnimateurDkti);
        // The returned adapter is kept so loadLocalData can select a stored type in it.
        adapterThemeDkti = envoi.remplirSpinner(editTypeDkti, envoi.themes("DKTI"));
    }

    /**
     * Fills the form from the draft formIdSelected (> 0); otherwise only the animator's name is
     * prefilled from the profile.
     */
    private void loadLocalData() {
        // The count is read on every load, even when editing a draft.
        tailleDB = dbDkti.countDkti();
        if (formIdSelected > 0) {
            Dkti editDkti = dbDkti.getLocalDkti(formIdSelected);
            editAnimateurDkti.setText(editDkti.getAnimateur());
            // Selects the stored type in the spinner.
            FormEnvoi.choisirDansSpinner(editTypeDkti, adapterThemeDkti, editDkti.getType_intervention());
            editDebutDkti.setText(editDkti.getDebut());
            editFinDkti.setText(editDkti.getFin());
            editCommuneDkti.setText(editDkti.getCommune());
            editVillageDkti.setText(editDkti.getVillage());
            editContactDkti.setText(editDkti.getContact_grp());
            // The online id, area and coordinates have no widgets. They are kept so later saves
            // and sends reuse them unchanged.
            txtOnlineId = editDkti.getOnline_id();
            valSuperficie = editDkti.getSuperficie_mesure();
            formLati = editDkti.getLati();
            formLongi = editDkti.getLongi();
            dbExiste = true;
        } else {
            editAnimateurDkti.setText(txtNomEditeur);
        }
    }

    private void recupDataField() {
        txtAnimateur = editAnimateurDkti.getText().toString().trim();
        // An empty spinner has no selected item; that case becomes an empty string.
        txtTypeDkti = editTypeDkti.getSelectedItem() == null ? "" : editTypeDkti.getSelectedItem().toString();
        txtDebut = editDebutDkti.getText().toString().trim();
        txtFin = editFinDkti.getText().toString().trim();
        txtCommune = editCommuneDkti.getText().toString().trim();
        txtVillage = editVillageDkti.getText().toString().trim();
        txtContact = editContactDkti.getText().toString().trim();
    }

    /**
     * Checks for the complete save; every field is checked so all errors show at once. A stored
     * draft keeps its coordinates, a new record takes the GPS ones.
     */
    private boolean validateInput() {
        double[] tableauCoord = envoi.position();
        boolean valid = true;
        valid &= FormEnvoi.checkLongueur(editAnimateurDkti, txtAnimateur, 4, "Veuillez entrer au moins 4 caractères");
        valid &= FormEnvoi.checkLongueur(editDebutDkti, txtDebut, 8, "Veuillez entrer une date JJ-MM-AA");
        valid &= FormEnvoi.checkLongueur(editFinDkti, txtFin, 8, "Veuillez entrer une date JJ-MM-AA");
        valid &= FormEnvoi.checkLongueur(editCommuneDkti, txtCommune, 3, "Commune incorrecte");
        valid &= FormEnvoi.checkLongueur(editVillageDkti, txtVillage, 3, "Village incorrecte");
        valid &= FormEnvoi.checkLongueur(editContactDkti, txtContact, 3, "Veuillez entrer au moins 3 caractères");
        // An empty type does not fail the check; it is sent as "Neant".
        if (txtTypeDkti.isEmpty())
            txtTypeDkti = "Neant";

        // A loaded draft keeps its stored coordinates. The position read above is used only for a
        // new record.
        if (!dbExiste) {
            formLati = tableauCoord[0];
            formLongi = tableauCoord[1];
        }
        return valid;
    }

    /**
     * Checks for the draft save: never rejects. Empty fields get defaults and the animator's name
     * is kept for autocomplete.
     */
    private boolean validateInputTampon() {
        double[] tableauCoord = envoi.position();
        // Today's date, as formatted by FormEnvoi, fills any empty date field.
        String aujourdhui = FormEnvoi.aujourdhui();

        if (txtAnimateur.isEmpty())
            txtAnimateur = txtNomEditeur;
        if (txtTypeDkti.isEmpty())
            txtTypeDkti = "Neant";
        if (txtDebut.isEmpty())
            txtDebut = aujourdhui;
        if (txtFin.isEmpty())
            txtFin = aujourdhui;
        if (txtCommune.isEmpty())
            txtCommune = "Neant";
        if (txtVillage.isEmpty())
            txtVillage = "Neant";
        if (txtContact.isEmpty())
            txtContact = "000000";

        if (!dbExiste) {
            formLati = tableauCoord[0];
            formLongi = tableauCoord[1];
        }

        envoi.retenirNom(txtAnimateur);
        // Always true, so a draft save is never blocked.
        return true;
    }

    private Dkti buildDkti(int id) {
        // Only the id comes from the caller; every other value comes from the shared fields.
        // recupDataField and a validation method must therefore run first.
        return new Dkti(id, txtOnlineId, txtAnimateur, txtTypeDkti, txtDebut, txtFin, txtCommune, txtVillage,
                txtContact, valSuperficie, formLati, formLongi);
    }

    /**
     * Updates the draft formIdSelected, or inserts a new one with id count + 1.
     */
    private void sendDataTampon(int taille) {
        if (dbExiste) {
            // finTampon is told whether this was an update (true) or an insert (false), along with
            // the database result.
            envoi.finTampon(true, dbDkti.updateLocalDkti(buildDkti(formIdSelected)));
        } else {
            // The new id is the count plus one: with 3 drafts stored, the new one gets id 4.
            envoi.finTampon(false, dbDkti.addLocalDkti(buildDkti(taille + 1)));
        }
    }

    /**
     * The values of the file that FormEnvoi sends, in their order.
     */
    private Object[] valeursFichier() {
        // The order here is the order in which FormEnvoi sends the values. It mixes the int editor
        // id, Strings and doubles.
        return new Object[]{txtIdEditeur, txtNomEditeur, txtOnlineId, txtAnimateur, txtTypeDkti, txtDebut, txtFin,
                txtCommune, txtVillage, txtContact, valSuperficie, formLati, formLongi};
    }
}
