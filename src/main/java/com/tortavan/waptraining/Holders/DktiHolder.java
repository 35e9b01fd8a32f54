/*
 * Binds one Dkti record to a RecyclerView row. setLeDkti shows the intervention type, measured
 * area, start and end, place and group contact, flags the stored coordinates, and wires the delete
 * button. A delete goes from the button to a popup menu, then to the holder's DatabaseHandler,
 * then to a fragment swap in the hosting activity, and ends with a Snackbar. getLeDkti returns the
 * last record bound, or null before any bind.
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
import com.tortavan.waptraining.Models.Dkti;
import com.tortavan.waptraining.R;
import com.tortavan.waptraining.Utils.DatabaseHandler;

import java.text.DecimalFormat;

public class DktiHolder extends RecyclerView.ViewHolder {

    private TextView txtTypeInterv, txtDebut, txtFin, txtLieu, txtRespoGrp, txtGps, txtSuperfRecup;
    private Button btnDelete;
    /**
     * Must be an AppCompatActivity, because the delete path casts it to one to reach the fragment
     * manager.
     */
    private Context ceContexe;
    private Dkti leDkti;
    /**
     * Built once in the constructor and reused for every record this recycled holder shows.
     */
    private DatabaseHandler dbDktiSuivi;


    public DktiHolder(View itemView) {
        super(itemView);
        txtTypeInterv = itemView.findViewById(R.id.txtTypeInterv);
        txtDebut = itemView.findViewById(R.id.txtDebut);
        txtFin = itemView.findViewById(R.id.txtFin);
        txtLieu = itemView.findViewById(R.id.txtLieu);
        txtRespoGrp = itemView.findViewById(R.id.txtRespoGrp);
        txtGps = itemView.findViewById(R.id.txtGps);
        txtSuperfRecup = itemView.findViewById(R.id.txtSuperfRecup);
        btnDelete = itemView.findViewById(R.id.btnDelete);
        ceContexe = itemView.getContext();
        dbDktiSuivi = new DatabaseHandler(ceContexe);

    }

    public Dkti getLeDkti() {
        return leDkti;
    }

    public void setLeDkti(final Dkti leDkti) {
        this.leDkti = leDkti;
        txtTypeInterv.setText(leDkti.getType_intervention());
        double superficie_mesure = leDkti.getSuperficie_mesure();
        // The pattern keeps at most four decimals and drops trailing zeros. For example, 12.345678
        // gives "12.3457", 12.5 gives "12.5" and 3.0 gives "3". The decimal separator follows the
        // default locale.
        DecimalFormat df = new DecimalFormat("#.####");
        String s = df.format(superficie_mesure);
        txtSuperfRecup.setText(s + " m\u00B2");
        txtDebut.setText(leDkti.getDebut());
        txtFin.setText(leDkti.getFin());
        // Commune and village are separated by a single space.
        txtLieu.setText(leDkti.getCommune() + " " + leDkti.getVillage());
        txtRespoGrp.setText(leDkti.getContact_grp());

        double lati = leDkti.getLati();
        double longi = leDkti.getLongi();
        // The row is labelled correct only when latitude differs from 10.311 and longitude differs
        // from 1.382. If either one equals its value, for example lati 9.0 with longi 1.382, the
        // red "incorrecte" label is shown.
        if (lati != 10.311 && longi != 1.382) {
            txtGps.setText("Position GPS correcte");
            txtGps.setTextColor(ceContexe.getResources().getColor(R.color.colorGreenDark));
        } else {
            txtGps.setText("Position GPS incorrecte");
            txtGps.setTextColor(ceContexe.getResources().getColor(R.color.colorRed));
        }

        // Each bind installs a fresh listener that captures this call's leDkti, so after recycling
        // the button acts on the record now displayed.
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                PopupMenu popupMenu = new PopupMenu(ceContexe, btnDelete);
                popupMenu.inflate(R.menu.local_form_options_menu);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        if (menuItem.getItemId() == R.id.id_delete_form) {
                            // The record is removed from storage before the screen changes. This
                            // holder's adapter list is left as it is, because the whole fragment
                            // is swapped next.
                            dbDktiSuivi.deleteLocalDkti(leDkti);

                            // The cast throws ClassCastException if the row's context is not an
                            // AppCompatActivity.
                            FragmentManager manager = ((AppCompatActivity) ceContexe).getSupportFragmentManager();
                            FragmentTransaction transaction = manager.beginTransaction();
                            transaction.replace(R.id.lytMainActivity, ThemeFragment.newInstance("", ""));
                            transaction.commit();
                            // commit is asynchronous, so the clicked view is still attached and
                            // can anchor the Snackbar.
                            Snackbar.make(view, "Activit\u00E9 de reboisement supprim\u00E9e", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                        }

                        // false leaves the click unconsumed. Items other than id_delete_form fall
                        // through with no effect.
                        return false;
                    }
                });
                popupMenu.show();
            }
        });
    }

}
