/*
 * Binds a Note to a list row by copying its creation date, author, theme, activity place, activity
 * date and comment into six labels. No listener is attached. getLaNote returns the note last
 * passed to setLaNote, or null before any bind.
 */
package com.tortavan.waptraining.Holders;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tortavan.waptraining.Models.Note;
import com.tortavan.waptraining.R;

public class NoteHolder extends RecyclerView.ViewHolder {

    private TextView txtNoteDate, txtNoteResp, txtNoteTheme, txtNoteLieu, txtNoteDateForm, txtNoteCommentaire;
    private Context ceContexe;
    private Note laNote;

    public NoteHolder(View itemView) {
        super(itemView);
        txtNoteDate = itemView.findViewById(R.id.txtNoteDate);
        txtNoteResp = itemView.findViewById(R.id.txtNoteResp);
        txtNoteTheme = itemView.findViewById(R.id.txtNoteTheme);
        txtNoteLieu = itemView.findViewById(R.id.txtNoteLieu);
        txtNoteDateForm = itemView.findViewById(R.id.txtNoteDateForm);
        txtNoteCommentaire = itemView.findViewById(R.id.txtNoteCommentaire);
        ceContexe = itemView.getContext();
    }

    public Note getLaNote() {
        return laNote;
    }

    /**
     * Each text is shown as stored, so a recycled row has all six labels overwritten with the new
     * note's values.
     */
    public void setLaNote(final Note laNote) {
        this.laNote = laNote;
        txtNoteDate.setText(laNote.getCreated_at());
        txtNoteResp.setText(laNote.getAuteur());
        txtNoteTheme.setText(laNote.getTheme());
        txtNoteLieu.setText(laNote.getLieu_act());
        txtNoteDateForm.setText(laNote.getDate_act());
        txtNoteCommentaire.setText(laNote.getCommentaire());
    }
}
