/*
 * onCreate fills the fields from the stored profile. A tap reads the fields into the txt* strings,
 * validates them, shows a progress dialog and posts them asynchronously with OkHttp. The OkHttp
 * callbacks run off the main thread and move all UI work back with runOnUiThread. A 2xx response
 * rebuilds the stored User from the submitted strings, keeping the saved creation date and storing
 * no image, then closes the screen. A network failure or any other status shows an error dialog.
 */
package com.tortavan.waptraining.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.tortavan.waptraining.Models.User;
import com.tortavan.waptraining.R;
import com.tortavan.waptraining.Utils.CustomDialogView;
import com.tortavan.waptraining.Utils.PrefManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Modification du profil affiché par ProfilFragment. Les champs sont vérifiés comme dans
 * RegisterActivity, puis envoyés en multipart à "update" ; une réussite les enregistre dans
 * PrefManager.
 */
public class UpdateActivity extends AppCompatActivity {

    /**
     * editPays gets no adapter here; afficherProfil only selects among the items it already holds.
     */
    private Spinner editTitre, editPays;
    private TextInputEditText editNom, editIdent, editEmail, editVille, editTel1;
    private TextView txtCreatedAt;
    private Button btnUpdate;
    /**
     * Captured at click time and read later by the callback, so the saved profile holds the values
     * that were sent, not any edits made while the request ran.
     */
    private String txtTitre, txtNom, txtIdent, txtEmail, txtVille, txtTel1, txtPays;
    /**
     * reponseOkHttp is written on the OkHttp thread and read inside the Runnable posted to the UI
     * thread.
     */
    private String urlUpdate = "", reponseOkHttp = "";

    private ArrayAdapter<String> adapterListeTitre;
    private PrefManager prefManUpdate;
    private ProgressDialog progressDialog;
    /**
     * Lets the anonymous OkHttp callbacks reach runOnUiThread.
     */
    private Activity updateActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        getSupportActionBar().setTitle("Modifier le profil");
        updateActivity = this;
        prefManUpdate = new PrefManager(this);

        editTitre = findViewById(R.id.editTitre);
        editNom = findViewById(R.id.editNom);
        editIdent = findViewById(R.id.editIdent);
        editEmail = findViewById(R.id.editEmail);
        editPays = findViewById(R.id.editPays);
        editVille = findViewById(R.id.editVille);
        editTel1 = findViewById(R.id.editTel1);
        txtCreatedAt = findViewById(R.id.txtCreatedAt);
        btnUpdate = findViewById(R.id.btnUpdate);

        //----------------  Remplissage SPINNER TITRES
        String[] listeTitres = new String[]{"Formateur","Superviseur", "Conseiller technique"};

