/*
 * Shows the user's party messages page by page, and lets each row be deleted, opened or navigated
 * to. onCreate builds the views in initView and requests page 1 through getPartyData. When the
 * user reaches the end, the list view calls onLoadMore, which raises pageIndex and requests the
 * next page. Each response replaces the list on page 1 or appends on later pages, stores the
 * newest message id through AppPrefrence, and sets hasMore, which is handed back to the list view.
 * The loading popup starts on the first window focus and stops in onAfter; a delete updates the
 * list at once and posts delmsg separately.
 */
package com.cysazo.yexiu.fragment.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.adapter.PartyMsgListAdapter;
import com.cysazo.yexiu.bean.Bean_GoodsMessage;
import com.cysazo.yexiu.dialog.DeletePop;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.dialog.MsgMangerPop;
import com.cysazo.yexiu.dialog.SelectMapPop;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.show.ThemePartyDetial;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.PostTools;
import com.cysazo.yexiu.untils.Tools;
import com.cysazo.yexiu.view.LoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 活动通知
 */

public class PartyNotify extends BaseActivity implements LoadMoreRecyclerView.LoadMoreListener {

    private LoadMoreRecyclerView recyView ;
    private PartyMsgListAdapter partyMsgListAdapter ;
    /**
     * Shared with partyMsgListAdapter; click positions index into it, and getPartyData clears and
     * refills it.
     */
    private List<Bean_GoodsMessage.MessageData> partyList ;
    private LoadingPop loadingPop ;
    private Bean_GoodsMessage bean_GoodsMessage ;
    /**
     * 1-based page number, raised by onLoadMore and lowered again when a later page's request
     * fails or returns an empty body.
     */
    private int pageIndex = 1 ;
    /**
     * Sent as pageSize and compared with each page's length: a full page of 15 means another page
     * may exist.
     */
    private int pageSize = 15 ;
    private MsgMangerPop msgMangerPop ;
    private DeletePop deletePop ;
    private SelectMapPop selectMapPop ;
    private boolean hasMore = false ;
    /**
     * Makes onWindowFocusChanged start the popup only on the first focus gain, not on every return
     * to this screen.
     */
    private boolean loadingShown = false ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState );
        setContentView( R.layout .recyclerview_title );
        initView();
        getPartyData();
    }

    private void getPartyData() {
        Map<String,String> params = new HashMap<>();
        params.put( "token",AppPrefrence.getToken(this));
        // The values are read when the request is built, so onLoadMore has to raise pageIndex
        // before calling.
        params.put( "pageSize",pageSize +"" );
        params.put( "pageIndex",pageIndex+"" );
        params.put( "type","2" );
        PostTools.postData( "https://api.app.example/api/message?action=msglist", params, new PostCallBack() {
            @Override
            public void onResponse(String response) {
                super.onResponse( response );
                Tools.debug( "partyMsg"+response );
                if (!TextUtils.isEmpty( response )){
                    // The list is cleared before parsing, so on page 1 the old rows go even if the
                    // body then fails the status checks.
                    if (pageIndex == 1){
                        partyList.clear();
                    }
                    bean_GoodsMessage = new Gson().fromJson( response,Bean_GoodsMessage.class );
                    if (bean_GoodsMessage != null && bean_GoodsMessage.status ){
                        if (bean_GoodsMessage.data != null && bean_GoodsMessage.data.size()>0){
                            // Stores the first id of page 1 only, so it holds the newest id
                            // overall.
                            if (pageIndex == 1){
                                AppPrefrence.setPartyId(PartyNotify.this,bean_GoodsMessage.data.get(0).id);
                            }
                            partyList.addAll( bean_GoodsMessage.data );
                            // Example: page 2 returning 15 rows sets hasMore, so scrolling fetches
                            // page 3; returning 7 rows ends paging.
                            if (bean_GoodsMessage.data.size() < pageSize){
                                hasMore = false ;
                            }else {
                                hasMore = true ;
                            }
                        }else {
                            hasMore = false ;
                        }
                    }else {
                        hasMore = false ;
                    }

                    // The footer appears only once there are more than ten rows; at that size,
                    // with hasMore false, it shows the end-of-list text.
                    if (partyList.size() > 10){
                        recyView.setVisiableBottom(true);
                        if (!hasMore){
                            recyView.setCanLoadNofity("已经到底啦");
                        }
                    }
                    recyView.notifyMoreFinish( hasMore );
                }else {
                    // Undoes onLoadMore's increment so the next scroll asks for the same page
                    // again; page 1 is never lowered.
                    if (pageIndex > 1){
                        pageIndex = pageIndex -1 ;
                    }
                    recyView.notifyMoreFinish( hasMore );
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                super.onError( call, e );
                // Same rollback on a network error: a pageIndex of 3 becomes 2, and the next
                // onLoadMore asks for page 3 again.
                if (pageIndex > 1){
                    pageIndex = pageIndex -1 ;
                }
                // hasMore keeps its value from the last successful page, so load-more stays
                // enabled if it was enabled.
                recyView.notifyMoreFinish( hasMore );
            }

            @Override
            public void onAfter() {
                super.onAfter();
                if (loadingPop.isShowing()){
                    loadingPop.stop();
                }
            }
        } );
    }

    private void initView() {
        initTitle( "活动消息","",-1 );
        partyList = new ArrayList<>();
        partyMsgListAdapter = new PartyMsgListAdapter(partyList,this);
        partyMsgListAdapter.setOnItemClickLitener( new PartyMsgListAdapter.OnItemClickLitener() {
            @Override
            public void onItemLongClick(View view, int position) {
                // The popup is created once and reused; its delete listener is replaced on every
                // long click so it acts on the row just pressed.
                if (deletePop == null){
                    deletePop = new DeletePop( PartyNotify.this ,recyView) ;
                }
                deletePop.showPop();
                deletePop.setOnDeleteListener( new DeletePop.OnDeleteListener() {
                    @Override
                    public void onDeleteListener() {
                        // deleteMsg must run before the remove because it reads this row's id; the
                        // row then leaves the list without waiting for the server.
                        deleteMsg(position);
                        partyList.remove(position);
                        recyView.notifyRemove(position);
                    }
                } );
            }

            @Override
            public void onItemClick(View view, int position) {
                if (msgMangerPop == null){
                    // Created once and reused; the labels and the listener are set again on every
                    // click so the callbacks use this row's position.
                    msgMangerPop = new MsgMangerPop( PartyNotify.this,recyView ) ;
                }
                msgMangerPop.setFirst( "到这里去" );
                msgMangerPop.setNotify( "查看详情" );
                msgMangerPop.showPop();
                msgMangerPop.setOnDeleteListener( new MsgMangerPop.OnDeleteListener() {
                    @Override
                    public void onSendListener() {
                        // The party's id is info.id; the row's own id is the message's (delmsg).
                        startActivity( new Intent( PartyNotify.this,ThemePartyDetial.class )
                        .putExtra( "id",partyList.get( position ).info.id ));
                    }

                    @Override
                    public void onAskListener() {}

                    @Override
                    public void onDeleteListener() {
                        // Chooses by installed packages: with both present the user picks through
                        // SelectMapPop, with neither a toast is shown, and otherwise the one
                        // installed app opens directly.
                        if (Tools.isInstallPackage("com.autonavi.minimap") && Tools.isInstallPackage("com.baidu.BaiduMap")){
                            // built for the clicked item so the map shows its own location
                            selectMapPop = new SelectMapPop( PartyNotify.this,recyView ,partyList.get(position).info.longitude,partyList.get(position).info.latitude,partyList.get(position).info.address,partyList.get(position).info.address);
                            selectMapPop.showPop();
                        }else if ((!Tools.isInstallPackage("com.autonavi.minimap")) && (!Tools.isInstallPackage("com.baidu.BaiduMap"))) {
                            Tools.toastMsg(PartyNotify.this, "您的手机暂未安装地图");
                        }else if (Tools.isInstallPackage("com.autonavi.minimap")){
                            // Both name arguments receive info.address.
                            Tools.openGaode(partyList.get(position).info.longitude, partyList.get(position).info.latitude, partyList.get(position).info.address, partyList.get(position).info.address, PartyNotify.this);
                        }else if (Tools.isInstallPackage("com.baidu.BaiduMap")){
                            Tools.openBaidu(partyList.get(position).info.longitude, partyList.get(position).info.latitude, partyList.get(position).info.address, partyList.get(position).info.address, PartyNotify.this);
                        }

                    }
                } );
            }
        } );
        recyView = findViewById( R.id.recy_load_more );
        recyView.setLayoutManager( new LinearLayoutManager( this, OrientationHelper.VERTICAL,false ) );
        recyView.setItemAnimator( new DefaultItemAnimator());
        recyView.setAdapter( partyMsgListAdapter );
        recyView.setVisiableBottom(false);
        recyView.setAutoLoadMoreEnable(true);
        // Registers this activity, so the view calls onLoadMore when the user reaches the end of
        // the list.
        recyView.setLoadMoreListener( this );
        // Created last because it is anchored on recyView.
        loadingPop = new LoadingPop( this,recyView ) ;
    }

    /**
     * Posts the delete for the message id at position. The params are built at call time, and the
     * response is only logged.
     */
    private void deleteMsg(int position) {
        Map<String,String> params = new HashMap<>();
        params.put( "msgid",partyList.get(position).id);
        params.put( "token",AppPrefrence.getToken(this));
        PostTools.postData( "https://api.app.example/api/message?action=delmsg", params, new PostCallBack() {
            @Override
            public void onResponse(String response) {
                super.onResponse( response );
                Tools.debug( "delSys"+response );
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore( request );
            }

            @Override
            public void onAfter() {
                super.onAfter();
            }
        } );
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged( hasFocus );
        if (hasFocus && !loadingShown){
            // Set before starting, so later focus gains, such as coming back from
            // ThemePartyDetial, do not start the popup again.
            loadingShown = true ;
            loadingPop.start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the lifecycle event to the popup only while it is visible.
        if(loadingPop != null && loadingPop.isShowing()){
            loadingPop.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(loadingPop != null && loadingPop.isShowing()){
            loadingPop.onPause();
        }
    }


    @Override
    public void yeClick( View v ) {
        super.yeClick( v );
    }



    @Override
    public void onLoadMore() {
        // Incremented before the request, and rolled back if that request comes back empty.
        pageIndex = pageIndex +1 ;
        getPartyData();
    }
}
