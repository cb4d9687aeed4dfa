/*
 * Lets the user pick filters for nearby people (an age range, a distance, which sexes, a set of
 * labels and a set of constellations) and saves them to AppPrefrence. initView builds the widgets
 * and wires listeners that copy each change into the fields, and initData then fills those widgets
 * from the saved preferences, so it must run second. Labels are edited in ChooseLabelNew, and the
 * returned list replaces the current one. Tapping the right title button writes every field back
 * to AppPrefrence and finishes with RESULT_OK.
 */
package com.cysazo.yexiu.found;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.adapter.StarGridAdapter;
import com.cysazo.yexiu.mine.ChooseLabelNew;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.Tools;
import com.cysazo.yexiu.view.GridViewNestification;
import com.cysazo.yexiu.view.PredicateLayout;
import com.cysazo.yexiu.view.RangeSeekBar;
import com.cysazo.yexiu.view.SingleSeekBar;
import com.cysazo.yexiu.view.SlideSwitch;

import java.util.ArrayList;
import java.util.List;

public class NearbyPersonSelect extends BaseActivity {

	private GridViewNestification gridStar;
	private TextView txtDistance, txtAge;
	/**
	 * Current selections are kept as strings because AppPrefrence stores them that way; an empty
	 * string means nothing is set.
	 */
	private String minAge = "", maxAge = "", sex = "", distance = "";
	private String[] stars = { "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "魔蝎座",
			"水瓶座", "双鱼座" };
	private SingleSeekBar seekDistance;
	private RangeSeekBar<Number> seekAge;
	private SlideSwitch switchMan, switchWoman;
	/**
	 * Both switches start on; the slide listeners keep these flags in step with them, and sex is
	 * derived from the flags only when loading or saving.
	 */
	private boolean isMan = true, isWoman = true;
	private String conSet = "";
	private StarGridAdapter starAdapter;
	/**
	 * Chosen labels in display order. Index i here always matches child i of signContent, so
	 * removals must change both at the same index.
	 */
	private List<String> result;
	private PredicateLayout signContent;
	private String[] conS;
	private FrameLayout flParent;
	private String labSet = "";
	private String[] getResult = new String[] {};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearby_person_select);
		// initView must come first, because initData writes into the seek bars, switches, adapter
		// and result list that initView creates.
		initView();
		initData();
	}

	private void initData() {
		minAge = AppPrefrence.getMinAge(this);
		maxAge = AppPrefrence.getMaxAge(this);
		// The fallbacks 16 and 50 equal the bounds given to seekAge in initView, so a first run
		// shows the full range.
		minAge = TextUtils.isEmpty(minAge) ? "16" : minAge;
		maxAge = TextUtils.isEmpty(maxAge) ? "50" : maxAge;
		seekAge.setSelectedMinValue(Integer.parseInt(minAge));
		seekAge.setSelectedMaxValue(Integer.parseInt(maxAge));
		txtAge.setText(minAge + "-" + maxAge);
		distance = AppPrefrence.getSelectDis(this);
		// With no saved distance, the bar keeps its default progress and the text and field stay
		// unset.
		if (!TextUtils.isEmpty(distance)) {
			seekDistance.setProgress(Integer.parseInt(distance));
			txtDistance.setText(distance + "km");
		}
		labSet = AppPrefrence.getSelectLab(this);
		if (!TextUtils.isEmpty(labSet)) {
			// Saved labels are one comma-joined string, for example "a,b", which becomes the list
			// ["a","b"].
			getResult = labSet.split(",");
			for (int i = 0; i < getResult.length; i++) {
				result.add(getResult[i]);
			}
			setLabel();
		}
		isMan = AppPrefrence.getSelectSexMan(this);
		isWoman = AppPrefrence.getSelectSexWoman(this);
		switchMan.setState(isMan);
		switchWoman.setState(isWoman);
		// Exactly one switch on picks that sex; both on or both off store an empty string.
		if (isMan && !isWoman) {
			sex = "男";
		} else if (!isMan && isWoman) {
			sex = "女";
		} else {
			sex = "";
		}
		conSet = AppPrefrence.getSelectCon(this);
		// Saved constellations are comma-joined names, and each one is reselected in the adapter
		// by its text.
		if (!TextUtils.isEmpty(conSet)) {
			try {
				conS = conSet.split(",");
			} catch (Exception e) {
				conS[0] = conSet;
			}
			for (int i = 0; i < conS.length; i++) {
				starAdapter.setSelectByString(conS[i]);
			}
		}
	}

	private void initView() {
		// Created before any listener or initData can touch it.
		result = new ArrayList<String>();
		initTitle("筛选附近的人", "", -1);
		((TextView) findViewById(R.id.txt_right)).setText("完成");
		signContent = (PredicateLayout) findViewById(R.id.sign_content);
		signContent
				.setOnItemClickListener(new PredicateLayout.OnItemClickListener() {

					@Override
					public void OnItemClick(View v, int position) {
						// The list entry and its view are removed at the same position to keep
						// them aligned, and the container hides once nothing is left.
						result.remove(position);
						signContent.removeViewAt(position);
						if (result.size() == 0) {
							flParent.setVisibility(View.GONE);
						}
					}
				});
		flParent = (FrameLayout) findViewById(R.id.fl_parent);
		// Hidden until setLabel has something to show.
		flParent.setVisibility(View.GONE);
		starAdapter = new StarGridAdapter(stars);
		starAdapter.initMap();
		gridStar = (GridViewNestification) findViewById(R.id.grid_star);
		gridStar.setAdapter(starAdapter);
		gridStar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Selection state lives in the adapter and is read back with getSelect when
				// saving.
				starAdapter.setSelect(position);
			}
		});
		switchMan = (SlideSwitch) findViewById(R.id.switch_man);
		switchMan.setShapeType(3);
		switchMan.setState(true);
		switchMan.setColor_theme(getResources().getColor(R.color.green));
		switchMan.setSlideListener(new SlideSwitch.SlideListener() {
			@Override
			public void open() {
				isMan = true;
			}

			@Override
			public void close() {
				isMan = false;
			}
		});
		switchWoman = (SlideSwitch) findViewById(R.id.switch_woman);
		switchWoman.setShapeType(3);
		switchWoman.setState(true);
		switchWoman.setColor_theme(getResources().getColor(R.color.green));
		switchWoman.setSlideListener(new SlideSwitch.SlideListener() {
			@Override
			public void open() {
				isWoman = true;
			}

			@Override
			public void close() {
				isWoman = false;
			}
		});
		txtAge = (TextView) findViewById(R.id.txt_age);
		txtDistance = (TextView) findViewById(R.id.txt_distance);
		seekDistance = (SingleSeekBar) findViewById(R.id.seek_distance);
		seekDistance.setChuteHeight(Tools.dip2px(this, 6));
		seekDistance.setThumbWidth(Tools.dip2px(this, 25));
		seekDistance.setNormalColor(getResources().getColor(R.color.background));
		seekDistance.setActivityColor(getResources().getColor(R.color.green));
		seekDistance
				.setOnProgressChangeListener(new SingleSeekBar.OnProgressChangeListener() {

					@Override
					public void onProgressChanged(SingleSeekBar seekBar,
							int value) {
						// Progress 0 is shown and stored as 1 km, so the saved distance is never
						// 0.
						if (value == 0) {
							txtDistance.setText("1km");
							distance = "1";
						} else {
							txtDistance.setText(value + "km");
							distance = value + "";
						}
					}
				});
		seekAge = (RangeSeekBar<Number>) findViewById(R.id.seek_age);
		// The range is 16 to 50; the defaults in initData rely on these bounds.
		seekAge.setRangeValues(16, 50);
		seekAge.setThumbSize(Tools.dip2px(this, 25));
		seekAge.setmActiveColor(getResources().getColor(R.color.green));
		seekAge.setmDefaultColor(getResources().getColor(R.color.background));
		seekAge.setLineHeight(Tools.dip2px(this, 6));
		seekAge.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Number>() {

			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar,
					Number minValue, Number maxValue) {
				txtAge.setText(minValue + "--" + maxValue);
				minAge = minValue + "";
				maxAge = maxValue + "";
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void onPause() {
		super.onPause();
	}

	@Override
	public void yeClick(View v) {
		super.yeClick(v);
		switch (v.getId()) {
		case R.id.fl_sign:
			// Passes the current labels so the chooser starts from them; its answer arrives in
			// onActivityResult.
			startActivityForResult(new Intent(this, ChooseLabelNew.class)
					.putStringArrayListExtra("userlabel", (ArrayList<String>) result).putExtra("isSave", false), 0);
			break;
		case R.id.txt_right:
			// Recomputed here because the slide listeners update only the two flags.
			if (isMan && !isWoman) {
				sex = "男";
			} else if (!isMan && isWoman) {
				sex = "女";
			} else {
				sex = "";
			}
			AppPrefrence.setSelectSexMan(this, isMan);
			AppPrefrence.setSelectSexWoman(this, isWoman);
			AppPrefrence.setSelectSex(this, sex);
			labSet = "";
			// The code joins with a leading comma and then strips it: ["a","b"] gives ",a,b" and
			// then "a,b". An empty list saves "".
			if (result.size() > 0) {
				for (int i = 0; i < result.size(); i++) {
					labSet += "," + result.get(i);
				}
				labSet = labSet.substring(1);
			}
			conSet = starAdapter.getSelect();
			AppPrefrence.setSelectDis(this, distance);
			AppPrefrence.setSelectLab(this, labSet);
			AppPrefrence.setSelectCon(this, conSet);
			AppPrefrence.setMinAge(this, minAge);
			AppPrefrence.setMaxAge(this, maxAge);
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null) {
			// The returned list replaces the old one entirely, so the list and the views are both
			// cleared before rebuilding.
			result.clear();
			signContent.removeAllViews();
			result.addAll(data.getStringArrayListExtra("result"));
			if (result.size() > 0) {
				setLabel();
			}
		}
	}

	/**
	 * Appends one tag view per list entry without clearing first, so callers must start from an
	 * empty signContent. Tapping a tag is handled by position through the listener set in
	 * initView.
	 */
	private void setLabel() {
		flParent.setVisibility(View.VISIBLE);
		for (int j = 0; j < result.size(); j++) {
			View llTag = this.getLayoutInflater().inflate(
					R.layout.label_item_operate, signContent, false);
			final ImageView view = (ImageView) llTag
					.findViewById(R.id.iv_remove_label);
			final TextView txtSign = (TextView) llTag.findViewById(R.id.tv_tag);
			txtSign.setText(result.get(j));
			signContent.addView(llTag);
		}
	}

}
