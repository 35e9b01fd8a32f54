/*
 * Holds the helpers a data-entry fragment builds once in onCreateView and then calls from its
 * buttons. PrefManager lookups fill the spinners and the name autocomplete, static checks set
 * errors on EditText fields, and position() picks up MainActivity's GPS fix once it becomes
 * available. A draft save ends in finTampon, and a complete save ends in envoyer, which writes the
 * values to a temp text file and posts it from an AsyncTask. Both routes end in dialogueBox, whose
 * success answers replace the form with ThemeFragment. The instance keeps state between calls: the
 * coordinates, the retained names, and the temp file and progress dialog, which each envoyer call
 * reassigns.
 */
package com.tortavan.waptraining.Fragments;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.tortavan.waptraining.Activities.MainActivity;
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
 * What the DKTI, Suivi DKTI and Reboisement forms share: the GPS position, the profile's themes,
 * organisations and names for the spinners and the autocomplete, the date fields, the answer
 * dialogs and the complete save (text file, upload with a progress bar, history entry). Each form
 * keeps its own fields, checks, record and database calls.
 */
class FormEnvoi {

    /**
     * Called on an "ok" answer, before the history entry is added: the form deletes its draft.
     */
    interface ApresEnvoi {
        /**
         * Runs on the main thread from onPostExecute, so it may touch views and the database the
         * same way the fragment does.
         */
        void envoiOk();
    }

    /**
     * Goes only between two consecutive values: n values give n - 1 separators, with none before
     * the first value or after the last.
     */
    private static final String SEPARATOR = "\n\r***\n\r";

    private final Fragment frag;
    private final PrefManager prefMan;
    private final DatabaseHandler db;
    /**
     * Temp file prefix, endpoint after app_url_api and part name, all the same for a form.
     */
    private final String nomEnvoi;
    private final String tokenEnvoi;
    private final OkHttpClient client;
    /**
     * Starts empty for each FormEnvoi, so it holds only the names retained through this instance;
     * retenirNom passes the whole set to setPrefNomAutoComplete.
     */
    private final Set autoCompleteSet;

    private final MainActivity mainActivityInstance;
    /**
     * Fallback coordinates used until MainActivity reports a GPS fix.
     */
    private double[] tableauCoord = new double[]{10.311, 1.382};
    /**
     * True while no fix was available at construction; position() keeps asking MainActivity until
     * one arrives and then stops asking.
     */
    private boolean attendreGps = false;

    private File fileData;
    /**
     * Both are reassigned on every envoyer call; the upload task reaches the dialog through this
     * field.
     */
    private ProgressDialog pDialogFile;

    FormEnvoi(Fragment frag, PrefManager prefMan, DatabaseHandler db, String nomEnvoi, String tokenEnvoi) {
        this.frag = frag;
        this.prefMan = prefMan;
        this.db = db;
        this.nomEnvoi = nomEnvoi;
        this.tokenEnvoi = tokenEnvoi;
        // One client per form instance, reused by each upload made from that form.
        client = new OkHttpClient();
        autoCompleteSet = new HashSet();

        // Precondition: the fragment is attached to a MainActivity when this runs, as it is in
        // onCreateView; otherwise the cast or the calls on the activity fail.
        mainActivityInstance = (MainActivity) frag.getActivity();
        // Asks for a position before reading isCoordGpsFetch, so a fix already held by the
        // activity is taken at once.
        mainActivityInstance.currentPositionByGps();
        if (mainActivityInstance.isCoordGpsFetch()) {
            tableauCoord = mainActivityInstance.currentPosition();
        } else {
            attendreGps = true;
        }
    }

    /**
     * The GPS fix if MainActivity has one by now, else the last known or fallback coordinates.
     */
    double[] position() {
        // After the first fix, no further calls reach MainActivity and tableauCoord stays fixed
        // for this instance.
        if (attendreGps) {
            mainActivityInstance.currentPositionByGps();
            if (mainActivityInstance.isCoordGpsFetch()) {
                tableauCoord = mainActivityInstance.currentPosition();
                attendreGps = false;
            }
        }
        return tableauCoord;
    }

