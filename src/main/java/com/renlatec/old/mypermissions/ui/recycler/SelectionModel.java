/*
 * Position-based selection contract the adapter implements for its renderers.
 */
package com.renlatec.old.mypermissions.ui.recycler;

public
interface SelectionModel {
    void toggleSelection(int position);
    boolean isSelected(int myPosition);
    boolean isSelectionMode();
}
