/*
 * Lists the accounts the signed-in user follows and lets the user open, pick or unfollow one.
 * onCreate reads the launch extras. initView wires the adapter, the list view and the loading
 * popup. getFollow then posts one request, and its callback fills personList, copies each entry
 * into the chat contact list through saveUserToDb, and updates the list footer. isLoading links
 * the request to the popup: it is set before posting, read by onWindowFocusChanged to start the
 * popup, and cleared in onAfter. With the isAsk extra, a row click returns the chosen friend_id to
 * the caller; otherwise it opens PersonalPage and removes the row if that screen reports
 * RESULT_OK.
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
import com.hyphenate.easeui.domain.EaseUser;
import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.adapter.ContactFollowListAdapter;
import com.cysazo.yexiu.bean.Bean_ContactPerson;
import com.cysazo.yexiu.chat.DemoHelper;
import com.cysazo.yexiu.dialog.AskGoodsConfirmPop;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.mine.PersonalPage;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.PostTools;
import com.cysazo.yexiu.untils.Tools;
import com.cysazo.yexiu.view.LoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

/**
 *  我关注的人
 */

public class MyFollow extends BaseActivity {

    private LoadMoreRecyclerView recyView ;
    private ContactFollowListAdapter followAdapter ;
    /**
     * Backing list shared by reference with followAdapter, so rows are changed here and then
     * announced to recyView; positions from adapter callbacks index into it.
     */
    private List<Bean_ContactPerson.ContactPerson> personList ;
    private LoadingPop loadingPop ;
    /**
     * Last parsed response; saveUserToDb reads its data, so it must be assigned before that call.
     */
    private Bean_ContactPerson bean_ContactPerson ;
    private int pageIndex = 1 ;
    private int pageSize = 10000 ;
    /**
     * Contacts handed to DemoHelper; saveUserToDb appends to it, and initView creates it before
     * the first request.
     */
    private List<EaseUser> userList ;
    /**
     * Row opened in PersonalPage, kept so onActivityResult can remove that same row.
     */
    private int selectPos = 0 ;
    private boolean isAsk = false ; //是否用于点击回答商品提问
    /**
     * goodsUrl and notify come from the launch intent and are only passed on to
     * AskGoodsConfirmPop; notify is applied only when non-empty.
     */
    private String goodsUrl ;
    private String notify ;
    private boolean hasMore = false ;
    private boolean isLoading = false ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState );
        setContentView( R.layout .recyclerview_title );
        // A missing extra gives false, so a plain launch opens profiles on click instead of
        // returning a pick.
        isAsk = getIntent().getBooleanExtra("isAsk",false);
        goodsUrl = getIntent().getStringExtra("goodsUrl");
        notify = getIntent().getStringExtra("notify");
        // initView must run first, because getFollow's callback uses personList, userList,
        // recyView and loadingPop, which are all created there.
        initView();
        getFollow();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged( hasFocus );
        // Starts only while a request is pending, including after coming back from PersonalPage.
        // onAfter stops it once a request finishes.
        if (hasFocus && isLoading){
            loadingPop.start();
        }
    }

    /**
     * Fetches the whole list in one call: page 1, page size 10000. pageIndex is never changed
     * here, so each response replaces personList. hasMore compares against pageSize, which matches
     * the requested page size, so only a full page marks more to load.
     */
    private void getFollow() {
        // Set before posting so that a focus gain during the request shows the loading popup.
        isLoading = true ;
        Map<String,String> params = new HashMap<>() ;
        params.put( "token", AppPrefrence.getToken(this));
        // This list request sends type 2, while cancelFollow sends type 1 to the unfollow action.
        params.put( "type","2");
        params.put( "pageindex","1");
        params.put( "pagesize","10000");

        PostTools.postData( "https://api.app.example/api/Member/?action=attentionbylist", params, new PostCallBack() {
            @Override
            public void onResponse(String response) {
                super.onResponse( response );
                Tools.debug( "myFollow" + response );
                // An empty body changes nothing here: the list, the footer and hasMore stay as
                // they were.
                if (!TextUtils.isEmpty( response )){
                    bean_ContactPerson = new Gson().fromJson( response,Bean_ContactPerson.class );
                    if (bean_ContactPerson != null ){
                        if (bean_ContactPerson.status){
                            if (bean_ContactPerson.data != null && bean_ContactPerson.data.size() >0){
                                // Runs before personList changes, but it only reads
                                // bean_ContactPerson.data, so its order against the clear does not
                                // matter.
                                saveUserToDb() ;
                                if (pageIndex == 1){
                                    // The list is replaced rather than appended to, so a repeated
                                    // call does not duplicate rows.
                                    personList.clear();
                                }
                                personList.addAll( bean_ContactPerson.data );
                                // Example: 37 rows gives 37 < 10000, so hasMore is false; only a
                                // response of 10000 or more rows sets it true.
                                if (bean_ContactPerson.data.size() < pageSize){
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
                    }else {
                        hasMore = false ;
                    }


                    // The footer appears only past ten rows: 12 rows shows it with the end-of-list
                    // text because hasMore is false, while 8 rows hides it.
                    if (personList.size() >10){
                        recyView.setVisiableBottom(true);
                        if (!hasMore){
                            recyView.setCanLoadNofity("已经到底啦");
                        }
                    }else {
                        recyView.setVisiableBottom(false);
                    }

                    // Tells the view that loading finished and whether auto load-more may fire
                    // again.
                    recyView.notifyMoreFinish( hasMore );
                }

            }

            @Override
            public void onBefore(Request request) {
                super.onBefore( request );
            }

            @Override
            public void onAfter() {
                super.onAfter();
                isLoading = false ;
                // Stops the popup only if it is showing.
                if (loadingPop.isShowing()){
                    loadingPop.stop();
                }
            }
        } );
    }

    // 写入user数据库
    protected void saveUserToDb() {
        // Each ContactPerson becomes an EaseUser keyed by friend_id, with the nick name from
        // user_info and the initial letter from the entry itself.
        for (int i = 0; i < bean_ContactPerson.data.size(); i++) {
            EaseUser easeUser = new EaseUser(bean_ContactPerson.data.get(i).friend_id);
            // The avatar is the image host string followed directly by headUrl, with no separator
            // added.
            easeUser.setAvatar("http://img.app.example" + bean_ContactPerson.data.get(i).user_info.headUrl);
            easeUser.setNick(bean_ContactPerson.data.get(i).user_info.nick_name);
            easeUser.setInitialLetter(bean_ContactPerson.data.get(i).initial);
            userList.add(easeUser);
        }
        // The contact list is handed over once, after the loop, with everything in userList.
        DemoHelper.getInstance().updateContactList(userList);
    }

    private void initView() {
        // Created here because saveUserToDb appends to it during the first response.
        userList = new ArrayList<EaseUser>();
        initTitle( "我关注的人","",-1 );
        personList = new ArrayList<>();
        followAdapter = new ContactFollowListAdapter( personList,this ,true);
        // The listener reads recyView, which is only assigned further down; this works because
        // clicks can only arrive after initView has returned.
        followAdapter.setOnItemClickLitener( new ContactFollowListAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                if (isAsk){
                    // A new popup is made for each click and anchored on recyView.
                    AskGoodsConfirmPop askForGoods = new AskGoodsConfirmPop(MyFollow.this,goodsUrl, recyView);
                    if (!TextUtils.isEmpty( notify )){
                        askForGoods.setNotify(notify);
                    }
                    askForGoods.showPop();
                    askForGoods.setOnConfirmListener(new AskGoodsConfirmPop.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // The caller receives the picked friend_id under the key id, and
                            // finish then closes this list.
                            setResult( RESULT_OK, new Intent().putExtra( "id",personList.get( position ).friend_id ) );
                            finish();
                        }

                    });
                }else {
                    // Request code 0 is what onActivityResult checks before it removes the row.
                    startActivityForResult( new Intent( MyFollow.this, PersonalPage.class )
                            .putExtra( "user_id",personList.get( position ).friend_id), 0 );
                    // Storing the row after the launch is enough, because the result only arrives
                    // later through onActivityResult.
                    selectPos = position ;
                }
            }

            @Override
            public void onFollow(View view, int positon) {
                // cancelFollow must run before the remove: it reads user_info.id and id from
                // personList at this position, which after removal would be the next row or out of
                // range.
                cancelFollow(positon) ;
                // The row is dropped at once, without waiting for the unfollow response.
                personList.remove(positon);
                recyView.notifyRemove(positon);
            }
        } );

        recyView = findViewById( R.id.recy_load_more );
        recyView.setLayoutManager( new LinearLayoutManager( this, OrientationHelper.VERTICAL,false ) );
        recyView.setItemAnimator( new DefaultItemAnimator());
        recyView.setVisiableBottom(false);
        recyView.setAutoLoadMoreEnable(true);
        recyView.setAdapter( followAdapter );
        recyView.setHeaderEnable(false);
        // Created last because it is anchored on recyView.
        loadingPop = new LoadingPop( this,recyView ) ;
    }


    /**
     * Posts the unfollow for the row at position. The params are built synchronously, so the row
     * only needs to exist at call time; the response is only logged.
     */
    protected void cancelFollow(int position) {
        Map<String,String> params = new HashMap<>();
        params.put( "token", AppPrefrence.getToken(this));
        // friend_id is taken from user_info.id here, not from the row's friend_id field that the
        // click handlers use.
        params.put( "friend_id",personList.get( position ).user_info.id);
        params.put( "id", personList.get( position ).id);
        params.put( "type","1");
        PostTools.postData( "https://api.app.example/api/Member/?action=unattention", params, new PostCallBack() {
            @Override
            public void onResponse(String response) {
                super.onResponse( response );
                Tools.debug( response );
            }

            @Override
            public void onAfter() {
                super.onAfter();
            }
        } );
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Needs both a non-null Intent and RESULT_OK; a plain back press from PersonalPage gives
        // RESULT_CANCELED and keeps the row.
        if (data != null && resultCode == RESULT_OK){
            if (requestCode == 0){
                // selectPos is the row that was clicked before PersonalPage opened, and the
                // removal relies on the list being unchanged since then.
                personList.remove(selectPos);
                recyView.notifyRemove(selectPos);
            }
        }
    }
}
