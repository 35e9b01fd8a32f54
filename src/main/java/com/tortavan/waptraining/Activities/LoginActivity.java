/*
 * Runs the sign-in screen. It checks the identifier and password, posts them as a multipart form
 * to the API "login" path with OkHttp, and turns the HTTP status into a short key. That key is
 * stored in the shared field reponseOkHttp and shown by dialogueBox on the UI thread. On status
 * 200 the user is saved through PrefManager and MainActivity opens. A forgotten-password dialog
 * posts an email to the "password" path and reports through the same key-and-dialog route. Links
 * lead to registration and to the Pepiniere screens.
 */
package com.tortavan.waptraining.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.tortavan.waptraining.Activities.Pepiniere.HomePepiniereActivity;
import com.tortavan.waptraining.Activities.Pepiniere.LoginPepiniereActivity;
import com.tortavan.waptraining.Models.User;
import com.tortavan.waptraining.R;
import com.tortavan.waptraining.Utils.CountingRequestBody;
import com.tortavan.waptraining.Utils.CustomDialogView;
import com.tortavan.waptraining.Utils.GdprDialogView;
import com.tortavan.waptraining.Utils.PrefManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view references and request state live in fields because the click handlers and OkHttp
 * callbacks are anonymous classes that share them across calls.
 */
public class LoginActivity extends AppCompatActivity
{
    //Declaration des variables
    private EditText editIdentLog,editPasswordLog;
    /**
     * reponseOkHttp is written on OkHttp's worker thread and read inside the Runnable posted to
     * the UI thread, where it carries a key that dialogueBox maps to a message. urlLogin is reused
     * by both login and changePassword.
     */
    private String txtIdentLog,txtPasswordLog,urlLogin="",reponseOkHttp="",strEmailPassword="";
    private Button btnLogin,btnNewPassword,btnCancel;
    private TextView txtRegister,txtPasswordForgot;
    private PrefManager prefManLogin;
    private Activity loginActivity;
    /**
     * progressLogin is created in the login click handler just before login() runs, and both login
     * callbacks dismiss it, so login() depends on being called only from that handler.
     */
    private ProgressDialog progressLogin,progressChangePass;
    private LinearLayout idSitePepiniere;
    private TextInputEditText passwordForgotEmail;
    /**
     * These dialog fields are rebuilt every time showDialogForgottenPassword runs, so they always
     * refer to the most recently opened dialog.
     */
    private Dialog dialogPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The activity reference is kept so anonymous callbacks can call runOnUiThread and build
        // dialogs without qualifying the outer class.
        loginActivity=LoginActivity.this;
        //Instanciation des variables
        prefManLogin=new PrefManager(this);

        //Referencement des ressources graphiques
        editIdentLog=findViewById(R.id.editIdentLog);
        editPasswordLog=findViewById(R.id.editPasswordLog);
        btnLogin=findViewById(R.id.btnLogin);
        txtRegister=findViewById(R.id.txtRegister);
        txtPasswordForgot=findViewById(R.id.txtPasswordForgot);
        idSitePepiniere=findViewById(R.id.idSitePepiniere);

        //Affichage du GDPR
        GdprDialogView gdpr =new GdprDialogView();
        // The GDPR dialog is shown on every onCreate, before any listener is attached.
        gdpr.showDialog(this);

