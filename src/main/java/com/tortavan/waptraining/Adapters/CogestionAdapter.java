/*
 * Binds a list of Cogestion items to card_cogestion cards in a RecyclerView and reports card taps
 * through a CogestionClickListener. Views are created once per holder and reused. Each bind only
 * hands the item at the given index to the holder. The list is shared with whoever built the
 * adapter, and each mutator ends with notifyDataSetChanged so that the displayed rows follow the
 * list.
 */
package com.tortavan.waptraining.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.tortavan.waptraining.Holders.CogestionHolder;
import com.tortavan.waptraining.Listeners.CogestionClickListener;
import com.tortavan.waptraining.Models.Cogestion;
import com.tortavan.waptraining.R;

import java.util.ArrayList;
import java.util.List;

public class CogestionAdapter extends RecyclerView.Adapter<CogestionHolder> {
    /**
     * The constructor always overwrites this initial ArrayList, so the list in use is the caller's
     * own object and is not a copy.
     */
    List<Cogestion> listeCogestion = new ArrayList<>();
    CogestionClickListener listenerCogestion;
    Context leContext;

    public CogestionAdapter(List<Cogestion> laListeDesCogestions, Context contexte, CogestionClickListener listener){
        listeCogestion = laListeDesCogestions;
        leContext = contexte;
        listenerCogestion = listener;
    }

    @NonNull
    @Override
    public CogestionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent is passed so that the layout params resolve against the RecyclerView, and
        // false leaves attaching to RecyclerView.
        CardView unItem = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.card_cogestion, parent, false);
        CogestionHolder cogestionHolder = new CogestionHolder(unItem);
        // Registered at creation so that each holder has exactly one listener. The position is
        // looked up on each tap, so it stays correct after the holder is rebound to another row.
        unItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Click listener indispensable
                listenerCogestion.onItemClick(view, cogestionHolder.getPosition());
            }
        });
        return cogestionHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull CogestionHolder holder, int position) {
        holder.setLaCogestion(listeCogestion.get(position));
    }

    @Override
    public int getItemCount() {
        return listeCogestion.size();
    }

    public List<Cogestion> getListeCogestion() {
        return listeCogestion;
    }

    /**
     * Swaps the reference rather than copying the elements. Later edits to the passed list show up
     * after the next notify.
     */
    public void setListeCogestion(List<Cogestion> listeCogestion) {
        this.listeCogestion = listeCogestion;
        notifyDataSetChanged();
    }

    /**
     * Adds each element to the current list. For example, with 3 items stored and a list of 2
     * passed, getItemCount becomes 5 before the single notify.
     */
    public void addListeCogestion(List<Cogestion> list){
        for(Cogestion cogestionUnite : list){
            listeCogestion.add(cogestionUnite);
        }
        notifyDataSetChanged();
    }

    public void addUneCogestion(Cogestion uneCogestion){
        listeCogestion.add(uneCogestion);
        notifyDataSetChanged();
    }
}
