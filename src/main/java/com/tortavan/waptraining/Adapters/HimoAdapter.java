/*
 * Renders Himo items as card_himo cards in a RecyclerView and sends taps to a HimoClickListener
 * with the holder's position. The adapter reads and edits the list it was given rather than a
 * copy. Each replacement or addition ends with notifyDataSetChanged so that RecyclerView rebinds
 * the rows.
 */
package com.tortavan.waptraining.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.tortavan.waptraining.Holders.HimoHolder;
import com.tortavan.waptraining.Listeners.HimoClickListener;
import com.tortavan.waptraining.Models.Himo;
import com.tortavan.waptraining.R;

import java.util.ArrayList;
import java.util.List;

public class HimoAdapter extends RecyclerView.Adapter<HimoHolder> {
    /**
     * Always overwritten by the constructor, so the list in use is the caller's object.
     */
    List<Himo> listeHimo = new ArrayList<>();
    HimoClickListener listenerHimo;
    Context leContext;

    public HimoAdapter(List<Himo> laListeDesHimos, Context contexte, HimoClickListener listener){
        listeHimo = laListeDesHimos;
        leContext = contexte;
        listenerHimo = listener;
    }

    @NonNull
    @Override
    public HimoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent is passed only for layout params; attaching is left to RecyclerView. The root
        // must be a CardView.
        CardView unItem = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.card_himo, parent, false);
        HimoHolder himoHolder = new HimoHolder(unItem);
        // One listener per holder. The index is taken from the holder on each tap, so recycled
        // cards report the right row.
        unItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Click listener indispensable
                listenerHimo.onItemClick(view, himoHolder.getPosition());
            }
        });
        return himoHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull HimoHolder holder, int position) {
        holder.setLaHimo(listeHimo.get(position));
    }

    @Override
    public int getItemCount() {
        return listeHimo.size();
    }

    public List<Himo> getListeHimo() {
        return listeHimo;
    }

    /**
     * Stores the new reference and redraws everything; the previous list is no longer read.
     */
    public void setListeHimo(List<Himo> listeHimo) {
        this.listeHimo = listeHimo;
        notifyDataSetChanged();
    }

    /**
     * Adds each element in turn. For example, 5 stored plus 2 passed gives 7 rows after one
     * notify.
     */
    public void addListeHimo(List<Himo> list){
        for(Himo himoUnite : list){
            listeHimo.add(himoUnite);
        }
        notifyDataSetChanged();
    }

    public void addUneHimo(Himo uneHimo){
        listeHimo.add(uneHimo);
        notifyDataSetChanged();
    }


}
