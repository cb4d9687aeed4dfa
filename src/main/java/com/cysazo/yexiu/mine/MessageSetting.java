package com.cysazo.yexiu.mine;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.cysazo.yexiu.BaseFragmentActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.chat.ui.SettingsFragment;

/**
 * 消息设置
 */
public class MessageSetting extends BaseFragmentActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_setting);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// The settings screen is SettingsFragment placed in fl_content. This activity adds it on
		// first creation and keeps no other state.
		if (savedInstanceState == null) {
			transaction.add(R.id.fl_content, new SettingsFragment()).commit();
		}
		
		
	}

}
