package com.renlatec.common.ui.listeners;

/**
 * Click listener interface used by the {@link androidx.recyclerview.widget.RecyclerView} adapters.
 * Extended OnClickListener type to supply click index.
 */
public interface OnItemClickListener {

    /**
     * Receives the index of the clicked item within the adapter's list.
     */
    void onItemClick(int index);
}
