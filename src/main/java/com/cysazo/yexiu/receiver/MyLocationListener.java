/*
 * Receives location fixes from the Baidu location SDK and passes the city and coordinates to a
 * Handler supplied at construction. A null fix or one without a city produces an empty message
 * with no data; otherwise a Message carries a Bundle in its obj field with "city", "lat" and "lng"
 * as strings. Along the way it builds a text describing the kind of fix, which is written to the
 * error log at the end.
 */
package com.cysazo.yexiu.receiver;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.cysazo.yexiu.untils.Tools;

public class MyLocationListener implements BDLocationListener {
    /**
     * Target for every result; messages are handled on the thread this Handler belongs to.
     */
    private Handler handler;
    /**
     * Latitude and longitude text of the latest fix, overwritten on each callback.
     */
    private String latDouble;
    private String lang;

    public MyLocationListener(Handler handler) {
        this.handler = handler;
    }

    /**
     * 定位结果回调
     *
     * @param loc Baidu Location Object
     **/

    @Override
    public void onReceiveLocation(BDLocation loc) {
        // Collects diagnostic text for the log only; nothing in it is sent to the handler.
        StringBuffer sb = new StringBuffer(256);
        if (loc == null) {
            // With no fix the receiver gets a message with no obj, so it must check obj before
            // reading the Bundle.
            handler.sendEmptyMessage(0);
            return;
        }

        // Only these five location types add a description; any other type leaves the log text
        // empty.
        if (loc.getLocType() == BDLocation.TypeNetWorkLocation) {
            sb.append("\naddr : ");
            sb.append(loc.getAddrStr());
            sb.append("\noperationers : ");
            sb.append(loc.getOperators());
            sb.append("\ndescribe : ");
            sb.append("网络定位成功");
            Tools.debug("网络定位成功");
        } else if (loc.getLocType() == BDLocation.TypeOffLineLocation) {
            sb.append("\ndescribe : ");
            sb.append("离线定位成功，离线定位结果也是有效的");
            Tools.debug("离线定位成功，离线定位结果也是有效的");
        } else if (loc.getLocType() == BDLocation.TypeServerError) {
            sb.append("\ndescribe : ");
            sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
        } else if (loc.getLocType() == BDLocation.TypeNetWorkException) {
            sb.append("\ndescribe : ");
            sb.append("网络不同导致定位失败，请检查网络是否通畅");
            Tools.debug("网络不同导致定位失败，请检查网络是否通畅");
        } else if (loc.getLocType() == BDLocation.TypeCriteriaException) {
            sb.append("\ndescribe : ");
            sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
        }
        Tools.debug(loc.getCity());

        // Concatenation gives the Double.toString form, e.g. 31.2304 becomes "31.2304".
        latDouble = loc.getLatitude() + "";
        lang = loc.getLongitude() + "";

        // A fix without a city counts as a failure even when it has coordinates.
        if (loc == null || TextUtils.isEmpty(loc.getCity())) {
            handler.sendEmptyMessage(0);
        } else {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("city", loc.getCity());
            bundle.putString("lat", latDouble);
            bundle.putString("lng", lang);
            // Data travels in obj rather than through setData, so receivers cast msg.obj to
            // Bundle.
            msg.obj = bundle;
            handler.sendMessage(msg);
        }

        Log.e("BaiduLocationApiDem", sb.toString());
    }
}