        adapterListeTitre = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, listeTitres);
        adapterListeTitre.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        editTitre.setAdapter(adapterListeTitre);

        // Must come after setAdapter, because afficherProfil looks up the stored title in
        // adapterListeTitre.
        afficherProfil();

        //---------- Bouton MODIFIER
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtNom = editNom.getText().toString().trim();
                txtIdent = editIdent.getText().toString().trim();
                // The title spinner always has three items, so it has a selected item. Spinners
                // select index 0 by default.
                txtTitre = editTitre.getSelectedItem().toString();
                txtEmail = editEmail.getText().toString().trim();
                txtPays = editPays.getSelectedItem().toString();
                txtVille = editVille.getText().toString().trim();
                txtTel1 = editTel1.getText().toString().trim();

                // The dialog is shown only for valid input. Each callback path dismisses it.
                boolean check = validateInputUpdate();
                if (check) {
                    progressDialog =  new ProgressDialog(UpdateActivity.this);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setMessage("Modification en cours ...");
                    progressDialog.show();
                    sendUpdateData();
                }
            }
        });
    }

    //Pré-remplissage avec le profil enregistré
    private void afficherProfil() {
        editNom.setText(prefManUpdate.getPrefUserNom());
        editIdent.setText(prefManUpdate.getPrefUserIdent());
        editEmail.setText(prefManUpdate.getPrefUserEmail());
        editVille.setText(prefManUpdate.getPrefUserVille());
        editTel1.setText(prefManUpdate.getPrefUserTel1());
        txtCreatedAt.setText("Enregistré le : " + prefManUpdate.getPrefUserCreated());

        // getPosition returns -1 when the stored title is not in the list. The spinner then stays
        // on its first entry, "Formateur".
        int posTitre = adapterListeTitre.getPosition(prefManUpdate.getPrefUserTitre());
        if (posTitre >= 0) {
            editTitre.setSelection(posTitre);
        }

        String paysU = prefManUpdate.getPrefUserPays();
        // The match ignores case, and the loop does not stop, so the last matching entry wins.
        // With no match the default selection stays.
        for (int i = 0; i < editPays.getCount(); i++) {
            if (editPays.getItemAtPosition(i).toString().equalsIgnoreCase(paysU)) {
                editPays.setSelection(i);
            }
        }
    }

    //------------------- Valider Saisie (règles de RegisterActivity)
    public boolean validateInputUpdate() {
        // Each check runs whatever the earlier results, so every bad field shows its error
        // together.
        boolean isValid = true;

        // Valider le nom complet
        if (txtNom.isEmpty() || txtNom.length() < 3){
            editNom.setError("Veuillez entrer votre nom complet");
            isValid = false ;
        } else {
            editNom.setError(null);
        }

        // Valider l'identifiant
        if (txtIdent.isEmpty() || txtIdent.length() < 3){
            editIdent.setError("Veuillez entrer au moins 3 caractères");
            isValid = false ;
        } else {
            editIdent.setError(null);
        }

        // Valider l'email
        if (txtEmail.isEmpty() || txtEmail.length() < 3 || !txtEmail.contains("@") || txtEmail.contains(" ")){
            editEmail.setError("Adresse email incorrecte");
            isValid = false ;
        } else {
            editEmail.setError(null);
        }

        // Valider la ville
        if (txtVille.isEmpty() || txtVille.length() < 3){
            editVille.setError("Veuillez entrer au moins 3 caractères");
            isValid = false ;
        } else {
            editVille.setError(null);
        }

        //----------- Controle du numero 1
        if (txtTel1.isEmpty() || txtTel1.length() < 6 || txtTel1.length() > 15){
            editTel1.setError("Numéro de téléphone incorrect");
            isValid = false ;
        } else {
            editTel1.setError(null);
        }

        return isValid;
    }

    //------------ Envoi des données vers le serveur (POST multipart, comme RegisterActivity)
    private void sendUpdateData() {
        // final so the callback can reuse it when rebuilding the stored User.
        final int idUser = prefManUpdate.getPrefUserId();

        // The path is appended directly to the app_url_api resource, so that resource must end
        // with a separator.
        urlUpdate = getString(R.string.app_url_api) + "update" ;

        // FORM makes the body multipart/form-data. Every value, including the id, is sent as a
        // text part.
        MultipartBody.Builder multiBodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        multiBodyBuilder.addFormDataPart("id", String.valueOf(idUser));
        multiBodyBuilder.addFormDataPart("nom_complet", txtNom);
        multiBodyBuilder.addFormDataPart("identifiant", txtIdent);
        multiBodyBuilder.addFormDataPart("titre", txtTitre);
        multiBodyBuilder.addFormDataPart("email", txtEmail);
        multiBodyBuilder.addFormDataPart("pays", txtPays);
        multiBodyBuilder.addFormDataPart("ville", txtVille);
        multiBodyBuilder.addFormDataPart("tel1", txtTel1);

        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(urlUpdate)
                .header("Accept","application/json")
                .post(multiBodyBuilder.build())
                .build();

        // enqueue returns at once. Exactly one of onFailure or onResponse runs later on an OkHttp
        // worker thread.
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                progressDialog.dismiss();
                // Kept in the field because the Runnable below reads it on the UI thread.
                reponseOkHttp = e.getMessage();
                updateActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialogueBox(reponseOkHttp);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                progressDialog.dismiss();
                // The body is read and discarded. Only the status code decides the outcome.
                response.body().string();

                // isSuccessful is true for codes 200 to 299.
                if (response.isSuccessful()) {
                    // created_at n'est pas modifiable ; l'image n'est pas gardée (comme au login)
                    User user = new User(idUser, txtNom, txtIdent, txtTitre, txtEmail, txtPays, txtVille, txtTel1, null, prefManUpdate.getPrefUserCreated());
                    // The profile is written before the screen closes, so the stored profile
                    // matches what the server accepted.
                    prefManUpdate.setUserCredentials(user);
                    updateActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A success closes the screen without a message.
                            finish();
                        }
                    });
                } else {
                    // A rejected request shows only its status, for example "Code 422".
                    reponseOkHttp = "Code " + response.code();
                    updateActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialogueBox(reponseOkHttp);
                        }
                    });
                }
            }
        });
    }

    //------- Boite de dialogue d'erreur
    private void dialogueBox(String message) {
        CustomDialogView customDialogView = new CustomDialogView();
        // The caller's message is appended after the fixed French text.
        customDialogView.showCustomDialog(UpdateActivity.this, "Erreur lors de la modification du profil. \n Veuillez réessayer s'il vous plait. \n " + message, 0);
    }
}
