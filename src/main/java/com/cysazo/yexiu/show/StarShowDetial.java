/*
 * Shows the detail screen of one crowdfunding item, whose id comes from the "id" intent extra.
 * onCreate builds the views, then posts two requests. The detail request fills the text fields,
 * the collect state and three animated progress wheels; the joiner request fills a clickable list
 * of up to 100 people. A loading pop runs from window focus until the detail request ends. Pulling
 * down at the top of the scroll view enlarges the header image, which springs back on release.
 * yeClick routes taps to the web detail, joiner list, share, collect toggle and pay screen; a
 * successful payment result reloads both requests.
 */
package com.cysazo.yexiu.show;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.WebViewActivity;
import com.cysazo.yexiu.adapter.JoinDetialAdapter;
import com.cysazo.yexiu.bean.Bean_JoinPerson;
import com.cysazo.yexiu.bean.Bean_StarShowDetial;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.dialog.PostResultPop;
import com.cysazo.yexiu.dialog.ShareSelectPage;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.login.Login;
import com.cysazo.yexiu.mine.PersonalPage;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.ImageTools;
import com.cysazo.yexiu.untils.PostTools;
import com.cysazo.yexiu.untils.Tools;
import com.cysazo.yexiu.view.FlushImageView;
import com.cysazo.yexiu.view.LinearLayoutForListView;
import com.cysazo.yexiu.view.ProgressWheel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONObject;

public class StarShowDetial extends BaseActivity {
    private String title = "";

    private Toolbar toolBar;
    private TextView txtShowName;
    private TextView txtTargetCount;
    private TextView txtHasCount;
    private TextView txtIntro;
    private TextView txtJoinCount;
    private TextView txtPayCount;
    private TextView txtBottom;
    private LinearLayoutForListView llJoinContent;
    private ImageView imgCollect;
    private LinearLayout llPay;

    /**
     * Time budget in seconds for each wheel animation; setProgressData turns it into 2000 ms and
     * divides that across the ticks of each wheel.
     */
    private int secondCount = 2;
    /**
     * Progress of the three wheels in degrees (0 to 360), computed in setProgressData from the
     * loaded detail.
     */
    private int joinProgress = 0;
    private int colProgress = 0;
    private int leftProgress = 0;
    private ProgressWheel joinWheel;
    private ProgressWheel collectWheel;
    private ProgressWheel leftWheel;
    private LoadingPop loadingPop;
    /**
     * Set true in the detail request's onAfter and never reset, so a reload from onActivityResult
     * does not bring the loading pop back on the next focus change.
     */
    private boolean detailDone = false;


    /**
     * Sleep intervals in milliseconds between ticks of the joiner, fund and time wheels.
     */
    private long joinTimeStep;
    private long colTimeStep;
    private long leftTimeStep;

    private FlushImageView imgTop;
    private ScrollView parent;

    private String id;
    private List<Bean_JoinPerson.JoinPerson> joinPersons;
    private Bean_JoinPerson bean_JoinPerson;
    private Bean_StarShowDetial bean_StarShowDetial;

