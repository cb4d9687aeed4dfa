package com.cysazo.yexiu;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Base of the app's screens. A screen that calls initTitle includes layout/title_bar; the views
 * of its layouts that have android:onClick="yeClick" land in yeClick, where the back button
 * closes the screen.
 */
public class BaseActivity extends AppCompatActivity {

	protected FrameLayout flTitle;
	protected TextView txtTitle, txtRight;
	protected ImageView imgRight;

	/**
	 * Fills the title bar: the title, the right-hand text ("" for none) and the right-hand icon
	 * (-1 for none).
	 */
	protected void initTitle(String title, String rightText, int rightIcon) {
		flTitle = (FrameLayout) findViewById(R.id.fl_title);
		txtTitle = (TextView) findViewById(R.id.txt_title);
		txtRight = (TextView) findViewById(R.id.txt_right);
		imgRight = (ImageView) findViewById(R.id.img_right);
		txtTitle.setText(title);
		txtRight.setText(rightText);
		if (rightIcon == -1) {
			imgRight.setVisibility(View.GONE);
		} else {
			imgRight.setImageResource(rightIcon);
			imgRight.setVisibility(View.VISIBLE);
		}
	}

	public void yeClick(View v) {
		if (v.getId() == R.id.fl_back) {
			finish();
		}
	}
}
