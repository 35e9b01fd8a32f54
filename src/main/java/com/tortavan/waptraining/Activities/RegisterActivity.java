/*
 * Runs a sign-up screen: the user fills a form, picks a title and a country from two spinners, and
 * taps a button to register. On tap, the text fields are copied into the txt* fields,
 * validateInputRegister checks them and marks bad inputs, and only if every check passes is
 * sendRegisterData called. That method posts the values as a multipart form with OkHttp and turns
 * the HTTP status into either a jump to LoginActivity or a dialog from dialogueBox.
 * sendRegisterDataOld posts the same values as JSON through Volley to a different URL. Validation
 * must run before either send method because both take substrings of the first name and read
 * txtTel2 as validation leaves it.
 */
package com.tortavan.waptraining.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.textfield.TextInputEditText;
import com.tortavan.waptraining.R;
import com.tortavan.waptraining.Utils.ApiVolley;
import com.tortavan.waptraining.Utils.CountingRequestBody;
import com.tortavan.waptraining.Utils.CustomDialogView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {

    /**
     * Title and country spinners; their selection listeners keep txtTitre and txtPays current.
     */
    private Spinner editTitre, editPays;
    private TextInputEditText editNom, editPrenom, editIdent, editEmail, editVille, editTel1, editTel2, editPassword;
    private Button btnRegister;
    /**
     * Form values shared between the click handler, validateInputRegister and the send methods;
     * they stay null until the first tap or spinner selection.
     */
    private String txtTitre, txtNom, txtPrenom, txtIdent, txtEmail, txtVille, txtTel1, txtTel2, txtPassword, txtPays;
    /**
     * reponseOkHttp carries the outcome from OkHttp's background callback into the Runnable that
     * shows the dialog on the UI thread.
     */
    private String urlRegister = "", reponseOkHttp = "";

    private ArrayAdapter<String> adapterListeTitre;
    private TextView txtLogin;
    private ProgressDialog progressDialog;
    /**
     * Kept so the OkHttp callbacks can reach runOnUiThread without referring to the outer class.
     */
    private Activity registerActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        registerActivity = this;

        editTitre = findViewById(R.id.editTitre);
        editNom = findViewById(R.id.editNom);
        editPrenom = findViewById(R.id.editPrenom);
        editIdent = findViewById(R.id.editIdent);
        editEmail = findViewById(R.id.editEmail);
        editPays = findViewById(R.id.editPays);
        editVille = findViewById(R.id.editVille);
        editTel1 = findViewById(R.id.editTel1);
        editTel2 = findViewById(R.id.editTel2);
        editPassword = findViewById(R.id.editPassword);
        btnRegister = findViewById(R.id.btnRegister);
        txtLogin = findViewById(R.id.txtLogin);
        // Adds the underline flag to the existing paint flags so the login text looks like a link.
        txtLogin.setPaintFlags(txtLogin.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        //----------------  Remplissage SPINNER TITRES
        String[] listeTitres = new String[]{"Formateur","Superviseur", "Conseiller technique"};

        // The same layout is used for the closed spinner and for its drop-down rows.
        adapterListeTitre = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, listeTitres);
        adapterListeTitre.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        editTitre.setAdapter(adapterListeTitre);

        editTitre.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Keeps the displayed label itself, which is sent as the "titre" form field.
                txtTitre = adapterView.getItemAtPosition(i).toString();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        //------------- Quand Spinner PAYS change
        editPays.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Each country change overwrites both phone fields with a prefix, so any number
                // already typed is lost.
                txtPays = adapterView.getItemAtPosition(i).toString();

                // Resource strings are compared case-insensitively; any selection other than the
                // first two matches falls into the last branch.
                String res_benin = getResources().getString(R.string.pays_benin);
                String res_Burkina = getResources().getString(R.string.pays_burkina);
                String res_Niger = getResources().getString(R.string.pays_niger);

                if (txtPays.equalsIgnoreCase(res_benin)) {
                    editTel1.setText("+229 ");
                    editTel2.setText("+229 ");
                } else if (txtPays.equalsIgnoreCase(res_Burkina)) {
                    editTel1.setText("+226 ");
                    editTel2.setText("+226 ");
                } else {
                    editTel1.setText("+227 ");
                    editTel2.setText("+227 ");
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        //---------- Bouton ENREGISTRER
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Values are trimmed here, so the trailing space after a prefix such as "+229 " is
                // gone before validation.
                txtNom = editNom.getText().toString().trim();
                txtPrenom = editPrenom.getText().toString().trim();
                txtIdent = editIdent.getText().toString().trim();
                txtEmail = editEmail.getText().toString().trim();
                txtVille = editVille.getText().toString().trim();
                txtTel1 = editTel1.getText().toString().trim();
                txtTel2 = editTel2.getText().toString().trim();
                // The password is not trimmed, so spaces count toward its length.
                txtPassword = editPassword.getText().toString();

                // Every field is checked so all errors show at once; the request is sent only when
                // all pass.
                boolean check = validateInputRegister();
                if (check) {
                    // The progress dialog is dismissed by whichever network callback finishes the
                    // request.
                    progressDialog =  new ProgressDialog(RegisterActivity.this);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setMessage("Enregistrement en cours ...");
                    progressDialog.show();
                    sendRegisterData(); // Envoi les données vers Serveur
                }
            }
        });

        //---------- Bouton Va vers Page Connexion
        txtLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes to the login screen and finishes this one so Back does not return to the
                // form.
                Intent loginIntent =  new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(loginIntent);
                finish();
            }
        });

    }

    //------------------- FonctionValdier Saisie
    public boolean validateInputRegister() {
        // Starts true and only flips to false, so a single failed rule rejects the form while
        // later rules still set their own errors.
        boolean isValid = true;

        // Valider le nom de famille
        if (txtNom.isEmpty() || txtNom.length() < 3){
            // Applies to names shorter than 3 characters, e.g. "Li" (length 2) is rejected.
            editNom.setError("Veuillez entrer votre nom de famille");
            isValid = false ;
        } else {
            editNom.setError(null);
        }

        // Valider le prenom
        if (txtPrenom.isEmpty() || txtPrenom.length() < 3){
            editPrenom.setError("Veuillez entrer votre prénom");
            isValid = false ;
        } else {
            editPrenom.setError(null);
        }

         // Valider l'identifiant
        if (txtIdent.isEmpty() || txtIdent.length() < 3){
            editIdent.setError("Veuillez entrer au moins 3 caractères");
            isValid = false ;
        } else {
            editIdent.setError(null);
        }

        // The email rule only needs an "@" and no spaces, with at least 3 characters; "a@b"
        // passes.
        String mail = txtEmail;
        // Valiater l'email
        if (txtEmail.isEmpty() || txtEmail.length() < 3 || !mail.contains("@") || mail.contains(" ")){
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
            // Phone 1 must be 6 to 15 characters after trimming, prefix included; the bare prefix
            // "+229" (4 characters) fails.
            editTel1.setError("Numéro de téléphone incorrect");
            isValid = false ;
        } else {
            editTel1.setError(null);
        }

        //----------- Controle numero 2
        if (!txtTel2.isEmpty() && !txtTel2.matches("\\+\\d{3}")) {
            // Reached only when phone 2 holds more than a bare "+" and three digits; e.g. "+229
            // 12" (7 characters) passes, while empty or "+229" skips this check.
            if (txtTel2.length() < 6 || txtTel2.length() > 15) {
                editTel2.setError("Numéro de téléphone incorrect");
                isValid = false;
            } else {
                // When phone 2 is empty or holds only a prefix, the value sent to the server
                // becomes the placeholder "Neant".
                editTel2.setError(null);
            }
        }else
            txtTel2 = "Neant";

        //---------- Controle mot de passe
        if (txtPassword.isEmpty() || txtPassword.length() < 6){
            // Minimum password length is 6; no other character rules are checked.
            editPassword.setError("Veuillez entrer au moins 6 caractères");
            isValid = false ;
        } else {
            editPassword.setError(null);
        }

        // True only if every rule above passed.
        return isValid;
    }

    //------------ La fonction qui envoi les données vers Serveur grace à requete POST
    private void sendRegisterData(){

        // Updates the txtNom field itself, so the name stays uppercase on later attempts.
        txtNom = txtNom.toUpperCase();
        // Safe because validation requires at least 3 characters; "jEAN" becomes "J" + "ean" =
        // "Jean".
        String prenom1 = txtPrenom.substring(0,1).toUpperCase();
        String prenom2 = txtPrenom.substring(1).toLowerCase();
        // This local shadows the txtPrenom field, which keeps the user's original casing.
        String txtPrenom = prenom1 + prenom2;

        // Example: nom "dupont" and prénom "jEAN" give "DUPONT Jean".
        String txtNomComplet = txtNom + " " + txtPrenom;

        // The endpoint is the base URL from the app_url_api resource followed by "register".
        urlRegister = getString(R.string.app_url_api) + "register" ;

        MultipartBody.Builder multiBodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        multiBodyBuilder.addFormDataPart("nom_complet", txtNomComplet);
        multiBodyBuilder.addFormDataPart("identifiant", txtIdent);
        multiBodyBuilder.addFormDataPart("password", txtPassword);
        multiBodyBuilder.addFormDataPart("titre", txtTitre);
        multiBodyBuilder.addFormDataPart("email", txtEmail);
        multiBodyBuilder.addFormDataPart("pays", txtPays);
        multiBodyBuilder.addFormDataPart("ville", txtVille);
        multiBodyBuilder.addFormDataPart("tel1", txtTel1);
        // txtTel2 is either the validated number or "Neant" as set during validation.
        multiBodyBuilder.addFormDataPart("tel2", txtTel2);

        //Listener de progression passé au CountingRequestBody de l'interceptor
        final CountingRequestBody.Listener progressListener = new CountingRequestBody.Listener() {
            // Receives byte counts from CountingRequestBody while the body is written; nothing is
            // done with them here.
            @Override
            public void onRequestProgress(long bytesWritten, long contentLength) {
                // Progression non affichée
            }
        };

        //Client avec interceptor qui compte les octets envoyés
        OkHttpClient client = null;
        // A new client is built on each call, so the interceptor is attached only to this request.
        client = new OkHttpClient.Builder()
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // Requests without a body go through unchanged, since there is nothing to
                        // count.
                        Request original = chain.request();

                        if (original.body() == null){
                            return chain.proceed(original);
                        }

                        // Rebuilds the request with the same method, its body wrapped in
                        // CountingRequestBody so writes report to progressListener.
                        Request progressRequest = original.newBuilder()
                                .method(original.method(),new CountingRequestBody(original.body(), progressListener))
                                .build();

                        Response response111 = chain.proceed(progressRequest);
                        return response111;
                    }
                })
                .build();

        // Built after all parts are added; a MultipartBody cannot take parts once built.
        final MultipartBody requestBody = multiBodyBuilder.build();

        //La requête Okhttp
        final Request request = new Request.Builder()
                .url(urlRegister)
                .header("Accept","application/json")
                .header("Content-Type","application/json")
                .post(requestBody)
                .build();

        //Execution de la requête
        client.newCall(request).enqueue(new Callback() {

            // Runs on an OkHttp background thread, so the dialog is shown through runOnUiThread.
            @Override
            public void onFailure(okhttp3.Call call, final IOException e) {
                progressDialog.dismiss();

                // Some IOExceptions have no message, so the exception's string form is used
                // instead.
                String message = e.getMessage() != null ? e.getMessage() : e.toString();

                // A message of exactly "timeout" is replaced by "echecTimeout", which dialogueBox
                // shows appended to the generic error text.
                if (message.equalsIgnoreCase("timeout")){
                    message = "echecTimeout";
                }

                reponseOkHttp = message;

                registerActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialogueBox(reponseOkHttp);
                    }
                });
            }

            @Override
            public void onResponse(okhttp3.Call call, final Response response) throws IOException {

                // Also runs on a background thread; the dialog is dismissed for every status code.
                progressDialog.dismiss();

                // Reads the whole body and discards it; OkHttp's string() also closes the body,
                // releasing the connection.
                response.body().string();

                // A 201 goes straight to the login screen without a success dialog, unlike the
                // "OK" path in dialogueBox.
                if (response.code() == 201){   //Reussite avec le code correspondant si pas de doublon trouvé

                    Intent loginIntent =  new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(loginIntent);
                    finish();

                }
                else if (response.code() == 300 ){   //Doublon de l'identifiant trouvé
                    // The 300 status is mapped to "doublon", which dialogueBox shows as an
                    // account-already-exists message.
                    reponseOkHttp = "doublon";
                    registerActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialogueBox(reponseOkHttp);
                        }
                    });
                }
                else{     //autre echec
                    // "No" matches neither special case, so the user sees the generic error text
                    // followed by "No".
                    reponseOkHttp = "No";
                    registerActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialogueBox(reponseOkHttp);
                        }
                    });
                }
            }
        });
        //--------------------- FIN FONCTION OKHTTP ---------------------------
    }

    //----------------------------------------------------------------------------------------------
    //==============  La fonction qui envoi les données vers Serveur grace à requete POST JSON avec VOLLEY
    public void sendRegisterDataOld(){

        // Posts to register_user.php under the app_url resource, not to the endpoint used by
        // sendRegisterData.
        urlRegister = getString(R.string.app_url) + "register_user.php" ;

        // Same name formatting as sendRegisterData, again relying on validation for a first name
        // of at least one character.
        txtNom = txtNom.toUpperCase();
        String prenom1 = txtPrenom.substring(0,1).toUpperCase();
        String prenom2 = txtPrenom.substring(1).toLowerCase();
        String txtPrenom = prenom1 + prenom2;

        String txtNomComplet = txtNom + " " + txtPrenom;

        // The map becomes the JSON request body; a null value such as an unset txtTitre is passed
        // to JSONObject as is.
        Map<String,String> params = new HashMap<String, String>();
        params.put("nom_complet",txtNomComplet);
        params.put("identifiant",txtIdent);
        params.put("password",txtPassword);
        params.put("titre",txtTitre);
        params.put("email",txtEmail);
        params.put("pays",txtPays);
        params.put("ville",txtVille);
        params.put("tel1",txtTel1);
        params.put("tel2",txtTel2);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(com.android.volley.Request.Method.POST, urlRegister, new JSONObject(params),
                new com.android.volley.Response.Listener<JSONObject>() {
                    // Volley delivers this on the main thread, so dialogueBox is called directly.
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();
                        String resultat;
                        try {
                            resultat = response.getString("resultat");
                            // The server's "resultat" field decides the outcome: "succes" maps to
                            // "OK", and text containing "Duplicate entry" maps to "doublon".
                            if( resultat.equals("succes")){
                                dialogueBox("OK");
                            } else if (resultat.contains("Duplicate entry")) {    // Pour identifiant en Doublon
                                dialogueBox("doublon");
                            } else {     // Si enregistrement echoué pour autres raisons et afficher messages d'erreur
                                // Any other result text is shown verbatim after the generic error
                                // message.
                                String message = response.getString("resultat");
                                dialogueBox(message);
                            }

                        } catch (JSONException e) { e.printStackTrace(); }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();

                // Stays null if the error is none of the checked types; dialogueBox then throws a
                // NullPointerException on null, catches it, and shows nothing.
                String errorMessage = null;
                // NoConnectionError is a subclass of NetworkError in Volley, so it must be tested
                // before NetworkError to get its own message.
                if (error instanceof NoConnectionError) {
                    errorMessage = getString(R.string.volley_error_connection);
                } else if (error instanceof ServerError) {
                    errorMessage = getString(R.string.volley_error_serveur);
                } else if (error instanceof AuthFailureError) {
                    errorMessage = getString(R.string.volley_error_auth);
                } else if (error instanceof ParseError) {
                    errorMessage = getString(R.string.volley_error_parsing);
                } else if (error instanceof NetworkError) {
                    errorMessage = getString(R.string.volley_error_network);
                } else if (error instanceof TimeoutError) {
                    errorMessage = getString(R.string.volley_error_timeout);
                }
                dialogueBox(errorMessage);
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Replaces Volley's headers so the JSON body is labelled as UTF-8 JSON.
                Map<String, String> params = new HashMap<>();
                    params.put("Content-Type","application/json; charset=utf-8");
                return params;
            }
        };
        // Hands the request to the queue held by ApiVolley; the response arrives later through the
        // listeners above.
        ApiVolley.getInstance(this).addToRequestQueue(jsonObjectRequest);
    }

    //------- Fonction Affiche Boite de Dialogue avec messages
    private void dialogueBox(String message) {
        // Picks the message by comparing the code case-insensitively: "OK" means success,
        // "doublon" means duplicate, anything else is an error with the raw text appended.
        CustomDialogView customDialogView = new CustomDialogView();
        try {
            if( message.equalsIgnoreCase("OK")) {
                // Only the success case passes 1 as the last argument; the other two pass 0.
                customDialogView.showCustomDialog(RegisterActivity.this, "Enregistrement effectué avec succès ! \n Veuillez patienter le temps que l'administrateur valide votre compte", 1);
                // Starts LoginActivity and finishes this screen right after showing the success
                // dialog.
                Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(loginIntent);
                finish();
            } else if (message.equalsIgnoreCase("doublon")) {
                customDialogView.showCustomDialog(RegisterActivity.this, "Vous avez déjà un compte, n'essayez plus d'en créer un autre.\n Allez sur la page de connexion pour vous connecter avec vos anciens identifiants", 0);
            } else {
                // Afficher l'erreur
                customDialogView.showCustomDialog(RegisterActivity.this, "Erreur lors de l'enregistrement. \n Veuillez réessayer s'il vous plait. \n " + message, 0);
            }
        } catch (NullPointerException e) { e.printStackTrace(); }
    }
}
