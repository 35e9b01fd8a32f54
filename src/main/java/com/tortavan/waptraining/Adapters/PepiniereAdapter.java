/*
 * Feeds a RecyclerView with Pepiniere items, one card_pepiniere card per entry of a single backing
 * list. onCreateViewHolder inflates a card and attaches one click handler to it. onBindViewHolder
 * fills an existing holder with the entry at its position. The setter, the add methods and clear
 * all change that list and then call notifyDataSetChanged, so every visible row is rebound.
 */
package com.tortavan.waptraining.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.tortavan.waptraining.Holders.PepiniereHolder;
import com.tortavan.waptraining.Listeners.PepiniereClickListener;
import com.tortavan.waptraining.Models.Pepiniere;
import com.tortavan.waptraining.R;

import java.util.ArrayList;
import java.util.List;

public class PepiniereAdapter extends RecyclerView.Adapter<PepiniereHolder> {

    // data variables
    List<Pepiniere> listePepiniere = new ArrayList<>();
    Context leContext ;
    // listener variables
    PepiniereClickListener listenerPepiniere;

    /**
     * Stores the caller's list object itself, not a copy, so later add and clear calls made
     * through this adapter also change the caller's list.
     */
    public PepiniereAdapter(List<Pepiniere> listePepiniere, Context leContext, PepiniereClickListener listenerPepiniere) {
        this.listePepiniere = listePepiniere;
        this.leContext = leContext;
        this.listenerPepiniere = listenerPepiniere;
    }

    @Override
    public PepiniereHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the card itself; the cast needs the
        // layout root to be a CardView, or a ClassCastException is thrown here.
        CardView  v = (CardView ) LayoutInflater.from(parent.getContext()).inflate(R.layout.card_pepiniere, parent, false);
        final PepiniereHolder pepiniereHolder = new PepiniereHolder(v);
        // The handler is set once per holder, not on each bind, so it reads the position when the
        // card is tapped and a recycled card reports its current row.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position passed on can be RecyclerView.NO_POSITION (-1) while the row is
                // being removed.
                listenerPepiniere.onItemClick(v, pepiniereHolder.getPosition());
            }
        });
        return pepiniereHolder;
    }


    @Override
    public void onBindViewHolder(PepiniereHolder holder, int position) {
        // RecyclerView only asks for positions below getItemCount, so get stays in range while the
        // list is changed only through this adapter's notifying methods.
        Pepiniere returnedPepiniere = listePepiniere.get(position);
        holder.setLaPepiniere(returnedPepiniere);
    }

    @Override
    public int getItemCount() {
        return listePepiniere.size();
    }

    public List<Pepiniere> getListePepiniere() {
        return listePepiniere;
    }

    /**
     * Replaces the list by reference and rebinds all rows; going from 5 items to 2 makes
     * getItemCount return 2 and drops the last 3 cards.
     */
    public void setListePepiniere(List<Pepiniere> listePepiniere) {
        this.listePepiniere = listePepiniere;
        notifyDataSetChanged();
    }

    /**
     * Appends the items in their given order and then refreshes once; 3 items added to 4 take
     * positions 4 to 6.
     */
    public void addListePepiniere(List<Pepiniere> listePepiniere){
        for (Pepiniere item : listePepiniere) {
            this.listePepiniere.add(item);
        }
        notifyDataSetChanged();
    }

    public void addUnePepiniere(Pepiniere item){
        listePepiniere.add(item);
        notifyDataSetChanged();
    }

    /**
     * Empties the backing list, which is the caller's own list object when it came from the
     * constructor or the setter.
     */
    public void clearPepinieres(){
        listePepiniere.clear();
        notifyDataSetChanged();
    }
}
