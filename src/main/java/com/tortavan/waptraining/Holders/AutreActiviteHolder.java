/*
 * Binds one AutreActivite to a RecyclerView row: theme, start and end, commune plus village, a GPS
 * status label and a delete button. setLaAutreActivite fills the views and wires the button to a
 * popup menu. Choosing the delete entry removes the record through DatabaseHandler, swaps
 * lytMainActivity's content for a new ThemeFragment and shows a Snackbar. The row's Context serves
 * for resources, the database and the popup, and must be an AppCompatActivity for the fragment
 * swap.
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
import com.tortavan.waptraining.Models.AutreActivite;
import com.tortavan.waptraining.R;
import com.tortavan.waptraining.Utils.DatabaseHandler;

public class AutreActiviteHolder extends RecyclerView.ViewHolder {

    private TextView txtThemeAct;
    private TextView txtDebutAct;
    private TextView txtFinAct;
    private TextView txtLieuAct;
    private TextView txtGpsAct;
    private Button btnDeleteAct;
    private AutreActivite laAutreActivite;
    /**
     * One DatabaseHandler per holder, created once from the item view's context and reused by
     * every delete from this row.
     */
    private DatabaseHandler db;
    private Context ceContexe;

    public AutreActiviteHolder(View itemView) {
        super(itemView);

        txtThemeAct = (TextView) itemView.findViewById(R.id.txtThemeAct);
        txtDebutAct = (TextView) itemView.findViewById(R.id.txtDebutAct);
        txtFinAct = (TextView) itemView.findViewById(R.id.txtFinAct);
        txtLieuAct = (TextView) itemView.findViewById(R.id.txtLieuAct);
        txtGpsAct= (TextView) itemView.findViewById(R.id.txtGpsAct);
        btnDeleteAct = (Button) itemView.findViewById(R.id.btnDeleteAct);
        ceContexe = itemView.getContext();

        //initialiser une istance de DatabaseHandler
        db = new DatabaseHandler(ceContexe);
    }

    public AutreActivite getLaAutreActivite() {
        return laAutreActivite;
    }



    /**
     * Runs on each bind. It replaces the held activity and registers a fresh click listener, so a
     * recycled row always deletes the activity bound to it most recently.
     */
    public void setLaAutreActivite(AutreActivite laAutreActivite) {
        this.laAutreActivite = laAutreActivite;

        String theme_act = laAutreActivite.getTheme_act();
        // Commune and village are joined with one space; for example, commune "A" and village "B"
        // become "A B".
        String lieu = laAutreActivite.getCommune_act() +" "+ laAutreActivite.getVillage_act();
        txtThemeAct.setText(theme_act);
        txtDebutAct.setText(laAutreActivite.getDebut_act());
        txtLieuAct.setText(lieu);
        txtFinAct.setText(laAutreActivite.getFin_act());

        //Affichage perheu lati longi
        double lati = laAutreActivite.getLati();
        double longi = laAutreActivite.getLongi();
        // The label reads "correcte" only when both coordinates differ from the compared values.
        // If lati equals 10.311 or longi equals 1.382, even alone, the else branch runs; lati
        // 10.311 with longi 2.0 shows "incorrecte".
        if((lati!=10.311) && (longi!=1.382)){
            txtGpsAct.setText("Position GPS correcte");
            txtGpsAct.setTextColor(ceContexe.getResources().getColor(R.color.colorGreenDark));
        }
        else{
            txtGpsAct.setText("Position GPS incorrecte");
            txtGpsAct.setTextColor(ceContexe.getResources().getColor(R.color.colorRed));
        }
        //appel de la boite de boutons lors du click sur le bouton supprimer le formulaire
        btnDeleteAct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is anchored to the delete button and uses the row's context.
                final PopupMenu popup = new PopupMenu(ceContexe, btnDeleteAct);
                //Inflating our menu
                popup.inflate(R.menu.local_form_options_menu);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Menu entries other than id_delete_form do nothing.
                        if(menuItem.getItemId()==R.id.id_delete_form){
                            //procedure de suppression de la base de donnée
                            db.deleteLocalAutreActivite(laAutreActivite);

                            //La patie reactualisation de la lite
                            //On retourne à la liste de formulaire après une suppression d'un dernier item par l'utilisateur
                            AppCompatActivity activity = (AppCompatActivity) ceContexe;
                            // Needs the row's context to be an AppCompatActivity, otherwise the
                            // cast above throws ClassCastException. The list is not refreshed in
                            // place; lytMainActivity is replaced with a new ThemeFragment instead.
                            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.lytMainActivity, ThemeFragment.newInstance("", ""));
                            transaction.commit();
                            // The Snackbar attaches to the clicked menu view, and its "Action"
                            // button has no listener.
                            Snackbar.make(view, "Activitée supprimée", Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                        }
                        // Returns false, so PopupMenu treats the click as not consumed, including
                        // after a delete.
                        return false;
                    }
                });
                popup.show();
            }
        });
    }
}
