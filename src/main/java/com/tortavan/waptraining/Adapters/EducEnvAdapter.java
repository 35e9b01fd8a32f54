/*
 * Presents EducEnv items as card_educ_env cards in a RecyclerView and passes taps to an
 * EducEnvClickListener with the holder's position. Holders are created with their click handling
 * already attached, and binding only supplies the item at the row index. The adapter keeps and
 * edits the caller's list directly, notifying RecyclerView after each change.
 */
package com.tortavan.waptraining.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.tortavan.waptraining.Holders.EducEnvHolder;
import com.tortavan.waptraining.Listeners.EducEnvClickListener;
import com.tortavan.waptraining.Models.EducEnv;
import com.tortavan.waptraining.R;

import java.util.ArrayList;
import java.util.List;

public class EducEnvAdapter extends RecyclerView.Adapter<EducEnvHolder> {

    /**
     * Always overwritten by the constructor, so the adapter works on the list the caller passed.
     */
    List<EducEnv> listeEducEnv = new ArrayList<>();
    EducEnvClickListener listenerEducEnv;
    Context leContext;

    public EducEnvAdapter(List<EducEnv> laListeDesEducEnv, Context contexte, EducEnvClickListener listener){
        listeEducEnv = laListeDesEducEnv;
        leContext = contexte;
        listenerEducEnv = listener;
    }

    @NonNull
    @Override
    public EducEnvHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // RecyclerView attaches the view itself, hence false. A root other than CardView in
        // card_educ_env makes the cast fail.
        CardView unItem = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.card_educ_env, parent, false);
        EducEnvHolder educEnvHolder = new EducEnvHolder(unItem);
        // Installed once per holder. The position is fetched at click time so that reused cards
        // report their current row.
        unItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Click listener indispensable
                listenerEducEnv.onItemClick(view, educEnvHolder.getPosition());
            }
        });
        return educEnvHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull EducEnvHolder holder, int position) {
        holder.setLaEducEnv(listeEducEnv.get(position));
    }

    @Override
    public int getItemCount() {
        return listeEducEnv.size();
    }

    public List<EducEnv> getListeEducEnv() {
        return listeEducEnv;
    }

    /**
     * Takes the new list by reference and redraws all rows; the old list is simply dropped.
     */
    public void setListeEducEnv(List<EducEnv> listeEducEnv) {
        this.listeEducEnv = listeEducEnv;
        notifyDataSetChanged();
    }

    /**
     * Adds every element, then notifies once. An empty list still triggers a full redraw, and a
     * null list throws NullPointerException.
     */
    public void addListeEducEnv(List<EducEnv> list){
        for(EducEnv educEnvUnite : list){
            listeEducEnv.add(educEnvUnite);
        }
        notifyDataSetChanged();
    }

    public void addUneEducEnv(EducEnv uneEducEnv){
        listeEducEnv.add(uneEducEnv);
        notifyDataSetChanged();
    }


}
