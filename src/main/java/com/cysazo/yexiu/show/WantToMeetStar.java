/*
 * Shows a grid of stars the user wants to meet, filled by one POST that sends the stored user id
 * and city id. The request appends the results to a list that the grid adapter also reads. Tapping
 * a tile opens its picture in a popup. The adapter's praise control sends a vote only for a
 * logged-in user, and on success it marks that item as voted and adds one to its count. The
 * loadingStars flag links the request to the focus handler: it is set before the POST, cleared in
 * onAfter, and while it is set a gain in focus starts the loading popup.
 */
package com.cysazo.yexiu.show;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.adapter.WantGridViewAdapter;
import com.cysazo.yexiu.bean.Bean_WantToMeet;
import com.cysazo.yexiu.dialog.CheckBigPhoto;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.login.Login;
import com.cysazo.yexiu.mine.OpenMember;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.CommonUntilities;
import com.cysazo.yexiu.untils.PostTools;
import com.cysazo.yexiu.untils.Tools;
import com.cysazo.yexiu.view.GridViewNestification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONObject;

/**
 * 我想见 列表
 */
public class WantToMeetStar extends BaseActivity {

    private GridViewNestification starGridView;
    private WantGridViewAdapter wantAdapter;
    private Bean_WantToMeet bean_WantToMeet;
    /**
     * This is the same list instance passed to the adapter, so appending to it and then calling
     * notifyDataSetChanged is how new data reaches the grid.
     */
    private List<Bean_WantToMeet.StarList> starList;
    private LoadingPop loadingPop;
    /**
     * True from just before the list request is posted until its onAfter runs.
     */
    private boolean loadingStars;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.want_to_meet);
        // initView has to run first, because the callbacks set up by getStars use starList,
        // wantAdapter and loadingPop, and all three are created there.
        initView();
        getStars();
    }

    /**
     * 我想见 列表 明星信息
     */
    private void getStars() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("User_id", AppPrefrence.getUserId(WantToMeetStar.this));
        params.put("site_id", AppPrefrence.getCityId(WantToMeetStar.this));
        // Set before posting so that a window focus gain while the request is in flight can still
        // start the loading popup.
        loadingStars = true;
        PostTools.postData(CommonUntilities.STAR_URL + "startlist", params, new PostCallBack() {
            @Override
            public void onResponse(String s) {
                super.onResponse(s);
                Tools.debug("starList" + s);
                if (!TextUtils.isEmpty(s)) {
                    // The parsed bean is also kept in a field, but only its data list is used
                    // below.
                    WantToMeetStar.this.bean_WantToMeet = new Gson().fromJson(s, Bean_WantToMeet.class);
                    if (bean_WantToMeet != null && bean_WantToMeet.status) {
                        if (bean_WantToMeet.data != null && bean_WantToMeet.data.size() > 0) {
                            // Results are appended and never replace the list. An empty or missing
                            // data list, or a false status, leaves the grid as it was.
                            starList.addAll(bean_WantToMeet.data);
                            wantAdapter.notifyDataSetChanged();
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
                // Cleared here so that later focus changes do not restart the popup once this
                // request has ended.
                loadingStars = false;
                if (loadingPop != null && loadingPop.isShowing()) {
                    loadingPop.stop();
                }
            }
        });
    }

    private void initView() {
        starList = new ArrayList<Bean_WantToMeet.StarList>();
        initTitle("我想见", "", -1);
        wantAdapter = new WantGridViewAdapter(starList, WantToMeetStar.this);
        starGridView = (GridViewNestification) findViewById(R.id.grid_stars);
        starGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                List<String> picList = new ArrayList<String>();
                // The viewer gets a one-element list, and the 0 passed next opens that single
                // picture.
                picList.add(CommonUntilities.PHOTO_URL + starList.get(position).picture);
                CheckBigPhoto checkBigPhoto = new CheckBigPhoto(picList, WantToMeetStar.this, 0, false);
                checkBigPhoto.showAtLocation(starGridView, Gravity.CENTER, 0, 0);
            }
        });
        starGridView.setAdapter(wantAdapter);
        wantAdapter.setOnPraiseClickListener(new WantGridViewAdapter.OnPraiseClickListener() {
            @Override
            public void onChecked(int position) {
                // Users who are not logged in get a snackbar with a login action, and no vote is
                // sent.
                if (!AppPrefrence.getIsLogin(WantToMeetStar.this)) {
                    Tools.notifySnak(starGridView, "未登录不能参与投票", "去登录", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(WantToMeetStar.this, Login.class));
                        }
                    });
                } else {
                    setPraise(position);
                }
            }
        });
        // Created last and anchored to the grid. The null checks elsewhere cover any callback that
        // runs before this point.
        loadingPop = new LoadingPop(this, this.starGridView);
    }

    /**
     * 点赞
     */
    private void setPraise(final int position) {
        Map<String, String> params = new HashMap<>();
        // The position is captured, so the response updates whichever item is at that index when
        // it arrives.
        params.put("Sid", starList.get(position).id);
        params.put("User_id",AppPrefrence.getUserId(WantToMeetStar.this));
        PostTools.postData(CommonUntilities.STAR_URL + "updatepraise", params, new PostCallBack() {
            @Override
            public void onResponse(String json) {
                super.onResponse(json);
                Tools.debug("praise"+json);
                if (!TextUtils.isEmpty(json)) {
                    try {
                        // If the JSON is malformed or has no boolean status, an exception is
                        // thrown and swallowed, so the item stays unchanged.
                        if (new JSONObject(json).getBoolean("status")) {
                            // The vote is applied locally: the item can no longer be clicked and
                            // its count rises by one, for example from 7 to 8, without reloading
                            // the list.
                            starList.get(position).canclick=false;
                            starList.get(position).startPraise++;
                            wantAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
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
                // setPraise never starts the popup itself, so this only stops one that is still
                // showing from the list load.
                if (loadingPop != null && loadingPop.isShowing()) {
                    loadingPop.stop();
                }
            }

        });

    }

    @Override
    public void yeClick(View v) {
        super.yeClick(v);
        switch (v.getId()) {
            case R.id.ll_wish:
                if (!AppPrefrence.getIsLogin(WantToMeetStar.this)) {
                    Tools.notifySnak(imgRight, "未登录不能发布想见明星", "去登录", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(WantToMeetStar.this, Login.class));
                        }
                    });
                } else {
                    // Grade 1 gets an upgrade prompt that opens the membership screen. Any other
                    // grade goes straight to the publish screen.
                    if (AppPrefrence.getGrade(WantToMeetStar.this) == 1) {

                        Tools.notifySnak(imgRight, "用户等级不够", "去升级", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(WantToMeetStar.this, OpenMember.class));
                            }
                        });
                    } else {
                        startActivity(new Intent(WantToMeetStar.this, PublishMeetStar.class));
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && loadingStars) {
            // This runs on any focus gain while the list request is pending, because the popup
            // needs the window to be ready before it can show.
            loadingPop.start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The pause and resume calls are forwarded only while the popup is on screen.
        if (loadingPop != null && loadingPop.isShowing()) {
            loadingPop.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (loadingPop != null && loadingPop.isShowing()) {
            loadingPop.onPause();
        }
    }

}
