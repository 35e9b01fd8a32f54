/*
 * Lists RecupTerre entries as card_recup_terre cards in a RecyclerView. One backing list supplies
 * both the count and the item for each bound position. Each card's click handler asks its holder
 * for its current position and hands it, with the view, to the RecupTerreClickListener. The
 * setter, both add methods and clear change that list and then notify RecyclerView with
 * notifyDataSetChanged.
 */
package com.tortavan.waptraining.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.tortavan.waptraining.Holders.RecupTerreHolder;
import com.tortavan.waptraining.Listeners.RecupTerreClickListener;
import com.tortavan.waptraining.Models.RecupTerre;
import com.tortavan.waptraining.R;

import java.util.ArrayList;
import java.util.List;

public class RecupTerreAdapter extends RecyclerView.Adapter<RecupTerreHolder> {

    // data variables
    List<RecupTerre> listeRecupTerre = new ArrayList<>();
    Context leContext ;
    // listener variables
    RecupTerreClickListener listenerRecupTerre;

    /**
     * Keeps the given list instance, so this adapter and its caller see the same additions and
     * clearing.
     */
    public RecupTerreAdapter(List<RecupTerre> listeRecupTerre, Context leContext, RecupTerreClickListener listenerRecupTerre) {
        this.listeRecupTerre = listeRecupTerre;
        this.leContext = leContext;
        this.listenerRecupTerre = listenerRecupTerre;
    }

    @Override
    public RecupTerreHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout root is cast to CardView, so card_recup_terre must have a CardView at its top
        // or a ClassCastException is thrown.
        CardView  v = (CardView ) LayoutInflater.from(parent.getContext()).inflate(R.layout.card_recup_terre, parent, false);
        final RecupTerreHolder recupTerreHolder = new RecupTerreHolder(v);
        // One handler per holder; because it reads the position at tap time, reuse of the card for
        // another row needs no new handler.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reported position can be RecyclerView.NO_POSITION (-1) during a removal.
                listenerRecupTerre.onItemClick(v, recupTerreHolder.getPosition());
            }
        });
        return recupTerreHolder;
    }

    @Override
    public void onBindViewHolder(RecupTerreHolder holder, int position) {
        // With 4 items RecyclerView binds positions 0 to 3, matching getItemCount.
        RecupTerre returnedRecup = listeRecupTerre.get(position);
        holder.setLaRecupTerre(returnedRecup);
    }

    @Override
    public int getItemCount() {
        return listeRecupTerre.size();
    }

    public List<RecupTerre> getListeRecupTerre() {
        return listeRecupTerre;
    }

    /**
     * Replaces the backing list by reference; getItemCount and onBindViewHolder read from the new
     * one right after the refresh.
     */
    public void setListeRecupTerre(List<RecupTerre> listeRecupTerre) {
        this.listeRecupTerre = listeRecupTerre;
        notifyDataSetChanged();
    }

    /**
     * Copies the items onto the end of the current list, then refreshes once; adding 3 to 2 gives
     * 5 rows.
     */
    public void addListeRecupTerre(List<RecupTerre> listeRecupTerre){
        for (RecupTerre item : listeRecupTerre) {
            this.listeRecupTerre.add(item);
        }
        notifyDataSetChanged();
    }

    /**
     * The new item is placed last, then every row is rebound.
     */
    public void addUneRecupTerre(RecupTerre item){
        listeRecupTerre.add(item);
        notifyDataSetChanged();
    }
}
