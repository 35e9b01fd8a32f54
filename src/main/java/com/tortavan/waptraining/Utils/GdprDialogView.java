/*
 * Shows a one-off information dialog listing the kinds of personal data the app keeps on the phone
 * and sends to its server, and why. Nothing is read back or saved, and the dialog is tied to the
 * activity passed in.
 */
package com.tortavan.waptraining.Utils;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

/**
 * Notice on the personal data the app records and why, with an OK button. Nothing is stored.
 */
public class GdprDialogView {

    public void showDialog(Activity activity) {
        // The OK button has no listener, so pressing it only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setTitle("Données personnelles")
                .setMessage("WAP Training enregistre des données personnelles :\n"
                        + "- l'identité des utilisateurs, des bénéficiaires et des pépiniéristes ;\n"
                        + "- leurs numéros de téléphone ;\n"
                        + "- les positions GPS des activités et des sites ;\n"
                        + "- les photos prises pendant les activités.\n\n"
                        + "Ces données servent au suivi des formations et des activités de terrain. "
                        + "Elles sont gardées sur le téléphone puis envoyées au serveur de WAP Training.")
                .setPositiveButton("OK", null)
                .show();
    }
}
