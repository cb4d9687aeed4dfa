/*
 * Two-tab screen that swaps RuchangFragment and VipRightFragment inside fl_content, both sharing
 * one LoadingPop. initContent detaches whichever fragments exist, recolours the tab labels and
 * underline bars for the chosen index, then adds the fragment on first use or re-attaches it, and
 * commits. Tab taps start the popup before switching, and the fragments receive it through
 * setLoadPop. The popup also starts once when the window first gains focus, and is forwarded
 * onResume/onPause while it is showing.
 */
package com.cysazo.yexiu.mine;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.fragment.RuchangFragment;
import com.cysazo.yexiu.fragment.VipRightFragment;

/**
 * 入场、vip权益
 */
public class VipRight extends BaseActivity {

    private ImageView iv_back, iv1_bottom_color, iv2_bottom_color;
    private LinearLayout ll_ruchang,ll_vip;
    private TextView txt_join, txt_launch;
    private FragmentManager fragmentM;
    private FragmentTransaction transaction;
    private RuchangFragment ruchangFragment;
    private VipRightFragment vipRightFragment;
    /**
     * Anchored to ll_ruchang and shared with both fragments, so either tab's content works with
     * the same popup.
     */
    private LoadingPop loading;
    /**
     * Makes onWindowFocusChanged start the popup only on the first gain of focus, not on every
     * later return to this window.
     */
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vipright);
        initView();
        initContent(0);
    }

    private void initView() {
        fragmentM = this.getSupportFragmentManager();
        ll_ruchang = (LinearLayout) findViewById(R.id.ll_ruchang);
        ll_vip = (LinearLayout) findViewById(R.id.ll_vip);

        iv1_bottom_color = (ImageView) findViewById(R.id.iv1_bottom_color);
        iv2_bottom_color = (ImageView) findViewById(R.id.iv2_bottom_color);

        txt_join = (TextView) findViewById(R.id.txt_join);
        txt_launch = (TextView) findViewById(R.id.txt_launch);


        loading = new LoadingPop(this, ll_ruchang);
        loading.isReapt(true);
    }


    /**
     * pos 0 selects the entry tab, pos 1 the VIP tab; any other value only detaches both and
     * commits. Example: the first tap on tab 1 creates and adds VipRightFragment, and later taps
     * re-attach the same instance.
     */
    private void initContent(int pos) {
        FragmentTransaction transaction = fragmentM.beginTransaction();
        // Detaching first ensures only the chosen fragment's view is in fl_content after the
        // commit. Detached fragments keep their instance and state for re-attaching.
        hide(transaction);
        switch (pos) {
            case 0:
                txt_join.setTextColor(getResources().getColor(R.color.black));
                txt_launch.setTextColor(getResources().getColor(R.color.textLight));

                iv1_bottom_color.setBackgroundColor(getResources().getColor(R.color.black));
                iv2_bottom_color.setBackgroundColor(getResources().getColor(R.color.white));
                if (ruchangFragment == null) {
                    ruchangFragment = new RuchangFragment(this);
                    // The popup is handed over before the add, so the fragment has it when its own
                    // lifecycle starts.
                    ruchangFragment.setLoadPop(loading);
                    transaction.add(R.id.fl_content, ruchangFragment);
                } else {
                    transaction.attach(ruchangFragment);
                }
                break;
            case 1:
                txt_join.setTextColor(getResources().getColor(R.color.textLight));
                txt_launch.setTextColor(getResources().getColor(R.color.black));

                iv1_bottom_color.setBackgroundColor(getResources().getColor(R.color.white));
                iv2_bottom_color.setBackgroundColor(getResources().getColor(R.color.black));
                if (vipRightFragment == null) {
                    vipRightFragment = new VipRightFragment(this);
                    vipRightFragment.setLoadPop(loading);
                    transaction.add(R.id.fl_content, vipRightFragment);
                } else {
                    transaction.attach(vipRightFragment);
                }
                break;
        }
        // A single commit per switch applies the detach and the add/attach together.
        transaction.commit();
    }

    private void hide(FragmentTransaction fragmentTransaction) {
        if (ruchangFragment != null) {
            fragmentTransaction.detach(ruchangFragment);
        }

        if (vipRightFragment != null) {
            fragmentTransaction.detach(vipRightFragment);
        }

    }

    public void mClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.ll_ruchang:
                // Starts the popup only if it is not already showing, so a quick second tap does
                // not start it twice.
                if (!loading.isShowing()) {
                    loading.start();
                }
                initContent(0);
                break;
            case R.id.ll_vip:
                if (!loading.isShowing()) {
                    loading.start();
                }
                initContent(1);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarded only while showing. A hidden popup gets neither onResume nor onPause.
        if (loading != null && loading.isShowing()){
            loading.onResume();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        if(loading!=null && loading.isShowing()){
            loading.onPause();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus can return many times, for example after a dialog closes. isFirst limits this
        // start to the first time.
        if(hasFocus && isFirst){
            loading.start();
            isFirst = false;
        }
    }
}
