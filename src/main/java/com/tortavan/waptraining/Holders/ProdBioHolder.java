/*
 * Binds a ProdBio record to a list row, showing its production type, start, end, place and a GPS
 * status, and lets the user delete it. Views and a DatabaseHandler are set up once per holder in
 * the constructor. setLaProdBio, called on each bind, fills the row and replaces the button
 * listener. That listener opens a popup whose delete choice removes the record from the database,
 * puts a new ThemeFragment into lytMainActivity and reports it with a Snackbar.
 */
package com.tortavan.waptraining.Holders;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.tortavan.waptraining.Fragments.ThemeFragment;
import com.tortavan.waptraining.Models.ProdBio;
import com.tortavan.waptraining.R;
import com.tortavan.waptraining.Utils.DatabaseHandler;

public class ProdBioHolder extends RecyclerView.ViewHolder  {

    /**
     * Handler created from the row's context; in this class only the delete action uses it.
     */
    private DatabaseHandler db;

    /**
     * Last record passed to setLaProdBio, or null before any bind; returned by getLaProdBio.
     */
    private ProdBio laProdBio;

    private TextView themeProd;
    private TextView debutProd;
    private TextView finProd;
    private TextView lieuProd;
    private TextView gpsProd;
    private Button btnDeleteProd;

    /**
     * Row context for colours, the popup and the database. It must be an AppCompatActivity for the
     * delete action's cast to succeed.
     */
    private Context ceContexe;



    public ProdBioHolder(View itemView) {


        super(itemView);

        // Déclaration des variables
        this.themeProd = (TextView) itemView.findViewById(R.id.txtThemeProd);
        this.debutProd = (TextView) itemView.findViewById(R.id.txtDebutProd);
        this.finProd = (TextView) itemView.findViewById(R.id.txtFinProd);
        this.lieuProd = (TextView) itemView.findViewById(R.id.txtLieuProd);
        this.gpsProd = (TextView) itemView.findViewById(R.id.txtGpsProd);
        this.btnDeleteProd = (Button) itemView.findViewById(R.id.btnDeleteProd);

        this.ceContexe = itemView.getContext();
        db = new DatabaseHandler(ceContexe);


    }

    /**
     * Gets the form
     * @return the form
     */
    public ProdBio getLaProdBio(){

        return this.laProdBio;

    }

    /**
     * Sets view form content
     * @param laProdBio the form to set
     */
    public void setLaProdBio(ProdBio laProdBio){

        // The delete listener captures the parameter rather than this field, because the parameter
        // shadows the field inside the anonymous classes. Each bind therefore ties the button to
        // that bind's record.
        this.laProdBio = laProdBio;

        this.themeProd.setText(laProdBio.getType_prod());
        this.debutProd.setText(laProdBio.getDebut_prod());
        this.finProd.setText(laProdBio.getFin_prod());
        // Place is lieu and village joined by one space, e.g. "X" and "Y" give "X Y"; a null part
        // prints as "null".
        this.lieuProd.setText(laProdBio.getLieu_prod() + " " + laProdBio.getVillage_prod());

        double latitude = laProdBio.getLati();
        double longitude = laProdBio.getLongi();

        // A red status appears if latitude is exactly 10.311 or longitude is exactly 1.382. A
        // point matching only one of the two constants is still flagged, and only a point matching
        // neither is shown green.
        if((latitude == 10.311) || (longitude == 1.382)) {
            // Si la position GPS n'a pas été correctement récupérée
            this.gpsProd.setText("Position GPS incorrecte");
            this.gpsProd.setTextColor(ceContexe.getResources().getColor(R.color.colorRed));
        } else {
            // Si la position GPS a été correctement récupérée
            this.gpsProd.setText("Position GPS correcte");
            this.gpsProd.setTextColor(ceContexe.getResources().getColor(R.color.colorGreenDark));
        }

        // Gestion du menu
        btnDeleteProd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {

                // The popup is rebuilt and anchored to the delete button on every click, using the
                // same menu resource as the other holders' rows.
                PopupMenu popupMenu = new PopupMenu(ceContexe, btnDeleteProd);
                popupMenu.inflate(R.menu.local_form_options_menu);

                // Lorsqu'on clique sur une option du menu
                popupMenu.setOnMenuItemClickListener(
                        new PopupMenu.OnMenuItemClickListener() {

                            public boolean onMenuItemClick(MenuItem item) {

                                // Only the delete item has a case; any other choice does nothing.
                                switch (item.getItemId()) {
                                    // Option supprimer une formation
                                    case R.id.id_delete_form:

                                        // On supprime de la base de données
                                        db.deleteProd(laProdBio);

                                        // On supprime de l'affichage
                                        FragmentTransaction fragMgnFormation = ((AppCompatActivity)ceContexe).getSupportFragmentManager().beginTransaction();
                                        // The fragment swap follows the database delete, so the
                                        // row leaves the screen after the record is removed.
                                        // commit schedules the transaction rather than running it
                                        // at once.
                                        fragMgnFormation.replace(R.id.lytMainActivity, ThemeFragment.newInstance("", ""));
                                        fragMgnFormation.commit();

                                        // Message d'info
                                        Snackbar.make(view, "Activité de production biologique supprimée", Snackbar.LENGTH_LONG)
                                                .setAction("Action", null).show();

                                        break;
                                }
                                // False is returned for every item, whether handled or not.
                                return false;
                            }
                        });

                popupMenu.show();

            }

        });
    }




}