        //Evenement sur le bouton login
        btnLogin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //Recuperation des variables entrees par l'utilisateurs Login et Mot de passe
                txtIdentLog=editIdentLog.getText().toString().trim();
                txtPasswordLog=editPasswordLog.getText().toString().trim();
                //Validation des inputs Login et Mot de passe
                boolean estValide=validateInputLogin();
                // Only valid input shows the progress dialog and starts the request. Invalid input
                // leaves the error messages set by validateInputLogin on the fields.
                if(estValide)
                {
                    //Affichage de la barre de progression
                    progressLogin = new ProgressDialog(LoginActivity.this);
                    progressLogin.setIndeterminate(true);
                    progressLogin.setMessage("Connexion en cours ...");
                    progressLogin.show();
                    //Lancement de la methode login
                    login();
                }
            }
        });

        //Evenement sur le bouton d'inscription
        txtRegister.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //Intent RegisterActivity
                Intent intent=new Intent(getApplicationContext(),RegisterActivity.class);
                startActivity(intent);
                // finish() removes the login screen from the back stack, so pressing back on the
                // registration screen does not return here.
                finish();
            }
        });

        //Evenement sur le bouton de mot de passe oublié
        txtPasswordForgot.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //Affichage de la boite de dialogue
                showDialogForgottenPassword();
            }
        });

        //Evenement sur le linear layout
        idSitePepiniere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Intent vers HomePepiniereActivity si deja logge, sinon vers LoginPepiniereActivity
                if(prefManLogin.isUserAlreadyLoggedPepeniere())
                {
                    Intent intent = new Intent(getApplicationContext(), HomePepiniereActivity.class);
                    startActivity(intent);
                    finish();
                }
                else
                {
                    Intent intent = new Intent(getApplicationContext(), LoginPepiniereActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }//Fin de OnCreate

    /********************************************VALIDATE*********************************************************/

    //Validation des inputs identifiant et mot de passe
    public boolean validateInputLogin()
    {
        // Both fields are always checked with no early return, so both errors can show at once.
        // For example, "ab" and "123" set both messages and the method returns false.
        boolean valide=true;
        //Validation du champ identifiant
        if(txtIdentLog.isEmpty() || txtIdentLog.length()<3 )
        {
            editIdentLog.setError("Veuillez entrer au moins 3 caractères");
            valide=false;
        }
        else
            editIdentLog.setError(null);
        //Validation du champ mot de passe
        if(txtPasswordLog.isEmpty() || txtPasswordLog.length() < 4)
        {
            editPasswordLog.setError("Veuillez entrer au moins 4 caractères");
            valide=false;
        }
        else
            editPasswordLog.setError(null);

        //Retour du resultat de la validation
        return valide;
    }//Fin de validate inputs

    /********************************************************************************************************************/

    /********************************************OKHTTP*********************************************************/

    //Methode pour se logguer
    private void login()
    {
        //Construction de l'url
        urlLogin=getString(R.string.app_url_api) + "login";
        //Creation d'un builder
        MultipartBody.Builder builderLogin = new MultipartBody.Builder().setType(MultipartBody.FORM);

        //Ajout des données du formulaire
        builderLogin.addFormDataPart("identifiant",txtIdentLog);
        builderLogin.addFormDataPart("password",txtPasswordLog);

        //Pour la barre de progression
        CountingRequestBody.Listener progressListener=new CountingRequestBody.Listener()
        {
            @Override
            public void onRequestProgress(long bytesWritten, long contentLength)
            {

            }
        };

        //Creation et parametrage du client OkHttp
        OkHttpClient okHttpClient=new OkHttpClient.Builder()
                .addNetworkInterceptor(new Interceptor()
                {
                    @Override
                    public Response intercept(Chain chain) throws IOException
                    {
                        Request original = chain.request();
                        if (original.body() == null)
                        {
                            return  chain.proceed(original);
                        }
                        Request request = original.newBuilder()
                                .method(original.method(), new CountingRequestBody(original.body(), progressListener))
                                .build();
                        return chain.proceed(request);
                    }
                }).build();

        //Construction du corps de la requête
        MultipartBody requestBody = builderLogin.build();
        //Construction de la requête OkHttp
        Request request = new Request.Builder()
                .url(urlLogin)
                .header("Accept","application/json")
                .header("Content-Type","application/json")
                .post(requestBody)
                .build();

        //Execution de la requête
        okHttpClient.newCall(request).enqueue(new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                //Recuperation des messages d'erreurs
                progressLogin.dismiss();
                // If the exception has no message, its toString() is used instead. Only a message
                // equal to "timeout" (any case) becomes "echecTimeout", which gets the retry
                // dialog. Every other message falls through to the generic "Erreur" dialog with
                // the raw text appended.
                String erreur=e.getMessage() != null ? e.getMessage() : e.toString();
                if(erreur.equalsIgnoreCase("timeout"))
                {
                    erreur="echecTimeout";
                }
                reponseOkHttp=erreur;
                loginActivity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        dialogueBox(reponseOkHttp);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                progressLogin.dismiss();
                // The body is read once into a string before the status branches, because an
                // OkHttp response body can be consumed only once.
                String data = response.body().string();
                // The status mapping is 200 to parse and save the user, 404 to "Neant" (wrong
                // credentials), 300 to "En attente de validation" (account awaiting approval), and
                // anything else to "No", which shows the generic error dialog.
                if(response.code()==200)//Succes
                {
                    JSONObject json = null;
                    try
                    {
                        //Recuperation des donnees utilisateurs dans json
                        json = new JSONObject(data);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        reponseOkHttp="No";
                        loginActivity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                dialogueBox(reponseOkHttp);
                            }
                        });
                        return;
                    }
                    //Donnees utilisateurs
                    User userCredentials=decomposeUserCredentials(json);
                    //Enregistrement des donnees utilisateurs
                    prefManLogin.setUserCredentials(userCredentials);
                    //user deja logge
                    prefManLogin.setIsUserAlreadyLogged(true);
                    //Lancement MainActivity
                    Intent intent=new Intent(getApplicationContext(),MainActivity.class);
                    startActivity(intent);
                    finish();
                }
                else if (response.code()==404)//L'utilisateur n'existe pas
                {
                    reponseOkHttp="Neant";
                    loginActivity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            dialogueBox(reponseOkHttp);
                        }
                    });
                }
                else if (response.code()==300)//Compte en attente
                {
                    reponseOkHttp="En attente de validation";
                    loginActivity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            dialogueBox(reponseOkHttp);
                        }
                    });
                }
                else//No
                {
                    reponseOkHttp="No";
                    loginActivity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            dialogueBox(reponseOkHttp);
                        }
                    });
                }
            }
        });
    }

    //Methode pour decomposer les donnes utilisateurs
    private User decomposeUserCredentials(JSONObject json)
    {
        // id starts at 1 and keeps that value if the "id" read fails. image is never read from the
        // JSON, so it is always passed as null.
        int id=1;
        String strNomComplet=null,strIdentLog=null,strTitre=null,strPays=null,strEmail=null,strVille=null,strTelephoneUn=null,date=null,image=null;
        try
        {
            // The fields are read in order, and the first missing key throws and stops the reads.
            // For example, if "pays" is absent, the name, identifier, title and email are set,
            // while country, city, phone and date stay null. getString also returns a numeric JSON
            // id as text before it is parsed.
            id = Integer.parseInt(json.getString("id"));
            strNomComplet = json.getString("nom_complet");
            strIdentLog = json.getString("identifiant");
            strTitre = json.getString("titre");
            strEmail=json.getString("email");
            strPays=json.getString("pays");
            strVille=json.getString("ville");
            strTelephoneUn=json.getString("tel1");
            date = json.getString("created_at");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // The User constructor receives image before date, in that positional order.
        return new User(id,strNomComplet,strIdentLog,strTitre,strEmail,strPays,strVille,strTelephoneUn,image,date);
    }

    /********************************************************************************************************************/

    //Methodes d'affichage de dialogue box
    private void dialogueBox(String reponseOkHttp)
    {
        CustomDialogView customDialogView=new CustomDialogView();
        try
        {
            // Keys are matched ignoring case. Each branch passes its own message and the integer
            // shown to CustomDialogView as given. Any unmatched key, such as "No" or a raw network
            // error, reaches the final branch.
            if(reponseOkHttp.equalsIgnoreCase("En attente de validation"))
            {
                customDialogView.showCustomDialog(this,"Votre compte n'a pas encore été validé par l'administrateur ! \n Veuillez patienter le temps que votre compte soit validé",2);
            }
            else if(reponseOkHttp.equalsIgnoreCase("Neant"))
            {
                customDialogView.showCustomDialog(this,"Identifiant et/ou mot de passe incorrect\n Veuillez reessayer s'il vous plait. \n ",0);
            }
            else if(reponseOkHttp.equalsIgnoreCase("mailOk"))
            {
                customDialogView.showCustomDialog(this,"Un nouveau mot de passe vous a été envoyé dans votre boite mail.\nUtilisez-le pour vous connecter. \n ",1);
            }
            else if(reponseOkHttp.equalsIgnoreCase("mailNeant"))
            {
                customDialogView.showCustomDialog(this,"Cette adresse mail n'existe pas dans la base WAP Training\n Vérifiez si l'adresse email est bien écrite. Merci \n ",1);
            }
            else if(reponseOkHttp.equalsIgnoreCase("echecTimeout"))
            {
                customDialogView.showCustomDialog(this,"Veuillez reessayer s'il vous plait\n ",2);
            }
            else
            {
                customDialogView.showCustomDialog(this,"Erreur \n"+reponseOkHttp,0);
            }
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
    }

    //Methode pour mot de passe oublié
    private void changePassword(String email)
    {
        // The progress dialog is shown before the request is built, and both callbacks dismiss it.
        progressChangePass = new ProgressDialog(this);
        progressChangePass.setIndeterminate(true);
        progressChangePass.setMessage("Reinitialisation du mot de passe en cours ...");
        progressChangePass.show();
        //Construction de l'url de la methode password
        urlLogin=getString(R.string.app_url_api) + "password";
        //Creation de l'objet builder authentification
        MultipartBody.Builder builderLogin = new MultipartBody.Builder().setType(MultipartBody.FORM);
        //Ajout de l'email dans le builder authentification
        builderLogin.addFormDataPart("email",email);
        //Pour la barre de progression
        CountingRequestBody.Listener progressListener=new CountingRequestBody.Listener()
        {
            @Override
            public void onRequestProgress(long bytesWritten, long contentLength)
            {

            }
        };
        //Creation et parametrage du client OkHttp
        OkHttpClient okHttpClient=new OkHttpClient.Builder()
                .addNetworkInterceptor(new Interceptor()
                {
                    @Override
                    public Response intercept(Chain chain) throws IOException
                    {
                        Request original = chain.request();
                        if (original.body() == null)
                        {
                            return  chain.proceed(original);
                        }
                        Request request = original.newBuilder()
                                .method(original.method(), new CountingRequestBody(original.body(), progressListener))
                                .build();
                        return chain.proceed(request);
                    }
                }).build();
        //Construction du corps de la requête
        MultipartBody requestBody = builderLogin.build();
        //Construction de la requête OkHttp
        Request request = new Request.Builder()
                .url(urlLogin)
                .header("Accept","application/json")
                .header("Content-Type","application/json")
                .post(requestBody)
                .build();

        //Execution de la requête
        okHttpClient.newCall(request).enqueue(new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                //Recuperation des messages d'erreurs
                progressChangePass.dismiss();
                String erreur=e.getMessage() != null ? e.getMessage() : e.toString();
                if(erreur.equalsIgnoreCase("timeout"))
                {
                    erreur="echecTimeout";
                }
                reponseOkHttp=erreur;
                loginActivity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        dialogueBox(reponseOkHttp);
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                progressChangePass.dismiss();
                // The body is read and discarded, and the result depends only on the status code.
                // Any 2xx gives "mailOk" and every other status gives "mailNeant", including
                // server errors.
                response.body().string();
                if(response.isSuccessful())//Succes
                {
                    reponseOkHttp="mailOk";
                }
                else//Echec
                {
                    reponseOkHttp="mailNeant";
                }
                loginActivity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        dialogueBox(reponseOkHttp);
                    }
                });
            }
        });
    }

    //Methode d'affichage de la boite de dialogue
    private void showDialogForgottenPassword()
    {
        //Affichage dialogue box
        dialogPassword=new Dialog(loginActivity);
        // With no title bar and setCancelable(false), back and outside taps do not close the
        // dialog, so only its two buttons do.
        dialogPassword.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPassword.setCancelable(false);
        dialogPassword.setContentView(R.layout.dialog_forgotten_password);

        //Referencement des ressources
        passwordForgotEmail=dialogPassword.findViewById(R.id.passwordForgotEmail);
        btnNewPassword=dialogPassword.findViewById(R.id.btnNewPassword);
        btnCancel=dialogPassword.findViewById(R.id.btnCancel);

        //Evenement sur le bouton de validation du mot de passe forgotte
        btnNewPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                //Recuperation des informations entrees par l'utilisateur
                strEmailPassword=passwordForgotEmail.getText().toString().trim();
                if(strEmailPassword!=null && !strEmailPassword.isEmpty() && strEmailPassword.length()>=6)
                {
                    //Reinitialisation du mot de passe
                    changePassword(strEmailPassword);
                }
                else
                {
                    //Rappel sur les inputs
                    Toast.makeText(loginActivity,"Veuillez entrez une adresse mail valide",Toast.LENGTH_LONG).show();
                }
                //Fermeture de la boite de dialogue
                dialogPassword.dismiss();
            }
        });
        //Evenement sur le bouton cancel
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPassword.dismiss();
            }
        });
        // The dialog is shown only after both button listeners are attached.
        dialogPassword.show();
    }
}
