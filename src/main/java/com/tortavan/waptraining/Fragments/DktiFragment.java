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
import com.tortavan.waptraining.Models.Dkti;
import com.tortavan.waptraining.Models.Fichier;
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
 * Form for one DKTI record. "Sauvegarde temporaire" keeps a local draft in SQLite, "Sauvegarde
 * complète" checks the fields, writes them into a text file and uploads it. When formIdSelected
 * names an existing draft, the form is filled from it and both saves work on that row. The online
 * id and the measured area are not edited here: they are kept as stored.
 */
public class DktiFragment extends Fragment {

    private LinearLayout lytDkti;
    private AutoCompleteTextView editAnimateurDkti;
    private EditText editDebutDkti, editFinDkti;
    private Spinner editTypeDkti;
    private TextInputEditText editCommuneDkti, editVillageDkti, editContactDkti;
    private Button btnTamponDkti, btnCompleteDkti;

    private Context dktiContext = null;
    private DatabaseHandler dbDkti;
    private PrefManager prefManDkti;
    private MainActivity mainActivityInstance = null;
    private OkHttpClient client;

    private ArrayList<String> listeThemeDkti = new ArrayList<>();
    private ArrayAdapter<String> adapterThemeDkti;
    private Set autoCompleteSet;

    private int txtIdEditeur;
    private String txtNomEditeur;
    private String txtAnimateur, txtTypeDkti, txtDebut, txtFin, txtCommune, txtVillage, txtContact;
    /**
     * Kept as stored: "0" for a new record.
     */
    private String txtOnlineId = "0";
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

    public DktiFragment() {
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
        lytDkti = (LinearLayout) inflater.inflate(R.layout.fragment_dkti, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("DKTI");

        dktiContext = getContext();
        client = new OkHttpClient();
        prefManDkti = new PrefManager(dktiContext);
        dbDkti = new DatabaseHandler(dktiContext);
        autoCompleteSet = new HashSet();

        mainActivityInstance = (MainActivity) getActivity();
        mainActivityInstance.currentPositionByGps();
        if (mainActivityInstance.isCoordGpsFetch()) {
            tableauCoord = mainActivityInstance.currentPosition();
        } else {
            attendreGps = true;
        }

        editAnimateurDkti = (AutoCompleteTextView) lytDkti.findViewById(R.id.editAnimateurDkti);
        editTypeDkti = (Spinner) lytDkti.findViewById(R.id.editTypeDkti);
        editDebutDkti = (EditText) lytDkti.findViewById(R.id.editDebutDkti);
        editFinDkti = (EditText) lytDkti.findViewById(R.id.editFinDkti);
        editCommuneDkti = (TextInputEditText) lytDkti.findViewById(R.id.editCommuneDkti);
        editVillageDkti = (TextInputEditText) lytDkti.findViewById(R.id.editVillageDkti);
        editContactDkti = (TextInputEditText) lytDkti.findViewById(R.id.editContactDkti);
        btnTamponDkti = (Button) lytDkti.findViewById(R.id.btnTamponDkti);
        btnCompleteDkti = (Button) lytDkti.findViewById(R.id.btnCompleteDkti);

        recupDataProfil();
        loadSpinner();
        loadDatePicker(editDebutDkti);
        loadDatePicker(editFinDkti);

        calFile = Calendar.getInstance();
        int year = calFile.get(Calendar.YEAR);
        int month = calFile.get(Calendar.MONTH);
        currentDateFile = "Donnée envoyée le " + calFile.get(Calendar.DAY_OF_MONTH) + "/" + (month + 1) + "/" + year;

        loadLocalData();

        btnCompleteDkti.setOnClickListener(new View.OnClickListener() {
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

        btnTamponDkti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recupDataField();
                if (validateInputTampon()) {
                    sendDataTampon(tailleDB);
                }
            }
        });

        return lytDkti;
    }

    /**
     * Editor's id and name from the profile, and the themes whose domain starts with the DKTI
     * domain ("domaine___intitule___description" entries).
     */
    private void recupDataProfil() {
        txtIdEditeur = prefManDkti.getPrefUserId();
        txtNomEditeur = prefManDkti.getPrefUserNom();

        List<String> listeCount = prefManDkti.getPrefThemeIntitule();
        for (String item : listeCount) {
            String[] tabItem = item.split("___");
            if (tabItem[0].startsWith("DKTI")) {
                listeThemeDkti.add(tabItem[1]);
            }
        }
        if (listeThemeDkti.size() == 0)
            listeThemeDkti.add("Néant");
    }

