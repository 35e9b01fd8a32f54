/*
 * Binds a SuiviDkti record to a list row with its intervention type, rounded area, start, end,
 * place, beneficiary and a GPS status, and offers deletion through a popup menu. The constructor
 * finds the views and opens a DatabaseHandler on the row context. setLeSuiviDkti, called on each
 * bind, stores the record, fills the views and replaces the delete listener. Choosing delete calls
 * deleteLocalSuiviDkti, swaps a new ThemeFragment into lytMainActivity and shows a Snackbar.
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
import com.tortavan.waptraining.Models.SuiviDkti;
import com.tortavan.waptraining.R;
import com.tortavan.waptraining.Utils.DatabaseHandler;

import java.text.DecimalFormat;

public class SuiviDktiHolder extends RecyclerView.ViewHolder {

    /**
     * Record from the latest setLeSuiviDkti call; null before the first bind.
     */
    private SuiviDkti leDkti;

    private TextView txtTypeInterv;
    private TextView txtDebut;
    private TextView txtFin;
    private TextView txtLieu;
    private TextView txtRespoGrp;
    private TextView txtGps;
    private TextView txtSuperfRecup;
    private Button btnDelete;

    /**
     * Row context for colours, the popup and the database. The delete action casts it to
     * AppCompatActivity.
     */
    private Context ceContexe;
    /**
     * Handler opened once per holder; in this class only the delete action uses it.
     */
    private DatabaseHandler dbDktiSuivi;

    public SuiviDktiHolder(View itemView) {
        super(itemView);

        // Déclaration des TextView
        this.txtTypeInterv = (TextView) itemView.findViewById(R.id.txtTypeIntervSuiviDkti);
        this.txtDebut = (TextView) itemView.findViewById(R.id.txtDebutSuiviDkti);
        this.txtFin = (TextView) itemView.findViewById(R.id.txtFinSuiviDkti);
        this.txtLieu = (TextView) itemView.findViewById(R.id.txtLieuSuiviDkti);
        // The beneficiary text goes into the view held in txtRespoGrp.
        this.txtRespoGrp = (TextView) itemView.findViewById(R.id.txtBeneficiaireSuiviDkti);
        this.txtGps = (TextView) itemView.findViewById(R.id.txtGpsSuiviDkti);
        this.txtSuperfRecup = (TextView) itemView.findViewById(R.id.txtSuperfSuiviDkti);
        this.btnDelete = (Button) itemView.findViewById(R.id.btnDeleteSuiviDkti);

        this.ceContexe = itemView.getContext();
        this.dbDktiSuivi = new DatabaseHandler(ceContexe);

    }

    /**
     * Returns the record stored by the last setLeSuiviDkti call, or null if none.
     */
    public SuiviDkti getLeSuiviDkti(){

        return leDkti;

    }

    public void setLeSuiviDkti(SuiviDkti leDkti){

        // Inside the listener below, leDkti refers to this parameter, which shadows the field.
        // Each bind's listener therefore deletes the record it was installed with.
        this.leDkti = leDkti;

        this.txtTypeInterv.setText(leDkti.getType_intervention());
        // Area is formatted with at most four decimals and no forced digits, in the default
        // locale's symbols. For example, 12.345678 gives "12.3457", 25.0 gives "25", and 0.5 gives
        // ".5" because the pattern has no required integer digit.
        this.txtSuperfRecup.setText(
                new DecimalFormat("#.####")
                .format(leDkti.getSuperficie_mesure()) + " m²");
        this.txtDebut.setText(leDkti.getDebut());
        this.txtFin.setText(leDkti.getFin());
        // Place is commune, one space, then village; a null part prints as "null".
        this.txtLieu.setText(leDkti.getCommune() + " " + leDkti.getVillage());
        this.txtRespoGrp.setText(leDkti.getBeneficiaire());

        double latitude = leDkti.getLati();
        double longitude = leDkti.getLongi();

        // Red when latitude is exactly 10.311 or longitude is exactly 1.382. For example, 10.311
        // paired with any longitude is flagged incorrect; only values different from both
        // constants give the green status.
        if((latitude == 10.311) || (longitude == 1.382)) {
            // Si la position GPS n'a pas été correctement récupérée
            this.txtGps.setText("Position GPS incorrecte");
            this.txtGps.setTextColor(ceContexe.getResources().getColor(R.color.colorRed));
        } else {
            // Si la position GPS a été correctement récupérée
            this.txtGps.setText("Position GPS correcte");
            this.txtGps.setTextColor(ceContexe.getResources().getColor(R.color.colorGreenDark));
        }
        // Gestion du menu
        this.btnDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {

                // A fresh popup anchored to the delete button is built on each click.
                PopupMenu popupMenu = new PopupMenu(ceContexe, btnDelete);
                popupMenu.inflate(R.menu.local_form_options_menu);


                // Lorsqu'on clique sur une option du menu
                popupMenu.setOnMenuItemClickListener(
                        new PopupMenu.OnMenuItemClickListener() {

                            public boolean onMenuItemClick(MenuItem item) {

                                // Only id_delete_form is acted on; any other item goes straight to
                                // return false.
                                switch (item.getItemId()) {
                                    // Option supprimer une formation
                                    case R.id.id_delete_form:

                                        // On supprime de la base de données
                                        dbDktiSuivi.deleteLocalSuiviDkti(leDkti);

                                        // On supprime de l'affichage
                                        FragmentTransaction fragMgnFormation = ((AppCompatActivity)ceContexe).getSupportFragmentManager().beginTransaction();
                                        // Swapping in a new ThemeFragment is what removes the row
                                        // from the screen. It happens after the database delete,
                                        // and commit schedules it rather than running it at once.
                                        fragMgnFormation.replace(R.id.lytMainActivity, ThemeFragment.newInstance("", ""));
                                        fragMgnFormation.commit();

                                        // Message d'info
                                        Snackbar.make(view, "Activité de reboisement supprimée", Snackbar.LENGTH_LONG)
                                                .setAction("Action", null).show();

                                        break;
                                }
                                // The listener returns false whether or not an item was handled.
                                return false;
                            }
                        });

                popupMenu.show();

            }

        });

    }
}
