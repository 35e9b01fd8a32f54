/*
 * Binds one Formation record to a RecyclerView row. setLaFormation shows theme, start, end and
 * place, flags the stored coordinates, and wires the delete button. A delete goes from the button
 * to a popup menu, then to the holder's DatabaseHandler, then to a fragment swap in the hosting
 * activity, and ends with a Snackbar. getLaFormation returns the last bound record, or null before
 * the first bind.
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
import com.tortavan.waptraining.Models.Formation;
import com.tortavan.waptraining.R;
import com.tortavan.waptraining.Utils.DatabaseHandler;

public class FormationHolder extends RecyclerView.ViewHolder {

    private TextView themeForm, debutForm, finForm, lieuForm,gpsForm;
    private Button btnDeleteForm;
    /**
     * Must be an AppCompatActivity, because the delete path casts it to get the support fragment
     * manager.
     */
    private Context ceContexe;
    private Formation laFormation;
    /**
     * One handler per holder, built in the constructor and reused on rebind.
     */
    private DatabaseHandler db;


    public FormationHolder(View itemView) {
        super(itemView);
        themeForm = itemView.findViewById(R.id.txtThemeForm);
        debutForm = itemView.findViewById(R.id.txtDebutForm);
        finForm = itemView.findViewById(R.id.txtFinForm);
        lieuForm = itemView.findViewById(R.id.txtLieuForm);
        gpsForm = itemView.findViewById(R.id.txtGpsForm);
        btnDeleteForm = itemView.findViewById(R.id.btnDeleteForm);
        ceContexe = itemView.getContext();
        db = new DatabaseHandler(ceContexe);

    }

    public Formation getLaFormation() {
        return laFormation;
    }

    public void setLaFormation(final Formation laFormation) {
        this.laFormation = laFormation;
        String theme = laFormation.getTheme();
        // Place and village are joined by one space, so place A and village B give "A B".
        String lieu = laFormation.getLieu_form() + " " + laFormation.getVillage_form();
        themeForm.setText(theme);
        debutForm.setText(laFormation.getDeb_form());
        lieuForm.setText(lieu);
        finForm.setText(laFormation.getFin_form());

        double lati = laFormation.getLati();
        double longi = laFormation.getLongi();
        // The green label is shown only when latitude is not 10.311 and longitude is not 1.382.
        // For example, lati 10.311 with any longitude gives the red label.
        if (lati != 10.311 && longi != 1.382 ){
            gpsForm.setText("Position GPS correcte");
            gpsForm.setTextColor(ceContexe.getResources().getColor(R.color.colorGreenDark));
        } else {
            gpsForm.setText("Position GPS incorrecte");
            gpsForm.setTextColor(ceContexe.getResources().getColor(R.color.colorRed));
        }

        // Each bind replaces the listener with one that captures this call's laFormation, so a
        // recycled row deletes what it now shows.
        btnDeleteForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                PopupMenu popupMenu = new PopupMenu(ceContexe, btnDeleteForm);
                popupMenu.inflate(R.menu.local_form_options_menu);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        if (menuItem.getItemId() == R.id.id_delete_form){
                            // The record leaves storage before the screen changes. The adapter
                            // list is not touched, because the fragment is replaced below.
                            db.deleteLocalFormation(laFormation);

                            // ClassCastException here if the context is not an AppCompatActivity,
                            // after the delete above has already run.
                            FragmentManager manager = ((AppCompatActivity)ceContexe).getSupportFragmentManager();
                            FragmentTransaction transaction = manager.beginTransaction();
                            transaction.replace(R.id.lytMainActivity, ThemeFragment.newInstance("", ""));
                            // commit schedules the replacement rather than running it at once, so
                            // the button is still attached for the Snackbar.
                            transaction.commit();
                            Snackbar.make(view, "Formation supprimée", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                        }
                        // false leaves the click unconsumed, and items other than id_delete_form
                        // do nothing.
                        return false;
                    }
                });
                popupMenu.show();
            }
        });
    }

}
