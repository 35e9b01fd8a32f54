/*
 * Binds a Fichier record to a list row by copying its theme, place and creation text into three
 * labels. getLeFichier returns the record last passed to setLeFichier, or null before any bind.
 */
package com.tortavan.waptraining.Holders;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tortavan.waptraining.Models.Fichier;
import com.tortavan.waptraining.R;
import com.tortavan.waptraining.Utils.DatabaseHandler;

public class FichierHolder extends RecyclerView.ViewHolder {

    private TextView fileTheme, fileLieu, fileCreated;
    private Context ceContexe;
    private Fichier leFichier;
    private DatabaseHandler dbFichier;


    public FichierHolder(View itemView) {
        super(itemView);
        fileTheme = itemView.findViewById(R.id.txtFichierTheme);
        fileLieu = itemView.findViewById(R.id.txtFichierLieu);
        fileCreated = itemView.findViewById(R.id.txtFichierCreated);
        ceContexe = itemView.getContext();
        dbFichier = new DatabaseHandler(ceContexe);

    }

    public Fichier getLeFichier() {
        return leFichier;
    }

    /**
     * Binding only displays data and attaches no listener. A recycled row simply has its three
     * labels overwritten with the new record's text.
     */
    public void setLeFichier(final Fichier leFichier) {
        this.leFichier = leFichier;
        fileTheme.setText(leFichier.getTheme());
        fileLieu.setText(leFichier.getLieu());
        fileCreated.setText(leFichier.getCreated_at());
    }

}
