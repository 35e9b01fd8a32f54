/*
 * Single-method callback reporting an item click with its view and position.
 */
package com.tortavan.waptraining.Listeners;

import android.view.View;

public interface NoteClickListener {

    void onItemClick(View view, int position);
}
