/*
 * Drives a RecyclerView of SuiviDkti entries, each shown in a card_suividkti card. The adapter
 * inflates cards, binds each holder to the entry at its position with setLeSuiviDkti, and sends
 * taps to the SuiviDktiClickListener together with the row on screen. A single list backs the
 * view; replacing, appending or clearing it is followed by notifyDataSetChanged so the displayed
 * rows follow the list.
 */
package com.tortavan.waptraining.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.tortavan.waptraining.Holders.SuiviDktiHolder;
import com.tortavan.waptraining.Listeners.SuiviDktiClickListener;
import com.tortavan.waptraining.Models.SuiviDkti;
import com.tortavan.waptraining.R;

import java.util.ArrayList;
import java.util.List;

public class SuiviDktiAdapter extends RecyclerView.Adapter<SuiviDktiHolder>{

    // data variables
    List<SuiviDkti> listeDkti = new ArrayList<>();
    Context leContext ;
    // listener variables
    SuiviDktiClickListener listenerDkti;

    /**
     * The list is used as given, not copied, so changes made here also show up in the caller's
     * list.
     */
    public SuiviDktiAdapter(List<SuiviDkti> listeDkti, Context leContext, SuiviDktiClickListener listenerDkti) {
        this.listeDkti = listeDkti;
        this.leContext = leContext;
        this.listenerDkti = listenerDkti;
    }

    @Override
    public SuiviDktiHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The card is created without attaching it; RecyclerView adds it to the parent.
        CardView  v = (CardView ) LayoutInflater.from(parent.getContext()).inflate(R.layout.card_suividkti, parent, false);
        final SuiviDktiHolder dktiHolder = new SuiviDktiHolder(v);
        // Attached once when the holder is built, so recycled cards keep the same handler and
        // report their new row.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position from the last layout pass, i.e. the row the user actually
                // tapped on screen.
                listenerDkti.onItemClick(v, dktiHolder.getLayoutPosition());
            }
        });
        return dktiHolder;
    }

    @Override
    public void onBindViewHolder(SuiviDktiHolder holder, int position) {
        // position stays in 0 to listeDkti.size() - 1, since getItemCount returns that size.
        SuiviDkti returnedDkti = listeDkti.get(position);
        holder.setLeSuiviDkti(returnedDkti);
    }

    @Override
    public int getItemCount() {
        return listeDkti.size();
    }

    public List<SuiviDkti> getListeSuiviDkti() {
        return listeDkti;
    }

    /**
     * After the swap, later appends and clear act on this new list, not the one from the
     * constructor.
     */
    public void setListeSuiviDkti(List<SuiviDkti> listeDkti) {
        this.listeDkti = listeDkti;
        notifyDataSetChanged();
    }

    /**
     * Appends in order and refreshes once; passing an empty list leaves the contents unchanged but
     * still rebinds all rows.
     */
    public void addListeSuiviDkti(List<SuiviDkti> listeDkti){
        for (SuiviDkti item : listeDkti) {
            this.listeDkti.add(item);
        }
        notifyDataSetChanged();
    }

    public void addUnSuiviDkti(SuiviDkti item){
        listeDkti.add(item);
        notifyDataSetChanged();
    }

    /**
     * Empties the shared list, so getItemCount returns 0 and every card disappears after the
     * refresh.
     */
    public void clearSuiviDkti(){
        listeDkti.clear();
        notifyDataSetChanged();
    }
}
