/*
 * Shows a full-screen dimmed popup with delete, send and an optional ask row, and reports taps on
 * those rows to one OnDeleteListener. The constructor inflates the layout and wires the clicks
 * once. Callers can then relabel rows with setFirst and setNotify, show or hide the ask row, and
 * call showPop, which attaches the content and displays it centred over parentView. Tapping the
 * outer layout closes the popup.
 */
package com.cysazo.yexiu.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysazo.yexiu.R;

public class MsgMangerPop extends PopupWindow {

	private Context context;
	private View view;
	private View parentView;
	private LinearLayout llParentLayout;
	private TextView txtDelete;
	private TextView txtSend;
	private TextView txtAsk;
	private OnDeleteListener onDeleteListener;

	public MsgMangerPop(Context context, View parentView) {
		super();
		this.parentView = parentView;
		this.context = context;
		initView();
	}

	public OnDeleteListener getOnDeleteListener() {
		return onDeleteListener;
	}

	public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
		this.onDeleteListener = onDeleteListener;
	}

	private void initView() {
		// The view is always null on first construction, so the layout is inflated once and the
		// row fields are filled before the listeners below are attached to them.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.msg_maneger_pop, null);
			llParentLayout = (LinearLayout) view.findViewById(R.id.ll_parent);
			txtDelete = (TextView) view.findViewById(R.id.txt_delete);
			txtSend = (TextView) view.findViewById(R.id.txt_send);
			txtAsk = (TextView) view.findViewById(R.id.txt_ask);

		}

		llParentLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		txtAsk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ask leaves the popup open, unlike the send and delete rows.
				if (onDeleteListener != null) {
					onDeleteListener.onAskListener();
				}
			}
		});
		txtSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onDeleteListener != null) {
					onDeleteListener.onSendListener();
				}
				// Send closes the popup even when no listener is set.
				dismiss();
			}
		});
		txtDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onDeleteListener != null) {
					onDeleteListener.onDeleteListener();
					// Delete closes only when a listener exists, so with none the tap has no
					// effect.
					dismiss();
				}
			}
		});
	}

	public void setNotify(String notify) {
		txtSend.setText(notify);
	}

	public void setFirst(String notify) {
		txtDelete.setText(notify);
	}

	public void visiableAskFor() {
		txtAsk.setVisibility(View.VISIBLE);
		// The icon is looked up on each call instead of being kept as a field, and it must change
		// together with the text.
		ImageView imageView = (ImageView) view.findViewById(R.id.img_ask);
		imageView.setVisibility(View.VISIBLE);
	}

	public void invisiableAskFor() {
		txtAsk.setVisibility(View.GONE);
		ImageView imageView = (ImageView) view.findViewById(R.id.img_ask);
		imageView.setVisibility(View.GONE);
	}

	public void showPop() {
		this.setContentView(view);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.startBackground)));
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		// Alpha 120 of 255 gives the background colour about 47 percent opacity over the screen
		// behind it.
		this.getBackground().setAlpha(120);
		this.showAtLocation(parentView, Gravity.CENTER, 0, 0);
	}

	public interface OnDeleteListener {
		void onAskListener();

		void onSendListener();
		
		void onDeleteListener();

	}

}