    /**
     * Themes whose domain starts with domaine ("domaine___intitule___description" entries), or
     * "Néant".
     */
    ArrayList<String> themes(String domaine) {
        ArrayList<String> liste = new ArrayList<>();
        List<String> listeCount = prefMan.getPrefThemeIntitule();
        for (String item : listeCount) {
            // For example, with domaine "Reboisement", the entry "Reboisement___Plantation___text"
            // adds "Plantation". The match uses startsWith, and any matching entry needs at least
            // two parts.
            String[] tabItem = item.split("___");
            if (tabItem[0].startsWith(domaine)) {
                liste.add(tabItem[1]);
            }
        }
        // The placeholder keeps the spinner from being empty, so it always has a selected item.
        if (liste.size() == 0)
            liste.add("Néant");
        return liste;
    }

    ArrayList<String> organisations() {
        ArrayList<String> liste = new ArrayList<>();
        List<String> orgCount = prefMan.getPrefOrgForm();
        for (String item : orgCount) {
            liste.add(item);
        }
        // The same organisation the fragments use as their default when no organisation is
        // selected.
        if (liste.size() == 0)
            liste.add("RBT-WAP/GIC-WAP");
        return liste;
    }

    void loadAutoComplete(AutoCompleteTextView editNom) {
        ArrayList<String> getTabCount = prefMan.getPrefNomAutoComplete();
        // The names are read once, so names retained later show up only after loadAutoComplete
        // runs again.
        String[] tabAutoComplete = new String[getTabCount.size()];
        for (int i = 0; i < getTabCount.size(); i++) {
            tabAutoComplete[i] = getTabCount.get(i);
        }
        ArrayAdapter<String> adaptAutoComplete = new ArrayAdapter<String>(frag.getContext(), android.R.layout.simple_list_item_1, tabAutoComplete);
        editNom.setAdapter(adaptAutoComplete);
    }

    ArrayAdapter<String> remplirSpinner(Spinner spin, ArrayList<String> liste) {
        // Returns the adapter so choisirDansSpinner can later look up, or insert, a stored value.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(frag.getContext(), R.layout.support_simple_spinner_dropdown_item, liste);
        adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        spin.setAdapter(adapter);
        return adapter;
    }

    /**
     * Selects the stored value; a value missing from the list is put first.
     */
    static void choisirDansSpinner(Spinner spin, ArrayAdapter<String> adapter, String valeur) {
        // getPosition returns -1 for an absent value. For example, adapter ["A","B"] with valeur
        // "C" becomes ["C","A","B"] with position 0 selected, so a stored choice survives even
        // when the lists have changed.
        int pos = adapter.getPosition(valeur);
        if (pos < 0) {
            adapter.insert(valeur, 0);
            pos = 0;
        }
        spin.setSelection(pos);
    }

