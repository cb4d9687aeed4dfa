/*
 * Shows the user's consumption records as an expandable list with one group per month. onCreate
 * builds the loading popup and adapter, then getMonthData fills monthList once. Expanding a group
 * takes its year and month, loads that month's records through getPerConsume and collapses every
 * other group. All groups share the single consumptionList as their children, so only the most
 * recently loaded month has correct rows. The isFirst flag decides whether the first window focus
 * gain starts the popup, and the month request clears it.
 */
package com.cysazo.yexiu.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_Consumption;
import com.cysazo.yexiu.bean.Bean_Month;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.PostTools;
import com.cysazo.yexiu.untils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 我的消费记录
 */
public class MyConsumption extends BaseActivity {
    /**
     * Set by ViewUtils.inject in onCreate and stays null until then, so initData must run after
     * injection.
     */
    @ViewInject(R.id.exListView)
    private ExpandableListView exListView;
    private MyExpandableAdapter adapter;
    /**
     * Children for whichever month was loaded last. Every group reads this one list, and each
     * getPerConsume response replaces it.
     */
    List<Bean_Consumption.Consume> consumptionList;
    /**
     * Group data with one entry per month. Only getMonthData appends to it.
     */
    private List<Bean_Month.Month> monthList;
    /**
     * Shared by both requests. Each request's onAfter stops it, and onWindowFocusChanged starts
     * it.
     */
    private LoadingPop loading;
    /**是否是第一次打开*/
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_consumption);
        // Injection must come before initData, because initData dereferences exListView right
        // away.
        ViewUtils.inject(this);
        initTitle("消费记录", "", -1);
        initData();
    }

    private void initData() {
        // Created before any request starts, because both callbacks and onWindowFocusChanged call
        // it without further setup.
        loading = new LoadingPop(this,exListView);
        loading.isReapt(true);
        // Both lists exist before the adapter is attached, because getGroupCount and
        // getChildrenCount read them on the first layout.
        consumptionList = new ArrayList<>();
        monthList = new ArrayList<>();
        if (adapter == null) {
            adapter = new MyExpandableAdapter();
        }
        exListView.setAdapter(adapter);
        // Expanding a group is the only trigger for loading that month's records.
        exListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                //获取元素所对的年份和月份
                String year = (monthList.get(groupPosition).monthdetail).substring(0, 4);
                String month = monthList.get(groupPosition).month;
                getPerConsume(year, month);
                // Other groups are collapsed because all groups show the same shared child list.
                // Two open groups would display identical records.
                int count = exListView.getExpandableListAdapter().getGroupCount();                //展开以后设置别的不能展开
                for (int i = 0; i < count; i++) {
                    if (groupPosition != i) {//关闭其他分组
                        exListView.collapseGroup(i);
                    }
                }
            }
        });
        // Only the month list is requested at start; children load on expand.
        getMonthData();
    }
    /**
     * 获取消费记录含有多少月份
     */
    private void getMonthData() {
        Map<String, String> params = new HashMap<>();
        params.put("token", AppPrefrence.getToken(this));
        PostTools.postData("https://api.app.example/api/Member/?action=monthlist", params, new PostCallBack() {
            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);
            }

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("消费记录月份有-->" + response);
                // An empty body, a false status or an empty data list leaves monthList and the
                // adapter untouched.
                if (!TextUtils.isEmpty(response)) {
                    Bean_Month info = new Gson().fromJson(response, Bean_Month.class);
                    if (info.status) {
                        if (info.data != null && info.data.size() > 0) {
                            monthList.addAll(info.data);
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
                // Clearing isFirst here means a focus gain after the month request has finished no
                // longer starts the popup.
                isFirst = false;
                // stop is called only while the popup is showing, so a request that finishes
                // before focus arrives does nothing here.
                if (loading!=null&&loading.isShowing()){
                    loading.stop();
                }
            }
        });
    }
    /**
     * 获取某一个月的消费记录详情
     */
    public void getPerConsume(String year, final String month) {
        // The popup starts for every month load and is stopped in that request's onAfter.
        loading.start();
        Tools.debug("year---" + year);
        Tools.debug("month---" + month);
        Map<String, String> params = new HashMap<>();
        params.put("token", AppPrefrence.getToken(this));
        // One page of up to 1000 records is requested, so a month with more records shows only the
        // first 1000 the server returns.
        params.put("pageindex", "1");
        params.put("pagesize", "1000");
        // The month key is sent capitalised as "Month" and the year key in lower case as "year".
        params.put("Month", month);
        params.put("year", year);
        PostTools.postData("https://api.app.example/api/Member/?action=amountlog", params, new PostCallBack() {
            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);
            }

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("获取" + month + "月的消费记录详情--" + response);
                // The list is cleared and the adapter notified before parsing. This makes the
                // previous month's rows disappear even when the response is empty or reports a
                // false status.
                consumptionList.clear();
                adapter.notifyDataSetChanged();
                if (!TextUtils.isEmpty(response)) {
                    Bean_Consumption info = new Gson().fromJson(response, Bean_Consumption.class);
                    if (info.status) {
                        if (info.data != null && info.data.size() > 0) {
                            consumptionList.addAll(info.data);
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
                if (loading!=null&&loading.isShowing()){
                    loading.stop();
                }
            }
        });
    }

    /**
     * Binds monthList to groups and consumptionList to children. getGroup and getChild return
     * null, so the view methods index the lists directly by position.
     */
    private class MyExpandableAdapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            return monthList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Every group reports the same count, the size of the shared list, whatever
            // groupPosition is.
            return consumptionList.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // The holder is stored as the view's tag, but its fields are looked up again with
            // findViewById on every bind.
            ViewHolder vh;
            if (convertView == null) {
                convertView = View.inflate(MyConsumption.this, R.layout.month,
                        null);
                vh = new ViewHolder();
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            vh.tv_month = (TextView) convertView.findViewById(R.id.tv_month);
            vh.iv_arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
            vh.tv_time= (TextView) convertView.findViewById(R.id.tv_time);
            // A null month entry produces blank texts instead of the month values.
            if (monthList.get(groupPosition)!=null) {
                vh.tv_month.setText("" + monthList.get(groupPosition).month);
                vh.tv_time.setText(""+monthList.get(groupPosition).monthdetail);
            }else {
                vh.tv_month.setText("");
                vh.tv_time.setText("");
            }
            // The arrow's enabled state follows whether the group is expanded.
            if (isExpanded) {
                vh.iv_arrow.setEnabled(true);
            } else {
                vh.iv_arrow.setEnabled(false);
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(MyConsumption.this, R.layout.child_item,
                        null);
            }
            TextView tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            ImageView iv_gift_pic = (ImageView) convertView.findViewById(R.id.iv_gift_pic);
            TextView tv_gift_name = (TextView) convertView.findViewById(R.id.tv_gift_name);
            TextView tv_xiudou_number = (TextView) convertView.findViewById(R.id.tv_xiudou_number);
            // Only childPosition is used to pick the record. groupPosition has no effect, because
            // all groups share one list.
            Bean_Consumption.Consume bean = consumptionList.get(childPosition);
            // add_time needs at least 16 characters. For a value shaped like yyyy-MM-dd HH:mm:ss,
            // characters 5 to 10 give "MM-dd " and characters 11 to 15 give "HH:mm".
            tv_date.setText(bean.add_time.substring(5, 11));
            tv_time.setText(bean.add_time.substring(11, 16));
            // class_type values 1 through 7 each pick their own icon. Any other value, including
            // 0, falls through to consume_recharge.
            if (bean.class_type == 1) {
                iv_gift_pic.setImageResource(R.drawable.consume_shopping);
            } else if (bean.class_type == 2) {
                iv_gift_pic.setImageResource(R.drawable.consume_open_right);
            } else if (bean.class_type == 3) {
                iv_gift_pic.setImageResource(R.drawable.consume_renew_right);
            } else if (bean.class_type == 4) {
                iv_gift_pic.setImageResource(R.drawable.consume_activity);
            } else if (bean.class_type == 5) {
                iv_gift_pic.setImageResource(R.drawable.consume_star);
            } else if (bean.class_type == 6) {
                iv_gift_pic.setImageResource(R.drawable.consume_return);
            } else if (bean.class_type == 7) {
                iv_gift_pic.setImageResource(R.drawable.consume_give);
            } else {
                iv_gift_pic.setImageResource(R.drawable.consume_recharge);
            }
            tv_gift_name.setText(bean.name);
            // The value is shown as received, followed by the 豆 suffix.
            tv_xiudou_number.setText(bean.value + "豆");
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        private class ViewHolder {
            @ViewInject(R.id.tv_month)
            TextView tv_month;
            @ViewInject(R.id.iv_arrow)
            ImageView iv_arrow;
            @ViewInject(R.id.tv_time)
            TextView tv_time;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Lifecycle events are forwarded to the popup only while it is showing.
        if (loading != null && loading.isShowing()) {
            loading.onResume();
        }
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
        // The loading popup is started once, on the first focus gain while the month list is still
        // loading, when the anchor view is attached to a window; later focus changes leave it alone.
        if (hasFocus&&isFirst){
            loading.start();
            isFirst = false;
        }
    }
}
