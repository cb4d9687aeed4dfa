/*
 * Shows one circle post in full and lets the viewer praise it, comment on it or reply to a
 * comment, report it, or delete it if they wrote it. onCreate reads the post id, then asks the
 * server for the post detail and for the report categories. The detail callback stores the parsed
 * bean and calls setCircelData to fill the views. The click handlers and popups all read that
 * shared bean, so they rely on the detail response having arrived. Praise and comment changes are
 * applied to the bean and the views first, and then posted to the server. Results go back to the
 * caller through setResult.
 */
package com.cysazo.yexiu.found;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.adapter.CircleClassAdapter;
import com.cysazo.yexiu.adapter.CircleDetialCommentAdapter;
import com.cysazo.yexiu.adapter.CircleDetialPraiseAdapter;
import com.cysazo.yexiu.bean.Bean_CircleDetial;
import com.cysazo.yexiu.bean.Bean_CircleList;
import com.cysazo.yexiu.bean.Bean_ThemePartyDetial;
import com.cysazo.yexiu.dialog.CheckBigPhoto;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.dialog.PostResultPop;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.login.Login;
import com.cysazo.yexiu.mine.PersonalPage;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.ImageTools;
import com.cysazo.yexiu.untils.PostTools;
import com.cysazo.yexiu.untils.Tools;
import com.cysazo.yexiu.view.FlushImageView;
import com.cysazo.yexiu.view.LinearLayoutForListView;
import com.cysazo.yexiu.view.PredicateLayout;
import com.cysazo.yexiu.view.RadiusImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 圈子详情
 */
public class CircleDetial extends BaseActivity {

    /**
     * Header text views filled by setCircelData; txtDel is shown only to the post's author, in
     * place of the report button.
     */
    private TextView txtPoint, txtDate, txtCircleContent, txtComment, txtPraise, txtPreview, txtUserInfo, txtUserName, txtDel;

    private RadiusImageView imgUserPhoto;
    /**
     * Report trigger shown to readers who are not the author; it also anchors the result popups of
     * reporting and deleting.
     */
    private FrameLayout imgReport;
    private ListView listReportPop;
    private ImageView imgSex, imgVip, imgCommentLine;
    /**
     * Reply input views; initComent looks them up again from a fresh layout on every showComent
     * call.
     */
    private EditText replayContent;
    private Button send;
    private LinearLayout llReplay;

    private LinearLayout llPraiseParent, llCommentParent, llParent;
    private LinearLayoutForListView llCommentContent;
    private PredicateLayout llPicContent, llPraiseContent;
    private TextView txtLoadMore;

    /**
     * Inflated once in initView and reused as the content of reportPop.
     */
    private View reportView;

    /**
     * Replaced with a new window each time showComent runs.
     */
    private PopupWindow popupWindow;
    /**
     * Built the first time createReportPop runs, then reused.
     */
    private PopupWindow reportPop;

    /**
     * Started once on first window focus and stopped when the report-category request finishes.
     */
    private LoadingPop loadingPop;

    /**
     * Null until the detail response parses with status true; the click handlers and popups
     * dereference it without a check.
     */
    private Bean_CircleDetial bean_CircleDetial;

    private CircleClassAdapter reportAdapter;

    /**
     * Built-in categories used until the server list replaces them; reportCircle indexes this
     * array with the clicked list position, so the adapter and the array must come from the same
     * data.
     */
    private String[] reportList = {"广告骚扰", "色情低俗", "政治敏感", "违法(暴力恐怖、违禁品等)"};

    /**
     * Its enabled state is the "current user has praised" flag: set from ispraise and flipped on
     * each praise click.
     */
    private ImageView imgPraise;

    private CircleDetialCommentAdapter commentAdapter;

    /**
     * Server comments are appended here each time setCircelData runs.
     */
    private List<Bean_CircleDetial.CommentList> commentLists;
    private List<Bean_CircleDetial.PraiseList> praiseLists;

    /**
     * Circle id from the "id" extra, sent as "cid" in the detail request.
     */
    private String id = "";