    /**
     * Tick counters of the background animation threads: joinCount counts people shown so far,
     * colCount counts fund-wheel ticks and leftCount adds up elapsed milliseconds.
     */
    private long joinCount = 0;
    private long colCount = 0;
    private long leftCount = 0;
    /**
     * How many people one join-wheel tick stands for: 1 up to 999 joiners, 10 above 999 and 100
     * above 9999.
     */
    private float joinIncrease = 1f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.star_show_detial);
        initView();
        // Read after initView but before the requests, because both getDetial and getPerson send
        // this id.
        id = getIntent().getStringExtra("id");
        getDetial();
        getPerson();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The loading pop is started when the window gains focus until the detail request has finished.
        if (hasFocus && !detailDone) {
            loadingPop.start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The pop is told about lifecycle changes only while it is on screen; loadingPop is
        // created in initView, so the null check matters only if initView had not run.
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

    private void getPerson() {
        // Requests the first page of joiners, with up to 100 per page, so at most 100 people are
        // listed.
        Map<String, String> params = new HashMap<>();
        params.put("pid", id);
        params.put("user_id", AppPrefrence.getUserId(this));
        params.put("pageIndex", "1");
        params.put("pageSize", "100");
        PostTools.postData("https://api.showapp.example/api/crowdfunding?action=joinerlist", params, new PostCallBack() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("joiner" + response);
                // The list and its views are cleared before parsing, so a reload after payment
                // replaces the old entries; an empty or unusable response leaves the list empty.
                joinPersons.clear();
                llJoinContent.removeAllViews();
                if (!TextUtils.isEmpty(response)) {
                    bean_JoinPerson = getJoinPerson(response);
                    if (bean_JoinPerson != null && bean_JoinPerson.status && bean_JoinPerson.data != null && bean_JoinPerson.data.size() > 0) {
                        // joinPersons keeps the same entries in the same order as the adapter, so
                        // the item click listener can turn a position into a user id.
                        joinPersons.addAll(bean_JoinPerson.data);
                        llJoinContent.setAdapter(new JoinDetialAdapter(bean_JoinPerson.data, StarShowDetial.this));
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
     * Gson maps the whole JSON body onto Bean_JoinPerson; a body that is not valid JSON makes
     * fromJson throw.
     */
    protected Bean_JoinPerson getJoinPerson(String response) {
        return new Gson().fromJson(response, Bean_JoinPerson.class);
    }

    private void getDetial() {
        Map<String, String> params = new HashMap<>();
        // The detail endpoint takes the item id under "Cid", while the joiner list sends the same
        // id under "pid".
        params.put("Cid", id);
        params.put("user_id", AppPrefrence.getUserId(this));
        PostTools.postData("https://api.showapp.example/api/crowdfunding?action=crowdfundingdetail", params, new PostCallBack() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("showDetial" + response);
                if (!TextUtils.isEmpty(response)) {
                    bean_StarShowDetial = getStarShow(response);
                    // The screen is filled only for a parsed body whose status is true; otherwise
                    // parent and llPay stay hidden, as initView left them.
                    if (bean_StarShowDetial != null && bean_StarShowDetial.status) {
                        setDetialData();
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
                // Done in onAfter rather than onResponse, so the flag is set and the pop stops
                // regardless of whether onResponse found usable data.
                detailDone = true;
                if (loadingPop != null && loadingPop.isShowing()) {
                    loadingPop.stop();
                }
            }
        });
    }

    @SuppressLint("ResourceAsColor")
    protected void setDetialData() {
        // The int casts drop any fraction; for example a gotFund of 1234.7 shows as 1234.
        txtHasCount.setText("" + (int) bean_StarShowDetial.data.gotFund);
        txtIntro.setText(bean_StarShowDetial.data.detail);
        txtJoinCount.setText("" + bean_StarShowDetial.data.joinCount);
        txtPayCount.setText((int) bean_StarShowDetial.data.fund + "嗅豆");
        txtShowName.setText(bean_StarShowDetial.data.title);
        txtTargetCount.setText("" + (int) bean_StarShowDetial.data.totalFund);
        // A remainingtime of zero switches the bottom bar to a closed state: the price is hidden,
        // the pay bar stops taking clicks, gets the bottom background colour and shows a fixed
        // message.
        if (bean_StarShowDetial.data.remainingtime == 0) {
            txtPayCount.setVisibility(View.GONE);
            llPay.setClickable(false);
            llPay.setBackgroundColor(getResources().getColor(R.color.bottomBg));
            txtBottom.setText("活动正在积极筹划中");
        }

        // The enabled state of imgCollect serves as the "already collected" flag; yeClick reads it
        // to choose between collectParty and cancleParty.
        if (bean_StarShowDetial.data.iscollect > 0) {
            imgCollect.setEnabled(true);
        } else {
            imgCollect.setEnabled(false);
        }
        // The detail gives the picture as a path, which is appended to the image host to form the
        // full URL.
        ImageTools.LoadImage(this, "http://img.showapp.example" + bean_StarShowDetial.data.picture, imgTop);
        setProgressData();
        // The content and pay bar are revealed only here, so they never show half-filled views.
        parent.setVisibility(View.VISIBLE);
        llPay.setVisibility(View.VISIBLE);
    }

    protected Bean_StarShowDetial getStarShow(String response) {
        return new Gson().fromJson(response, Bean_StarShowDetial.class);
    }

    private void setProgressData() {
        final int joins = bean_StarShowDetial.data.joinCount;

        // Integer arithmetic: 30 joiners out of a peoplecount of 120 gives 30 * 360 / 120 = 90
        // degrees; more joiners than peoplecount would pass 360, so it is capped.
        joinProgress = joins * 360 / bean_StarShowDetial.data.peoplecount;
        if (joinProgress > 360) {
            joinProgress = 360;
        }
        // Share of the target already raised; for example gotFund 500 of totalFund 2000 gives 500
        // * 360 / 2000 = 90 degrees.
        colProgress = (int) (bean_StarShowDetial.data.gotFund * 360 / bean_StarShowDetial.data.totalFund);
        // Share of the whole duration that has passed; for example alltime 10 and remainingtime 4
        // gives 6 * 360 / 10 = 216 degrees.
        leftProgress = (int) ((bean_StarShowDetial.data.alltime - bean_StarShowDetial.data.remainingtime) * 360 / bean_StarShowDetial.data.alltime);

        leftWheel.setCountNum((int) bean_StarShowDetial.data.alltime);

        if (joins > 99) {
            joinIncrease = 1;
        }
        // Later checks overwrite earlier ones, so the largest matching threshold wins; for example
        // 12000 joiners ends with joinIncrease 100.
        if (joins > 999) {
            joinIncrease = 10;
        }
        if (joins > 9999) {
            joinIncrease = 100;
        }
        // Spreads 2000 ms over the joiners and multiplies by joinIncrease, because each tick
        // covers joinIncrease people. For example, 50 joiners gives 2000 / 50 = 40 ms; 1500
        // joiners gives 2000 / 1500 = 1, times 10 = 10 ms, over 150 ticks.
        if (joinProgress != 0)
            joinTimeStep = (long) ((secondCount * 1000 / joins) * joinIncrease);
        else
            joinTimeStep = 2000;

        // One tick per degree; for example colProgress 90 gives 2000 / 90 = 22 ms, and the thread
        // below runs 91 ticks, about two seconds.
        if (colProgress != 0)
            colTimeStep = (secondCount * 1000 / colProgress);
        else
            colTimeStep = 2000;

        // One tick per elapsed time unit; for example 6 elapsed units gives 2000 / 6 = 333 ms.
        if (leftProgress != 0)
            leftTimeStep = (long) (secondCount * 1000 / (bean_StarShowDetial.data.alltime - bean_StarShowDetial.data.remainingtime));
        else
            leftTimeStep = 2000;


        String str = "";
        joinWheel.setText(str);
        // Fills the fund wheel one degree per tick, colProgress + 1 times, sleeping colTimeStep
        // between ticks.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (colCount < (colProgress + 1)) {
                    collectWheel.incrementProgress();
                    colCount++;
                    try {
                        Thread.sleep(colTimeStep);
                    } catch (Exception e) {
                    }
                }
            }
        }).start();

        // Degrees added per join tick; for example 90 degrees over 30 joiners with joinIncrease 1
        // gives 3 degrees per tick. The cast to long drops any fraction.
        final long joinProStep = (long) ((joinProgress / (1.0 * joins)) * joinIncrease);
        // With zero progress no thread is started and the wheel shows "0人" directly. This also
        // happens when joiners exist but joins * 360 is smaller than peoplecount.
        if (joinProgress > 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // joinCount moves by joinIncrease on each tick. The final update through
                    // personHandler is posted once joinCount reaches or passes joins.
                    while (joinCount < joins) {
                        joinWheel.incrementCount(joinProStep, joinIncrease);
                        joinCount += joinIncrease;
                        if (joinCount >= joins) {
                            // Posted one step later, so that the handler's exact count and
                            // progress replace whatever the rounded per-tick increments added up
                            // to.
                            personHandler.sendMessageDelayed(new Message(), joinTimeStep);
                        }

                        try {
                            Thread.sleep(joinTimeStep);
                        } catch (Exception e) {
                        }
                    }
                }
            }).start();
        } else {
            joinWheel.setText("0人");
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The time wheel runs on a 2000 ms budget instead of a tick count. With
                // leftTimeStep 333 it makes 7 ticks, each adding leftProgress divided by the
                // elapsed units, for example 216 / 6 = 36 degrees.
                while (leftCount < 2000) {
                    leftWheel.incrementCount(leftProgress / (bean_StarShowDetial.data.alltime - bean_StarShowDetial.data.remainingtime), 0);
                    leftCount += leftTimeStep;
                    try {
                        Thread.sleep(leftTimeStep);
                    } catch (Exception e) {
                    }
                }
            }
        }).start();
    }

    /**
     * Built together with the activity on the main thread, so handleMessage runs there. It sets
     * the exact joiner count and progress once the join animation thread reaches its end.
     */
    Handler personHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            joinWheel.setPersonCount(bean_StarShowDetial.data.joinCount);
            joinWheel.setProgress(joinProgress);
            joinWheel.setPersonCount(bean_StarShowDetial.data.joinCount);
        }
    };

    private void initView() {
        // Created before any request, because getPerson's callback clears this list and the click
        // listener reads it.
        joinPersons = new ArrayList<>();
        imgTop = (FlushImageView) findViewById(R.id.img_star_detial);
        // The header starts at full width with height width / 1.77, close to 16:9; replyImage
        // later restores it to exactly width * 9 / 16.
        params = (LinearLayout.LayoutParams) imgTop.getLayoutParams();
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params.height = (int) (Tools.getScreenWide(this) / 1.77);
        imgTop.setLayoutParams(params);
        parent = (ScrollView) findViewById(R.id.scroll_parent);
        parent.setOnTouchListener(new View.OnTouchListener() {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imgTop
                    .getLayoutParams();

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        // Once a pull has started, later moves keep the recorded start point, so
                        // distance is measured from where the pull began even after the scroll
                        // leaves the top.
                        if (!mScaling) {
                            if (parent.getScrollY() == 0) {
                                mFirstPosition = event.getY();// 滚动到顶部时记录位置，否则正常返回
                            } else {
                                break;
                            }
                        }
                        int distance = (int) ((event.getY() - mFirstPosition) * 0.6); // 滚动距离
                        if (distance < 0) { // 距离小于0时不处理
                            break;
                        }

                        // 处理放大
                        mScaling = true;
                        // For example, on a 1080 px wide screen a 100 px drag gives a distance of
                        // 60, so the image becomes 1140 wide and 1140 * 9 / 16 = 641 high.
                        lp.width = Tools.getScreenWide(StarShowDetial.this)
                                + (distance);
                        lp.height = (int) ((Tools.getScreenWide(StarShowDetial.this) + distance)
                                * 9.0f / 16);
                        imgTop.setScaleType(ImageView.ScaleType.CENTER_CROP);// 放大时居中裁剪
                        imgTop.setLayoutParams(lp);

                        // Consuming the move keeps the ScrollView from scrolling while the image
                        // is being enlarged.
                        return true;
                    case MotionEvent.ACTION_UP:
                        // Releasing ends the pull and animates the image back to its resting size.
                        mScaling = false;
                        replyImage();
                        break;
                    default:
                        break;
                }
                return false;
            }

        });
        // Kept hidden until setDetialData has filled it.
        parent.setVisibility(View.GONE);
        txtShowName = (TextView) findViewById(R.id.txt_star_name);
        txtTargetCount = (TextView) findViewById(R.id.txt_target_count);
        txtHasCount = (TextView) findViewById(R.id.txt_collect_count);
        txtIntro = (TextView) findViewById(R.id.txt_intro);
        txtJoinCount = (TextView) findViewById(R.id.txt_join_person);
        txtPayCount = (TextView) findViewById(R.id.txt_pay_count);
        llJoinContent = (LinearLayoutForListView) findViewById(R.id.ll_join_content);
        llJoinContent.setOnItemClickListener(new LinearLayoutForListView.OnItemClickListener() {
            @Override
            public void onItemClicked(View v, Object obj, int position) {
                // The position indexes joinPersons, which holds the adapter's entries in the same
                // order.
                startActivity(new Intent(StarShowDetial.this, PersonalPage.class).putExtra("user_id", joinPersons.get(position).user.id));
            }
        });
        llPay = (LinearLayout) findViewById(R.id.ll_pay);
        llPay.setVisibility(View.GONE);
        txtBottom = (TextView) findViewById(R.id.txt_bottom_info);
        joinWheel = (ProgressWheel) findViewById(R.id.wheel_join);
        joinWheel.setIntro("参加人数");
        joinWheel.setType("万");
        joinWheel.setTextSize(Tools.dip2px(this, 14.00f));
        joinWheel.setPadingTop(Tools.dip2px(this, 5.00f));
        joinWheel.setReduce(false);
        joinWheel.setBarColor(getResources().getColor(R.color.green));

        collectWheel = (ProgressWheel) findViewById(R.id.wheel_collect);
        collectWheel.setIntro("众筹中");
        collectWheel.setBarColor(getResources().getColor(R.color.green));

        leftWheel = (ProgressWheel) findViewById(R.id.wheel_left);
        leftWheel.setIntro("剩余时间");
        leftWheel.setType("天");
        leftWheel.setBarColor(getResources().getColor(R.color.green));
        leftWheel.setPadingTop(Tools.dip2px(this, 5.00f));
        leftWheel.setTextSize(Tools.dip2px(this, 14.00f));
        leftWheel.setReduce(true);

        imgCollect = (ImageView) findViewById(R.id.img_collect);
        // Starts as not collected; setDetialData or the collect requests change it.
        imgCollect.setEnabled(false);
        // Created here, anchored to imgCollect, so it exists before the first onWindowFocusChanged
        // call.
        loadingPop = new LoadingPop(this, imgCollect);
    }

    /**
     * params holds the header's starting layout set in initView; mFirstPosition is the touch Y
     * where a pull began; mScaling is true while a pull is in progress.
     */
    private LinearLayout.LayoutParams params;
    private float mFirstPosition = 0;
    private Boolean mScaling = false;

    @SuppressLint("NewApi")
    public void replyImage() {
        // Animates the header from its current size back to screen width and width * 9 / 16 over
        // 200 ms. Each frame blends linearly with cVal from 0 to 1; for example, a width of 1140
        // on a 1080 screen is 1110 halfway.
        final LinearLayout.LayoutParams paramsTemp = (LinearLayout.LayoutParams) imgTop.getLayoutParams();
        final float w = imgTop.getLayoutParams().width;// 图片当前宽度
        final float h = imgTop.getLayoutParams().height;// 图片当前高度
        final float newW = Tools.getScreenWide(this);// 图片原宽度
        final float newH = Tools.getScreenWide(this) * 9.0f / 16;// 图片原高度

        // 设置动画
        ValueAnimator anim = ObjectAnimator.ofFloat(0.0F, 1.0F).setDuration(200);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float cVal = (Float) animation.getAnimatedValue();
                paramsTemp.width = (int) (w - (w - newW) * cVal);
                paramsTemp.height = (int) (h - (h - newH) * cVal);
                imgTop.setLayoutParams(paramsTemp);
            }
        });
        anim.start();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads joiners and detail only when StarShowPay returns RESULT_OK with hasPay set. The
        // detail reload runs setProgressData again.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (data.getBooleanExtra("hasPay", false)) {
                getPerson();
                getDetial();
            }
        }
    }

    @Override
    public void yeClick(View v) {
        super.yeClick(v);
        switch (v.getId()) {
            case R.id.txt_intro:
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", "https://api.showapp.example/content/CrowdFundingDetail/" + id);
                intent.putExtra("title", "星约详情");
                intent.putExtra("isStar", true);
                startActivity(intent);
                break;
            case R.id.ll_join_person:
                Intent joinIntent = new Intent(this, JoinPersonal.class);
                joinIntent.putExtra("id", id);
                joinIntent.putExtra("type", 1);
                startActivity(joinIntent);
                break;
            case R.id.ll_back:
                finish();
                break;
            case R.id.fl_collect:
                // Collecting needs a login; when logged out, a snackbar offers a shortcut to the
                // Login screen and nothing is sent.
                if (!AppPrefrence.getIsLogin(this)) {
                    Tools.notifySnak(parent, "未登录不能进行收藏", "去登录", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(StarShowDetial.this, Login.class));
                        }
                    });
                    return;
                }
                if (imgCollect.isEnabled()) {
                    cancleParty();
                } else {
                    collectParty();
                }
                break;
            case R.id.img_share:
                // Reads the loaded detail, so nothing is shared until bean_StarShowDetial is set.
                if (bean_StarShowDetial == null || bean_StarShowDetial.data == null) {
                    break;
                }
                new ShareSelectPage(this, bean_StarShowDetial.data.title, "https://api.showapp.example/content/CrowdFunding/" + id,
                        bean_StarShowDetial.data.detail, bean_StarShowDetial.data.picture).showPop();
                break;
            case R.id.ll_pay:
                // Joining also needs a login; the snackbar is anchored to the joiner list instead
                // of the scroll view.
                if (!AppPrefrence.getIsLogin(this)) {
                    Tools.notifySnak(llJoinContent, "未登录不能参加众筹", "去登录", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(StarShowDetial.this, Login.class));
                        }
                    });
                    return;
                }
                // Reads the loaded detail for title and price; the pay bar becomes visible only in
                // setDetialData, so the data is there by the time it can be tapped. Request code 0
                // comes back through onActivityResult.
                startActivityForResult(new Intent(this, StarShowPay.class).putExtra("title", bean_StarShowDetial.data.title)
                        .putExtra("price", bean_StarShowDetial.data.fund).putExtra("id", id), 0);
                break;
        }
    }

    /**
     * Posts a collect operation for this item with type and typeclass 5. On status true it marks
     * the item collected and shows the server's message with a check icon; status false shows that
     * message with an error icon. A body that cannot be read as JSON shows a fixed failure text.
     */
    private void collectParty() {
        Map<String, String> params = new HashMap<>();
        params.put("kvalue", id);
        params.put("user_id", AppPrefrence.getUserId(this));
        params.put("type", "5");
        params.put("typeclass", "5");
        PostTools.postData("https://api.showapp.example/api/Party/?action=partyoperate", params, new PostCallBack() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("collect" + response);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object.getBoolean("status")) {
                            imgCollect.setEnabled(true);
                            new PostResultPop(StarShowDetial.this, txtIntro, R.drawable.icon_right, object.getString("msg"), "").showPop();
                        } else {
                            new PostResultPop(StarShowDetial.this, txtIntro, R.drawable.icon_error, object.getString("msg"), "").showPop();
                        }
                    } catch (Exception e) {
                        new PostResultPop(StarShowDetial.this, txtIntro, R.drawable.icon_error, "收藏失败", "").showPop();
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
     * Removes the collect mark. It sends the id from the loaded detail rather than the intent
     * extra, so bean_StarShowDetial must be set. On status true imgCollect goes back to disabled;
     * the messages follow the same pattern as collectParty.
     */
    private void cancleParty() {
        Map<String, String> params = new HashMap<>();
        params.put("kvalue", bean_StarShowDetial.data.id + "");
        params.put("user_id", AppPrefrence.getUserId(this));
        params.put("typeclass", "5");
        PostTools.postData("https://api.showapp.example/api/Party/?action=cancelcollects", params, new PostCallBack() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("collect" + response);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object.getBoolean("status")) {
                            imgCollect.setEnabled(false);
                            new PostResultPop(StarShowDetial.this, txtIntro, R.drawable.icon_right, object.getString("msg"), "").showPop();
                        } else {
                            new PostResultPop(StarShowDetial.this, txtIntro, R.drawable.icon_error, object.getString("msg"), "").showPop();
                        }
                    } catch (Exception e) {
                        new PostResultPop(StarShowDetial.this, txtIntro, R.drawable.icon_error, "取消收藏失败", "").showPop();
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

}
