/*
 * Builds and shows a two-button AlertDialog from the stored title, message and labels, and
 * forwards taps to an optional OnDialogClickListener.
 */
package com.cysazo.yexiu.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.cysazo.yexiu.R;

public class ReChargPop {
	private Context context;
	private String title;
	private String notify;
	private String negaString;
	private String posString;
	private OnDialogClickListener onDialogClickListener;

	public ReChargPop(Context context, String title, String notify, String negaString, String posString) {
		super();
		this.context = context;
		this.title = title;
		this.notify = notify;
		this.negaString = negaString;
		this.posString = posString;
	}

	public OnDialogClickListener getOnDialogClickListener() {
		return onDialogClickListener;
	}

	public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
		this.onDialogClickListener = onDialogClickListener;
	}

	public void showPop() {
		// Not cancelable, so back presses and outside taps do not close it, and one of the two
		// buttons must be pressed.
		new AlertDialog.Builder(context, R.style.alertDialog).setTitle(title).setMessage(notify).setCancelable(false)
				.setNegativeButton(negaString, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The negative button dismisses before its callback, so a callback that
						// opens another popup does so after this dialog is gone. The positive
						// button calls back first and then dismisses.
						dialog.dismiss();
						if (onDialogClickListener != null) {
							onDialogClickListener.OnNegative();
						}
					}
				}).setPositiveButton(posString, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (onDialogClickListener != null) {
							onDialogClickListener.OnPositive();
						}
						dialog.dismiss();
					}
				}).show();
	}

	public interface OnDialogClickListener {
		void OnPositive();

		void OnNegative();
	}

}