    /**
     * List position from the "pos" extra, or -1 if absent; it is returned to the caller after a
     * delete.
     */
    private int selectPos;

    /**
     * Makes onWindowFocusChanged start the loading popup only once.
     */
    private boolean loadingStarted;

    /**
     * Full-size image URLs in the same order as the thumbnails, so a thumbnail's click position
     * indexes straight into it.
     */
    private List<String> photoList = new ArrayList<String>();

    /**
     * "1" for a top-level comment and "2" for a reply; showComent sets it and commitComment reads
     * it, so showComent must run first.
     */
    private String commentType = "1";

    private List<Bean_CircleList.CommentList> commentS = new ArrayList<Bean_CircleList.CommentList>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_detial);
        // Views and loadingPop must exist before the requests go out, because their callbacks
        // touch them.
        initView();
        id = getIntent().getStringExtra("id");
        // -1 marks that the caller passed no list position.
        selectPos = getIntent().getIntExtra("pos", -1);
        getCircleDetial();
        getReportClass();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs only on the first gain of focus; later focus changes, such as returning from a
        // popup, do not restart the animation.
        if (hasFocus && !loadingStarted) {
            loadingStarted = true;
            loadingPop.start();
        }
    }

    /**
     * 获取举报类型
     */
    private void getReportClass() {
        // The category list needs no parameters.
        Map<String, String> map = new HashMap<String, String>();
        PostTools.postData("https://api.app.example/api/circle?action=reportlist", map, new PostCallBack() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        // Expects a body like {"data":[{"title":...}, ...]}; each title becomes
                        // one report category.
                        JSONArray jsonArray = new JSONObject(response).getJSONArray("data");
                        String[] titles = new String[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            titles[i] = object.getString("title");
                        }
                        // Assigned only after the loop finishes, so a parse error partway through
                        // leaves the earlier categories in place.
                        reportList = titles;
                    } catch (Exception e) {

                    }
                    // The adapter is rebuilt whether parsing succeeded or not, but only for a
                    // non-empty response.
                    reportAdapter = new CircleClassAdapter(reportList, CircleDetial.this);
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
                // The loading popup is stopped here, when the category request finishes, not when
                // the detail request does.
                if (loadingPop.isShowing()) {
                    loadingPop.stop();
                }
            }
        });
    }

    /**
     * 获取圈子详情
     */
    private void getCircleDetial() {
        Map<String, String> map = new HashMap<String, String>();
        // Sends the viewer id together with the circle id as "cid".
        map.put("user_id", AppPrefrence.getUserId(this));
        map.put("cid", id);
        PostTools.postData("https://api.app.example/api/circle?action=circledetail", map, new PostCallBack() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("detial" + response);
                if (!TextUtils.isEmpty(response)) {
                    // If status is false, or the bean is null, setCircelData is skipped and the
                    // content area stays hidden.
                    bean_CircleDetial = new Gson().fromJson(response, Bean_CircleDetial.class);
                    if (bean_CircleDetial != null && bean_CircleDetial.status) {
                        setCircelData();
                        // Reports RESULT_OK with an empty intent as soon as the detail loads; a
                        // later comment or delete replaces this result.
                        setResult(RESULT_OK, new Intent());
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

    /**
     * 设置显示数据
     */
    protected void setCircelData() {
        // The divider between the praise and comment sections appears only when both lists are
        // non-empty.
        if (bean_CircleDetial.data.praiselist != null && bean_CircleDetial.data.praiselist.size() > 0 && bean_CircleDetial.data.commentlist != null && bean_CircleDetial.data.commentlist.size() > 0) {
            imgCommentLine.setVisibility(View.VISIBLE);
        } else {
            imgCommentLine.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(bean_CircleDetial.data.address)) {
            // INVISIBLE rather than GONE keeps the location line's space in the layout.
            txtPoint.setVisibility(View.INVISIBLE);
        } else {
            txtPoint.setVisibility(View.VISIBLE);
            txtPoint.setText(bean_CircleDetial.data.address);
        }
        if (TextUtils.isEmpty(bean_CircleDetial.data.detail))
            txtCircleContent.setVisibility(View.GONE);
        txtCircleContent.setText(bean_CircleDetial.data.detail);
        txtDate.setText(bean_CircleDetial.data.add_time);
        txtComment.setText("" + bean_CircleDetial.data.comment_count);
        txtPraise.setText("" + bean_CircleDetial.data.praise_count);
        // Shows popularity plus one; for example, a popularity of 41 is displayed as "42".
        txtPreview.setText("" + (bean_CircleDetial.data.popularity + 1));
        // The author sees a delete button; everyone else sees the report button.
        if (TextUtils.equals(AppPrefrence.getUserId(this), bean_CircleDetial.data.user.id)) {
            imgReport.setVisibility(View.GONE);
            txtDel.setVisibility(View.VISIBLE);
        } else {
            imgReport.setVisibility(View.VISIBLE);
            txtDel.setVisibility(View.GONE);
        }
        //是否有该用户的点赞，点击状态
        imgPraise.setEnabled(bean_CircleDetial.data.ispraise);
        txtUserInfo.setText(bean_CircleDetial.data.user.age + "  " + bean_CircleDetial.data.user.constellation);
        txtUserName.setText(bean_CircleDetial.data.user.nick_name);

        //设置性别
        if (TextUtils.equals(bean_CircleDetial.data.user.sex, "女")) {
            // Only the exact value "女" disables the icon; any other value, including an empty one,
            // enables it.
            imgSex.setEnabled(false);
        } else {
            imgSex.setEnabled(true);
        }

        //设置VIP
        if (bean_CircleDetial.data.user.is_vip) {
            // VIP users get a red name and the VIP badge; others get a black name and no badge.
            txtUserName.setTextColor(getResources().getColor(R.color.red));
            imgVip.setVisibility(View.VISIBLE);
        } else {
            txtUserName.setTextColor(getResources().getColor(R.color.black));
            imgVip.setVisibility(View.GONE);
        }
        // The avatar path is relative and is prefixed with the image host.
        ImageTools.LoadCircleImage(this, "http://img.app.example" + bean_CircleDetial.data.user.avatar, imgUserPhoto);
        if (bean_CircleDetial.data.commentlist != null)
            commentLists.addAll(bean_CircleDetial.data.commentlist);
        //评论列表
        if (commentLists != null && commentLists.size() > 0) {
            llCommentParent.setVisibility(View.VISIBLE);
            // The adapter is built from the bean's own comment list, the same list that addComment
            // later appends to.
            llCommentContent.setAdapter(new CircleDetialCommentAdapter(bean_CircleDetial.data.commentlist, this));

        } else {
            llCommentParent.setVisibility(View.GONE);
        }
        int screenWide = Tools.getScreenWide(this);
        // Thumbnail side is a third of the screen width left after 50dp; for example, a 1080 px
        // screen where 50dp is 150 px gives (1080 − 150) / 3 = 310 px squares.
        screenWide = (screenWide - Tools.dip2px(this, 50)) / 3;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWide, screenWide);
        //图片列表
        llPicContent.removeAllViews();
        if (bean_CircleDetial.data.albumslist != null && bean_CircleDetial.data.albumslist.size() > 0) {
            llPicContent.setVisibility(View.VISIBLE);
            for (int i = 0; i < bean_CircleDetial.data.albumslist.size(); i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.circle_image, null);
                FlushImageView imageView = (FlushImageView) view.findViewById(R.id.img_flush);
                imageView.setLayoutParams(params);
                // The URL is added in the same order as its thumbnail view, which keeps click
                // positions aligned with photoList.
                photoList.add("http://img.app.example" + bean_CircleDetial.data.albumslist.get(i).original_path);
                ImageTools.LoadImage(this, "http://img.app.example" + bean_CircleDetial.data.albumslist.get(i).original_path, imageView);
                llPicContent.addView(view);
            }
        } else {
            llPicContent.setVisibility(View.GONE);
        }
        //点赞列表
        if (bean_CircleDetial.data.praiselist != null && bean_CircleDetial.data.praiselist.size() > 0) {
            llPraiseParent.setVisibility(View.VISIBLE);
            llPraiseContent.removeAllViews();
            llPraiseContent.setAdapter(new CircleDetialPraiseAdapter(bean_CircleDetial.data.praiselist, this));
        } else {
            llPraiseParent.setVisibility(View.GONE);
        }
        // The content is revealed only after every section has been filled.
        llParent.setVisibility(View.VISIBLE);
    }

    private void initView() {
        initTitle("圈子详情", "", -1);

        imgCommentLine = (ImageView) findViewById(R.id.img_comment_praise_line);
        llParent = (LinearLayout) findViewById(R.id.ll_parent);
        // Stays hidden until a successful detail response has been shown.
        llParent.setVisibility(View.GONE);

        commentLists = new ArrayList<Bean_CircleDetial.CommentList>();
        praiseLists = new ArrayList<Bean_CircleDetial.PraiseList>();

        reportView = LayoutInflater.from(this).inflate(R.layout.circle_class_pop, null);
        listReportPop = (ListView) reportView.findViewById(R.id.list_class);
        // Starts out with the built-in categories, so the popup works before the server list
        // arrives.
        reportAdapter = new CircleClassAdapter(reportList, this);
        listReportPop.setAdapter(reportAdapter);
        listReportPop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is passed on as an index into reportList.
                reportPop.dismiss();
                reportCircle(position);
            }
        });

        imgUserPhoto = (RadiusImageView) findViewById(R.id.img_user_photo);
        imgUserPhoto.setType(0);
        imgSex = (ImageView) findViewById(R.id.img_sex);
        imgVip = (ImageView) findViewById(R.id.img_vip);
        imgReport = (FrameLayout) findViewById(R.id.img_report);
        txtDel = (TextView) findViewById(R.id.txt_del);
        txtPoint = (TextView) findViewById(R.id.txt_point);
        txtCircleContent = (TextView) findViewById(R.id.txt_content);
        txtComment = (TextView) findViewById(R.id.txt_circle_comment);
        txtDate = (TextView) findViewById(R.id.txt_post_date);
        txtPraise = (TextView) findViewById(R.id.txt_circle_praise);
        imgPraise = (ImageView) findViewById(R.id.img_circle_praise);
        txtPreview = (TextView) findViewById(R.id.txt_preview_count);
        txtUserInfo = (TextView) findViewById(R.id.txt_user_info);
        txtUserName = (TextView) findViewById(R.id.txt_user_name);
        txtLoadMore = (TextView) findViewById(R.id.txt_load_more_comment);
        llPicContent = (PredicateLayout) findViewById(R.id.ll_pic_content);
        llPraiseContent = (PredicateLayout) findViewById(R.id.ll_praise_content);
        llPraiseContent.setOnItemClickListener(new PredicateLayout.OnItemClickListener() {
            @Override
            public void OnItemClick(View v, int position) {
                // The position indexes praiselist, the same list the praise adapter was built
                // from.
                startActivity(new Intent(CircleDetial.this, PersonalPage.class).putExtra("user_id", bean_CircleDetial.data.praiselist.get(position).user.id));
            }
        });
        llPicContent.setOnItemClickListener(new PredicateLayout.OnItemClickListener() {
            @Override
            public void OnItemClick(View v, int position) {
                // Opens the full-size viewer at the clicked image, with every image of the post
                // available for paging.
                new CheckBigPhoto(photoList, CircleDetial.this, position, false).showAtLocation(llPicContent, Gravity.CENTER, 0, 0);
            }
        });
        llCommentContent = (LinearLayoutForListView) findViewById(R.id.ll_comment_content);
        llCommentContent.setOnItemClickListener(new LinearLayoutForListView.OnItemClickListener() {
            @Override
            public void onItemClicked(View v, Object obj, final int position) {
                // Guests are prompted to log in; logged-in users get the reply input for the
                // comment at this position.
                if (!AppPrefrence.getIsLogin(CircleDetial.this)) {
                    Tools.notifySnak(txtTitle, "登录之后才能向好友索要", "去登录", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(CircleDetial.this, Login.class));
                        }
                    });
                } else {
                    showComent(position);
                }
            }
        });
        llPraiseParent = (LinearLayout) findViewById(R.id.ll_praise_parent);
        llCommentParent = (LinearLayout) findViewById(R.id.ll_comment_parent);
        // The loading popup is anchored to the comment list view.
        loadingPop = new LoadingPop(this, llCommentContent);


    }

    /**
     * 举报圈子
     */
    protected void reportCircle(int pos) {
        Map<String, String> params = new HashMap<String, String>();
        // The circle id is sent as "kvalue", with type "3" and the chosen category title as
        // "detail", to the party operation endpoint.
        params.put("kvalue", bean_CircleDetial.data.id);
        params.put("user_id", AppPrefrence.getUserId(this));
        params.put("type", "3");
        params.put("detail", reportList[pos]);
        PostTools.postData("https://api.app.example/api/Party/?action=partyoperate", params, new PostCallBack() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject object = new JSONObject(response);
                        // A true status shows the success popup; otherwise the server's "msg" is
                        // shown as the error. A parse exception is swallowed, so nothing is shown.
                        if (object.getBoolean("status")) {
                            new PostResultPop(CircleDetial.this, imgReport, R.drawable.icon_right, "举报成功", "我们会尽快审查处理").showPop();
                        } else {
                            new PostResultPop(CircleDetial.this, imgReport, R.drawable.icon_error, object.getString("msg"), "").showPop();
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

    /**
     * 设置点赞状态
     */
    protected void setPraise(String type) {
        // type is "1" to praise and "2" to cancel, as chosen in yeClick.
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", AppPrefrence.getUserId(this));
        params.put("cid", bean_CircleDetial.data.id);
        params.put("type", type);
        PostTools.postData("https://api.app.example/api/circle?action=praise", params, new PostCallBack() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                // The response is only logged; the local praise state was already changed before
                // this request.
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

    @Override
    protected void onResume() {
        super.onResume();
        // Pauses and resumes the loading animation along with the activity, but only while it is
        // showing.
        if (loadingPop.isShowing())
            loadingPop.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (loadingPop.isShowing())
            loadingPop.onPause();
    }

    @Override
    public void yeClick(View v) {
        super.yeClick(v);
        // Handles clicks by view id for the avatar, report, delete, praise and comment controls.
        switch (v.getId()) {
            case R.id.img_user_photo:
                startActivity(new Intent(CircleDetial.this, PersonalPage.class).putExtra("user_id", bean_CircleDetial.data.user.id));
                break;
            case R.id.img_report:
                createReportPop(v);
                break;
            case R.id.txt_del:
                deleteCircle();
                break;
            case R.id.ll_circle_praise:
                // Guests get a login prompt, and nothing changes locally.
                if (!AppPrefrence.getIsLogin(this)) {
                    Tools.notifySnak(txtTitle, "登录之后才能进行点赞", "去登录", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(CircleDetial.this, Login.class));
                        }
                    });
                    break;
                }
                String type = "";
                //是否有点赞
                if (imgPraise.isEnabled()) {
                    type = "2";
                    bean_CircleDetial.data.praise_count--;
                    // Keeps the count from going below zero.
                    if (bean_CircleDetial.data.praise_count < 0) {
                        bean_CircleDetial.data.praise_count = 0;
                    }
                    // Removes only the first entry whose user id matches the current user.
                    for (int i = 0; i < bean_CircleDetial.data.praiselist.size(); i++) {
                        if (TextUtils.equals(AppPrefrence.getUserId(this), bean_CircleDetial.data.praiselist.get(i).user.id)) {
                            bean_CircleDetial.data.praiselist.remove(i);
                            break;
                        }
                    }
                    // The praise section is hidden once the last praise is removed.
                    if (bean_CircleDetial.data != null && bean_CircleDetial.data.praiselist.size() != 0) {
                        llPraiseParent.setVisibility(View.VISIBLE);
                    } else {
                        llPraiseParent.setVisibility(View.GONE);
                    }
                } else {
                    // Adds a placeholder entry built from the saved avatar and user id, and
                    // creates the list if the server sent none.
                    type = "1";
                    bean_CircleDetial.data.praise_count++;
                    llPraiseParent.setVisibility(View.VISIBLE);
                    Bean_CircleDetial.PraiseList praiseList = new Bean_CircleDetial.PraiseList();
                    Bean_ThemePartyDetial.User user = new Bean_ThemePartyDetial.User();
                    user.avatar = AppPrefrence.getPhoto(this);
                    user.id = AppPrefrence.getUserId(this);
                    praiseList.user = user;
                    if (bean_CircleDetial.data.praiselist == null)
                        bean_CircleDetial.data.praiselist = new ArrayList<Bean_CircleDetial.PraiseList>();
                    bean_CircleDetial.data.praiselist.add(praiseList);
                }
                // The flip happens after both branches have read the old state.
                imgPraise.setEnabled(!imgPraise.isEnabled());
                txtPraise.setText("" + bean_CircleDetial.data.praise_count);
                // Rebuilds the praise row from the changed list.
                llPraiseContent.setAdapter(new CircleDetialPraiseAdapter(bean_CircleDetial.data.praiselist, this));
                // The request is sent after the local update and does not wait on the response.
                setPraise(type);
                break;
            case R.id.txt_circle_comment:
                if (!AppPrefrence.getIsLogin(this)) {
                    Tools.notifySnak(txtTitle, "登录之后才能进行评论", "去登录", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(CircleDetial.this, Login.class));
                        }
                    });
                    break;
                }
                // -1 means a new top-level comment rather than a reply.
                showComent(-1);
                break;

        }
    }

    protected void initComent() {
        // Builds a new input window and new input views each time it is called.
        View replayView = LayoutInflater.from(this).inflate(R.layout.itcircle_replay_input, null);
        // Created focusable so its EditText can take keyboard input.
        popupWindow = new PopupWindow(replayView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //设置背景颜色
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.white));
        //点击空白处 消失
        popupWindow.setOutsideTouchable(true);
        llReplay = (LinearLayout) replayView.findViewById(R.id.ll_replay);
        replayContent = (EditText) replayView.findViewById(R.id.edt_replay_content);
        send = (Button) replayView.findViewById(R.id.btn_send);
    }

    /**
     * 评论输入
     */
    protected void showComent(final int commentPos) {
        // Rebuilds the input window, so the listeners below attach to fresh views.
        initComent();
        replayContent.setFocusable(true);
        replayContent.requestFocus();
        // A negative position posts a top-level comment.
        if (commentPos < 0) {
            commentType = "1";
        } else {
            commentType = "2";
            // Replying to one's own comment falls back to type "1", which commitComment posts with
            // reply_id "0".
            if (TextUtils.equals(AppPrefrence.getUserId(this), (bean_CircleDetial.data.commentlist.get(commentPos).user_id))) {
                commentType = "1";
            } else {
                replayContent.setHint("回复 " + bean_CircleDetial.data.commentlist.get(commentPos).name);
            }
        }
        popupWindow.setFocusable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Anchored at the bottom of the window.
        popupWindow.showAtLocation(llReplay, Gravity.BOTTOM, 0, 0);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard so it appears with the input.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Hides the keyboard when the input window closes.
                Tools.closeInput(replayContent, CircleDetial.this);
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = replayContent.getText().toString();
                // Empty text only shows a toast, and the window stays open.
                if (!TextUtils.isEmpty(content)) {
                    // The comment appears locally first; commitComment then reads the commentType
                    // that this call of showComent set.
                    addComment(commentPos, content);
                    commitComment(commentPos, content);
                    popupWindow.dismiss();
                } else {
                    Toast.makeText(CircleDetial.this, "评论内容不能为空~", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    protected void addComment(int commentPos, String content) {
        // Builds a local comment entry from the typed text and the saved nickname and user id.
        Bean_CircleDetial.CommentList commentList = new Bean_CircleDetial.CommentList();
        commentList.circle_id = bean_CircleDetial.data.id;
        commentList.detail = content;
        commentList.name = AppPrefrence.getNick(this);
        commentList.user_id = AppPrefrence.getUserId(this);
        // Reply fields are filled only for a reply to an existing comment, taken from the comment
        // at that position.
        if (commentPos >= 0) {
            commentList.replyuserid = bean_CircleDetial.data.commentlist.get(commentPos).user_id;
            commentList.replyusername = bean_CircleDetial.data.commentlist.get(commentPos).name;
        }
        // Incremented before the result is set, so the caller receives the new total.
        bean_CircleDetial.data.comment_count++;
        // CircleActivity adds the new comment to its list from this "comment" bundle.
        Bundle comment = new Bundle();
        comment.putString("circle_id", commentList.circle_id);
        comment.putString("detail", content);
        comment.putString("name", commentList.name);
        comment.putString("user_id", commentList.user_id);
        comment.putString("replyuserid", commentList.replyuserid);
        comment.putString("replyusername", commentList.replyusername);
        // Each new comment replaces the result, so the caller receives the latest count and the
        // most recent comment only.
        setResult(RESULT_OK, new Intent().putExtra("isComment", true).putExtra("commentCount", bean_CircleDetial.data.comment_count).putExtra("comment", comment));
        // Appended at the end, so the positions of earlier comments, and the reply targets they
        // map to, stay unchanged.
        bean_CircleDetial.data.commentlist.add(commentList);
        txtComment.setText("" + bean_CircleDetial.data.comment_count);
        // A new adapter is built each time so the row shows the added comment.
        llCommentContent.setAdapter(new CircleDetialCommentAdapter(bean_CircleDetial.data.commentlist, this));
        llCommentContent.setVisibility(View.VISIBLE);
        // Shows the comment section even if it was hidden because there were no comments.
        llCommentParent.setVisibility(View.VISIBLE);
    }

    /**
     * 提交评论请求
     */
    protected void commitComment(int commentPos, final String content) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", AppPrefrence.getUserId(this));
        params.put("cid", bean_CircleDetial.data.id);
        params.put("type", commentType);
        params.put("detail", content);
        // A top-level comment sends reply_id "0"; a reply sends the server id of the comment at
        // commentPos.
        if (TextUtils.equals("1", commentType)) {
            params.put("reply_id", "0");
        } else {
            params.put("reply_id", bean_CircleDetial.data.commentlist.get(commentPos).id);
        }
        PostTools.postData("https://api.app.example/api/circle?action=createcomment", params, new PostCallBack() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                // The response is only logged, and the locally added comment stays either way.
                Tools.debug("comment" + response);
                if (TextUtils.isEmpty(response)) {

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

    /**
     * 删除圈子
     */
    protected void deleteCircle() {
        Map<String, String> params = new HashMap<String, String>();
        // Only the circle id is sent.
        params.put("cid", bean_CircleDetial.data.id);
        PostTools.postData("https://api.app.example/api/circle?action=delcircle", params, new PostCallBack() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("delete" + response);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object.getBoolean("status")) {
                            // On success the caller gets the list position, if one was passed in,
                            // and the screen closes.
                            if (selectPos >= 0)
                                setResult(RESULT_OK, new Intent().putExtra("pos", selectPos));
                            else setResult(RESULT_OK, new Intent());
                            finish();
                        } else {
                            // A failed delete shows the server's message, and the screen stays
                            // open.
                            new PostResultPop(CircleDetial.this, imgReport, R.drawable.icon_error, object.getString("msg"), "").showPop();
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

    /**
     * 创建举报PopupWindow
     */
    @SuppressLint("NewApi")
    protected void createReportPop(View view) {
        // Built once, 120dp wide, on black at alpha 180 out of 255.
        if (reportPop == null) {
            reportPop = new PopupWindow(reportView, Tools.dip2px(this, 120), ViewGroup.LayoutParams.WRAP_CONTENT, true);
            reportPop.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
            reportPop.getBackground().setAlpha(180);
        }
        // Drops 5dp below the report button, aligned right; this showAsDropDown overload with a
        // gravity needs API 19, hence the NewApi suppression.
        reportPop.showAsDropDown(view, 0, Tools.dip2px(this, 5), Gravity.RIGHT);

    }

}
