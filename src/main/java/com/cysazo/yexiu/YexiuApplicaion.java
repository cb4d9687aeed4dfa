package com.cysazo.yexiu;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.location.LocationClient;
import com.cysazo.yexiu.receiver.MyLocationListener;
import com.cysazo.yexiu.untils.AppPrefrence;

/**
 * The application class: one instance per process, reachable through getInstance. At start it
 * asks for the device's location once and stores the city and point that MyLocationListener
 * hands on.
 */
public class YexiuApplicaion extends Application {

	private static YexiuApplicaion instance;

	public static YexiuApplicaion getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		LocationClient locationClient = new LocationClient(this);
		locationClient.registerLocationListener(new MyLocationListener(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.obj instanceof Bundle) {
					Bundle bundle = (Bundle) msg.obj;
					AppPrefrence.setLocCity(instance, bundle.getString("city"));
					AppPrefrence.setLat(instance, bundle.getString("lat"));
					AppPrefrence.setLng(instance, bundle.getString("lng"));
				}
			}
		}));
		locationClient.start();
	}
}
