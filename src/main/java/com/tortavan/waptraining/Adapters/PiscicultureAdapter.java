/*
 * Shows Pisciculture entries in a RecyclerView, inflating one card_pisciculture card per holder
 * and binding it to the entry at its position. Taps go to a PiscicultureClickListener, which
 * receives the row the user saw on screen. The list can be replaced or extended, and every change
 * calls notifyDataSetChanged. Unlike the other adapters with a clear method, this one only grows
 * or swaps its list.
 */
package com.tortavan.waptraining.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.tortavan.waptraining.Holders.PiscicultureHolder;
import com.tortavan.waptraining.Listeners.PiscicultureClickListener;
import com.tortavan.waptraining.Models.Pisciculture;
import com.tortavan.waptraining.R;

import java.util.ArrayList;
import java.util.List;

public class PiscicultureAdapter extends RecyclerView.Adapter<PiscicultureHolder>{

    // data variables
    List<Pisciculture> listeFormation = new ArrayList<>();
    Context leContext ;
    // listener variables
    PiscicultureClickListener listenerFormation;

    /**
     * The given list is kept by reference, so appending through addUnePisci or addListePisci also
     * changes the list the caller passed in.
     */
    public PiscicultureAdapter(List<Pisciculture> listeFormation, Context leContext, PiscicultureClickListener listenerFormation) {
        this.listeFormation = listeFormation;
        this.leContext = leContext;
        this.listenerFormation = listenerFormation;
    }

    @Override
    public PiscicultureHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflated root must be a CardView for the cast to succeed; it is not attached yet
        // because RecyclerView adds it to the parent.
        CardView  v = (CardView ) LayoutInflater.from(parent.getContext()).inflate(R.layout.card_pisciculture, parent, false);
        final PiscicultureHolder formationHolder = new PiscicultureHolder(v);
        // Registered once per new holder, so the same listener serves every item this card is
        // later rebound to.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getLayoutPosition gives the row from the last layout pass, which matches what
                // was on screen when tapped, even if an update is still pending.
                listenerFormation.onItemClick(v, formationHolder.getLayoutPosition());
            }
        });
        return formationHolder;
    }

    @Override
    public void onBindViewHolder(PiscicultureHolder holder, int position) {
        // position ranges from 0 to listeFormation.size() - 1, because getItemCount reports that
        // size.
        Pisciculture returnedPisci = listeFormation.get(position);
        holder.setLaPisci(returnedPisci);
    }

    @Override
    public int getItemCount() {
        return listeFormation.size();
    }

    public List<Pisciculture> getListePisci() {
        return listeFormation;
    }

    /**
     * Swaps to another list object and redraws every row; later adds then go into this new list.
     */
    public void setListePisci(List<Pisciculture> listeFormation) {
        this.listeFormation = listeFormation;
        notifyDataSetChanged();
    }

    /**
     * Items are copied one by one onto the end, then one full refresh follows; an empty argument
     * still triggers a refresh.
     */
    public void addListePisci(List<Pisciculture> listeFormation){
        for (Pisciculture item : listeFormation) {
            this.listeFormation.add(item);
        }
        notifyDataSetChanged();
    }

    /**
     * The new entry lands at the last index, e.g. index 7 when 7 entries were already shown.
     */
    public void addUnePisci(Pisciculture item){
        listeFormation.add(item);
        notifyDataSetChanged();
    }
}
