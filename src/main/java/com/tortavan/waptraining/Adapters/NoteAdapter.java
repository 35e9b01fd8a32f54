/*
 * Shows Note items as card_note cards in a RecyclerView and forwards card taps, with their
 * position, to a NoteClickListener. Holders are created with their click handler and then bound to
 * the note at the row index. The backing list is the caller's, and each mutator calls
 * notifyDataSetChanged after editing or replacing it.
 */
package com.tortavan.waptraining.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.tortavan.waptraining.Holders.NoteHolder;
import com.tortavan.waptraining.Listeners.NoteClickListener;
import com.tortavan.waptraining.Models.Note;
import com.tortavan.waptraining.R;

import java.util.ArrayList;
import java.util.List;

public class NoteAdapter extends RecyclerView.Adapter<NoteHolder>{
    /**
     * The constructor always replaces this default, so the adapter uses the caller's list
     * directly.
     */
    List<Note> listeNote = new ArrayList<>();
    NoteClickListener listenerNote;
    Context leContext;

    public NoteAdapter(List<Note> laListeDesNotes, Context contexte, NoteClickListener listener){
        listeNote = laListeDesNotes;
        leContext = contexte;
        listenerNote = listener;
    }

    @NonNull
    @Override
    public NoteHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without attaching so that RecyclerView controls when the card joins the parent.
        // A non-CardView root throws ClassCastException.
        CardView unItem = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.card_note, parent, false);
        NoteHolder noteHolder = new NoteHolder(unItem);
        // Set once at creation. The position is looked up at click time, so it follows the holder
        // through rebinds.
        unItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Click listener indispensable
                listenerNote.onItemClick(view, noteHolder.getPosition());
            }
        });
        return noteHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull NoteHolder holder, int position) {
        holder.setLaNote(listeNote.get(position));
    }

    @Override
    public int getItemCount() {
        return listeNote.size();
    }

    public List<Note> getListeNote() {
        return listeNote;
    }

    /**
     * Keeps the passed reference rather than copying it, then redraws all rows.
     */
    public void setListeNote(List<Note> listeNote) {
        this.listeNote = listeNote;
        notifyDataSetChanged();
    }

    /**
     * Appends each note in order, then notifies once. A null argument throws NullPointerException
     * in the loop.
     */
    public void addListeNote(List<Note> list){
        for(Note noteUnite : list){
            listeNote.add(noteUnite);
        }
        notifyDataSetChanged();
    }

    public void addUneNote(Note uneNote){
        listeNote.add(uneNote);
        notifyDataSetChanged();
    }


}
