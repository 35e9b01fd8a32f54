/*
 * Shows Fichier items in a RecyclerView using the card_fichier layout, whose root is a
 * LinearLayout, and forwards taps to a FichierClickListener. The displayed list is the caller's
 * own object, kept by reference. Replacing it or appending to it ends with notifyDataSetChanged so
 * that every row is rebound from the current contents.
 */
package com.tortavan.waptraining.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tortavan.waptraining.Holders.FichierHolder;
import com.tortavan.waptraining.Listeners.FichierClickListener;
import com.tortavan.waptraining.Models.Fichier;
import com.tortavan.waptraining.R;

import java.util.ArrayList;
import java.util.List;

public class FichierAdapter extends RecyclerView.Adapter<FichierHolder> {
    /**
     * Replaced by the constructor's argument, so the list shown is always the one passed in.
     */
    List<Fichier> listeFichier = new ArrayList<>();
    FichierClickListener listenerFichier;
    Context leContext;

    public FichierAdapter(List<Fichier> laListeDesFichiers, Context contexte, FichierClickListener listener){
        listeFichier = laListeDesFichiers;
        leContext = contexte;
        listenerFichier = listener;
    }


    @NonNull
    @Override
    public FichierHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Unlike the card adapters, this one casts the root to LinearLayout. Any other root type
        // throws ClassCastException.
        LinearLayout layoutlayout = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.card_fichier, parent, false);
        FichierHolder fichierHolder = new FichierHolder(layoutlayout);

        // Bound once when the holder is made. getPosition is read on each tap, so the index
        // matches the row currently shown.
        layoutlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vue) {
                listenerFichier.onItemClick(vue, fichierHolder.getPosition());
            }
        });

        return fichierHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull FichierHolder holder, int position) {
        // Called for indexes 0 to getItemCount() - 1, so get(position) stays in bounds as long as
        // changes are followed by a notify.
        holder.setLeFichier(listeFichier.get(position));
    }

    @Override
    public int getItemCount() {
        return listeFichier.size();
    }

    public List<Fichier> getListeFichier() {
        return listeFichier;
    }

    public void setListeFichier(List<Fichier> listeFichier) {
        this.listeFichier = listeFichier;
        notifyDataSetChanged();
    }

    /**
     * Appends each element to the stored list in order. For example, 1 stored plus 3 passed gives
     * 4 rows after the single notify.
     */
    public void addListeFichier(List<Fichier> list){
        for(Fichier fichierUnite : list){
            listeFichier.add(fichierUnite);
        }
        notifyDataSetChanged();
    }

    public void addUnFichier(Fichier unFichier){
        listeFichier.add(unFichier);
        notifyDataSetChanged();
    }

}
