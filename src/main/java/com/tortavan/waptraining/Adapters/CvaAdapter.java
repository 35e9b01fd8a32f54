/*
 * Renders Cva items as card_cva cards in a RecyclerView and sends card taps, with their position,
 * to a CvaClickListener. The fields reuse the names listeFormation and listenerFormation but hold
 * Cva items and the Cva listener. The list passed to the constructor is shared rather than copied,
 * and each mutator ends with notifyDataSetChanged so that the rows are rebound.
 */
package com.tortavan.waptraining.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.tortavan.waptraining.Holders.CvaHolder;
import com.tortavan.waptraining.Listeners.CvaClickListener;
import com.tortavan.waptraining.Models.Cva;
import com.tortavan.waptraining.R;

import java.util.ArrayList;
import java.util.List;

public class CvaAdapter extends RecyclerView.Adapter<CvaHolder> {

    /**
     * Replaced by the constructor's argument on every construction, so this initial ArrayList is
     * never the list that gets displayed.
     */
    List<Cva> listeFormation = new ArrayList<>();
    CvaClickListener listenerFormation;
    Context leContext;


    public CvaAdapter(List<Cva> laListeDesCva, Context contexte, CvaClickListener listener){
        listeFormation = laListeDesCva;
        leContext = contexte;
        listenerFormation = listener;
    }

    @NonNull
    @Override
    public CvaHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Mettre le squelette de la card dans l'adapter
        CardView unItem = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.card_cva, parent, false);
        CvaHolder formationHolder = new CvaHolder(unItem);
        // Attached once when the holder is built. getLayoutPosition gives the position from the
        // latest layout pass, which can differ from the adapter position while updates are still
        // pending.
        unItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Click listener indispensable
                listenerFormation.onItemClick(view, formationHolder.getLayoutPosition());
            }
        });
        return formationHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull CvaHolder holder, int position) {
        // Charger dans le holder la Cva qui a l'index correspondant à la position dans la liste
        holder.setLaCva(listeFormation.get(position));
    }

    @Override
    public int getItemCount() {
        return listeFormation.size();
    }

    public List<Cva> getListeCva() {
        return listeFormation;
    }

    /**
     * Keeps the given reference and redraws all rows. The previous list is no longer read by the
     * adapter.
     */
    public void setListeCva(List<Cva> listeCva) {
        this.listeFormation = listeCva;
        notifyDataSetChanged();
    }

    /**
     * Appends in iteration order with one notify at the end. A null list throws
     * NullPointerException, and a list that does not support add throws
     * UnsupportedOperationException.
     */
    public void addListeCva(List<Cva> list){
        for(Cva cvaUnite : list){
            listeFormation.add(cvaUnite);
        }
        notifyDataSetChanged();
    }

    public void addUneCva(Cva uneCva){
        listeFormation.add(uneCva);
        notifyDataSetChanged();
    }

    
}
