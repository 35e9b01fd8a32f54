/*
 * Binds one Himo record to a list row, showing its period, headcount and place. Its delete label
 * removes the record both from storage and from the HimoAdapter's own list, then refreshes that
 * adapter, so the screen is not swapped. getLaHimo returns the last bound record, or null before
 * any bind.
 */
package com.tortavan.waptraining.Holders;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tortavan.waptraining.Adapters.HimoAdapter;
import com.tortavan.waptraining.Models.Himo;
import com.tortavan.waptraining.R;
import com.tortavan.waptraining.Utils.DatabaseHandler;

public class HimoHolder extends RecyclerView.ViewHolder {

    private TextView periodeHimo, nbrPers, lieuHimo;
    private TextView txtDeleteHimo;
    private Context ceContexe;
    private Himo laHimo;
    private DatabaseHandler db;


    public HimoHolder(View itemView) {
        super(itemView);
        periodeHimo = itemView.findViewById(R.id.txtPeriodeHimo);
        nbrPers = itemView.findViewById(R.id.txtNbrPers);
        lieuHimo = itemView.findViewById(R.id.txtLieuHimo);
        txtDeleteHimo = itemView.findViewById(R.id.txtDeleteHimo);
        ceContexe = itemView.getContext();
        db = new DatabaseHandler(ceContexe);

    }

    public Himo getLaHimo() {
        return laHimo;
    }

    public void setLaHimo(final Himo laHimo) {
        this.laHimo = laHimo;
        String debut = laHimo.getDebut_date();
        String fin = laHimo.getFin_date();
        // With D1 and D2 as start and end, the label reads "D1 au D2".
        String periode = debut + " au " + fin;
        // A count of 12 gives "12 personnes".
        String nombre = laHimo.getNbr_pers() + " personnes";
        // Commune and place are separated by two spaces.
        String lieu = laHimo.getCommune() + "  " + laHimo.getLieu();
        periodeHimo.setText(periode);
        nbrPers.setText(nombre);
        lieuHimo.setText(lieu);

        // Each bind installs a new listener that captures this call's laHimo.
        txtDeleteHimo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Deletes on a single tap, with no popup and no screen change; the row leaves the list.
                db.deleteHimo(laHimo);
                ((HimoAdapter) getBindingAdapter()).getListeHimo().remove(laHimo);
                // The whole adapter is redrawn rather than one position. getBindingAdapter must be
                // a HimoAdapter for the cast above to succeed.
                getBindingAdapter().notifyDataSetChanged();
            }
        });
    }

}
