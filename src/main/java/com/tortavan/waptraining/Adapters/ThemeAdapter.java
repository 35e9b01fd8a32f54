/*
 * Presents Theme entries in a RecyclerView as card_theme cards, holding them in one list shared
 * with the caller. Cards are inflated with one click handler per holder, then bound to the Theme
 * at their position. Taps are sent to the ThemeClickListener with that holder's position. Setting,
 * appending and clearing the list each end with notifyDataSetChanged, which rebinds every visible
 * card.
 */
package com.tortavan.waptraining.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.tortavan.waptraining.Holders.ThemeHolder;
import com.tortavan.waptraining.Listeners.ThemeClickListener;
import com.tortavan.waptraining.Models.Theme;
import com.tortavan.waptraining.R;

import java.util.ArrayList;
import java.util.List;

public class ThemeAdapter extends RecyclerView.Adapter<ThemeHolder>{

    // data variables
    List<Theme> listeTheme = new ArrayList<>();
    Context leContext ;
    // listener variables
    ThemeClickListener listenerTheme;

    /**
     * The list reference is kept as is, so the caller and this adapter share its contents.
     */
    public ThemeAdapter(List<Theme> listeTheme, Context leContext, ThemeClickListener listenerTheme) {
        this.listeTheme = listeTheme;
        this.leContext = leContext;
        this.listenerTheme = listenerTheme;
    }

    @Override
    public ThemeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A non-CardView root in card_theme would make this cast throw a ClassCastException.
        CardView  v = (CardView ) LayoutInflater.from(parent.getContext()).inflate(R.layout.card_theme, parent, false);
        final ThemeHolder themeHolder = new ThemeHolder(v);
        // Bound to the holder at creation, so the position is read at click time rather than fixed
        // when the card is first shown.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value can be RecyclerView.NO_POSITION (-1) if the card is being removed.
                listenerTheme.onItemClick(v, themeHolder.getPosition());
            }
        });
        return themeHolder;
    }

    @Override
    public void onBindViewHolder(ThemeHolder holder, int position) {
        // Position comes from RecyclerView within 0 to getItemCount() - 1.
        Theme returnedtheme = listeTheme.get(position);
        holder.setLeTheme(returnedtheme);
    }

    @Override
    public int getItemCount() {
        return listeTheme.size();
    }

    public List<Theme> getListeTheme() {
        return listeTheme;
    }

    /**
     * Swaps the backing list and rebinds every row from it.
     */
    public void setListeTheme(List<Theme> listeTheme) {
        this.listeTheme = listeTheme;
        notifyDataSetChanged();
    }

    /**
     * New themes follow the existing ones in the order given; 2 added to 3 take positions 3 and 4.
     */
    public void addListeTheme(List<Theme> listeTheme){
        for (Theme item : listeTheme) {
            this.listeTheme.add(item);
        }
        notifyDataSetChanged();
    }

    public void addUnTheme(Theme item){
        listeTheme.add(item);
        notifyDataSetChanged();
    }

    /**
     * Clears the shared list, leaving zero rows after the refresh.
     */
    public void clearThemes(){
        listeTheme.clear();
        notifyDataSetChanged();
    }
}
