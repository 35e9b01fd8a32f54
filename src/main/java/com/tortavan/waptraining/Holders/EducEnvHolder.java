/*
 * Binds one EducEnv record to a RecyclerView row. setLaEducEnv shows theme, start, end and a place
 * built from part of the stored location plus the village, flags the stored coordinates, and wires
 * the delete button. A delete goes from the button to a popup menu, then to the holder's
 * DatabaseHandler, then to a fragment swap in the hosting activity, and ends with a Snackbar.
 * getLaEducEnv returns the last bound record, or null before any bind.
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
import com.tortavan.waptraining.Models.EducEnv;
import com.tortavan.waptraining.R;
import com.tortavan.waptraining.Utils.DatabaseHandler;

public class EducEnvHolder extends RecyclerView.ViewHolder {

    private TextView themeEduc, debutEduc, finEduc, lieuEduc,gpsEduc;
    private Button btnDeleteEduc;
    /**
     * Must be an AppCompatActivity, because the delete handler casts it to reach the fragment
     * manager.
     */
    private Context ceContexe;
    private EducEnv laEducEnv;
    /**
     * Created once per holder and kept for every rebind.
     */
    private DatabaseHandler db;


    public EducEnvHolder(View itemView) {
        super(itemView);
        themeEduc = itemView.findViewById(R.id.txtThemeEduc);
        debutEduc = itemView.findViewById(R.id.txtDebutEduc);
        finEduc = itemView.findViewById(R.id.txtFinEduc);
        lieuEduc = itemView.findViewById(R.id.txtLieuEduc);
        gpsEduc = itemView.findViewById(R.id.txtGpsEduc);
        btnDeleteEduc = itemView.findViewById(R.id.btnDeleteEduc);
        ceContexe = itemView.getContext();
        db = new DatabaseHandler(ceContexe);

    }

    public EducEnv getLaEducEnv() {
        return laEducEnv;
    }

    public void setLaEducEnv(final EducEnv laEducEnv) {
        this.laEducEnv = laEducEnv;
        themeEduc.setText(laEducEnv.getTheme_educ());
        debutEduc.setText(laEducEnv.getDeb_educ());
        finEduc.setText(laEducEnv.getFin_educ());
        // Only the text before the first "____" is shown. "A____B" gives "A", and a value without
        // the separator is used whole.
        String[] lieuArray = laEducEnv.getLieu_educ().split("____");
        // A leading "____" makes the first piece empty, so the label then starts with a space
        // before the village.
        String lieu = lieuArray[0]+ " " + laEducEnv.getVillage_educ();
        lieuEduc.setText(lieu);

        double lati = laEducEnv.getLati();
        double longi = laEducEnv.getLongi();
        // Both coordinates must differ from these values for the green label. A single match, such
        // as longi 1.382, turns the label red.
        if (lati != 10.311 && longi != 1.382 ){
            gpsEduc.setText("Position GPS correcte");
            gpsEduc.setTextColor(ceContexe.getResources().getColor(R.color.colorGreenDark));
        } else {
            gpsEduc.setText("Position GPS incorrecte");
            gpsEduc.setTextColor(ceContexe.getResources().getColor(R.color.colorRed));
        }

        // The listener is replaced on every bind and captures this call's laEducEnv, so a recycled
        // row deletes its current record.
        btnDeleteEduc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                PopupMenu popupMenu = new PopupMenu(ceContexe, btnDeleteEduc);
                popupMenu.inflate(R.menu.local_form_options_menu);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        if (menuItem.getItemId() == R.id.id_delete_form){
                            // Unlike the other holders, this calls deleteEduc rather than a
                            // deleteLocal method.
                            db.deleteEduc(laEducEnv);

                            // The cast fails with ClassCastException if the row was not inflated
                            // from an AppCompatActivity.
                            FragmentManager manager = ((AppCompatActivity)ceContexe).getSupportFragmentManager();
                            FragmentTransaction transaction = manager.beginTransaction();
                            transaction.replace(R.id.lytMainActivity, ThemeFragment.newInstance("", ""));
                            transaction.commit();
                            // The Snackbar is anchored on the clicked view, which stays attached
                            // because commit only schedules the swap.
                            Snackbar.make(view, "Activité d\'éducation environnementale supprimée", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                        }
                        // false reports the click as not consumed.
                        return false;
                    }
                });
                popupMenu.show();
            }
        });
    }

}
