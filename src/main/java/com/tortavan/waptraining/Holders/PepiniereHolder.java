/*
 * Binds one Pepiniere record to a list row, showing its commune, village, name, last-update text
 * and a count of species. Its button opens AddPepiniereActivity with the record's id as an extra.
 * getLaPepiniere returns the last bound record, or null before any bind.
 */
package com.tortavan.waptraining.Holders;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.tortavan.waptraining.Activities.Pepiniere.AddPepiniereActivity;
import com.tortavan.waptraining.Models.Pepiniere;
import com.tortavan.waptraining.R;
import com.tortavan.waptraining.Utils.DatabaseHandler;

public class PepiniereHolder extends RecyclerView.ViewHolder
{
    private TextView txtCommune, txtVillage, txtNomPepiniere, txtNbrEspece, txtUpdated;
    private Button btnEditPep;
    /**
     * Cast to AppCompatActivity when the edit Intent is built, so rows need a context of that
     * type.
     */
    private Context ceContexe;
    private Pepiniere laPepiniere;
    private DatabaseHandler dbPepiniere;


    public PepiniereHolder(View itemView)
    {
        super(itemView);
        txtCommune = itemView.findViewById(R.id.txtCommune);
        txtVillage = itemView.findViewById(R.id.txtVillage);
        txtNomPepiniere = itemView.findViewById(R.id.txtNomPepiniere);
        txtNbrEspece = itemView.findViewById(R.id.txtNbrEspece);
        txtUpdated = itemView.findViewById(R.id.txtUpdated);
        btnEditPep = itemView.findViewById(R.id.btnEditPep);
        ceContexe = itemView.getContext();
        dbPepiniere = new DatabaseHandler(ceContexe);

    }

    public Pepiniere getLaPepiniere()
    {
        return laPepiniere;
    }

    public void setLaPepiniere(final Pepiniere pepiniere)
    {
        this.laPepiniere = pepiniere;
        txtCommune.setText(pepiniere.getCommune());
        txtVillage.setText(pepiniere.getVillage());
        txtNomPepiniere.setText(pepiniere.getNom_pepiniere());
        txtUpdated.setText("Mise à jour : " + pepiniere.getUpdated_at());

        // Species are stored in one string with "__@@__" between entries. "a__@@__b__@@__c" splits
        // into 3, and a trailing separator adds nothing because split drops trailing empty pieces.
        String[] especesArray = pepiniere.getEspece_pepiniere().split("__@@__");
        txtNbrEspece.setText(especesArray.length + " espèces produites");

        // Each bind installs a new listener that captures this call's pepiniere, so a recycled row
        // opens the record it now shows.
        btnEditPep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                Intent i = new Intent((AppCompatActivity)ceContexe, AddPepiniereActivity.class);
                // The receiving activity reads the id under the key "pepiniereId", so that key
                // must match on both sides.
                i.putExtra("pepiniereId", pepiniere.getId());
                ceContexe.startActivity(i);
            }
        });
    }

}
