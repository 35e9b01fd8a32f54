/*
 * Displays Formation items as card_formation cards in a RecyclerView and reports taps, with the
 * tapped position, to a FormationClickListener. Each holder gets its click handler once, when it
 * is created. Binding then copies the item at the row index into it. The caller's list is used
 * directly, and the setter and add methods call notifyDataSetChanged afterwards so the whole list
 * is redrawn.
 */
package com.tortavan.waptraining.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.tortavan.waptraining.Holders.FormationHolder;
import com.tortavan.waptraining.Listeners.FormationClickListener;
import com.tortavan.waptraining.Models.Formation;
import com.tortavan.waptraining.R;

import java.util.ArrayList;
import java.util.List;

public class FormationAdapter extends RecyclerView.Adapter<FormationHolder> {

    /**
     * The constructor always swaps this default for the caller's list, so the two share the same
     * object.
     */
    List<Formation> listeFormation = new ArrayList<>();
    FormationClickListener listenerFormation;
    Context leContext;

    public FormationAdapter(List<Formation> laListeDesFormations, Context contexte, FormationClickListener listener){
        listeFormation = laListeDesFormations;
        leContext = contexte;
        listenerFormation = listener;
    }

    @NonNull
    @Override
    public FormationHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Mettre le squelette de la card dans l'adapter
        CardView unItem = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.card_formation, parent, false);
        // The holder is built before the listener so that the anonymous class can capture it and
        // read its position later.
        FormationHolder formationHolder = new FormationHolder(unItem);
        // Attaching the listener here, rather than in onBindViewHolder, avoids adding a new
        // listener on every rebind. The row is read when the click occurs.
        unItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Click listener indispensable
                listenerFormation.onItemClick(view, formationHolder.getPosition());
            }
        });
        return formationHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull FormationHolder holder, int position) {
        holder.setLaFormation(listeFormation.get(position));
    }

    @Override
    public int getItemCount() {
        return listeFormation.size();
    }

    public List<Formation> getListeFormation() {
        return listeFormation;
    }

    /**
     * Replaces the reference without copying. Edits made later through the caller's reference
     * appear after the next notify.
     */
    public void setListeFormation(List<Formation> listeFormation) {
        this.listeFormation = listeFormation;
        notifyDataSetChanged();
    }

    /**
     * Iterates the argument and adds each item, then notifies once. An empty argument still causes
     * a full redraw, and a null argument throws NullPointerException.
     */
    public void addListeFormation(List<Formation> list){
        for(Formation formationUnite : list){
            listeFormation.add(formationUnite);
        }
        notifyDataSetChanged();
    }

    public void addUneFormation(Formation uneFormation){
        listeFormation.add(uneFormation);
        notifyDataSetChanged();
    }

}
