/*
 * Shows one of two fixed texts, chosen once in onCreate, and changes the action-bar title to
 * match. Up opens a new nursery home screen and closes this one. Both texts are built in code
 * rather than read from resources, except the app name.
 */
package com.tortavan.waptraining.Activities.Pepiniere;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.tortavan.waptraining.R;

/**
 * Page "Info" (l'application) ou "Privacy" (données personnelles), selon l'extra "frag_opened"
 * envoyé par le menu de HomePepiniereActivity.
 */
public class AboutActivity extends AppCompatActivity {

    /**
     * Single view that receives the whole text; the view is not changed after onCreate.
     */
    private TextView txtAbout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ActionBar actionBar = getSupportActionBar();
        // Shows the Up arrow, which onOptionsItemSelected turns into the trip back to the nursery
        // home.
        actionBar.setDisplayHomeAsUpEnabled(true);

        txtAbout = findViewById(R.id.txtAbout);

        String fragOpened = getIntent().getStringExtra("frag_opened");
        // Putting the constant first handles a missing extra: null is not equal to "Privacy", so
        // the Info text is shown.
        if ("Privacy".equals(fragOpened)) {
            actionBar.setTitle("Confidentialité");
            txtAbout.setText("Données personnelles\n\n"
                    + "WAP Training enregistre des données personnelles :\n"
                    + "- l'identité des utilisateurs, des bénéficiaires et des pépiniéristes ;\n"
                    + "- leurs numéros de téléphone ;\n"
                    + "- les positions GPS des activités et des sites ;\n"
                    + "- les photos prises pendant les activités.\n\n"
                    + "Ces données servent au suivi des formations et des activités de terrain. "
                    + "Elles sont gardées sur le téléphone puis envoyées au serveur de WAP Training.");
        } else {
            actionBar.setTitle("Info");
            // Only the heading comes from resources (the app name); the rest of the text is fixed
            // in code.
            txtAbout.setText(getString(R.string.app_name) + "\n\n"
                    + "WAP Training sert aux équipes de terrain à enregistrer les formations, "
                    + "les activités suivies (CVA, pisciculture, HIMO, éducation environnementale, "
                    + "cogestion, reboisement...) et les pépinières.\n\n"
                    + "Les fiches peuvent être gardées sur le téléphone sans connexion, "
                    + "puis envoyées au serveur de WAP Training.");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up starts a fresh HomePepiniereActivity instead of relying on the back stack.
            // finish() then closes this page. System Back is not overridden here and keeps its
            // default behaviour.
            Intent i = new Intent(getApplicationContext(), HomePepiniereActivity.class);
            startActivity(i);
            finish();
        }

        // The superclass still sees every item, including Up.
        return super.onOptionsItemSelected(item);
    }
}
