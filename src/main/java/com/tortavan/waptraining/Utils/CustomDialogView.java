package com.tortavan.waptraining.Utils;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import androidx.appcompat.app.AlertDialog;

/**
 * Message box of the screens, owned by the activity: type 0 is an error, 1 a success, 2 a warning.
 * Each type has its own title and colour, and an OK button closes it.
 */
public class CustomDialogView {

    public void showCustomDialog(Activity activity, String message, int type) {
        // Nothing is shown on an activity that is closing.
        if (activity.isFinishing()) return;

        String titre;
        int couleur;
        if (type == 1) {
            titre = "Succès";
            couleur = Color.rgb(46, 125, 50);
        } else if (type == 2) {
            titre = "Attention";
            couleur = Color.rgb(239, 108, 0);
        } else {
            titre = "Erreur";
            couleur = Color.rgb(198, 40, 40);
        }
        SpannableString titreCouleur = new SpannableString(titre);
        titreCouleur.setSpan(new ForegroundColorSpan(couleur), 0, titre.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        new AlertDialog.Builder(activity)
                .setTitle(titreCouleur)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }
}
