/*
 * Binds one Cva record to a RecyclerView row. setLaCva fills the labels for theme, maillon, place,
 * date and beneficiary, flags the stored coordinates, and wires the delete button. A delete goes
 * from the button to a popup menu, then to the DatabaseHandler built in the constructor, then to a
 * fragment swap in the hosting activity, and ends with a Snackbar. getLaCva returns whatever
 * setLaCva stored last, or null before the first bind.
 */
package com.tortavan.waptraining.Holders;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.tortavan.waptraining.Fragments.ThemeFragment;
import com.tortavan.waptraining.Models.Cva;
import com.tortavan.waptraining.R;
import com.tortavan.waptraining.Utils.DatabaseHandler;

public class CvaHolder extends RecyclerView.ViewHolder {

    private TextView themeForm, txtMaillon, lieuForm, txtBeneficiaire,
            txtDacteActu,gpsForm;
    private Button btnDeleteForm;
    /**
     * Taken from the item view. The delete path casts it to AppCompatActivity, so rows must be
     * inflated with a context of that type.
     */
    private Context ceContexe;
    private Cva laFormation;
    /**
     * One handler per holder, created once and reused across every rebind of this row.
     */
    private DatabaseHandler db;


    public CvaHolder(View itemView) {
        super(itemView);
        themeForm = itemView.findViewById(R.id.txtThemeForm);
        txtMaillon = itemView.findViewById(R.id.txtMaillon);
        lieuForm = itemView.findViewById(R.id.txtLieuForm);
        txtBeneficiaire=itemView.findViewById(R.id.txtBeneficiaire);
        txtDacteActu=itemView.findViewById(R.id.txtDacteActu);
        gpsForm = itemView.findViewById(R.id.txtGpsForm);
        btnDeleteForm = itemView.findViewById(R.id.btnDeleteForm);
        ceContexe = itemView.getContext();
        db = new DatabaseHandler(ceContexe);

    }

    public Cva getLaCva() {
        return laFormation;
    }

    public void setLaCva(final Cva laFormation) {
        this.laFormation = laFormation;
        String theme = laFormation.getTheme_cva();
        // Commune and village are joined by one space, so commune A and village B show as "A B".
        String lieu = laFormation.getCommune()+ " " + laFormation.getVillage();
        String dactu=laFormation.getDate_actu();
        String benef=laFormation.getNom_benef();
        themeForm.setText(theme);
        txtMaillon.setText(laFormation.getMaillon());
        lieuForm.setText(lieu);
        txtDacteActu.setText(dactu);
        txtBeneficiaire.setText(benef);

        double lati = laFormation.getLati();
        double longi = laFormation.getLongi();
        // The green label needs both coordinates to differ from these reference values. If either
        // one matches, as with lati 10.311 and longi 2.0, the red label is shown.
        if (lati != 10.311 && longi != 1.382 ){
            gpsForm.setText("Position GPS correcte");
            gpsForm.setTextColor(ceContexe.getResources().getColor(R.color.colorGreenDark));
        } else {
            gpsForm.setText("Position GPS incorrecte");
            gpsForm.setTextColor(ceContexe.getResources().getColor(R.color.colorRed));
        }

        // Each bind replaces the previous listener, and the new one captures this call's
        // laFormation. A recycled row therefore deletes the record it currently shows.
        btnDeleteForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                PopupMenu popupMenu = new PopupMenu(ceContexe, btnDeleteForm);
                popupMenu.inflate(R.menu.local_form_options_menu);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        if (menuItem.getItemId() == R.id.id_delete_form){
                            // Storage is updated first. The adapter's list is not edited here;
                            // instead the main layout's fragment is replaced below.
                            db.deleteLocalCva(laFormation);

                            // This cast is a precondition: if the context is not an
                            // AppCompatActivity, the click throws ClassCastException after the row
                            // has already been deleted.
                            FragmentManager manager = ((AppCompatActivity)ceContexe).getSupportFragmentManager();
                            FragmentTransaction transaction = manager.beginTransaction();
                            transaction.replace(R.id.lytMainActivity, ThemeFragment.newInstance("", ""));
                            // commit only schedules the swap, so the clicked view is still
                            // attached when the Snackbar is built from it. The Snackbar has a null
                            // action listener, so it shows no action button.
                            transaction.commit();
                            Snackbar.make(view, "Formation supprimée", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                        }
                        // Returning false reports the click as not consumed. Any item other than
                        // id_delete_form does nothing.
                        return false;
                    }
                });
                popupMenu.show();
            }
        });
    }

}
