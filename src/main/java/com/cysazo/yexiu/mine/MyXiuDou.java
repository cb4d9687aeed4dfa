/*
 * Shows the user's bean balance and a list of bean packages that can be bought. The avatar,
 * nickname and balance come from stored preferences, and a single request fills the package list.
 * Tapping a row opens BuyXiuDou with that package's title, quantity and price. onResume rereads
 * the stored balance, so a balance stored elsewhere appears when the user returns. The
 * xiuDouLoaded flag, set when the request finishes, stops focus gains from starting the loading
 * popup again.
 */
package com.cysazo.yexiu.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_XiuDou;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.PostTools;
import com.cysazo.yexiu.untils.Tools;
import com.cysazo.yexiu.view.RadiusImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class MyXiuDou extends BaseActivity {

    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.iv_consume)
    private ImageView iv_consume;
    @ViewInject(R.id.iv_picture)
    private RadiusImageView iv_picture;
    @ViewInject(R.id.tv_xiudou_number)
    private TextView tv_xiudou_number;
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.lv_xiudou)
    private ListView lv_xiudou;
    /**
     * Anchored to tv_name. The focus handler starts it and the request's onAfter stops it.
     */
    private LoadingPop loading;
    /**
     * Set in the request's onAfter. Until then, each window focus gain starts the popup.
     */
    private boolean xiuDouLoaded;
    /**
     * These row widget fields are overwritten on every getView call, so they only ever refer to
     * the last row bound.
     */
    private TextView tv_number;
    private FrameLayout fl_xiudou;
    private TextView tv_xiudou_size;
    private TextView tv_xiudou_money;
    private MyAdapter adapter;
    /**
     * Package entries from the request. The adapter reads this list directly.
     */
    private List<Bean_XiuDou.XiuDou> list;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_xiudou);
        // initData uses the injected views, so it must run after inject.
        ViewUtils.inject(this);
        initData();
    }

    private void initData() {
        loading = new LoadingPop(this, tv_name);
        loading.isReapt(false);
        list = new ArrayList<Bean_XiuDou.XiuDou>();
        // The avatar, name and balance are shown from stored preferences before any request is
        // made.
        Glide.with(this).load("http://img.app.example" + AppPrefrence.getPhoto(this)).error(null).into(iv_picture);
        tv_name.setText(AppPrefrence.getNick(this));
        // Concatenating with an empty string turns the stored balance into text.
        tv_xiudou_number.setText(AppPrefrence.getXiuDou(this) + "");
        if (adapter == null) {
            adapter = new MyAdapter();
        }
        // The adapter is attached while the list is still empty, and getXiuDouData fills it later.
        lv_xiudou.setAdapter(adapter);
        iv_consume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The consume icon opens the consumption record screen.
                startActivity(new Intent(MyXiuDou.this, MyConsumption.class));
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getXiuDouData();
    }

    /**
     * Rows are built straight from list. getItem returns null and every id is 0, so the click
     * listener carries its own bean instead of looking it up by position.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(MyXiuDou.this, R.layout.xiudou_item, null);
            }
            // 每次都从当前行取控件，复用的行也能显示正确的数据
            tv_xiudou_size = (TextView) convertView.findViewById(R.id.tv_xiudou_size);
            tv_number = (TextView) convertView.findViewById(R.id.tv_number);
            tv_xiudou_money = (TextView) convertView.findViewById(R.id.tv_xiudou_money);
            fl_xiudou = (FrameLayout) convertView.findViewById(R.id.fl_xiudou);
            // position indexes the same list that getCount measures.
            Bean_XiuDou.XiuDou bean = list.get(position);
            tv_xiudou_size.setText(bean.title);
            tv_number.setText(bean.stock_quantity + "个");
            tv_xiudou_money.setText("￥" + bean.sell_price);
            // A new listener is set on each bind, so a reused row buys the package now shown in
            // it, not the one it showed before.
            fl_xiudou.setOnClickListener(buyXiudouListener(bean));
            return convertView;
        }
    }

    /**
     * The bean is captured in the returned listener. Its title, stock quantity and sell price are
     * passed to BuyXiuDou under the keys size, quantity and price.
     */
    public View.OnClickListener buyXiudouListener(final Bean_XiuDou.XiuDou bean) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyXiuDou.this, BuyXiuDou.class);
                intent.putExtra("size",bean.title);
                intent.putExtra("quantity",bean.stock_quantity);
                intent.putExtra("price",bean.sell_price);
                startActivity(intent);
            }
        };
    }
    /**
     * 获取嗅豆数据
     */
    private void getXiuDouData() {
        Map<String, String> params = new HashMap<>();
        params.put("token", AppPrefrence.getToken(this));
        PostTools.postData("https://api.app.example/api/Member/?action=xiudou", params, new PostCallBack() {
            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);
            }

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("嗅豆---" + response);
                if (!TextUtils.isEmpty(response)) {
                    Bean_XiuDou info = new Gson().fromJson(response, Bean_XiuDou.class);
                    // The list is cleared only when the status is true. A false status or an empty
                    // body leaves the current rows in place.
                    if (info.status) {
                        list.clear();
                        if (info.data != null) {
                            list.addAll(info.data);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // Set before the stop check, so focus gains after this point no longer start the
                // popup.
                xiuDouLoaded = true;
                if (loading != null && loading.isShowing()) {
                    loading.stop();
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        Tools.debug("----------onresume--------");
        // Lifecycle events reach the popup only while it is showing.
        if (loading != null && loading.isShowing()) {
            loading.onResume();
        }
        // The balance is reread on every resume, for example after returning from a purchase
        // screen that stored a new value.
        tv_xiudou_number.setText(AppPrefrence.getXiuDou(this) + "");
    }

    @Override
    public void onPause() {
        super.onPause();
        if (loading != null && loading.isShowing()) {
            loading.onPause();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Starts the popup on focus gain only while the single request is still pending;
        // that request's onAfter stops it.
        if (hasFocus && !xiuDouLoaded) {
            loading.start();
        }
    }
}
