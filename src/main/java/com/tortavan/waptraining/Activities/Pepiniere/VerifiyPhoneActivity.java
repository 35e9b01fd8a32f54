/*
 * Confirms the phone number from the login form by SMS through Firebase phone authentication, then
 * opens HomePepiniereActivity with the form data. onCreate copies the extras, builds the callbacks
 * and immediately requests a code for strPhone with a country prefix picked from strPays.
 * onCodeSent stores the verification id, which the check button needs before it builds a
 * credential from the typed code and signs in. A successful sign-in forwards the form fields and
 * finishes this screen; a wrong code shows a toast and leaves the user here to try again.
 */
package com.tortavan.waptraining.Activities.Pepiniere;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;
import com.tortavan.waptraining.R;

import java.util.concurrent.TimeUnit;

public class VerifiyPhoneActivity extends AppCompatActivity {
    private static final String TAG = "***VerifiyPhoneActivity";

    private EditText editCode;
    private Button btnCheckCode;
    private FirebaseAuth mAuth;

    private String strCode, strPhone, strPhone2, strNom, strPrenom, strCommune, strVillage,
            strPays, strOng;

    /**
     * Set only by onCodeSent; while it is null the check button refuses to verify.
     */
    private String mVerificationId;
    /**
     * Kept from onCodeSent for use with resendVerificationCode.
     */
    private PhoneAuthProvider.ForceResendingToken mResendToken;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;

