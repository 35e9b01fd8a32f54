/*
 * Displays ComptageEH entries as card_comptage_eh cards in a RecyclerView and forwards taps to a
 * ComptageEHClickListener along with the tapped position. The adapter reads its rows from a list
 * it shares with the caller. It can replace that list, append to it, or empty it. Each of these
 * calls ends with notifyDataSetChanged, because RecyclerView is not otherwise told that the
 * contents changed.
 */
package com.tortavan.waptraining.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.tortavan.waptraining.Holders.ComptageEHHolder;
import com.tortavan.waptraining.Listeners.ComptageEHClickListener;
import com.tortavan.waptraining.Models.ComptageEH;
import com.tortavan.waptraining.R;

import java.util.ArrayList;
import java.util.List;

public class ComptageEHAdapter extends RecyclerView.Adapter<ComptageEHHolder>{

    /**
     * This empty ArrayList is always replaced in the constructor, so the list in use is the one
     * passed in.
     */
    List<ComptageEH> listeComptageEH = new ArrayList<>();
    ComptageEHClickListener listenerComptageEH;
    Context leContext;


    public ComptageEHAdapter(List<ComptageEH> laListeComptageEH, Context contexte, ComptageEHClickListener listener){
        listeComptageEH = laListeComptageEH;
        leContext = contexte;
        listenerComptageEH = listener;
    }


    @NonNull
    @Override
    public ComptageEHHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The inflated root must be a CardView, or the cast throws ClassCastException. Passing
        // false defers attachment to RecyclerView.
        CardView unItem = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.card_comptage_eh, parent, false);
        ComptageEHHolder comptageEHHolder = new ComptageEHHolder(unItem);
        // One listener per holder, set at creation. It asks the holder for its position at click
        // time, so recycled cards report their current row.
        unItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Click listener indispensable
                listenerComptageEH.onItemClick(view, comptageEHHolder.getPosition());
            }
        });
        return comptageEHHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ComptageEHHolder holder, int position) {
        // RecyclerView only calls this for positions 0 to getItemCount() - 1, so get(position)
        // stays in range while the list and the notifications agree.
        holder.setLeComptageEH(listeComptageEH.get(position));
    }

    @Override
    public int getItemCount() {
        return listeComptageEH.size();
    }

    public List<ComptageEH> getListeComptageEH() {
        return listeComptageEH;
    }

    public void setListeComptageEH(List<ComptageEH> listeComptageEH) {
        this.listeComptageEH = listeComptageEH;
        notifyDataSetChanged();
    }

    public void addListeComptageEH(List<ComptageEH> list){
        for(ComptageEH comptageEHUnite : list){
            listeComptageEH.add(comptageEHUnite);
        }
        notifyDataSetChanged();
    }

    public void addUnComptageEH(ComptageEH unComptage){
        listeComptageEH.add(unComptage);
        notifyDataSetChanged();
    }

    /**
     * Empties the shared list in place, so the caller's reference also becomes empty. By contrast,
     * setListeComptageEH swaps in a different list object.
     */
    public void clearComptageEH(){
        listeComptageEH.clear();
        notifyDataSetChanged();
    }


}
