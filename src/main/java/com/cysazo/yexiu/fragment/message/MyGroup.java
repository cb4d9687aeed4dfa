/*
 * Shows a vertical list through ContactMyGroupAdapter, backed by personList. initView creates the
 * list, the adapter and the list view. Nothing in this class fetches data or adds to personList,
 * so it stays empty here. The lifecycle and click overrides only call the BaseActivity versions.
 */
package com.cysazo.yexiu.fragment.message;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.view.View;

import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.adapter.ContactMyGroupAdapter;
import com.cysazo.yexiu.bean.Bean_ContactPerson;
import com.cysazo.yexiu.view.LoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 *  我的群
 */

public class MyGroup extends BaseActivity  {

    private LoadMoreRecyclerView recyView ;
    private ContactMyGroupAdapter groupAdapter ;
    private List<Bean_ContactPerson.ContactPerson> personList ;
    private int pageIndex = 1 ;
    private int pageSize = 15 ;
    private int selectPos = 0 ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState );
        setContentView( R.layout .recyclerview_title );
        initView();
    }

    private void initView() {
        // The title string is the same one that MyFollow uses.
        initTitle( "我关注的人","",-1 );
        personList = new ArrayList<>();
        groupAdapter = new ContactMyGroupAdapter(personList,this);
        recyView = findViewById( R.id.recy_load_more );
        recyView.setLayoutManager( new LinearLayoutManager( this, OrientationHelper.VERTICAL,false ) );
        recyView.setItemAnimator( new DefaultItemAnimator());
        recyView.setAutoLoadMoreEnable(true);
        // Called before any load so the view treats the list as complete and load-more does not
        // fire; no LoadMoreListener is registered here.
        recyView.notifyMoreFinish(false);
        recyView.setAdapter( groupAdapter );
        recyView.setHeaderEnable(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void yeClick( View v ) {
        super.yeClick( v );
    }
}