    private ProgressDialog pDialogSendCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verifiy_phone);
        mAuth = FirebaseAuth.getInstance();
        // Asks Firebase to send the SMS in French.
        mAuth.setLanguageCode("fr");


        // Get data from intent
        Intent intent = getIntent();

        // These extras come from LoginPepiniereActivity; after sign-in all but pays are passed on
        // unchanged to HomePepiniereActivity.
        strCode = intent.getStringExtra("code");
        strPhone = intent.getStringExtra("phone");
        strPhone2 = intent.getStringExtra("phone2");
        strNom = intent.getStringExtra("nom");
        strPrenom = intent.getStringExtra("prenom");
        strCommune = intent.getStringExtra("commune");
        strVillage = intent.getStringExtra("village");
        strOng= intent.getStringExtra("ong");
        strPays = intent.getStringExtra("pays");

        editCode = findViewById(R.id.editCode);
        btnCheckCode = findViewById(R.id.btnCheckCode);


        // Shared by every verification request from this screen; onVerificationFailed and
        // onCodeSent dismiss the progress dialog that startPhoneNumberVerification shows.
        mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                // A failure closes the waiting dialog and shows a toast; mVerificationId stays
                // unset, so the check button keeps refusing.
                pDialogSendCode.dismiss();
                Toast.makeText(VerifiyPhoneActivity.this,
                        "Échec de l'envoi du code SMS", Toast.LENGTH_LONG).show();
                if (e instanceof FirebaseAuthInvalidCredentialsException) {

                } else if (e instanceof FirebaseTooManyRequestsException) {
                    // The SMS quota for the project has been exceeded

                }
            }



            @Override
            public void onCodeSent(String verificationId,
                                   PhoneAuthProvider.ForceResendingToken token) {
                // Save verification ID and resending token so we can use them later
                mVerificationId = verificationId;
                mResendToken = token;
                pDialogSendCode.dismiss();

            }
        };

        // The SMS is requested as soon as the screen opens, so strPays must already hold the
        // country from the intent.
        startPhoneNumberVerification(strPhone);

        btnCheckCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String vCode = editCode.getText().toString().trim();

                // A code typed before onCodeSent arrives has no verification id to pair with, so
                // it is refused with a toast.
                if (mVerificationId == null) {
                    Toast.makeText(VerifiyPhoneActivity.this,
                            "Le code SMS n'a pas encore été envoyé", Toast.LENGTH_LONG).show();
                } else if (!vCode.isEmpty()){
                    verifyPhoneNumberWithCode(mVerificationId, vCode);
                }else {
                    Toast.makeText(VerifiyPhoneActivity.this,
                            "Entrez le code avant de soumettre", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        // Check if user is signed in (non-null)
        FirebaseUser currentUser = mAuth.getCurrentUser();
        updateUI(currentUser);
    }

    /**
     * Prefixes the local number with the country's dialling code: "Burkina-Faso" gives +226,
     * "Niger" +227 and any other value +229, compared without case. For example, country "niger"
     * and number "90000000" give "+22790000000". The request expires after 60 seconds.
     */
    private void startPhoneNumberVerification(String phoneNumber) {

        String indic;
        if (strPays.equalsIgnoreCase("Burkina-Faso")){
            indic = "+226";
        }else if (strPays.equalsIgnoreCase("Niger")){
            indic = "+227";
        }else {
            indic = "+229";
        }

        PhoneAuthOptions options =
                PhoneAuthOptions.newBuilder(mAuth)
                        .setPhoneNumber(indic+phoneNumber)       // Phone number to verify
                        .setTimeout(60L, TimeUnit.SECONDS) // Timeout and unit
                        .setActivity(this)                 // Activity (for callback binding)
                        .setCallbacks(mCallbacks)          // OnVerificationStateChangedCallbacks
                        .build();
        PhoneAuthProvider.verifyPhoneNumber(options);

        // The dialog is created after the request is submitted; Firebase delivers the callbacks
        // that dismiss it later on the main thread, after this method has returned.
        pDialogSendCode = new ProgressDialog(this);
        pDialogSendCode.setIndeterminate(true);
        pDialogSendCode.setMessage("Envoi du code SMS. Veuillez patienter...");
        pDialogSendCode.show();
    }


    private void verifyPhoneNumberWithCode(String verificationId, String code) {
        // Pairs the id from onCodeSent with the typed code; the code is checked only when sign-in
        // runs.
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
        signInWithPhoneAuthCredential(credential);
    }


    /**
     * Sends the same request as startPhoneNumberVerification, adding the resend token. No prefix
     * is added here, so phoneNumber must already include its country code.
     */
    private void resendVerificationCode(String phoneNumber,
                                        PhoneAuthProvider.ForceResendingToken token) {
        PhoneAuthOptions options =
                PhoneAuthOptions.newBuilder(mAuth)
                        .setPhoneNumber(phoneNumber)       // Phone number to verify
                        .setTimeout(60L, TimeUnit.SECONDS) // Timeout and unit
                        .setActivity(this)                 // Activity (for callback binding)
                        .setCallbacks(mCallbacks)          // OnVerificationStateChangedCallbacks
                        .setForceResendingToken(token)     // ForceResendingToken from callbacks
                        .build();
        PhoneAuthProvider.verifyPhoneNumber(options);
    }

    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        // Passing the activity ties the listener to this screen, so Firebase drops it when the
        // activity stops.
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            FirebaseUser user = task.getResult().getUser();

                            Intent intent = new Intent(getApplicationContext(),
                                    HomePepiniereActivity.class);
                            // All form fields are forwarded except the country.
                            intent.putExtra("code", strCode);
                            intent.putExtra("phone", strPhone);
                            intent.putExtra("phone2", strPhone2);
                            intent.putExtra("nom", strNom);
                            intent.putExtra("prenom", strPrenom);
                            intent.putExtra("commune", strCommune);
                            intent.putExtra("village", strVillage);
                            intent.putExtra("ong", strOng);
                            startActivity(intent);
                            // finish closes this screen, so pressing Back from the home screen
                            // does not return to verification.
                            finish();

                        } else {
                            // Only a wrong code gets a message; other sign-in failures leave the
                            // screen unchanged.
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                Toast.makeText(VerifiyPhoneActivity.this,
                                        "Code de vérification incorrect", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
    }

    private void updateUI(FirebaseUser user) {

    }

}
