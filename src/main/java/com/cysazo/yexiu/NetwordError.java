package com.cysazo.yexiu;

import android.os.Bundle;

/**
 * 网络错误: shown instead of a screen that needs the network while there is none.
 */
public class NetwordError extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.netword_error);
		initTitle("网络错误", "", -1);
	}
}
