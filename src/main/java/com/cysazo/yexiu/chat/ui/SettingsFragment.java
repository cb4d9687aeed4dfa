/*
 * Shows two switches bound to boolean flags in the private chat_settings preferences: one for
 * whether a new message notifies, one for sound. Each switch starts from its stored flag, or true
 * when none is stored, and writes the new value on every change, so any reader using the same keys
 * and default sees the same state.
 */
package com.cysazo.yexiu.chat.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.cysazo.yexiu.R;

/**
 * The chat settings (shown by MessageSetting): whether a new message notifies, and whether with
 * sound. DemoHelper's notifier reads them.
 */
public class SettingsFragment extends Fragment {

	/**
	 * Other code reads these names, so changing a value would leave the choices already stored
	 * under the old key unread.
	 */
	public static final String PREFS = "chat_settings";
	public static final String KEY_NOTIFY = "notify";
	public static final String KEY_SOUND = "sound";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.chat_settings, container, false);
		SharedPreferences settings = getActivity().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		bind((SwitchCompat) view.findViewById(R.id.switch_notify), settings, KEY_NOTIFY);
		bind((SwitchCompat) view.findViewById(R.id.switch_sound), settings, KEY_SOUND);
		return view;
	}

	private void bind(SwitchCompat switchView, final SharedPreferences settings, final String key) {
		// The default of true matches the default the notifier reads with, so on a fresh install
		// both switches show on and messages notify with sound.
		switchView.setChecked(settings.getBoolean(key, true));
		switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// apply writes to disk in the background, but the in-memory preferences update at
				// once, so a read right after this sees the new value.
				settings.edit().putBoolean(key, isChecked).apply();
			}
		});
	}
}