    private void loadSpinner() {
        ArrayList<String> getTabCount = prefManDkti.getPrefNomAutoComplete();
        String[] tabAutoComplete = new String[getTabCount.size()];
        for (int i = 0; i < getTabCount.size(); i++) {
            tabAutoComplete[i] = getTabCount.get(i);
        }
        ArrayAdapter<String> adaptAutoComplete = new ArrayAdapter<String>(dktiContext, android.R.layout.simple_list_item_1, tabAutoComplete);
        editAnimateurDkti.setAdapter(adaptAutoComplete);

        adapterThemeDkti = new ArrayAdapter<String>(dktiContext, R.layout.support_simple_spinner_dropdown_item, listeThemeDkti);
        adapterThemeDkti.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        editTypeDkti.setAdapter(adapterThemeDkti);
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
     * Fills the form from the draft formIdSelected (> 0); otherwise only the animator's name is
     * prefilled from the profile.
     */
    private void loadLocalData() {
        tailleDB = dbDkti.countDkti();
        if (formIdSelected > 0) {
            Dkti editDkti = dbDkti.getLocalDkti(formIdSelected);
            editAnimateurDkti.setText(editDkti.getAnimateur());
            choisirDansSpinner(editTypeDkti, adapterThemeDkti, editDkti.getType_intervention());
            editDebutDkti.setText(editDkti.getDebut());
            editFinDkti.setText(editDkti.getFin());
            editCommuneDkti.setText(editDkti.getCommune());
            editVillageDkti.setText(editDkti.getVillage());
            editContactDkti.setText(editDkti.getContact_grp());
            txtOnlineId = editDkti.getOnline_id();
            valSuperficie = editDkti.getSuperficie_mesure();
            formLati = editDkti.getLati();
            formLongi = editDkti.getLongi();
            dbExiste = true;
        } else {
            editAnimateurDkti.setText(txtNomEditeur);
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
        txtAnimateur = editAnimateurDkti.getText().toString().trim();
        txtTypeDkti = editTypeDkti.getSelectedItem() == null ? "" : editTypeDkti.getSelectedItem().toString();
        txtDebut = editDebutDkti.getText().toString().trim();
        txtFin = editFinDkti.getText().toString().trim();
        txtCommune = editCommuneDkti.getText().toString().trim();
        txtVillage = editVillageDkti.getText().toString().trim();
        txtContact = editContactDkti.getText().toString().trim();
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

    /**
     * Checks for the complete save; every field is checked so all errors show at once. A stored
     * draft keeps its coordinates, a new record takes the GPS ones.
     */
    private boolean validateInput() {
        refreshGps();
        boolean valid = true;
        if (txtAnimateur.isEmpty() || txtAnimateur.length() < 4) {
            editAnimateurDkti.setError("Veuillez entrer au moins 4 caractères");
            valid = false;
        } else {
            editAnimateurDkti.setError(null);
        }
        if (txtDebut.isEmpty() || txtDebut.length() < 8) {
            editDebutDkti.setError("Veuillez entrer une date JJ-MM-AA");
            valid = false;
        } else {
            editDebutDkti.setError(null);
        }
        if (txtFin.isEmpty() || txtFin.length() < 8) {
            editFinDkti.setError("Veuillez entrer une date JJ-MM-AA");
            valid = false;
        } else {
            editFinDkti.setError(null);
        }
        if (txtCommune.isEmpty() || txtCommune.length() < 3) {
            editCommuneDkti.setError("Commune incorrecte");
            valid = false;
        } else {
            editCommuneDkti.setError(null);
        }
        if (txtVillage.isEmpty() || txtVillage.length() < 3) {
            editVillageDkti.setError("Village incorrecte");
            valid = false;
        } else {
            editVillageDkti.setError(null);
        }
        if (txtContact.isEmpty() || txtContact.length() < 3) {
            editContactDkti.setError("Veuillez entrer au moins 3 caractères");
            valid = false;
        } else {
            editContactDkti.setError(null);
        }
        if (txtTypeDkti.isEmpty())
            txtTypeDkti = "Neant";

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
        refreshGps();
        final Calendar c = Calendar.getInstance();
        String aujourdhui = c.get(Calendar.DAY_OF_MONTH) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.YEAR);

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

        formLati = tableauCoord[0];
        formLongi = tableauCoord[1];

        String txtAutoComplete = transformNom(txtAnimateur);
        if (!autoCompleteSet.contains(txtAutoComplete))
            autoCompleteSet.add(txtAutoComplete);
        prefManDkti.setPrefNomAutoComplete(autoCompleteSet);
        return true;
    }

    /**
     * Updates the draft formIdSelected, or inserts a new one with id count + 1.
     */
    private void sendDataTampon(int taille) {
        if (dbExiste) {
            int isUpdated = dbDkti.updateLocalDkti(new Dkti(formIdSelected, txtOnlineId, txtAnimateur, txtTypeDkti,
                    txtDebut, txtFin, txtCommune, txtVillage, txtContact, valSuperficie, formLati, formLongi));
            if (isUpdated >= 1) {
                dialogueBox("TemporaireModOk");
            } else {
                dialogueBox("TemporaireErreur");
            }
        } else {
            long insertLocal = dbDkti.addLocalDkti(new Dkti(taille + 1, txtOnlineId, txtAnimateur, txtTypeDkti,
                    txtDebut, txtFin, txtCommune, txtVillage, txtContact, valSuperficie, formLati, formLongi));
            if (insertLocal >= 1) {
                dialogueBox("TemporaireOk");
            } else {
                dialogueBox("TemporaireErreur");
            }
        }
    }

    /**
     * Writes the fields, joined by SEPARATOR, into a new "dkti*.txt" in the app's Documents
     * folder.
     */
    private String generateFile() {
        String dataString =
                txtIdEditeur + SEPARATOR +
                        txtNomEditeur + SEPARATOR +
                        txtOnlineId + SEPARATOR +
                        txtAnimateur + SEPARATOR +
                        txtTypeDkti + SEPARATOR +
                        txtDebut + SEPARATOR +
                        txtFin + SEPARATOR +
                        txtCommune + SEPARATOR +
                        txtVillage + SEPARATOR +
                        txtContact + SEPARATOR +
                        valSuperficie + SEPARATOR +
                        formLati + SEPARATOR +
                        formLongi;
        String resultat = "";
        try {
            fileData = File.createTempFile("dkti", ".txt", dktiContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS));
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
        final String urlSaveDkti = getString(R.string.app_url_api) + "dkti";
        final File file = fileData;
        final AsyncTask<Integer, Integer, String> asyncTask = new AsyncTask<Integer, Integer, String>() {
            @Override
            protected String doInBackground(Integer... params) {
                String response = null;
                try {
                    String filePath = file.getName();
                    MultipartBody requestBody = RequestBuilder.uploadRequestBody(filePath, getFileExt(filePath), "dktiUploadToken", file, "dkti");
                    CountingRequestBody countingRequestBody = new CountingRequestBody(requestBody, new CountingRequestBody.Listener() {
                        @Override
                        public void onRequestProgress(long bytesWritten, long contentLength) {
                            float percentage = 100f * bytesWritten / contentLength;
                            if (percentage >= 0) publishProgress(Math.round(percentage));
                        }
                    });
                    response = ApiOkHttp.POST(client, urlSaveDkti, countingRequestBody);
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
                        dbDkti.deleteLocalDkti(new Dkti(formIdSelected, txtOnlineId, txtAnimateur, txtTypeDkti,
                                txtDebut, txtFin, txtCommune, txtVillage, txtContact, valSuperficie, formLati, formLongi));
                    }
                    int hour = calFile.get(Calendar.HOUR_OF_DAY);
                    int minute = calFile.get(Calendar.MINUTE);
                    currentDateFile = currentDateFile + "  à  " + hour + "h" + ":" + minute + "min";
                    dbDkti.addLocalFichier(new Fichier(txtTypeDkti.substring(0, Math.min(15, txtTypeDkti.length())), txtCommune + " " + txtVillage, currentDateFile));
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
