/*
 * Declares one callback that receives the RecyclerView view holder whose drag should start.
 */
package com.mivetec.blog.interfaces;

import androidx.recyclerview.widget.RecyclerView;

public interface OnStartDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
