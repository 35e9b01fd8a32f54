/*
 * Lists Dkti entries as card_dkti cards in a RecyclerView and reports each tap on a card, with its
 * position, to a DktiClickListener. The backing list is the caller's own object. Besides replacing
 * the list and appending one or many items, the adapter can empty it, and each of these operations
 * calls notifyDataSetChanged to redraw every row.
 */
package com.tortavan.waptraining.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.tortavan.waptraining.Holders.DktiHolder;
import com.tortavan.waptraining.Listeners.DktiClickListener;
import com.tortavan.waptraining.Models.Dkti;
import com.tortavan.waptraining.R;

import java.util.ArrayList;
import java.util.List;

public class DktiAdapter extends RecyclerView.Adapter<DktiHolder> {

    /**
     * The constructor always assigns the caller's list over this default, so both sides share one
     * list.
     */
    List<Dkti> listeDkti = new ArrayList<>();
    DktiClickListener listenerDkti;
    Context leContext;

    public DktiAdapter(List<Dkti> laListeDesDktis, Context contexte, DktiClickListener listener){
        listeDkti = laListeDesDktis;
        leContext = contexte;
        listenerDkti = listener;
    }


    @NonNull
    @Override
    public DktiHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The card is inflated without being attached; RecyclerView adds it to the parent when it
        // lays out the row.
        CardView unItem = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.card_dkti, parent, false);
        DktiHolder dktiHolder = new DktiHolder(unItem);
        // Set once per holder at creation. getLayoutPosition is the row index as last laid out,
        // read when the click arrives.
        unItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Click listener indispensable
                listenerDkti.onItemClick(view, dktiHolder.getLayoutPosition());
            }
        });
        return dktiHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull DktiHolder holder, int position) {
        holder.setLeDkti(listeDkti.get(position));
    }

    @Override
    public int getItemCount() {
        return listeDkti.size();
    }

    public List<Dkti> getListeDkti() {
        return listeDkti;
    }

    public void setListeDkti(List<Dkti> listeDkti) {
        this.listeDkti = listeDkti;
        notifyDataSetChanged();
    }

    /**
     * Each element is added to the end. With 2 stored and 4 passed, getItemCount returns 6 once
     * notifyDataSetChanged runs.
     */
    public void addListeDkti(List<Dkti> list){
        for(Dkti dktiUnite : list){
            listeDkti.add(dktiUnite);
        }
        notifyDataSetChanged();
    }

    public void addUneDkti(Dkti unDkti){
        listeDkti.add(unDkti);
        notifyDataSetChanged();
    }

    /**
     * Clears the shared list in place, so any outside holder of the same reference also sees it
     * empty.
     */
    public void clearDkti(){
        listeDkti.clear();
        notifyDataSetChanged();
    }
    

}
