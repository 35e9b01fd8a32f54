/*
 * Binds one Cogestion record to a RecyclerView row and lets the user delete it. setLaCogestion
 * shows theme, start, end, commune and village, and a GPS status in green or red. It then hooks
 * the delete button to a popup menu whose delete entry calls DatabaseHandler.deleteCogestion,
 * replaces lytMainActivity with a new ThemeFragment and shows a Snackbar. The item view's Context
 * is shared by the database, the resources and the popup, and has to be an AppCompatActivity for
 * the navigation step.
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
import com.tortavan.waptraining.Models.Cogestion;
import com.tortavan.waptraining.R;
import com.tortavan.waptraining.Utils.DatabaseHandler;

public class CogestionHolder extends RecyclerView.ViewHolder {
    private TextView themeCog;
    private TextView debutCog;
    private TextView finCog;
    private TextView lieuCog;
    private TextView gpsCog;
    private Button btnDeleteCogest;
    private Cogestion laCogestion;
    /**
     * Created in the constructor from the row's context; each holder keeps its own instance.
     */
    private DatabaseHandler db;
    private Context ceContexe;

    public CogestionHolder(View itemView) {
        super(itemView);

        themeCog = (TextView) itemView.findViewById(R.id.txtThemeCogest);
        debutCog = (TextView) itemView.findViewById(R.id.txtDebutCogest);
        finCog = (TextView) itemView.findViewById(R.id.txtFinCogest);
        lieuCog = (TextView) itemView.findViewById(R.id.txtLieuCogest);
        gpsCog= (TextView) itemView.findViewById(R.id.txtGpsCogest);
        btnDeleteCogest = (Button) itemView.findViewById(R.id.btnDeleteCogest);

        ceContexe = itemView.getContext();
        //initialiser une istance de DatabaseHandler
        db = new DatabaseHandler(ceContexe);
    }

    public Cogestion getLaCogestion() {
        return laCogestion;
    }

    /**
     * Called each time the row is bound. It stores the record and re-registers the button
     * listener, so the delete always targets the Cogestion bound last.
     */
    public void setLaCogestion(Cogestion laCogestion) {
        this.laCogestion = laCogestion;
        String theme_cogest = laCogestion.getTheme_cogest();
        // Place text is commune, one space, then village.
        String lieu = laCogestion.getCommune_cogest() +" "+ laCogestion.getVillage_cogest();
        themeCog.setText(theme_cogest);
        debutCog.setText(laCogestion.getDeb_cogest());
        finCog.setText(laCogestion.getFin_cogest());
        lieuCog.setText(lieu);
        double lati = laCogestion.getLati();
        double longi = laCogestion.getLongi();
        // Both conditions must hold for "correcte". Matching either value alone selects
        // "incorrecte"; for example, lati 5.0 with longi 1.382 is shown red.
        if((lati!=10.311) && (longi!=1.382)){
            gpsCog.setText("Position GPS correcte");
            gpsCog.setTextColor(ceContexe.getResources().getColor(R.color.colorGreenDark));
        }
        else{
            gpsCog.setText("Position GPS incorrecte");
            gpsCog.setTextColor(ceContexe.getResources().getColor(R.color.colorRed));
        }

        //appel de la boite de boutons lors du click sur le bouton supprimer le formulaire
        btnDeleteCogest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is anchored to the delete button so it opens next to it.
                final PopupMenu popup = new PopupMenu(ceContexe, btnDeleteCogest);
                //Inflating our menu
                popup.inflate(R.menu.local_form_options_menu);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Only id_delete_form triggers deletion; any other item is ignored.
                        if(menuItem.getItemId()==R.id.id_delete_form){
                            //procedure de suppression de la base de donnée
                            db.deleteCogestion(laCogestion);

                            //La patie reactualisation de la lite
                            //On retourne à la liste de formulaire après une suppression d'un dernier item par l'utilisateur
                            AppCompatActivity activity = (AppCompatActivity) ceContexe;
                            // The cast requires an AppCompatActivity context. After the database
                            // delete, the user is sent to a new ThemeFragment in lytMainActivity
                            // rather than back to a refreshed list.
                            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.lytMainActivity, ThemeFragment.newInstance("", ""));
                            transaction.commit();
                            // Shown on the clicked view, with an "Action" label that has no
                            // listener.
                            Snackbar.make(view, "Cogestion supprimée", Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                        }
                        // false reports the click as unhandled to PopupMenu.
                        return false;
                    }
                });
                popup.show();
            }
        });

    }
}
