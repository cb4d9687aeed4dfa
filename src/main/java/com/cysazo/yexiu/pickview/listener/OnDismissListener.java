package com.cysazo.yexiu.pickview.listener;

/**
 * The callback interface used to indicate when a dialog is dismissed.
 */
public interface OnDismissListener {
    /**
     * Called when the dialog has been dismissed.
     *
     * @param popupwindow This parameter is popupwindow
     */
    public void onDismiss(Object popupwindow);
}
