/*
 * Binds one ComptageEH count to a RecyclerView row: total count, observation date, commune and
 * village, and a GPS status label. setLeComptageEH fills these and wires the delete button to a
 * popup menu. Its delete entry calls deleteLocalComptageEH, replaces lytMainActivity with a new
 * ThemeFragment and shows a Snackbar. The item view's Context drives resources, the database and
 * the popup, and must be an AppCompatActivity for the fragment replacement.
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
import com.tortavan.waptraining.Models.ComptageEH;
import com.tortavan.waptraining.R;
import com.tortavan.waptraining.Utils.DatabaseHandler;

public class ComptageEHHolder extends RecyclerView.ViewHolder {

    private TextView txtType;
    private TextView txtDateObserv;
    private TextView txtLieu;
    private TextView txtGps;
    private TextView txtNbrTotal;
    private Button btnDelete;
    private ComptageEH leComptageEH;
    /**
     * One DatabaseHandler per holder, opened from the row's context in the constructor.
     */
    private DatabaseHandler dbComptageEH;
    private Context ceContexe;

    public ComptageEHHolder(View itemView) {
        super(itemView);

        txtType = (TextView) itemView.findViewById(R.id.txtType);
        txtDateObserv = (TextView) itemView.findViewById(R.id.txtDateObserv);
        txtLieu = (TextView) itemView.findViewById(R.id.txtLieu);
        txtGps= (TextView) itemView.findViewById(R.id.txtGps);
        txtNbrTotal = (TextView) itemView.findViewById(R.id.txtNbrTotal);
        btnDelete = (Button) itemView.findViewById(R.id.btnDelete);
        ceContexe = itemView.getContext();

        //initialiser une istance de DatabaseHandler
        dbComptageEH = new DatabaseHandler(ceContexe);
    }

    public ComptageEH getLeComptageEH() {
        return leComptageEH;
    }

    /**
     * Runs on every bind. It swaps in the new record and a new click listener, so deleting always
     * uses the ComptageEH bound last to this recycled row.
     */
    public void setLeComptageEH(ComptageEH leComptageEH) {
        this.leComptageEH = leComptageEH;

        // The count is joined to "" so setText gets text, not a resource id; for example, 42 shows
        // "42".
        txtNbrTotal.setText(leComptageEH.getNbr_total_eh()+"");
        txtDateObserv.setText(leComptageEH.getDate_observ());
        txtLieu.setText(leComptageEH.getCommune() +" "+ leComptageEH.getVillage());

        double lati = leComptageEH.getLati();
        double longi = leComptageEH.getLongi();
        // Shows "correcte" only when neither lati equals 10.311 nor longi equals 1.382. For
        // example, lati 10.311 with any longi gives "incorrecte" in red.
        if((lati!=10.311) && (longi!=1.382)){
            txtGps.setText("Position GPS correcte");
            txtGps.setTextColor(ceContexe.getResources().getColor(R.color.colorGreenDark));
        }
        else{
            txtGps.setText("Position GPS incorrecte");
            txtGps.setTextColor(ceContexe.getResources().getColor(R.color.colorRed));
        }

        //appel de la boite de boutons lors du click sur le bouton supprimer le formulaire
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup opens anchored on the delete button.
                final PopupMenu popup = new PopupMenu(ceContexe, btnDelete);
                //Inflating our menu
                popup.inflate(R.menu.local_form_options_menu);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Only the id_delete_form entry deletes; other entries fall through.
                        if(menuItem.getItemId()==R.id.id_delete_form){
                            //procedure de suppression de la base de donnée
                            dbComptageEH.deleteLocalComptageEH(leComptageEH);

                            //La patie reactualisation de la lite qui suit
                            //On retourne à la liste de formulaire après une suppression d'un dernier item par l'utilisateur
                            AppCompatActivity activity = (AppCompatActivity) ceContexe;
                            // The context must be an AppCompatActivity or the cast above fails.
                            // The list is left by replacing lytMainActivity with a new
                            // ThemeFragment.
                            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.lytMainActivity, ThemeFragment.newInstance("", ""));
                            transaction.commit();
                            // The Snackbar uses the clicked view, and its "Action" button has a
                            // null listener.
                            Snackbar.make(view, "Comptage supprimé", Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                        }
                        // Returning false tells PopupMenu the click was not consumed.
                        return false;
                    }
                });
                popup.show();
            }
        });
    }

}
