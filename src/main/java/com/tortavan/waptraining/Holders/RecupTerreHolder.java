/*
 * Binds a RecupTerre record to a list row, showing its type, measured area, start, end, place,
 * group contact and a GPS status, and offers deletion through a popup menu. The constructor finds
 * the eight views and opens a DatabaseHandler on the row context. setLaRecupTerre must run on each
 * bind: it stores the record, writes every text and sets a new delete listener. Deleting calls
 * deleteRecup, swaps a new ThemeFragment into lytMainActivity and shows a Snackbar.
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
import com.tortavan.waptraining.Models.RecupTerre;
import com.tortavan.waptraining.R;
import com.tortavan.waptraining.Utils.DatabaseHandler;

public class RecupTerreHolder extends RecyclerView.ViewHolder {

    /**
     * Opened once per holder in the constructor; the delete action is its only user here.
     */
    private DatabaseHandler db;

    /**
     * Record from the last setLaRecupTerre call; null until then.
     */
    private RecupTerre laRecupTerre;

    private TextView themeRecup;
    private TextView debutRecup;
    private TextView finRecup;
    private TextView lieuRecup;
    private TextView txtRespoGrp;
    private TextView gpsRecup;
    private TextView txtSuperfRecup;
    private Button btnDeleteRecup;

    /**
     * Row context used for strings, colours, the popup and the database. The delete action casts
     * it to AppCompatActivity, so it must be one.
     */
    private Context ceContexe;

    public RecupTerreHolder(View itemView) {

        super(itemView);

        // Déclaration des variables
        this.themeRecup = (TextView) itemView.findViewById(R.id.txtThemeRecup);
        this.debutRecup = (TextView) itemView.findViewById(R.id.txtDebutRecup);
        this.finRecup = (TextView) itemView.findViewById(R.id.txtFinRecup);
        this.lieuRecup = (TextView) itemView.findViewById(R.id.txtLieuRecup);
        this.txtRespoGrp = (TextView) itemView.findViewById(R.id.txtRespoGrp);
        this.gpsRecup = (TextView) itemView.findViewById(R.id.txtGpsRecup);
        this.txtSuperfRecup = (TextView) itemView.findViewById(R.id.txtSuperfRecup);
        this.btnDeleteRecup = (Button) itemView.findViewById(R.id.btnDeleteRecup);

        this.ceContexe = itemView.getContext();
        db = new DatabaseHandler(ceContexe);

    }

    /**
     * Returns the record stored by setLaRecupTerre, or null if the holder was never bound.
     */
    public RecupTerre getLaRecupTerre(){
        return this.laRecupTerre;
    }

    public void setLaRecupTerre(RecupTerre laRecupTerre){

        // Stored first so getLaRecupTerre matches what the row shows. The delete listener captures
        // the parameter itself, which shadows this field inside the anonymous classes.
        this.laRecupTerre = laRecupTerre;

        String theme4Domaine = ceContexe.getResources().getString(R.string.recup_domaine_rbt);
        String theme5Domaine = ceContexe.getResources().getString(R.string.recup_domaine_dkti);

        this.themeRecup.setText(laRecupTerre.getType_recup());
        // Area text is the value's default string form followed by " m²", with no rounding or
        // formatting applied.
        this.txtSuperfRecup.setText(laRecupTerre.getSuperficie_mesure() + " m²");
        this.debutRecup.setText(laRecupTerre.getDebut_recup());
        this.finRecup.setText(laRecupTerre.getFin_recup());
        // Place is lieu and village separated by one space; a null part prints as "null".
        this.lieuRecup.setText(laRecupTerre.getLieu_recup() + " " + laRecupTerre.getVillage_recup());
        this.txtRespoGrp.setText(laRecupTerre.getContact_grp());

        double latitude = laRecupTerre.getLati();
        double longitude = laRecupTerre.getLongi();

        // A red incorrect status appears when either coordinate equals its constant exactly. For
        // example, longitude 1.382 with any latitude is flagged, while a point with both values
        // different is shown green.
        if((latitude == 10.311) || (longitude == 1.382)) {
            // Si la position GPS n'a pas été correctement récupérée
            this.gpsRecup.setText("Position GPS incorrecte");
            this.gpsRecup.setTextColor(ceContexe.getResources().getColor(R.color.colorRed));
        } else {
            // Si la position GPS a été correctement récupérée
            this.gpsRecup.setText("Position GPS correcte");
            this.gpsRecup.setTextColor(ceContexe.getResources().getColor(R.color.colorGreenDark));
        }

        // Gestion du menu
        btnDeleteRecup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {

                // A new popup is built per click, anchored to the delete button.
                PopupMenu popupMenu = new PopupMenu(ceContexe, btnDeleteRecup);
                popupMenu.inflate(R.menu.local_form_options_menu);

                // Lorsqu'on clique sur une option du menu
                popupMenu.setOnMenuItemClickListener(
                        new PopupMenu.OnMenuItemClickListener() {

                            public boolean onMenuItemClick(MenuItem item) {

                                // Only the delete item is handled; other items skip straight to
                                // the return.
                                switch (item.getItemId()) {
                                    // Option supprimer une formation
                                    case R.id.id_delete_form:

                                        // On supprime de la base de données
                                        db.deleteRecup(laRecupTerre);

                                        // On supprime de l'affichage
                                        FragmentTransaction fragMgnFormation = ((AppCompatActivity)ceContexe).getSupportFragmentManager().beginTransaction();
                                        // This runs after deleteRecup, so the replacement screen
                                        // appears once the record is gone. The cast on the line
                                        // above needs an AppCompatActivity context.
                                        fragMgnFormation.replace(R.id.lytMainActivity, ThemeFragment.newInstance("", ""));
                                        fragMgnFormation.commit();

                                        // Message d'info
                                        Snackbar.make(view, "Activité de récupération de terre supprimée", Snackbar.LENGTH_LONG)
                                                .setAction("Action", null).show();
                                        break;
                                }
                                // False is returned on every path.
                                return false;
                            }
                        });

                popupMenu.show();

            }

        });

    }



}
