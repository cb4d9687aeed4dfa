/*
 * Callback that receives the index of the item a selection changed to.
 */
package com.cysazo.yexiu.pickview.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
