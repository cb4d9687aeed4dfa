package com.cysazo.yexiu.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysazo.yexiu.R;

/**
 * Busy popup: a turning ring and a line of text, centred over the window of parentView. It turns
 * for as long as it shows when isReapt(true) was set, otherwise one turn per start. onPause stops
 * the turning and onResume starts it again. It takes the keys (back closes it) unless
 * isFocusable(false) is set.
 */
public class LoadingPop extends PopupWindow {
    private View parentView;
    private ImageView imgLoading;
    private TextView txtNotify;
    private RotateAnimation rotate;

    public LoadingPop(Context context, View parentView) {
        super(LayoutInflater.from(context).inflate(R.layout.pop_loading, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.parentView = parentView;
        imgLoading = (ImageView) getContentView().findViewById(R.id.img_loading);
        txtNotify = (TextView) getContentView().findViewById(R.id.txt_loading);
        rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setInterpolator(new LinearInterpolator());
        setBackgroundDrawable(new ColorDrawable(0));
        setFocusable(true);
    }

    public void setNotify(String notify) {
        txtNotify.setText(notify);
    }

    public void isFocusable(boolean focusable) {
        setFocusable(focusable);
    }

    public void isReapt(boolean reapt) {
        rotate.setRepeatCount(reapt ? Animation.INFINITE : 0);
    }

    public void start() {
        showAtLocation(parentView, Gravity.CENTER, 0, 0);
        imgLoading.startAnimation(rotate);
    }

    public void stop() {
        imgLoading.clearAnimation();
        dismiss();
    }

    public void onPause() {
        imgLoading.clearAnimation();
    }

    public void onResume() {
        imgLoading.startAnimation(rotate);
    }
}
