/*
 * Shows the footprints left at one shop as a paged list, using the shop id from the launching
 * intent. Pages are requested one at a time with load-more, appended to list, and shown by
 * adapter. Tapping a row opens FootPrintDetail for a result, and the returned like and reply
 * changes are written back into that row. The requesting flag links the request callbacks to the
 * loading popup, which starts when the window gains focus and stops when a request finishes.
 */
package com.cysazo.yexiu.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.adapter.FootPrintAdapter;
import com.cysazo.yexiu.bean.Bean_FootPrint;
import com.cysazo.yexiu.bean.Bean_FootPrintData;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.CommonUntilities;
import com.cysazo.yexiu.untils.PostTools;
import com.cysazo.yexiu.untils.Tools;
import com.cysazo.yexiu.view.RadiusImageView;
import com.cysazo.yexiu.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 店铺留下足迹的列表
 */
public class FootPrintList extends BaseActivity implements XListView.IXListViewListener {
    //留下脚印的列表数据
    private List<Bean_FootPrint> list;
    private FootPrintAdapter adapter;
    @ViewInject(R.id.lv_care_business)
    private XListView footPrint;
    @ViewInject(R.id.iv_commentator_photo)
    private RadiusImageView iv_commentator_photo;
    @ViewInject(R.id.et_comment_content)
    private EditText et_comment_content;
    @ViewInject(R.id.tv_send)
    private TextView tv_send;
    @ViewInject(R.id.ll_comment)
    private LinearLayout ll_comment;
    private LoadingPop loading;
    //脚印的页数
    private int pageIndex=1;
    private String shopid;
    /**
     * Row index in list of the footprint whose detail screen is open, read back in
     * onActivityResult.
     */
    private int operatePosition;
    /**
     * True from the start of getFootPrintList until its onAfter callback runs.
     */
    private boolean requesting = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.focus_business);
        ViewUtils.inject(this);
        initTitle("留下脚印", "", -1);
        footPrint.setVisiableBottom();
        // The popup is anchored to ll_comment and is only started later, from
        // onWindowFocusChanged.
        loading=new LoadingPop(this,ll_comment);
        loading.isReapt(false);
        shopid = getIntent().getStringExtra("shopid");//店铺id
        list = new ArrayList<Bean_FootPrint>();
        if (adapter == null) {
            adapter = new FootPrintAdapter(this, list, AppPrefrence.getUserId(this),null);
        }
        footPrint.setAdapter(adapter);
        footPrint.setXListViewListener(this);
        // Only load-more paging is used, so onRefresh has no work to do.
        footPrint.setPullRefreshEnable(false);
        footPrint.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The click position is one more than the row's index in list, so tapping position
                // 3 opens list entry 2.
                operatePosition=position-1;
                Intent intent=new Intent(FootPrintList.this,FootPrintDetail.class);
                intent.putExtra("footprintid",list.get(position-1).CommentsID);
                startActivityForResult(intent,1);
            }
        });
        getFootPrintList(shopid);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with no data intent are ignored, so a detail screen that returns nothing leaves
        // the row unchanged.
        if(data==null)return;
        if(resultCode==RESULT_OK){
            if(requestCode==1){
                boolean isLike=data.getBooleanExtra("operate",false);
                int addNumber=data.getIntExtra("addNumber",0);
                // The like flag and praise count replace the row's values, while addNumber is
                // added to the existing reply count; a missing likeCount extra sets the count to
                // 0.
                list.get(operatePosition).is_like=isLike;
                list.get(operatePosition).replycount+=addNumber;
                list.get(operatePosition).PraiseCount=data.getIntExtra("likeCount",0);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 获取留下脚印列表
     */
    private void getFootPrintList(String id) {
        // Set before the request is sent so a focus change during the request can start the
        // loading popup.
        requesting = true;
        Tools.debug("获取留下脚印列表参数----"+pageIndex);
        Map<String, String> params = new HashMap<String, String>();
        params.put("storeid", id);//店铺ID
        params.put("user_id", AppPrefrence.getUserId(this));//用户id
        params.put("pageindex", pageIndex+"");//第几页
        params.put("pagesize", CommonUntilities.PAGESIZE + "");//每页条数
        PostTools.postData("https://api.shop-service.example/api/Store?action=commentlist", params,new PostCallBack() {
            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);
                // onLoadMore has already advanced pageIndex, so a failed page is rolled back and
                // load-more is turned on again to allow a retry; a failed first page changes
                // nothing.
                if (pageIndex > 1) {
                    pageIndex--;
                    footPrint.setPullLoadEnable(true);
                }
            }
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("获取脚印列表---" + response);
                if(!TextUtils.isEmpty(response)){
                    Bean_FootPrintData info = new Gson().fromJson(response,
                            Bean_FootPrintData.class);
                    if(info.status){
                        // Page 1 replaces the list, and later pages append to it.
                        if (pageIndex == 1) {
                            list.clear();
                        }
                        if (info.data != null && info.data.size()>0) {
                            list.addAll(info.data);
                            adapter.notifyDataSetChanged();
                            // Fewer than 8 new rows calls setVisiableBottom on the list; 8 or more
                            // just makes it visible.
                            if(info.data.size()<8){
                                footPrint.setVisiableBottom();
                            }else{
                                footPrint.setVisibility(View.VISIBLE);
                            }
                        }
                        // A missing or short page means no more pages, so load-more is turned off;
                        // a full page of PAGESIZE rows leaves it on.
                        if(info.data==null||info.data.size()<CommonUntilities.PAGESIZE){
                            footPrint.setPullLoadEnable(false);
                        }else{
                            footPrint.setPullLoadEnable(true);
                        }
                    }else{
                        //获取数据失败
                        Tools.toastMsg(FootPrintList.this,"获取数据失败，请稍后重试");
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
                requesting = false;
                if (loading!=null&&loading.isShowing()) {
                    loading.stop();
                }
            }
        });
    }

    /**
     * Left empty; pull refresh is turned off in onCreate.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void scrollOrientation(float orientation) {

    }

    @Override
    public void onLoadMore() {
        // The page number is advanced before the request; the error callback moves it back.
        pageIndex++;
        getFootPrintList(shopid);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pause and resume are passed to the popup only while it is showing.
        if(loading!=null&&loading.isShowing()){
            loading.onResume();
        }
    }

    public void onPause() {
        super.onPause();
        if(loading!=null&&loading.isShowing()){
            loading.onPause();
        }
    }

    /**
     * Because requesting is cleared in onAfter, the popup starts only if focus arrives before the
     * list response does.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The loading popup starts on focus gain while a list request is in flight.
        if(hasFocus && requesting){
            loading.start();
        }
    }
}
