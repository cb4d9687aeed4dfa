/*
 * Lists footprint comments in a ListView and lets a signed-in user like one or reply to it. Each
 * row shows the author, sex and VIP marks, text, a photo strip that opens a full-screen viewer,
 * time, and like and reply counts. Likes and replies are posted to the server. When the response
 * status is true, the adapter updates the row's object and calls notifyDataSetChanged so counts
 * and icons redraw. The reply box is a PopupWindow whose views sit in shared fields, rebuilt each
 * time showCommentView opens it. An empty userid routes both actions to a login prompt.
 */
package com.cysazo.yexiu.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_FootPrint;
import com.cysazo.yexiu.dialog.CheckBigPhoto;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.login.Login;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.ImageTools;
import com.cysazo.yexiu.untils.PostTools;
import com.cysazo.yexiu.untils.Tools;
import com.cysazo.yexiu.view.PredicateLayout;
import com.cysazo.yexiu.view.RadiusImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class FootPrintAdapter extends BaseAdapter {
    private Activity act;
    private List<Bean_FootPrint> list;
    /**
     * A null or empty value means no user is signed in; the like and reply handlers check this
     * first.
     */
    private String userid;
    //******评论******//
    private PopupWindow popupWindow;
    /**
     * Reply-popup views are null until showCommentView first runs and are replaced on each call,
     * so they always refer to the popup most recently built.
     */
    private EditText et_comment_content;
    private TextView tv_send;
    private LinearLayout ll_comment;
    private RadiusImageView iv_commentator_photo;
    /**
     * Optional view supplied by the host; it is shown again after a reply succeeds and skipped
     * when null.
     */
    private LinearLayout ll_leave_footprint;

    public FootPrintAdapter(Activity act, List<Bean_FootPrint> list, String userid, LinearLayout ll_leave_footprint) {
        this.act = act;
        this.list = list;
        this.userid = userid;
        this.ll_leave_footprint = ll_leave_footprint;
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem returns null and getItemId returns 0 for every position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = View.inflate(act, R.layout.foot_print_item, null);
            vh = new ViewHolder();
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Injection runs on each call, so the holder's fields match this convertView.
        ViewUtils.inject(vh, convertView);
        // 赋值
        final Bean_FootPrint data = list.get(position);
        Glide.with(act).load("http://img.app.example" + data.avatar).error(null).into(vh.foot_print_photo);
        vh.tv_name.setText(data.nick_name);
        // Only "男" shows the man flag; any other value, null included, shows the woman flag.
        if ("男".equals(data.sex)) {
            vh.iv_sex.setImageResource(R.drawable.man_flag);
        } else {
            vh.iv_sex.setImageResource(R.drawable.woman_flag);
        }
        if (data.is_vip) {
            vh.tv_name.setTextColor(act.getResources().getColor(R.color.red));
            vh.iv_vip.setVisibility(View.VISIBLE);
        } else {
            vh.tv_name.setTextColor(act.getResources().getColor(R.color.black));
            vh.iv_vip.setVisibility(View.GONE);
        }
        if (data.is_like) {
            vh.iv_click_like.setImageResource(R.drawable.click_like_selected);
        } else {
            vh.iv_click_like.setImageResource(R.drawable.click_like_unselected);
        }
        vh.tv_content.setText(data.CommentsDetail);
        // The strip is emptied first, both its views and its URL list, because a recycled holder
        // still holds the previous row's photos.
        if (data.pic != null && data.pic.size() > 0) {
            vh.ll_photo.removeAllViews();
            vh.photos.clear();
            for (int i = 0; i < data.pic.size(); i++) {
                vh.ll_photo.setVisibility(View.VISIBLE);
                View view = View.inflate(act, R.layout.imageview, null);
                ImageView img = (ImageView) view.findViewById(R.id.img_select_photo);
                // Local pictures use original_path as given, while remote ones prefix it with the
                // image host. photos gets the same string the image loads, in child order, so a
                // tapped index maps to its URL.
                if (data.isLocal) {
                    vh.photos.add(data.pic.get(i).original_path);
                    Glide.with(act).load(data.pic.get(i).original_path).into(img);
                } else {
                    vh.photos.add("http://img.app.example" + data.pic.get(i).original_path);
                    ImageTools.LoadImage(act, "http://img.app.example" + data.pic.get(i).original_path, img);
                }
                vh.ll_photo.addView(view);
                final ViewHolder holder = vh;
                // The same kind of listener is set on every pass; it reads holder.photos at tap
                // time and opens the viewer at the tapped position.
                vh.ll_photo.setOnItemClickListener(new PredicateLayout.OnItemClickListener() {
                    @Override
                    public void OnItemClick(View v, int pos) {
                        CheckBigPhoto bigPhoto = new CheckBigPhoto(holder.photos, act, pos, false);
                        bigPhoto.showAtLocation(holder.ll_photo, Gravity.CENTER, 0, 0);
                    }
                });
            }
        } else {
            vh.ll_photo.setVisibility(View.GONE);
        }
        vh.tv_time.setText(data.time);
        // Counts are joined to an empty string so setText receives text; a bare int would be taken
        // as a resource ID.
        vh.tv_like_number.setText("" + data.PraiseCount);
        vh.tv_message_number.setText("" + data.replycount);

        final ViewHolder holder = vh;
        vh.iv_click_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When nobody is signed in, a snackbar with a login action is shown and no request
                // is made.
                if (TextUtils.isEmpty(userid)) {
                    Tools.notifySnak(holder.iv_click_like, "未登录不能点赞", "去登录", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            act.startActivity(new Intent(act, Login.class));
                        }
                    });
                } else {
                    // A row already liked is refused locally, without a request.
                    if (data.is_like) {
                        Tools.toastMsg(act, "您已点赞");
                    } else {
                        Map<String, String> params = new HashMap<>();
                        params.put("user_id", userid);
                        // position is the getView argument fixed when this listener was created,
                        // so it names this row.
                        params.put("commentid", "" + list.get(position).CommentsID);
                        // The like request sends user_id and commentid; the reply body is parsed
                        // as JSON with status and msg fields.
                        PostTools.postData("https://api.app.example/api/Store?action=addzan", params, new PostCallBack() {
                            @Override
                            public void onBefore(Request request) {
                                super.onBefore(request);
                            }

                            @Override
                            public void onError(Call call, Exception e) {
                                super.onError(call, e);
                            }

                            @Override
                            public void onResponse(String response) {
                                super.onResponse(response);
                                Tools.debug("点赞----" + response);
                                try {
                                    JSONObject obj = new JSONObject(response);
                                    boolean status = obj.getBoolean("status");
                                    String msg = obj.getString("msg");
                                    Tools.debug("status---" + status);
                                    Tools.debug("msg" + msg);
                                    // On success the row object is changed in place and the list
                                    // redrawn, which switches the icon and raises the count, for
                                    // example from 4 to 5.
                                    if (status) {
                                        data.is_like = true;
                                        ++data.PraiseCount;
                                        FootPrintAdapter.this.notifyDataSetChanged();
                                    } else {
                                        Tools.toastMsg(act, msg);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }


                        });
                    }
                }
            }
        });
        vh.iv_leave_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {// 评论
                if (TextUtils.isEmpty(userid)) {
                    // This prompt is anchored to the like icon, the same as the like prompt.
                    Tools.notifySnak(holder.iv_click_like, "未登录不能评论", "去登录", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            act.startActivity(new Intent(act, Login.class));
                        }
                    });
                } else {
                    // Builds and shows a fresh popup, so the listener set below goes to the new
                    // send button.
                    showCommentView();
                    Glide.with(act).load("http://img.app.example" + AppPrefrence.getPhoto(act)).into(iv_commentator_photo);
                    // Rebound each time the popup opens, so send always posts for the row whose
                    // icon was tapped.
                    tv_send.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Input is trimmed, and blank or whitespace-only text is rejected with
                            // a toast.
                            String comment = et_comment_content.getText().toString().trim();
                            if (TextUtils.isEmpty(comment)) {
                                Tools.toastMsg(act, "请输入评论内容");
                            } else {
                                Map<String, String> params = new HashMap<>();
                                params.put("commentid", "" + list.get(position).CommentsID);
                                params.put("user_id", userid);
                                params.put("content", comment);
                                // The reply request sends commentid, user_id and the trimmed
                                // content.
                                PostTools.postData("https://api.app.example/api/Store?action=addcommentreply", params, new PostCallBack() {
                                    @Override
                                    public void onBefore(Request request) {
                                        super.onBefore(request);
                                    }

                                    @Override
                                    public void onError(Call call, Exception e) {
                                        super.onError(call, e);
                                    }

                                    @Override
                                    public void onResponse(String response) {
                                        super.onResponse(response);
                                        Tools.debug("提交评论--->" + response);
                                        try {
                                            JSONObject obj = new JSONObject(response);
                                            boolean status = obj.getBoolean("status");
                                            String msg = obj.getString("msg");
                                            // On success the input panel is hidden, the keyboard
                                            // closed, the host view restored and the reply count
                                            // raised (for example from 2 to 3) before redrawing.
                                            if (status) {
                                                ll_comment.setVisibility(View.GONE);
                                                Tools.closeInput(et_comment_content, act);
                                                if (ll_leave_footprint != null) {
                                                    ll_leave_footprint.setVisibility(View.VISIBLE);
                                                }
                                                ++data.replycount;
                                                FootPrintAdapter.this.notifyDataSetChanged();
                                                Tools.toastMsg(act, msg);
                                            } else {
                                                Tools.toastMsg(act, msg);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
        return convertView;
    }


    /**
     * Each field is filled with the view whose ID its annotation names.
     */
    private class ViewHolder {
        @ViewInject(R.id.foot_print_photo)
        private ImageView foot_print_photo;
        @ViewInject(R.id.tv_name)
        private TextView tv_name;
        @ViewInject(R.id.iv_sex)
        private ImageView iv_sex;
        @ViewInject(R.id.iv_vip)
        private ImageView iv_vip;
        @ViewInject(R.id.tv_content)
        private TextView tv_content;
        @ViewInject(R.id.ll_photo)
        private PredicateLayout ll_photo;
        @ViewInject(R.id.tv_time)
        private TextView tv_time;
        @ViewInject(R.id.tv_like_number)
        private TextView tv_like_number;
        @ViewInject(R.id.iv_click_like)
        private ImageView iv_click_like;
        @ViewInject(R.id.iv_leave_message)
        private ImageView iv_leave_message;
        @ViewInject(R.id.tv_message_number)
        private TextView tv_message_number;

        /**
         * Kept with the recycled view; cleared and refilled whenever the row has pictures, in the
         * same order as ll_photo's children.
         */
        private List<String> photos = new ArrayList<>();

    }


    /**
     * Inflates the reply layout into a new focusable popup at full width. With a background
     * drawable and outside touch enabled, a tap outside dismisses it. Overwrites every shared
     * popup-view field.
     */
    private void initCommentView() {
        View replayView = LayoutInflater.from(act).inflate(R.layout.foot_print_comment_input, null);
        popupWindow = new PopupWindow(replayView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(act.getResources().getDrawable(R.color.white));
        popupWindow.setOutsideTouchable(true);

        ll_comment = (LinearLayout) replayView.findViewById(R.id.ll_comment);
        iv_commentator_photo = (RadiusImageView) replayView.findViewById(R.id.iv_commentator_photo);
        et_comment_content = (EditText) replayView.findViewById(R.id.et_comment_content);
        tv_send = (TextView) replayView.findViewById(R.id.tv_send);
    }

    private void showCommentView() {
        initCommentView();
        // Focus goes to the text field before showing, so typing lands there at once.
        et_comment_content.setFocusable(true);
        et_comment_content.requestFocus();
        popupWindow.setFocusable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(ll_comment, Gravity.BOTTOM, 0, 0);
        // toggleSoftInput switches the keyboard's state, so it brings the keyboard up when it is
        // hidden.
        InputMethodManager imm = (InputMethodManager) act.getSystemService(act.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                Tools.closeInput(et_comment_content, act);
            }
        });

    }

}
