/*
 * Shows a paged feed of circle posts loaded from a server, with a category picker, a report menu,
 * inline comments, praise, delete and an optional new-message header. getCircleData posts the
 * current pageIndex and type and merges the reply into circleList, which the list adapter shares
 * by reference; refresh, load-more, a category pick and a publish result each set pageIndex before
 * calling it. A reply is dropped unless pageIndex and type still match the values it was sent
 * with. Comments are added to circleList before the server answers, but deletes only after it
 * reports success. Results from the detail, publish and own-circle screens patch circleList by
 * request codes 1, 0 and 2.
 */
package com.cysazo.yexiu.found;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.adapter.CircleClassAdapter;
import com.cysazo.yexiu.adapter.CircleListNewAdapter;
import com.cysazo.yexiu.bean.Bean_CircleList;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.dialog.PostResultPop;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.login.Login;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.ImageTools;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class CircleActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener, XListView.IXListViewListener {

    private Toolbar toolBar;
    private List<Bean_CircleList.CircleList> circleList;
    private PopupWindow classPop;
    /**
     * Category labels. The picked label's position becomes type, so their order decides what is
     * sent to the server and which label initView restores from preferences.
     */
    private String[] classList = {"全部", "好友圈子", "我关注的人", "关注我的人", "同城圈子"};
    /**
     * Unread message count passed in by the caller; initView shows it in the header text.
     */
    private String count;
    private ListView listClassPop;
    private CircleClassAdapter adapter;
    private TextView txtTitle;
    private XListView circleListView;
    private CircleListNewAdapter circleAdapter;
    private Bean_CircleList bean_CircleList;
    /**
     * One-based page number. Refresh, a category pick and a publish result set it to 1, load more
     * raises it, and a failed load-more lowers it again.
     */
    private int pageIndex = 1;
    /**
     * Used only for checks on the client: a page with fewer items turns load more off, and half of
     * it (5, by integer division) picks which bottom call the list gets. It is never sent to the
     * server.
     */
    private int pageSize = 10;
    /**
     * Category index as a string, "0" to "4"; onCreate replaces this default with the saved
     * preference.
     */
    private String type = "0";
    private PopupWindow reportPop;
    private ListView listReportPop;
    private CircleClassAdapter reportAdapter;
    /**
     * Four fallback reasons, replaced by getReportClass with the server's reasons.
     */
    private String[] reportList = {"广告骚扰", "色情低俗", "政治敏感", "违法(暴力恐怖、违禁品等)"};
    /**
     * Feed position saved by onReportClick; reportCircle reads it later, when a reason is picked
     * from the popup.
     */
    private int reportPos = 0;
    private View classView;
    private View reportView;
    /**
     * Relative image path from the caller. When it is present and the user is logged in, the
     * new-message header is added to the list.
     */
    private String userUrl;
    private View topView;
    /**
     * True while topView is attached as a list header, which shifts feed rows by one more position
     * in the item click handler.
     */
    private boolean isShowTop = false;
    private RadiusImageView imgTop;
    private TextView txtTop;
    /**
     * Index into circleList of the post opened in the detail screen; onActivityResult for request
     * code 1 updates this entry.
     */
    private int selectPos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_activity);
        // count and userUrl must be read before initView, which uses them to build the header.
        count = getIntent().getStringExtra("count");
        userUrl = getIntent().getStringExtra("userUrl");
        initView();
        // Read after initView has already set the title from the same preference, and before
        // getCircleData, which sends it.
        type = AppPrefrence.getCircleType(this);
        getCircleData();
        getReportClass();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Runs on every focus gain, but starts the indicator only while a list request is
            // running. The indicator is stopped only in getCircleData's onAfter.
            if (isLoading && !loadingPop.isShowing()) {
                loadingPop.start();
            }
        }
    }

    private void getReportClass() {
        // Replaces reportList with the server titles, however many there are.
        PostTools.postData("https://api.circle-host.example/api/circle?action=reportlist", new HashMap<String, String>(), new PostCallBack() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        // Expects a top-level "data" array of objects with a "title". If parsing
                        // fails, the earlier reportList stays in place, and the adapter below is
                        // still rebuilt from it.
                        JSONArray jsonArray = new JSONObject(response).getJSONArray("data");
                        String[] titles = new String[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            titles[i] = object.getString("title");

                        }
                        reportList = titles;
                    } catch (Exception e) {

                    }
                    // The report list gets its adapter only here, so until a non-empty response
                    // arrives the report popup has no rows.
                    reportAdapter = new CircleClassAdapter(reportList, CircleActivity.this);
                    listReportPop.setAdapter(reportAdapter);
                }
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
            }

            @Override
            public void onAfter() {
                super.onAfter();
            }
        });
    }

    private void getCircleData() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", AppPrefrence.getUserId(this));
        params.put("pageIndex", pageIndex + "");
        params.put("type", type);
        // The page and category are captured at send time, so both callbacks can tell whether a
        // newer request has since changed the fields.
        final int requestPage = pageIndex;
        final String requestType = type;
        // Lets onWindowFocusChanged start the indicator while this request runs; onAfter clears
        // it.
        isLoading = true;
        PostTools.postData("https://api.circle-host.example/api/circle?action=circlelist", params, new PostCallBack() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("circle" + response);
                // Example: load more sends page 2, then a refresh sets pageIndex to 1 before page
                // 2 returns. The page 2 reply fails this check and leaves the list alone.
                if (requestPage != pageIndex || !TextUtils.equals(requestType, type)) {
                    return;
                }
                if (!TextUtils.isEmpty(response)) {
                    bean_CircleList = new Gson().fromJson(response, Bean_CircleList.class);
                    if (bean_CircleList != null) {
                        if (bean_CircleList.status) {
                            // Page 1 replaces the list; any later page is appended to it.
                            if (pageIndex == 1) {
                                circleList.clear();
                            }
                            if (bean_CircleList.data != null) {
                                circleList.addAll(bean_CircleList.data);
                                // Example: a page of 7 items is below 10, so load more is turned
                                // off; a page of 10 leaves it on for the next page.
                                if (bean_CircleList.data.size() < pageSize) {
                                    circleListView.setPullLoadEnable(false);
                                } else {
                                    circleListView.setPullLoadEnable(true);
                                }
                            } else {
                                circleListView.setPullLoadEnable(false);
                            }
                        } else {
                            circleListView.setPullLoadEnable(false);
                        }
                    } else {
                        circleListView.setPullLoadEnable(false);
                    }
                } else {
                    circleListView.setPullLoadEnable(false);
                }
                circleAdapter.notifyDataSetChanged();
                // Five or more loaded posts, half of pageSize, get visiableBottom; a shorter list
                // gets setVisiableBottom.
                if (circleList != null && circleList.size() >= pageSize / 2) {
                    circleListView.visiableBottom();
                } else {
                    circleListView.setVisiableBottom();
                }
                if (circleList != null && circleList.size() > 0) {
                    // Saves the id of the first post in the list as the latest one seen.
                    AppPrefrence.setLastCircle(CircleActivity.this, circleList.get(0).id);
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);
                if (requestPage != pageIndex || !TextUtils.equals(requestType, type)) {
                    return;
                }
                // Example: load more raised pageIndex from 2 to 3 and the request failed, so it
                // drops back to 2 and load more stays on, and the next pull asks for page 3 again.
                if (pageIndex > 1) {
                    pageIndex--;
                    circleListView.setPullLoadEnable(true);
                }
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // Runs after a reply or an error, stale ones included, and ends the loading
                // indicator and the pull-to-refresh animation.
                isLoading = false;
                if (loadingPop.isShowing()) {
                    loadingPop.stop();
                }
                circleListView.stopRefresh();
            }
        });
    }

    private void initView() {
        // Inflated once here; it is attached as a list header only when isShowTop is set below.
        topView = LayoutInflater.from(this).inflate(R.layout.circle_top_notify_view, null);
        imgTop = (RadiusImageView) topView.findViewById(R.id.img_top_photo);
        imgTop.setType(0);
        txtTop = (TextView) topView.findViewById(R.id.txt_top_notify);
        classView = LayoutInflater.from(this).inflate(R.layout.circle_class_pop, null);
        listClassPop = (ListView) classView.findViewById(R.id.list_class);
        adapter = new CircleClassAdapter(classList, this);
        listClassPop.setAdapter(adapter);
        listClassPop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                classPop.dismiss();
                // Positions 0 to 4 become the category string, which is saved so the next launch
                // restores it.
                type = position + "";
                AppPrefrence.setCircleType(CircleActivity.this, type);
                // Resets to page 1 so the reply for the new category replaces the list instead of
                // being appended to it.
                pageIndex = 1;
                txtTitle.setText(classList[position]);
                getCircleData();
            }
        });
        // Reuses the category popup layout for the report reasons; its adapter is set by
        // getReportClass.
        reportView = LayoutInflater.from(this).inflate(R.layout.circle_class_pop, null);
        listReportPop = (ListView) reportView.findViewById(R.id.list_class);
        listReportPop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                reportPop.dismiss();
                reportCircle(position);
            }
        });
        // Created once and shared with the adapter. Later code changes it in place and calls
        // notifyDataSetChanged, and never replaces it.
        circleList = new ArrayList<>();
        circleAdapter = new CircleListNewAdapter(circleList, this);
        toolBar = (Toolbar) findViewById(R.id.toolbar);
        toolBar.setTitle("");
        setSupportActionBar(toolBar);
        toolBar.setNavigationIcon(R.drawable.icon_back_gray);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolBar.setOnMenuItemClickListener(this);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        txtTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppPrefrence.getIsLogin(CircleActivity.this)) {
                    Tools.notifySnak(txtTitle, "登录之后才能选择类别", "去登录", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(CircleActivity.this, Login.class));
                        }
                    });
                    return;
                }
                createCircleClass(v);
            }
        });
        circleListView = (XListView) findViewById(R.id.recy_join_person);
        circleListView.setPullRefreshEnable(true);
        // Load more stays off until getCircleData receives a full page.
        circleListView.setPullLoadEnable(false);
        circleListView.setAdapter(circleAdapter);
        circleListView.setVisiableBottom();
        circleListView.setXListViewListener(this);
        circleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!AppPrefrence.getIsLogin(CircleActivity.this)) {
                    Tools.notifySnak(circleListView, "登录之后才能查看详情", "去登录", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(CircleActivity.this, Login.class));
                        }
                    });
                    return;
                }
                // With the notice header, position 1 is the header and a post sits at position
                // minus 2; without it, at position minus 1. Example: with the header, position 3
                // opens circleList entry 1.
                if (isShowTop) {
                    if (position == 1) {
                        startActivity(new Intent(CircleActivity.this, CircleMsgList.class));
                        // Opening the message list removes the header, so later clicks use the
                        // offset of 1.
                        circleListView.removeHeaderView(topView);
                        isShowTop = false;
                    } else {
                        selectPos = position - 2;
                        // Request code 1 makes onActivityResult update the circleList entry at
                        // selectPos when the detail screen returns.
                        startActivityForResult(new Intent(CircleActivity.this, CircleDetial.class)
                                .putExtra("id", circleList.get(position - 2).id).putExtra("pos", selectPos), 1);
                    }
                } else {
                    selectPos = position - 1;
                    startActivityForResult(new Intent(CircleActivity.this, CircleDetial.class)
                            .putExtra("id", circleList.get(position - 1).id).putExtra("pos", selectPos), 1);
                }
            }
        });
        circleAdapter.setOnLongItemClickLitener(new CircleListNewAdapter.OnLongItemClickLitener() {
            @Override
            public void onLongItemClick(View view, int position) {
            }

            @Override
            public void onReportClick(View view, int position) {
                // reportPos is set after the popup opens; reportCircle runs only when a reason is
                // tapped later, so it reads this value.
                createReportPop(view);
                reportPos = position;
            }

            @Override
            public void onCommentClick(View view, int position, int commentPos) {
                if (!AppPrefrence.getIsLogin(CircleActivity.this)) {
                    Tools.notifySnak(circleListView, "登录之后才能进行评论", "去登录", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(CircleActivity.this, Login.class));
                        }
                    });
                    return;
                }
                showComent(position, commentPos);

            }

            @Override
            public void onPraiseClick(View view, int position, boolean isChecked) {
                // This local variable hides the field, so a praise never changes the feed
                // category. It is "2" when checked and "1" otherwise.
                String type = "1";
                if (isChecked) {
                    type = "2";
                } else {
                    type = "1";
                }
                setPraise(position, type);
            }

            @Override
            public void onDeleteClick(View view, int position) {
                deleteCircle(position);
            }
        });
        // The header needs both an image path and a login; either one missing leaves it off.
        if (!TextUtils.isEmpty(userUrl) && AppPrefrence.getIsLogin(this)) {
            txtTop.setText(count + "条新消息");
            circleListView.addHeaderView(topView);
            isShowTop = true;
        } else {
            isShowTop = false;
        }
        if (!TextUtils.isEmpty(userUrl)) {
            ImageTools.LoadCircleImage(this, "http://img.circle-host.example" + userUrl, imgTop);
        }
        ((FrameLayout) findViewById(R.id.img_publish)).getBackground().setAlpha(200);
        // The saved category is parsed as an index into classList, so it must be a number from 0
        // to 4.
        if (!TextUtils.isEmpty(AppPrefrence.getCircleType(this)))
            txtTitle.setText(classList[Integer.parseInt(AppPrefrence.getCircleType(this))]);

        // Created last and anchored to the feed list; onWindowFocusChanged and getCircleData's
        // onAfter both use it.
        loadingPop = new LoadingPop(this, circleListView);
    }

    /**
     * These comment-input fields are rebuilt by initComent each time showComent runs.
     */
    private LinearLayout llReplay;
    private EditText replayContent;
    private Button send;
    /**
     * "1" means a comment on the post and "2" a reply to someone else's comment; showComent sets
     * it and commitComment reads it to choose reply_id.
     */
    private String commentType = "1";
    private PopupWindow popupWindow;

    /**
     * Builds a new popup and new views on each call, replacing the fields that showComent and the
     * send handler then use.
     */
    protected void initComent() {
        View replayView = LayoutInflater.from(this).inflate(R.layout.itcircle_replay_input, null);
        popupWindow = new PopupWindow(replayView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.white));
        popupWindow.setOutsideTouchable(true);

        llReplay = (LinearLayout) replayView.findViewById(R.id.ll_replay);
        replayContent = (EditText) replayView.findViewById(R.id.edt_replay_content);
        // All three watcher callbacks are empty, so typing has no side effects.
        replayContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        send = (Button) replayView.findViewById(R.id.btn_send);
    }

    protected void showComent(final int position, final int commentPos) {

        initComent();
        replayContent.setFocusable(true);
        replayContent.requestFocus();
        // A negative commentPos means the user commented on the post itself, not on a comment.
        if (commentPos < 0) {
            commentType = "1";
        } else {
            commentType = "2";
            // Replying to one's own comment is sent as a plain comment. For anyone else's comment,
            // the hint names the person being replied to.
            if (TextUtils.equals(AppPrefrence.getUserId(this), circleList.get(position).commentlist.get(commentPos).user_id)) {
                commentType = "1";
            } else {
                replayContent.setHint("回复 " + circleList.get(position).commentlist.get(commentPos).name);
            }
        }

        popupWindow.setFocusable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        // This second call replaces the mode set just above, so adjust-resize is the one in
        // effect.
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(llReplay, Gravity.BOTTOM, 0, 0);
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Toggles the keyboard as the input opens; dismissing the popup closes it again through
        // the listener below.
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Tools.closeInput(replayContent, CircleActivity.this);
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String content = replayContent.getText().toString();
                if (!TextUtils.isEmpty(content)) {
                    // The comment is added to the list before the server call, so it shows at once
                    // whatever the server later replies.
                    addComment(position, commentPos, content);
                    commitComment(position, commentPos, content);

                    // The field is cleared and the popup dismissed only after both calls have used
                    // content.
                    replayContent.setText("");
                    popupWindow.dismiss();
                } else {
                    Toast.makeText(CircleActivity.this, "评论内容不能为空~", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    protected void addComment(int position, int commentPos, String content) {
        Bean_CircleList.CommentList commentList = new Bean_CircleList.CommentList();
        commentList.circle_id = circleList.get(position).id;
        commentList.detail = content;
        commentList.name = AppPrefrence.getNick(this);
        commentList.user_id = AppPrefrence.getUserId(this);
        // Reply fields are filled only for someone else's comment, the same rule showComent uses
        // to choose commentType.
        if (commentPos >= 0 && !TextUtils.equals(AppPrefrence.getUserId(this), circleList.get(position).commentlist.get(commentPos).user_id)) {
            commentList.replyuserid = circleList.get(position).commentlist.get(commentPos).user_id;
            commentList.replyusername = circleList.get(position).commentlist.get(commentPos).name;
        }
        circleList.get(position).commentlist.add(commentList);
        // The count goes up by one locally; the server's count is not read back here.
        circleList.get(position).comment_count++;
        circleAdapter.notifyDataSetChanged();
    }

    protected void commitComment(int position, int commentPos, String content) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", AppPrefrence.getUserId(this));
        params.put("cid", circleList.get(position).id);
        params.put("type", commentType);
        params.put("detail", content);
        // Plain comments send a reply id of "0". Replies send the id of the comment at commentPos,
        // which depends on commentType set by showComent just before.
        if (TextUtils.equals("1", commentType)) {
            params.put("reply_id", "0");
        } else {
            params.put("reply_id", circleList.get(position).commentlist.get(commentPos).id);
        }
        PostTools.postData("https://api.circle-host.example/api/circle?action=createcomment", params, new PostCallBack() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("comment" + response);
                // The server's answer is only logged; the comment was already added to the list.
                if (!TextUtils.isEmpty(response)) {

                }
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
            }

            @Override
            public void onAfter() {
                super.onAfter();
            }
        });
    }

    protected void reportCircle(int pos) {
        Map<String, String> params = new HashMap<>();
        // The post comes from reportPos and the reason text from reportList at pos, which holds
        // either the server's titles or the four fallbacks.
        params.put("kvalue", circleList.get(reportPos).id);
        params.put("user_id", AppPrefrence.getUserId(this));
        params.put("type", "3");
        params.put("detail", reportList[pos]);
        PostTools.postData("https://api.circle-host.example/api/Party/?action=partyoperate", params, new PostCallBack() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject object = new JSONObject(response);
                        // A true status shows a success popup and a false one shows the server's
                        // msg; a reply that fails to parse shows nothing.
                        if (object.getBoolean("status")) {
                            new PostResultPop(CircleActivity.this, circleListView, R.drawable.icon_right, "举报成功", "我们会尽快审查处理").showPop();
                        } else {
                            new PostResultPop(CircleActivity.this, circleListView, R.drawable.icon_error, object.getString("msg"), "").showPop();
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
            }
        });
    }

    protected void deleteCircle(final int position) {
        Map<String, String> params = new HashMap<>();
        // The item's id is captured when the delete is requested. The item is removed locally only
        // after the server reports success.
        final String cid = circleList.get(position).id;
        params.put("cid", cid);
        PostTools.postData("https://api.circle-host.example/api/circle?action=delcircle", params, new PostCallBack() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("delete" + response);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object.getBoolean("status")) {
                            // Searches by the captured id, not by position, because a refresh or
                            // another removal may have shifted the list while the request was out.
                            // Example: if the post moved from index 3 to 2, it is still the one
                            // removed.
                            for (int i = 0; i < circleList.size(); i++) {
                                if (TextUtils.equals(cid, circleList.get(i).id)) {
                                    circleList.remove(i);
                                    break;
                                }
                            }
                            circleAdapter.notifyDataSetChanged();
                        } else {
                            new PostResultPop(CircleActivity.this, circleListView, R.drawable.icon_error, object.getString("msg"), "").showPop();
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
            }
        });
    }

    protected void setPraise(int pos, String type) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", AppPrefrence.getUserId(this));
        params.put("cid", circleList.get(pos).id);
        params.put("type", type);
        PostTools.postData("https://api.circle-host.example/api/circle?action=praise", params, new PostCallBack() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                // The reply is only logged; nothing in circleList changes here.
                Tools.debug("paise" + response);
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
            }

            @Override
            public void onAfter() {
                super.onAfter();
            }
        });
    }

    @SuppressLint("NewApi")
    protected void createReportPop(View view) {
        // Built once and reused: 120 dp wide, with a black background at alpha 180 of 255.
        if (reportPop == null) {
            reportPop = new PopupWindow(reportView, Tools.dip2px(this, 120), ViewGroup.LayoutParams.WRAP_CONTENT, true);
            reportPop.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
            reportPop.getBackground().setAlpha(180);
        }

        int xoff = 0;
        int yoff = Tools.dip2px(this, 5);

        // Opens 5 dp below the tapped view, aligned by Gravity.RIGHT; this showAsDropDown overload
        // needs API 19, hence the lint suppression.
        reportPop.showAsDropDown(view, xoff, yoff, Gravity.RIGHT);
    }

    @SuppressLint("NewApi")
    protected void createCircleClass(View v) {
        // Built once and reused: 150 dp wide, with the same translucent black background as the
        // report popup.
        if (classPop == null) {
            classPop = new PopupWindow(classView, Tools.dip2px(this, 150), ViewGroup.LayoutParams.WRAP_CONTENT, true);
            classPop.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
            classPop.getBackground().setAlpha(180);
        }
        // Moved 45 dp to the left of the title and aligned by Gravity.CENTER_HORIZONTAL.
        int xoff = -Tools.dip2px(this, 45);
        int yoff = 0;

        classPop.showAsDropDown(v, xoff, yoff, Gravity.CENTER_HORIZONTAL);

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
    public void yeClick(View v) {
        super.yeClick(v);
        switch (v.getId()) {
            case R.id.img_publish:
                if (!AppPrefrence.getIsLogin(this)) {
                    Tools.notifySnak(circleListView, "未登录不能发布嗅客圈", "去登录", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(CircleActivity.this, Login.class));
                        }
                    });
                    return;
                }
                // Request code 0; onActivityResult reloads page 1 when this screen returns
                // RESULT_OK with data.
                startActivityForResult(new Intent(this, PublishCircle.class), 0);
                break;
            case R.id.ll_top_nofity:
                startActivity(new Intent(this, CircleMsgList.class));
                circleListView.removeHeaderView(topView);
                // Tells the calling screen that the new messages have been read, then drops the
                // header so row offsets shift back by one.
                setResult(RESULT_OK, new Intent().putExtra("isRead", true));
                isShowTop = false;
                break;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (!AppPrefrence.getIsLogin(this)) {
            Tools.notifySnak(circleListView, "暂未登录", "去登录", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(CircleActivity.this, Login.class));
                }
            });
            return false;
        } else {
            // Request code 2; the result carries ids of posts deleted there, which
            // onActivityResult removes here. The method returns false on both paths.
            startActivityForResult(new Intent(this, MyCircleActivity.class), 2);
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_circle_activity, menu);
        return true;
    }

    @Override
    public void onRefresh() {
        // Page 1 makes getCircleData replace the list rather than append to it.
        pageIndex = 1;
        getCircleData();
    }

    @Override
    public void onLoadMore() {
        // Raised before the request. If it fails, onError lowers it again, and a stale reply is
        // ignored.
        pageIndex++;
        getCircleData();
    }

    @Override
    public void scrollOrientation(float deltaY) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A publish that returns data reloads the feed from page 1.
        if (resultCode == RESULT_OK && requestCode == 0 && data != null) {
            pageIndex = 1;
            getCircleData();
        }
        if (resultCode == RESULT_OK && requestCode == 1) {
            // Any RESULT_OK from the detail screen adds one to the opened post's popularity, even
            // when no data comes back.
            circleList.get(selectPos).popularity++;
            circleAdapter.notifyDataSetChanged();
            if (data != null) {
                boolean isComment = data.getBooleanExtra("isComment", false);
                if (isComment) {
                    Bean_CircleList.CommentList commentList = new Bean_CircleList.CommentList();
                    Bundle bundle = data.getBundleExtra("comment");
                    // Without the comment bundle, the popularity change above is kept and nothing
                    // else happens.
                    if (bundle == null)
                        return;
                    commentList.circle_id = bundle.getString("circle_id");
                    commentList.detail = bundle.getString("detail");
                    commentList.name = bundle.getString("name");
                    commentList.user_id = bundle.getString("user_id");
                    if (!TextUtils.isEmpty(bundle.getString("replyuserid")) && !TextUtils.isEmpty(bundle.getString("replyusername"))) {
                        commentList.replyuserid = bundle.getString("replyuserid");
                        commentList.replyusername = bundle.getString("replyusername");
                    }
                    circleList.get(selectPos).commentlist.add(commentList);
                    // Uses the detail screen's commentCount when given, else the old count plus
                    // one; example: 4 becomes 5.
                    circleList.get(selectPos).comment_count = data.getIntExtra("commentCount", circleList.get(selectPos).comment_count + 1);
                    circleAdapter.notifyDataSetChanged();
                } else {
                    // Any pos of zero or more removes the entry at selectPos; the returned pos
                    // value itself is not used as an index.
                    int pos = data.getIntExtra("pos", -1);
                    if (pos >= 0) {
                        circleList.remove(selectPos);
                    }
                    circleAdapter.notifyDataSetChanged();
                }
            }

        }
        if (resultCode == RESULT_OK && requestCode == 2 && data != null) {
            // Replaces the field with the ids returned from the own-circle screen.
            deleteId = data.getStringArrayListExtra("id");
            if (deleteId == null || deleteId.size() == 0) {
                return;
            }
            for (int i = 0; i < deleteId.size(); i++) {
                String id = deleteId.get(i);
                // Each id removes at most its first match; ids not on a loaded page are skipped.
                for (int j = 0; j < circleList.size(); j++) {
                    if (TextUtils.equals(id, circleList.get(j).id)) {
                        circleList.remove(j);
                        break;
                    }
                }
            }
            circleAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Created at the end of initView and anchored to the feed list; started on focus gain while a
     * list request runs.
     */
    private LoadingPop loadingPop;

    /**
     * Set when getCircleData sends a list request and cleared in its onAfter.
     */
    private boolean isLoading = false;

    /**
     * 用户删除的圈子id
     */
    private List<String> deleteId = new ArrayList<>();

}
