package com.cysazo.yexiu.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * Held by the ticket query screens; none of them builds or shows it yet.
 */
public class ConfirmDialog extends Dialog {
    public ConfirmDialog(Context context) {
        super(context);
    }
}
