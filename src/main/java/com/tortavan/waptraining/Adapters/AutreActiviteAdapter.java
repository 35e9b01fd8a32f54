/*
 * Shows a list of AutreActivite items as cards in a RecyclerView and passes taps on a card to a
 * listener supplied by the caller. The constructor keeps the caller's list by reference, and
 * getItemCount and onBindViewHolder both read that list. For this reason, each change made through
 * the setter or the add methods is followed by notifyDataSetChanged, so that every visible row is
 * rebound.
 */
package com.tortavan.waptraining.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.tortavan.waptraining.Holders.AutreActiviteHolder;
import com.tortavan.waptraining.Models.AutreActivite;
import com.tortavan.waptraining.R;

import java.util.ArrayList;
import java.util.List;

public class AutreActiviteAdapter extends RecyclerView.Adapter<AutreActiviteHolder> {

    /**
     * The constructor always replaces this empty list with the caller's list, so the adapter and
     * the caller share one list object.
     */
    List<AutreActivite> listeAutreActivite = new ArrayList<>();
    AutreActiviteClickListener listenerAutreActivite;
    Context leContext;

    public AutreActiviteAdapter(List<AutreActivite> laListeDesAutreActivite, Context contexte, AutreActiviteClickListener listener){
        listeAutreActivite = laListeDesAutreActivite;
        leContext = contexte;
        listenerAutreActivite = listener;
    }

    @NonNull
    @Override
    public AutreActiviteHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With attachToRoot set to false, the card takes the parent's layout params and
        // RecyclerView attaches it later itself. The cast throws ClassCastException if the root of
        // card_autre_activite is not a CardView.
        CardView unItem = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.card_autre_activite, parent, false);
        AutreActiviteHolder autreActiviteHolder = new AutreActiviteHolder(unItem);
        // The listener is set once per holder here, not at bind time. Because the position is read
        // when the click happens, a recycled card reports the row it currently shows.
        unItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Click listener indispensable
                listenerAutreActivite.onItemClick(view, autreActiviteHolder.getPosition());
            }
        });
        return autreActiviteHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull AutreActiviteHolder holder, int position) {
        holder.setLaAutreActivite(listeAutreActivite.get(position));
    }

    @Override
    public int getItemCount() {
        return listeAutreActivite.size();
    }

    /**
     * The caller implements this interface. It receives the tapped card view and the position read
     * from its holder.
     */
    public interface AutreActiviteClickListener{
        void onItemClick(View v, int position);
    }

    public List<AutreActivite> getListeAutreActivite() {
        return listeAutreActivite;
    }

    public void setListeAutreActivite(List<AutreActivite> listeAutreActivite) {
        this.listeAutreActivite = listeAutreActivite;
        notifyDataSetChanged();
    }

    /**
     * Appends the elements in order and then notifies once. An empty list still causes a full
     * rebind. A null argument throws NullPointerException in the loop.
     */
    public void addListeAutreActivite(List<AutreActivite> list){
        for(AutreActivite autreActiviteUnite : list){
            listeAutreActivite.add(autreActiviteUnite);
        }
        notifyDataSetChanged();
    }

    public void addUneAutreActivite(AutreActivite uneAutre){
        listeAutreActivite.add(uneAutre);
        notifyDataSetChanged();
    }


}
