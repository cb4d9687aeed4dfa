package com.cysazo.yexiu;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Base of the screens that hold fragments. Its title bar is layout/title_bar, as in BaseActivity;
 * the views with android:onClick="yeClick" land in yeClick, where the back button closes the
 * screen.
 */
public class BaseFragmentActivity extends FragmentActivity {

	protected TextView txtBack;

	/**
	 * Fills the title bar: the title, the right-hand text ("" for none) and the right-hand icon
	 * (-1 for none).
	 */
	protected void initTitle(String title, String rightText, int rightIcon) {
		txtBack = (TextView) findViewById(R.id.txt_back);
		((TextView) findViewById(R.id.txt_title)).setText(title);
		((TextView) findViewById(R.id.txt_right)).setText(rightText);
		ImageView imgRight = (ImageView) findViewById(R.id.img_right);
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
