/*
 * Shows hot search terms in a grid and the user's search history in a list for one search type,
 * and reports taps on either to an OnSearchClickListener. When attached it asks the server for hot
 * terms and, for a logged-in user, for the saved history; a logged-out user's history is read from
 * the local YexiuDbManager store instead. Tapped hot terms and keywords passed to noifyHistory are
 * added to history only when not already present and are also saved locally. The inflated view and
 * both lists are kept in fields, so the fragment reuses them when its view is created again.
 */
package com.cysazo.yexiu.search;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.adapter.SearchHistoryAdapter;
import com.cysazo.yexiu.adapter.SearchHotAdapter;
import com.cysazo.yexiu.bean.Bean_SearchHsitory;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.PostTools;
import com.cysazo.yexiu.untils.Tools;
import com.cysazo.yexiu.untils.YexiuDbManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 热门搜索
 */
public class HotHistroyFragment extends Fragment {
    private GridView hotGrid;
    private SearchHotAdapter hotAdapter;
    private ListView historyListView;
    private SearchHistoryAdapter historyAdapter;
    private TextView txtHot;
    private List<Bean_SearchHsitory.History> hotList;
    private List<Bean_SearchHsitory.History> histroyList;
    private Bean_SearchHsitory hotSearch;
    private Bean_SearchHsitory bean_SearchHsitory;
    private FrameLayout flSerach;
    /**
     * 搜索的类型
     */
    private int type = 2;
    private View view;
    private OnSearchClickListener onSearchClickListener;
    
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	// Local history is loaded only for a logged-out user with no history yet, since logged-in
    	// history comes from getHistory.
    	if(!AppPrefrence.getIsLogin(getActivity())&&(histroyList==null || histroyList.size()==0)){
    		histroyList.addAll(YexiuDbManager.getInstance().getSearchList(type));
            if (histroyList != null && histroyList.size() > 0) {
                flSerach.setVisibility(View.VISIBLE);
                historyAdapter.notifyDataSetChanged();
            }
    	}
    }

    private void initView() {
        // The lists and adapters are created only once; hotList being null marks the first call.
        if (hotList == null) {
            hotList = new ArrayList<Bean_SearchHsitory.History>();
            histroyList = new ArrayList<Bean_SearchHsitory.History>();
            historyAdapter = new SearchHistoryAdapter(histroyList, getActivity());
            hotAdapter = new SearchHotAdapter(hotList, getActivity());
        }
        hotGrid = (GridView) view.findViewById(R.id.grid_hot);
        hotGrid.setAdapter(hotAdapter);
        hotGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onSearchClickListener != null) {
                    String code = hotList.get(position).code;
                    onSearchClickListener.onSearchListener(type, code);
                    // isExit already returns false for an empty list, so both branches add the
                    // term only when its code is not yet in the history, and save it locally.
                    if (histroyList.size() == 0) {
                        YexiuDbManager.getInstance().setSearchList(code, type);
                        histroyList.add(hotList.get(position));
                        historyAdapter.notifyDataSetChanged();
                    } else {
                        if (!isExit(code)) {
                            YexiuDbManager.getInstance().setSearchList(code, type);
                            histroyList.add(hotList.get(position));
                            historyAdapter.notifyDataSetChanged();
                        }
                    }
                }
                // The history frame is shown on every tap, even when no listener is set and
                // nothing was added.
                flSerach.setVisibility(View.VISIBLE);
            }
        });
        historyListView = (ListView) view.findViewById(R.id.list_history);
        historyListView.setAdapter(historyAdapter);
        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onSearchClickListener != null)
                    onSearchClickListener.onSearchListener(type, histroyList.get(position).code);
            }
        });
        flSerach = (FrameLayout) view.findViewById(R.id.ll_search_history);
        txtHot = (TextView) view.findViewById(R.id.txt_hot_search);
        // The labels follow whatever the lists hold when the view is built, including data that
        // arrived earlier.
        if (hotList != null && hotList.size() > 0)
            txtHot.setVisibility(View.VISIBLE);
        else
            txtHot.setVisibility(View.GONE);
        if (histroyList != null && histroyList.size() > 0)
            flSerach.setVisibility(View.VISIBLE);
        else
            flSerach.setVisibility(View.GONE);
        view.findViewById(R.id.txt_clear_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clear button empties the on-screen history first, then clears the server
                // copy for a logged-in user or the local store otherwise.
                histroyList.clear();
                historyAdapter.notifyDataSetChanged();
                flSerach.setVisibility(View.GONE);
                if(AppPrefrence.getIsLogin(getActivity())){
                    clearHistory();
                }else{
                    YexiuDbManager.getInstance().deleteSearch();
                }
            }
        });
    }

    /**
     * Scans histroyList in order and compares codes with TextUtils.equals, which treats two nulls
     * as equal; for history "a","b" and keyword "b" it returns true at index 1. A null or empty
     * list gives false.
     */
    private boolean isExit(String keyword) {
        if (histroyList == null || histroyList.size() == 0)
            return false;
        for (int i = 0; i < histroyList.size(); i++) {
            if (TextUtils.equals(histroyList.get(i).code, keyword)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends the token and the current type; the response is only logged, and the list was already
     * cleared by the caller.
     */
    protected void clearHistory() {
        Map<String,String> params=new HashMap<String,String>();
        params.put("token", AppPrefrence.getToken(getActivity()));
        params.put("type", type+"");
        PostTools.postData("https://api.shop-service.example/api/search?action=delusersearch", params, new PostCallBack(){
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("history"+response);
            };
        });
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Builds a History with only code set and adds it unless that code is already listed; the
     * history frame is shown and the adapter refreshed even when nothing is added.
     */
    public void noifyHistory(String keyWords) {
        Bean_SearchHsitory.History history = new Bean_SearchHsitory.History();
        history.code = keyWords;
        if (histroyList.size() == 0) {
            histroyList.add(history);
            YexiuDbManager.getInstance().setSearchList(keyWords, type);
        } else {
            if (!isExit(keyWords)) {
                histroyList.add(history);
                YexiuDbManager.getInstance().setSearchList(keyWords, type);
            }
        }
        flSerach.setVisibility(View.VISIBLE);
        historyAdapter.notifyDataSetChanged();
    }

    /**
     * Both requests are sent when the fragment attaches; their callbacks fill hotList and
     * histroyList and change txtHot and flSerach, which initView creates.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        //获取热门搜索与历史记录
        getHotSearch();
        if(AppPrefrence.getIsLogin(getActivity())){
          getHistory();
        }
    }

    /**
     * 从服务器获取历史记录
     */
    private void getHistory() {
        Map<String,String> params=new HashMap<String,String>();
        params.put("token", AppPrefrence.getToken(getActivity()));
        params.put("type", type+"");
        PostTools.postData("https://api.shop-service.example/api/search?action=usersearch", params, new PostCallBack(){
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("history"+response);
                if(!TextUtils.isEmpty(response)){
                    // Server rows are appended to whatever histroyList already holds, and the
                    // frame is shown only when at least one row arrives.
                    bean_SearchHsitory=new Gson().fromJson(response, Bean_SearchHsitory.class);
                    if (bean_SearchHsitory!=null&&bean_SearchHsitory.status) {
                    	if(bean_SearchHsitory.data!=null&&bean_SearchHsitory.data.size()>0){
                    		flSerach.setVisibility(View.VISIBLE);
                        	histroyList.addAll(bean_SearchHsitory.data);
                            historyAdapter.notifyDataSetChanged();
                    	}
					}
                }
            };
        });
    }

    /**
     * 从服务器获取热门搜索
     */
    private void getHotSearch() {
        Map<String,String> params=new HashMap<String,String>();
        params.put("token", AppPrefrence.getToken(getActivity()));
        params.put("type", type+"");
        PostTools.postData("https://api.shop-service.example/api/search?action=searchlist", params, new PostCallBack(){
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("hot"+response);
                if(!TextUtils.isEmpty(response)){
                    // Only a response with status true and a non-empty data list changes the grid;
                    // other responses are logged and dropped.
                    hotSearch=new Gson().fromJson(response, Bean_SearchHsitory.class);
                    if (hotSearch!=null&&hotSearch.status) {
                    	if(hotSearch.data!=null&&hotSearch.data.size()>0){
                    		txtHot.setVisibility(View.VISIBLE);
                        	hotList.addAll(hotSearch.data);
                            hotAdapter.notifyDataSetChanged();
                    	}
					}
                }
            };
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //使用缓存的界面数据
        if (view == null) {
            view = inflater.inflate(R.layout.hot_history_fragment, container, false);
            initView();
        }
        return view;
    }

    public OnSearchClickListener getOnSearchClickListener() {
        return onSearchClickListener;
    }

    public void setOnSearchClickListener(OnSearchClickListener onSearchClickListener) {
        this.onSearchClickListener = onSearchClickListener;
    }

    /**
     * Receives the fragment's search type and the code of the tapped hot or history term.
     */
    public interface OnSearchClickListener {
        public void onSearchListener(int type, String keyword);
    }

}
