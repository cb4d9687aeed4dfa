/*
 * Shows a full-screen chooser for opening a given point, with its title and description, in an
 * external map app. The popup itself is the click listener for every row. initView registers it
 * once, showPop attaches the content and displays it centred over parentView, and onClick passes
 * the point to the matching Tools helper for two of the options.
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
import com.cysazo.yexiu.untils.Tools;

public class SelectMapPop extends PopupWindow implements View.OnClickListener {

	private Context context;
	private View view;
	private View parentView;
	private LinearLayout llParentLayout;
	private TextView txtBaidu;
	private ImageView imgBaidu;
	private ImageView imgGoade;
	private ImageView imgTecent;
	private TextView txtGaode;
	private TextView txtTecent;

	private String title;
	private String describle;
	/**
	 * Stored in the order lng, lat and passed on in that same order to the Tools helpers.
	 */
	private double lng;
	private double lat;

	public SelectMapPop(Context context, View parentView, double lng, double lat, String title, String describle) {
		super();
		this.parentView = parentView;
		this.context = context;
		this.title = title;
		this.describle = describle;
		this.lng = lng;
		this.lat = lat;
		initView();

	}

	private void initView() {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.select_map_pop, null);
			txtBaidu = (TextView) view.findViewById(R.id.txt_baidu);
			txtBaidu.setOnClickListener(this);
			llParentLayout = (LinearLayout) view.findViewById(R.id.ll_parent);
			llParentLayout.setOnClickListener(this);
			imgBaidu = (ImageView) view.findViewById(R.id.img_baidu);
			imgGoade = (ImageView) view.findViewById(R.id.img_gaode);
			imgTecent = (ImageView) view.findViewById(R.id.img_tecent);
			txtGaode = (TextView) view.findViewById(R.id.txt_gaode);
			txtGaode.setOnClickListener(this);
			txtTecent = (TextView) view.findViewById(R.id.txt_tecent);
			txtTecent.setOnClickListener(this);
		}
	}

	public void showPop() {
		this.setContentView(view);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.startBackground)));
		// Unlike the other popups here, this one is not focusable, while outside touches may still
		// dismiss it.
		this.setFocusable(false);
		this.setOutsideTouchable(true);
		this.getBackground().setAlpha(120);
		this.showAtLocation(parentView, Gravity.CENTER, 0, 0);
	}

	@Override
	public void onClick(View v) {
		// Matches the tapped view's id against the outer layout and the three option rows.
		switch (v.getId()) {
		case R.id.ll_parent:
			dismiss();
			break;
		case R.id.txt_baidu:
			Tools.openBaidu(lng, lat, title, describle, context);
			break;
		case R.id.txt_gaode:
			Tools.openGaode(lng, lat, title, describle, context);
			break;
		case R.id.txt_tecent:
			break;
		}
		// Runs after every case, so any tap, including a tap on an option, closes the chooser.
		dismiss();
	}
}