    /**
     * Opens a DatePickerDialog when the field gains focus and writes the date as d-M-yyyy.
     */
    void loadDatePicker(final EditText editDate) {
        editDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Opens only when focus is gained, so a field that already has focus does not
                // reopen the picker until focus leaves it. The picker starts at today, not at the
                // field's current text.
                if (hasFocus) {
                    final Calendar c = Calendar.getInstance();
                    DatePickerDialog datePickerDialog = new DatePickerDialog(frag.getContext(),
                            new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                    // monthOfYear is zero-based. Day 5 with month index 2 gives
                                    // "5-3-" followed by the year, with no zero padding, so the
                                    // shortest date is 8 characters.
                                    editDate.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                                }
                            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.show();
                }
            }
        });
    }

    /**
     * Today as d-M-yyyy, the default date of a draft.
     */
    static String aujourdhui() {
        final Calendar c = Calendar.getInstance();
        // Same unpadded format as the picker writes, so drafts and picked dates look alike.
        return c.get(Calendar.DAY_OF_MONTH) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.YEAR);
    }

    static boolean checkLongueur(EditText edit, String valeur, int longueur, String message) {
        // A failing field shows message, and a passing field clears any earlier error. With
        // longueur 4, "Abc" fails and "Abcd" passes.
        if (valeur.isEmpty() || valeur.length() < longueur) {
            edit.setError(message);
            return false;
        }
        edit.setError(null);
        return true;
    }

    static boolean checkNombre(EditText edit, String valeur) {
        // Checks only that the field is not empty; recupDataField in the fragment turns text that
        // is not a number into 0.
        if (valeur.isEmpty()) {
            edit.setError("Doit être au moins 0");
            return false;
        }
        edit.setError(null);
        return true;
    }

    /**
     * Keeps the name, written as transformNom does, for the autocomplete.
     */
    void retenirNom(String nom) {
        String txtAutoComplete = transformNom(nom);
        // The preference is written on every call, even when the name was already in the set.
        if (!autoCompleteSet.contains(txtAutoComplete))
            autoCompleteSet.add(txtAutoComplete);
        prefMan.setPrefNomAutoComplete(autoCompleteSet);
    }

    private static String transformNom(String nomAutoCom) {
        // Every word but the last is upper-cased, and the last is capitalised. For example, "aa bb
        // cc" gives " AA", then " AA BB", then "AA BB Cc". A single word "xyz" gives " Xyz",
        // because trim runs before the last word is appended. The last word must not be empty.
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
     * The answer to a draft save: resultat is the count of updated rows (modif) or the new row id.
     */
    void finTampon(boolean modif, long resultat) {
        // A failed insert (-1) or zero updated rows both lead to TemporaireErreur.
        if (resultat >= 1) {
            dialogueBox(modif ? "TemporaireModOk" : "TemporaireOk");
        } else {
            dialogueBox("TemporaireErreur");
        }
    }

    /**
     * The complete save: the values, joined by SEPARATOR, go into a new "nomEnvoi*.txt" in the
     * app's Documents folder, which is uploaded in an AsyncTask with a progress bar. On "ok" the
     * form's apres runs, the record goes to the history as theme (15 characters at most) and lieu,
     * and the file is deleted.
     */
    void envoyer(Object[] valeurs, final String theme, final String lieu, final ApresEnvoi apres) {
        // Cannot be cancelled, so the form stays covered until the write fails or onPostExecute
        // dismisses it.
        pDialogFile = new ProgressDialog(frag.getContext());
        pDialogFile.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pDialogFile.setCancelable(false);
        pDialogFile.setMessage("Sauvegarde complète en cours ...");
        pDialogFile.show();

        String dataString = "";
        // Values are joined with string concatenation, so numbers are written in decimal and null
        // as "null". For example, ["a", 3, null] gives "a", SEP, "3", SEP, "null".
        for (int i = 0; i < valeurs.length; i++) {
            dataString = dataString + (i > 0 ? SEPARATOR : "") + valeurs[i];
        }
        try {
            // createTempFile puts a generated part between the prefix and ".txt" and requires a
            // prefix of at least three characters.
            fileData = File.createTempFile(nomEnvoi, ".txt", frag.getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS));
            FileWriter fileWrite = new FileWriter(fileData);
            // The inner finally closes the writer even when write throws; that IOException then
            // reaches the outer catch.
            try {
                fileWrite.write(dataString);
                fileWrite.flush();
            } finally {
                fileWrite.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The dialog must be dismissed here because no task will dismiss it. The upload does
            // not start.
            pDialogFile.dismiss();
            dialogueBox("Impossible d'écrire le fichier de données.");
            return;
        }

        pDialogFile.setProgress(0);
        // The endpoint is app_url_api with nomEnvoi appended directly.
        final String urlSave = frag.getString(R.string.app_url_api) + nomEnvoi;
        // A final copy is needed because the anonymous task reads it, and it pins this call's file
        // even if fileData is later reassigned.
        final File file = fileData;
        final AsyncTask<Integer, Integer, String> asyncTask = new AsyncTask<Integer, Integer, String>() {
            @Override
            protected String doInBackground(Integer... params) {
                String response = null;
                try {
                    String filePath = file.getName();
                    // The extension is the text after the last dot of the generated name, here
                    // "txt".
                    MultipartBody requestBody = RequestBuilder.uploadRequestBody(filePath, getFileExt(filePath), tokenEnvoi, file, nomEnvoi);
                    CountingRequestBody countingRequestBody = new CountingRequestBody(requestBody, new CountingRequestBody.Listener() {
                        @Override
                        public void onRequestProgress(long bytesWritten, long contentLength) {
                            // For example, 512 of 2048 bytes gives 25.0 and publishes 25. A
                            // negative result or NaN, from an unknown or zero length, fails the
                            // check and is skipped.
                            float percentage = 100f * bytesWritten / contentLength;
                            if (percentage >= 0) publishProgress(Math.round(percentage));
                        }
                    });
                    // An IOException leaves response null, and onPostExecute reports that as an
                    // interrupted connection.
                    response = ApiOkHttp.POST(client, urlSave, countingRequestBody);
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
                    apres.envoiOk();
                    Calendar maintenant = Calendar.getInstance();
                    int hour = maintenant.get(Calendar.HOUR_OF_DAY);
                    int minute = maintenant.get(Calendar.MINUTE);
                    // Minutes are not padded: 9 hours and 5 minutes give "9h:5min".
                    String currentDateFile = "Donnée envoyée le " + maintenant.get(Calendar.DAY_OF_MONTH) + "/" + (maintenant.get(Calendar.MONTH) + 1) + "/" + maintenant.get(Calendar.YEAR) + "  à  " + hour + "h" + ":" + minute + "min";
                    // A 20-character theme keeps its first 15 characters; a shorter theme is kept
                    // whole.
                    db.addLocalFichier(new Fichier(theme.substring(0, Math.min(15, theme.length())), lieu, currentDateFile));
                    // Deleted only on success; on "duplique" or an error the file stays in the
                    // Documents folder.
                    file.delete();
                    dialogueBox("ok");
                } else if (serverResponse.equalsIgnoreCase("duplique")) {
                    dialogueBox("duplique");
                } else {
                    Log.e("*****PROGRESS RESULT", "Erreur onPostExecute " + serverResponse);
                    // Any other body is shown as-is under the "Erreur !!!" text in dialogueBox.
                    dialogueBox(serverResponse);
                }
            }
        };
        asyncTask.execute();
    }

    private static String getFileExt(String fileName) {
        return fileName.substring((fileName.lastIndexOf(".") + 1), fileName.length());
    }

    /**
     * Keys are matched case-insensitively. The four success keys also leave the form through
     * afficherFrag, while the error keys keep the form open so the user can retry.
     */
    private void dialogueBox(String serverResponse) {
        CustomDialogView cdv = new CustomDialogView();
        if (serverResponse.equalsIgnoreCase("ok")) {
            cdv.showCustomDialog(frag.getActivity(), "Données sauvegardées et envoyées avec succès !", 1);
            afficherFrag();
        } else if (serverResponse.equalsIgnoreCase("duplique")) {
            cdv.showCustomDialog(frag.getActivity(), "Donnée doublon. Veuillez corriger les informations et renvoyer.\n Merci", 2);
            afficherFrag();
        } else if (serverResponse.equalsIgnoreCase("TemporaireOk")) {
            cdv.showCustomDialog(frag.getActivity(), "Enregistrement temporaire effectué avec succès. \n Merci", 1);
            afficherFrag();
        } else if (serverResponse.equalsIgnoreCase("TemporaireModOk")) {
            cdv.showCustomDialog(frag.getActivity(), "Données temporaires modifiées avec succès.", 1);
            afficherFrag();
        } else if (serverResponse.equalsIgnoreCase("TemporaireErreur")) {
            cdv.showCustomDialog(frag.getActivity(), "Erreur lors de l'enregistrement temporaire. Veuillez réessayer s'il vous plait", 0);
        } else if (serverResponse.equalsIgnoreCase("connexion_interrompue")) {
            cdv.showCustomDialog(frag.getActivity(), "Connexion interrompue. Veuillez vérifier votre connexion internet et réessayer", 0);
        } else {
            cdv.showCustomDialog(frag.getActivity(), "Erreur !!! \n" + serverResponse, 0);
        }
    }

    private void afficherFrag() {
        FragmentTransaction fragTransac = frag.getParentFragmentManager().beginTransaction();
        // Replaces the container's fragment without adding to the back stack, so Back does not
        // return to the sent form.
        fragTransac.replace(R.id.lytMainActivity, ThemeFragment.newInstance("Ok", "Ok"));
        fragTransac.commit();
    }
}
