/*
 * Collects a nursery operator's registration details, checks them on the device and forwards them
 * to VerifiyPhoneActivity for SMS verification. onCreate loads the organisation list from
 * PrefManager, or from a resource array when none is saved, and binds both spinners, whose
 * listeners keep strPays and strOng current. The login button runs validateInputLogin, which also
 * copies the trimmed field texts into the str fields, and only when it returns true are those
 * fields sent as intent extras. The back link returns to LoginActivity and closes this screen.
 */
package com.tortavan.waptraining.Activities.Pepiniere;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.tortavan.waptraining.Activities.LoginActivity;
import com.tortavan.waptraining.R;
import com.tortavan.waptraining.Utils.PrefManager;

import java.util.ArrayList;
import java.util.Arrays;

public class LoginPepiniereActivity extends AppCompatActivity {

    /**
     * Form inputs; their text is read only when the login button is pressed, inside
     * validateInputLogin.
     */
    private EditText editCodeLog, editPhoneLog, editPhone2Log, editNomLog, editPrenomLog,
            editCommuneLog, editVillageLog;
    private Button btnLoginPep;
    private Spinner spinPaysOng, spinOngAppartenance;

    private ArrayList<String> listeOng = new ArrayList<>();
    private PrefManager prefManPep;
    /**
     * Values filled by validateInputLogin and by the spinner listeners; the click handler reads
     * them right after validation has refreshed the text fields.
     */
    private String strCode, strPhone, strPhone2, strNom, strPrenom, strCommune, strVillage,
            strPays, strOng, strMsgLog;
    private TextView txtBack;

    private ArrayAdapter<String> adapterListeOng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_pepiniere);
        btnLoginPep = findViewById(R.id.btnLoginPep);
        txtBack = findViewById(R.id.txtBack);
        editCodeLog = findViewById(R.id.editCodeLog);
        editPhoneLog = findViewById(R.id.editPhoneLog);
        editPhone2Log = findViewById(R.id.editPhone2Log);
        editNomLog = findViewById(R.id.editNomLog);
        editPrenomLog = findViewById(R.id.editPrenomLog);
        editCommuneLog = findViewById(R.id.editCommuneLog);
        editVillageLog = findViewById(R.id.editVillageLog);

        spinPaysOng = findViewById(R.id.spinPaysOng);
        spinOngAppartenance = findViewById(R.id.spinOngAppartenance);

        Intent intent = getIntent();
        if (intent != null){
            // Optional message from the screen that launched this one, shown as a long toast when
            // present.
            strMsgLog = intent.getStringExtra("msgLogin");
            if (strMsgLog != null){
                Toast.makeText(this, strMsgLog,Toast.LENGTH_LONG).show();
            }
        }

        prefManPep = new PrefManager(this);
        // A null list means nothing was saved, so the bundled resource array is used unchanged; a
        // non-null list is cleaned item by item instead.
        ArrayList<String> listEnti = prefManPep.getPrefOrgForm();
        if (listEnti == null){
            listeOng = new ArrayList<>(Arrays.asList(this.getResources()
                    .getStringArray(R.array.liste_ong)));
        }else {
            for (String itemLocaliteForm : listEnti) {
                // Slashes and apostrophes become underscores, so an entry "A/B'C" is shown and
                // later sent as "A_B_C".
                itemLocaliteForm = itemLocaliteForm.replace("/","_");
                itemLocaliteForm = itemLocaliteForm.replace("'","_");
                listeOng.add(itemLocaliteForm);
            }
            // A saved but empty list would leave the spinner empty and strOng unset, so a single
            // default entry is added.
            if (listeOng.isEmpty()){
                listeOng.add("RBT-WAP_GIC-WAP");
            }
        }


        spinPaysOng.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1, int position, long id) {
                // Keeps strPays in step with the country spinner; VerifiyPhoneActivity uses this
                // value to pick the dialling prefix.
                strPays = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // spinner liste entite
        adapterListeOng = new ArrayAdapter<>(this,
                R.layout.support_simple_spinner_dropdown_item, listeOng);
        adapterListeOng.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        spinOngAppartenance.setAdapter(adapterListeOng);
        spinOngAppartenance.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1, int position, long id) {
                // Keeps strOng in step with the selected organisation; it is sent as the "ong"
                // extra.
                strOng = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        btnLoginPep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validateInputLogin both checks the form and fills the str fields, so it must run
                // before the extras are built.
                if (validateInputLogin()){
                    Intent intent = new Intent(getApplicationContext(), VerifiyPhoneActivity.class);
                    intent.putExtra("code", strCode);
                    intent.putExtra("phone", strPhone);
                    intent.putExtra("phone2", strPhone2);
                    intent.putExtra("nom", strNom);
                    intent.putExtra("prenom", strPrenom);
                    intent.putExtra("commune", strCommune);
                    intent.putExtra("village", strVillage);
                    intent.putExtra("ong", strOng);
                    intent.putExtra("pays", strPays);
                    startActivity(intent);
                }
            }
        });

        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(intent);
                // finish removes this screen, so pressing Back from LoginActivity does not return
                // here.
                finish();
            }
        });
    }

    /**
     * Reads every field, marks each invalid one with an error and clears the error on valid ones.
     * Every check runs even after a failure, so all problems are shown at once; the result is true
     * only when all seven pass.
     */
    private boolean validateInputLogin() {
        boolean valid = true;

        strCode = editCodeLog.getText().toString().trim();
        strPhone = editPhoneLog.getText().toString().trim();
        strPhone2 = editPhone2Log.getText().toString().trim();
        strNom = editNomLog.getText().toString().trim();
        strPrenom = editPrenomLog.getText().toString().trim();
        strCommune = editCommuneLog.getText().toString().trim();
        strVillage = editVillageLog.getText().toString().trim();

        // Text is trimmed first, so "  ab " becomes "ab" and fails the three-character minimum.
        if (strCode.isEmpty() || strCode.length() < 3) {
            editCodeLog.setError("Code incorrect");
            valid = false;
        } else {
            editCodeLog.setError(null);
        }

        // The number must be exactly 8 characters without a country prefix; the prefix is added
        // later from the chosen country. Only the length is checked here.
        if (strPhone.length() != 8) {
            editPhoneLog.setError("Téléphone incorrect. Saisissez sans indicatif");
            valid = false;
        } else {
            editPhoneLog.setError(null);
        }

        // The second number is required as well; the error text asks users with a single number to
        // enter it twice.
        if (strPhone2.length() != 8) {
            editPhone2Log.setError("Si vous ne disposez pas d'un 2ème numéro entrez le 1er");
            valid = false;
        } else {
            editPhone2Log.setError(null);
        }

        if (strNom.isEmpty() || strNom.length() < 3 ) {
            editNomLog.setError("Il faut minium 3 caractères");
            valid = false;
        } else {
            editNomLog.setError(null);
        }

        if (strPrenom.isEmpty() || strPrenom.length() < 3 ) {
            editPrenomLog.setError("Il faut minimum 3 caractères");
            valid = false;
        } else {
            editPrenomLog.setError(null);
        }

        if (strCommune.isEmpty() || strCommune.length() < 3) {
            editCommuneLog.setError("Il faut minimum 3 caractères");
            valid = false;
        } else {
            editCommuneLog.setError(null);
        }

        if (strVillage.isEmpty() || strVillage.length() < 3) {
            editVillageLog.setError("Il faut minimum 3 caractères");
            valid = false;
        }else {
            editVillageLog.setError(null);
        }

        return valid;
    }
}
