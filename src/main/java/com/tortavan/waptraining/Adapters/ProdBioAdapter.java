/*
 * Binds ProdBio items to card_prod_bio cards in a RecyclerView. A holder is built once per card
 * and then refilled through setLaProdBio each time RecyclerView reuses it for another position.
 * Taps on a card call the ProdBioClickListener with the holder's position. A single list holds the
 * items, and every change to it ends with notifyDataSetChanged so the view counts and rebinds from
 * that list.
 */
package com.tortavan.waptraining.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.tortavan.waptraining.Holders.ProdBioHolder;
import com.tortavan.waptraining.Listeners.ProdBioClickListener;
import com.tortavan.waptraining.Models.ProdBio;
import com.tortavan.waptraining.R;

import java.util.ArrayList;
import java.util.List;

public class ProdBioAdapter extends RecyclerView.Adapter<ProdBioHolder>{

    // data variables
    List<ProdBio> listeProdBio = new ArrayList<>();
    Context leContext ;
    // listener variables
    ProdBioClickListener listenerProdBio;

    /**
     * The list passed in is shared with the caller rather than copied.
     */
    public ProdBioAdapter(List<ProdBio> listeProdBio, Context leContext, ProdBioClickListener listenerProdBio) {
        this.listeProdBio = listeProdBio;
        this.leContext = leContext;
        this.listenerProdBio = listenerProdBio;
    }

    @Override
    public ProdBioHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflation uses the parent's context so the card takes the parent's theme, and
        // attachToRoot is false because RecyclerView does the attaching.
        CardView  v = (CardView ) LayoutInflater.from(parent.getContext()).inflate(R.layout.card_prod_bio, parent, false);
        final ProdBioHolder prodBioHolder = new ProdBioHolder(v);
        // Set here, not in onBindViewHolder, so each card gets one handler for its whole life and
        // reads the position when it is clicked.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // May pass RecyclerView.NO_POSITION (-1) if the tapped row is being removed.
                listenerProdBio.onItemClick(v, prodBioHolder.getPosition());
            }
        });
        return prodBioHolder;
    }


    @Override
    public void onBindViewHolder(ProdBioHolder holder, int position) {
        // RecyclerView only requests positions below getItemCount, which returns the size of this
        // same list.
        ProdBio returnedProd = listeProdBio.get(position);
        holder.setLaProdBio(returnedProd);
    }

    @Override
    public int getItemCount() {
        return listeProdBio.size();
    }

    public List<ProdBio> getListeProdBio() {
        return listeProdBio;
    }

    /**
     * The new list becomes the backing list, and all rows are rebound from it.
     */
    public void setListeProdBio(List<ProdBio> listeProdBio) {
        this.listeProdBio = listeProdBio;
        notifyDataSetChanged();
    }

    /**
     * Adds each item at the end in the order given, then refreshes once; 2 items added to 6 sit at
     * positions 6 and 7.
     */
    public void addListeProdBio(List<ProdBio> listeProdBio){
        for (ProdBio item : listeProdBio) {
            this.listeProdBio.add(item);
        }
        notifyDataSetChanged();
    }

    /**
     * One item goes to the end, followed by a full refresh rather than an insert notification.
     */
    public void addUneProdBio(ProdBio item){
        listeProdBio.add(item);
        notifyDataSetChanged();
    }
}
