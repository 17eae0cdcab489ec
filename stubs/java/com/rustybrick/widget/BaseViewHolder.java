// Replacement for the maker's unpublished library: a RecyclerView holder that finds its views.
package com.rustybrick.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    protected View findView(int id) {
        return itemView.findViewById(id);
    }
}
