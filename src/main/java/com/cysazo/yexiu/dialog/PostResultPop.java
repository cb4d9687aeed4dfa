/*
 * Builds all its content in the constructor from the arguments and shows nothing until showPop.
 * showPop centres it and posts its own dismissal through parentView, so each shown notice closes
 * by itself.
 */
package com.cysazo.yexiu.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysazo.yexiu.R;

/**
 * Result notice centred over the window of parentView: an icon (none for -1), a title and an
 * optional second line. It closes itself after 1500 ms, or on a tap outside it.
 */
public class PostResultPop extends PopupWindow {
    private View parentView;

    public PostResultPop(Context context, View parentView, int icon, String title, String notify) {
        super(LayoutInflater.from(context).inflate(R.layout.pop_post_result, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.parentView = parentView;
        ImageView imgIcon = (ImageView) getContentView().findViewById(R.id.img_result);
        if (icon == -1) {
            imgIcon.setVisibility(View.GONE);
        } else {
            imgIcon.setImageResource(icon);
        }
        ((TextView) getContentView().findViewById(R.id.txt_result_title)).setText(title);
        TextView txtNotify = (TextView) getContentView().findViewById(R.id.txt_result_notify);
        txtNotify.setText(notify);
        // An empty or null notify hides the line, so no blank gap stays under the title.
        txtNotify.setVisibility(TextUtils.isEmpty(notify) ? View.GONE : View.VISIBLE);
        setBackgroundDrawable(new ColorDrawable(0));
        // Outside touches, with the background drawable set, let a tap outside close it before the
        // timer.
        setOutsideTouchable(true);
    }

    public void showPop() {
        showAtLocation(parentView, Gravity.CENTER, 0, 0);
        // The 1500 ms count from showPop, not from construction, so a notice built early still
        // shows for the full time.
        parentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 1500);
    }
}
