/*
 * Shows one Pisciculture record in a RecyclerView row and lets the user delete it from a popup
 * menu. The constructor looks up the row's views once and opens a DatabaseHandler on the row's
 * context. setLaPisci must then run on every bind: it stores the record, fills the texts, colours
 * the GPS status and installs a fresh delete listener. Choosing delete removes the record through
 * the handler, swaps a new ThemeFragment into lytMainActivity and shows a Snackbar.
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
import com.tortavan.waptraining.Models.Pisciculture;
import com.tortavan.waptraining.R;
import com.tortavan.waptraining.Utils.DatabaseHandler;

public class PiscicultureHolder extends RecyclerView.ViewHolder  {

    private DatabaseHandler db;

    private Button btnDeleteForm;
    private TextView themeForm;
    private TextView lieuForm;
    private TextView txtMaillon;
    private TextView txtBeneficiaire;
    private TextView txtDacteActu;
    private TextView gpsForm;

    /**
     * Context of the row view, reused for resources, the popup and the database. The delete action
     * casts it to AppCompatActivity, so the list must be inflated with such an activity's context
     * or that cast throws.
     */
    private Context ceContexe;

    /**
     * Record from the latest setLaPisci call; null before the first bind.
     */
    private Pisciculture laFormation;


    public PiscicultureHolder(View itemView) {
        super(itemView);



        this.themeForm = (TextView) itemView.findViewById(R.id.txtThemeForm) ;
        this.txtMaillon = (TextView) itemView.findViewById(R.id.txtMaillon) ;
        this.lieuForm = (TextView) itemView.findViewById(R.id.txtLieuForm) ;
        this.txtBeneficiaire = (TextView) itemView.findViewById(R.id.txtBeneficiaire) ;
        this.txtDacteActu = (TextView) itemView.findViewById(R.id.txtDacteActu) ;
        this.gpsForm = (TextView) itemView.findViewById(R.id.txtGpsForm) ;
        btnDeleteForm = (Button) itemView.findViewById(R.id.btnDeleteForm);


        ceContexe = itemView.getContext();
        db = new DatabaseHandler(ceContexe);
    }

    /**
     * Gets the form
     * @return the form
     */
    public Pisciculture getLaPisci(){
        // Returns whatever the last setLaPisci call stored, or null if the holder was never bound.
        return laFormation;
    }

    /**
     * Sets the form
     * @param laFormation the form to set
     */
    public void setLaPisci(Pisciculture laFormation){

        // Inside the listener below, laFormation names this parameter, not the field, so each
        // listener deletes exactly the record it was installed with. Setting a new listener on
        // each bind keeps a recycled row from deleting an earlier record.
        this.laFormation = laFormation;

        String mThemeForm = laFormation.getTheme_cva(); // Récupération du theme
        // Place text is commune, one space, then village: commune A and village B give "A B", and
        // a null part is written as "null".
        String mLieuForm = laFormation.getCommune() + " " + laFormation.getVillage(); // Récupération du lieu

        this.themeForm.setText(mThemeForm);
        this.txtMaillon.setText(laFormation.getMaillon());
        this.lieuForm.setText(mLieuForm);
        this.txtDacteActu.setText(laFormation.getDebut());
        this.txtBeneficiaire.setText(laFormation.getNom_benef());


        double latitude = laFormation.getLati();
        double longitude = laFormation.getLongi();

        // Flagged red when either coordinate exactly equals its constant. For example, latitude
        // 10.311 with longitude 1.2 is incorrect, while 10.3112 with 1.2 is correct; both must
        // differ for the green status.
        if((latitude == 10.311) || (longitude == 1.382)) {
            this.gpsForm.setText("Position GPS incorrecte");
            this.gpsForm.setTextColor(ceContexe.getResources().getColor(R.color.colorRed));
        } else {
            this.gpsForm.setText("Position GPS correcte");
            this.gpsForm.setTextColor(ceContexe.getResources().getColor(R.color.colorGreenDark));
        }

        btnDeleteForm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {

                // A new popup anchored to the button is built on each click.
                PopupMenu popupMenu = new PopupMenu(ceContexe, btnDeleteForm);
                popupMenu.inflate(R.menu.local_form_options_menu);

                popupMenu.setOnMenuItemClickListener(
                        new PopupMenu.OnMenuItemClickListener() {

                            public boolean onMenuItemClick(MenuItem item) {

                                // Only id_delete_form is acted on; any other item falls through to
                                // return false.
                                switch (item.getItemId()) {
                                    case R.id.id_delete_form:

                                        db.deleteLocalPisciculture(laFormation);

                                        // Replacing the current content with a new ThemeFragment
                                        // is what takes the deleted row off screen. It runs only
                                        // after the database delete has been called.
                                        FragmentTransaction fragMgnFormation = ((AppCompatActivity)ceContexe).getSupportFragmentManager().beginTransaction();
                                        fragMgnFormation.replace(R.id.lytMainActivity, ThemeFragment.newInstance("", ""));
                                        fragMgnFormation.commit();

                                        // Snackbar uses the clicked view to find a parent layout
                                        // to attach the message to.
                                        Snackbar.make(view, "Formation supprimée", Snackbar.LENGTH_LONG)
                                                .setAction("Action", null).show();

                                        break;
                                }
                                return false;
                            }
                        });

                popupMenu.show();

            }

        });
    }
}
