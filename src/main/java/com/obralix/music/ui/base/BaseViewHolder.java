package com.obralix.music.ui.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A list row: bind(position) remembers the position and clears the row before the subclass fills it.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    protected int currentPosition;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    protected abstract void resetViews();

    public void bind(int position) {
        currentPosition = position;
        resetViews();
    }
}
