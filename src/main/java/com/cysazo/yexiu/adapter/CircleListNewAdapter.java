/*
 * Binds a feed of circle posts into ListView rows built from circle_list_item, with a ViewHolder
 * tag caching each row's views. Each bind shows the poster's details, expandable text, address,
 * popularity, a photo grid, the users who praised the post and at most six comments, and wires
 * taps to the detail, profile and photo viewer screens. Report, delete, praise and comment actions
 * are passed to the OnLongItemClickLitener, which is expected to be set before rows are tapped. A
 * praise tap edits the item in place, calls back, then rebinds all rows with notifyDataSetChanged.
 * initComent and showComent build and show a reply input popup.
 */
package com.cysazo.yexiu.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_CircleList;
import com.cysazo.yexiu.bean.Bean_ThemePartyDetial;
import com.cysazo.yexiu.dialog.CheckBigPhoto;
import com.cysazo.yexiu.found.CircleDetial;
import com.cysazo.yexiu.login.Login;
import com.cysazo.yexiu.mine.PersonalPage;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.ImageTools;
import com.cysazo.yexiu.untils.Tools;
import com.cysazo.yexiu.view.ExpandableTextView;
import com.cysazo.yexiu.view.FlushImageView;
import com.cysazo.yexiu.view.LinearLayoutForListView;
import com.cysazo.yexiu.view.PredicateLayout;
import com.cysazo.yexiu.view.RadiusImageView;

import java.util.ArrayList;
import java.util.List;

public class CircleListNewAdapter extends BaseAdapter {

    /**
     * The feed items; setData swaps this reference and addDatas appends to it, and neither calls
     * notifyDataSetChanged, so the list only redraws when that is called.
     */
    private List<Bean_CircleList.CircleList> mValues;
    /**
     * Expanded or collapsed state of each post's text, keyed by list position and handed to
     * ExpandableTextView on every bind so a recycled row shows the state of the item it now holds.
     */
    private final SparseBooleanArray collapsedStatus;
    private OnLongItemClickLitener mOnItemClickLitener;
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * Inline comment limit: at this many comments or more the row cuts the list and shows the
     * load-more frame.
     */
    private int commentCount = 6;
    /**
     * These four are created by initComent and replaced on every showComent call.
     */
    private PopupWindow popupWindow;
    private LinearLayout llReplay;
    private EditText replayContent;
    private Button send;

    public CircleListNewAdapter(List<Bean_CircleList.CircleList> items, Activity activity) {
        mValues = items;
        this.activity = activity;
        collapsedStatus = new SparseBooleanArray();
        inflater = LayoutInflater.from(activity);
    }

    public void setOnLongItemClickLitener(OnLongItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public void setData(List<Bean_CircleList.CircleList> datas) {
        mValues = datas;
    }

    public void addDatas(List<Bean_CircleList.CircleList> datas) {
        mValues.addAll(datas);
    }

    @Override
    public int getCount() {
        return mValues.size();
    }

    @Override
    public Object getItem(int position) {
        return mValues.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.circle_list_item, null);
            mHolder = new ViewHolder(convertView);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        // Final so the click listeners below read the same item this row was bound to.
        final Bean_CircleList.CircleList circleList = mValues.get(position);

        /**
         * 举报点击监听
         */
        if(mOnItemClickLitener  != null) {
            // The report listener is attached only when a callback has been set.
            mHolder.imgReport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickLitener.onReportClick(v,position);
                }
            });
        }
        // Opens the post detail with startActivityForResult under request code 1, passing the item
        // id as "id" and the row position as "pos".
        mHolder.flLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CircleDetial.class);
                intent.putExtra("id", mValues.get(position).id);
                intent.putExtra("pos", position);
                activity.startActivityForResult(intent, 1);
            }
        });
        /**
         * 删除点击监听
         */
        mHolder.txtDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickLitener.onDeleteClick(v,position);
            }
        });
        // Final copy so the anonymous listeners can reach this row's views.
        final ViewHolder holder = mHolder;
        /**
         * 点赞点击监听
         */
        mHolder.llPraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a login the tap only shows a snackbar whose action opens Login; the
                // model is left unchanged.
                if(!AppPrefrence.getIsLogin(activity)){
                    //跳登录
                    Tools.notifySnak(holder.flLoadMore, "登录之后才能进行点赞", "去登录", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.startActivity(new Intent(activity, Login.class));
                        }
                    });
                }else{
                    //点赞或者取消点赞
                    if(holder.imgPraise.isEnabled()){
                        // Finds the current user's entry by id and removes it from the model and
                        // from llPraiseContent at the same index, which requires those child views
                        // to be in list order. If no entry matches, only the count below changes.
                        for (int i = 0; i < circleList.praiselist.size(); i++) {
                            if (TextUtils.equals(AppPrefrence.getUserId(activity), circleList.praiselist.get(i).user.id)) {
                                circleList.praiselist.remove(i);
                                circleList.ispraise = false;
                                holder.llPraiseContent.removeViewAt(i);
                                break;
                            }
                        }
                        // The count is clamped at zero: a count of 0 stays 0 instead of dropping
                        // to -1.
                        circleList.praise_count--;
                        if(circleList.praise_count < 0){
                            circleList.praise_count = 0;
                        }
                    }else{
                        // Builds a praise entry for the current user from the stored avatar and id
                        // and appends it, creating the list when the item had none.
                        Bean_ThemePartyDetial.User user = new Bean_ThemePartyDetial.User();
                        user.avatar = AppPrefrence.getPhoto(activity);
                        user.id = AppPrefrence.getUserId(activity);
                        Bean_CircleList.PraiseList praiseList  = new Bean_CircleList.PraiseList();
                        praiseList.user = user;
                        if (circleList.praiselist == null) {
                            circleList.praiselist = new ArrayList<>();
                        }
                        circleList.praiselist.add(praiseList);
                        circleList.ispraise = true;
                        circleList.praise_count ++;
                    }
                    /**
                     * 点赞回调
                     */
                    mOnItemClickLitener.onPraiseClick(v,position,holder.imgPraise.isEnabled());
                    if(circleList.praiselist != null && circleList.praiselist.size() > 0){
                        holder.llPraiseParent.setVisibility(View.VISIBLE);
                    }else{
                        holder.llPraiseParent.setVisibility(View.GONE);
                    }

                    // Rebinds every row, which re-applies imgPraise's enabled state from ispraise
                    // and rebuilds the praise user list.
                    notifyDataSetChanged();
                }
            }
        });
        /**
         * 评论点击监听
         */
        mHolder.txtComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 as the child position marks a comment on the post itself; taps on a listed
                // comment pass that comment's index instead.
                mOnItemClickLitener.onCommentClick(v,position,-1);
            }
        });

        /**
         * 地址
         */
        if (TextUtils.isEmpty(circleList.address)) {
            // INVISIBLE rather than GONE, so the address slot keeps its space.
            mHolder.txtPoint.setVisibility(View.INVISIBLE);
        } else {
            mHolder.txtPoint.setVisibility(View.VISIBLE);
            mHolder.txtPoint.setText(circleList.address);
        }

        /**
         * 热度
         */
        mHolder.txtPreview.setText("" + circleList.popularity);

        /**
         * 可展开的圈子内容
         */
        mHolder.txtCircleContent.setText(circleList.detail, collapsedStatus, position);

        /**
         * 发表日期
         */
        mHolder.txtDate.setText(circleList.add_time);

        /**
         * 评论数
         */
        mHolder.txtComment.setText("" + circleList.comment_count);

        /**
         * 赞数
         */
        mHolder.txtPraise.setText("" + circleList.praise_count);

        /**
         * 删除和举报
         */
        if (TextUtils.equals(AppPrefrence.getUserId(activity), circleList.user_id)) {
            mHolder.imgReport.setVisibility(View.GONE);
            mHolder.txtDel.setVisibility(View.VISIBLE);
        } else {
            mHolder.imgReport.setVisibility(View.VISIBLE);
            mHolder.txtDel.setVisibility(View.GONE);
        }


        /**
         * 是否已经点赞
         */
        if (circleList.ispraise) {
            mHolder.imgPraise.setEnabled(true);
        } else {
            mHolder.imgPraise.setEnabled(false);
        }

        /**
         * 发表人信息
         */
        mHolder.txtUserInfo.setText(circleList.userdetail.age + "  " + circleList.userdetail.constellation);
        mHolder.txtUserName.setText(circleList.userdetail.nick_name);

        // As in the other row layouts, sex is shown through imgSex's enabled state, disabled for
        // "女".
        if (TextUtils.equals(circleList.userdetail.sex, "女")) {
            mHolder.imgSex.setEnabled(false);
        } else {
            mHolder.imgSex.setEnabled(true);
        }

        if (circleList.userdetail.is_vip) {
            mHolder.txtUserName.setTextColor(activity.getResources().getColor(R.color.red));
            mHolder.imgVip.setVisibility(View.VISIBLE);
        } else {
            mHolder.txtUserName.setTextColor(activity.getResources().getColor(R.color.black));
            mHolder.imgVip.setVisibility(View.GONE);
        }
        // The avatar path is appended to the image host; tapping the avatar opens the poster's
        // PersonalPage.
        ImageTools.LoadCircleImage(activity, "http://img.photo-host.example" + circleList.userdetail.avatar, mHolder.imgUserPhoto);
        mHolder.imgUserPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, PersonalPage.class).putExtra("user_id", circleList.user_id));
            }
        });

        /**
         * 最新评论 ，6条及以上时只显示前6条并显示查看全部
         */
        if (circleList.commentlist != null && circleList.commentlist.size() > 0) {
            mHolder.llCommentParent.setVisibility(View.VISIBLE);
            // size > commentCount - 1 means six or more: 6 comments keep all six and show load
            // more, 9 are cut to the first six. The item's commentlist is replaced by that
            // sublist, so later binds of this item see at most six.
            if(circleList.commentlist.size() > commentCount - 1){
                mHolder.flLoadMore.setVisibility(View.VISIBLE);
                circleList.commentlist = circleList.commentlist.subList(0,commentCount);
            }else{
                mHolder.flLoadMore.setVisibility(View.GONE);
            }
            // A new comment adapter is created on each bind from the possibly shortened list.
            mHolder.llCommentContent.setAdapter(new CircleCommentAdapter(circleList.commentlist, activity));
        } else {
            mHolder.llCommentParent.setVisibility(View.GONE);
            mHolder.flLoadMore.setVisibility(View.GONE);
        }

        // Copy of the row position, because the callback's own position parameter shadows it and
        // carries the comment index.
        final int parentPos = position;
        /**
         * 评论点击 parentPos 父item的位置，position 子item的位置
         */
        mHolder.llCommentContent.setOnItemClickListener(new LinearLayoutForListView.OnItemClickListener() {
            @Override
            public void onItemClicked(View v, Object obj, int position) {
                mOnItemClickLitener.onCommentClick(v,parentPos,position);
            }
        });

        /**
         * 图片集合
         */
        int screenWide = Tools.getScreenWide(activity);
        screenWide = (screenWide - Tools.dip2px(activity, 50)) / 3;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWide, screenWide);
        // Cleared on each bind because a recycled row still holds the previous item's thumbnails.
        mHolder.llPicContent.removeAllViews();
        // Full URLs for this row, built fresh each bind and captured by the photo click listener
        // so the viewer opens on the tapped index.
        final List<String> photoList = new ArrayList<>();
        if (circleList.albumslist != null && circleList.albumslist.size() > 0) {
            mHolder.llPicContent.setVisibility(View.VISIBLE);
            for (int i = 0; i < circleList.albumslist.size(); i++) {
                View view = inflater.inflate(R.layout.circle_image, null);
                FlushImageView imageView = (FlushImageView) view.findViewById(R.id.img_flush);
                imageView.setLayoutParams(params);
                // Both branches load the same URL at the same square size with full disk caching
                // and add it to photoList.
                if(TextUtils.equals(circleList.isPublish,"1")){
                    Glide.with(activity)
                            .load("http://img.photo-host.example" + circleList.albumslist.get(i).original_path)
                            .override(screenWide, screenWide)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(imageView);
                    photoList.add("http://img.photo-host.example" + circleList.albumslist.get(i).original_path);
                }else{
                    photoList.add("http://img.photo-host.example" + circleList.albumslist.get(i).original_path);
                    Glide.with(activity)
                            .load("http://img.photo-host.example" + circleList.albumslist.get(i).original_path)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .override(screenWide, screenWide)
                            .into(imageView);
                }

                mHolder.llPicContent.addView(view);
            }
        } else {
            mHolder.llPicContent.setVisibility(View.GONE);
        }

        /**
         * 照片点击监听
         */
        mHolder.llPicContent.setOnItemClickListener(new PredicateLayout.OnItemClickListener() {
            @Override
            public void OnItemClick(View v, int position) {
                // Opens the large photo viewer centred over the grid, starting at the tapped
                // image.
                CheckBigPhoto checkBigPhoto = new CheckBigPhoto(photoList, activity, position,false);
                checkBigPhoto.showAtLocation(holder.llPicContent, Gravity.CENTER, 0, 0);
            }
        });
        /**
         * 赞用户列表
         */
        if (circleList.praiselist != null && circleList.praiselist.size() > 0) {
            // Views are removed before the new adapter is set so a recycled row does not keep the
            // previous item's praise avatars.
            mHolder.llPraiseParent.setVisibility(View.VISIBLE);
            mHolder.llPraiseContent.removeAllViews();
            mHolder.llPraiseContent.setAdapter(new CirclePraiseAdapter(circleList.praiselist, activity));
        } else {
            mHolder.llPraiseParent.setVisibility(View.GONE);
        }

        /**
         * 赞用户点击监听
         */
        mHolder.llPraiseContent.setOnItemClickListener(new PredicateLayout.OnItemClickListener() {
            @Override
            public void OnItemClick(View v, int position) {
                // praiselist is read at click time, so it reflects additions and removals made by
                // praise taps.
                activity.startActivity(new Intent(activity, PersonalPage.class).putExtra("user_id", circleList.praiselist.get(position).user.id));
            }
        });

        /**
         * 赞和评论的分割线
         */
        if ((circleList.praiselist != null && circleList.praiselist.size() > 0)
                && (circleList.commentlist != null && circleList.commentlist.size() > 0)) {
            mHolder.imgCommentLine.setVisibility(View.VISIBLE);
        } else {
            mHolder.imgCommentLine.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Builds a full-width, focusable reply popup with a white background that closes on outside
     * touches; each call replaces the previous popup and its views.
     */
    protected void initComent(ViewHolder holder) {
        View replayView = LayoutInflater.from(activity).inflate(R.layout.itcircle_replay_input,null);
        popupWindow = new PopupWindow(replayView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.color.white));
        popupWindow.setOutsideTouchable(true);
        llReplay = (LinearLayout) replayView.findViewById(R.id.ll_replay);
        replayContent = (EditText) replayView.findViewById(R.id.edt_replay_content);
        send = (Button) replayView.findViewById(R.id.btn_send);
    }

    /**
     * Shows the reply popup at the bottom of the screen; a non-empty string becomes the name in
     * the "回复 " hint.
     */
    protected void showComent(String string, ViewHolder holder, List<Bean_CircleList.CommentList> comentArrayList) {
        initComent(holder);
        replayContent.setFocusable(true);// 设置接收焦点
        replayContent.requestFocus();// 获取焦点
        if (!TextUtils.isEmpty(string)) {
            replayContent.setHint("回复 " + string);
        }
        popupWindow.setFocusable(true);
        //软件键盘和你的popupWindow内容发生冲突时
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(llReplay, Gravity.BOTTOM, 0, 0);//设置layout在PopupWindow中显示的位置
        final InputMethodManager m = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard state, opening it here; the dismiss listener flips it
        // back to hide it.
        m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        //设置popupWindow消失事件
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); // 取消键盘
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty reply text only shows a toast.
                if (TextUtils.isEmpty(replayContent.getText().toString())) {
                    Toast.makeText(activity, "评论内容不能为空~", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Holds every view of circle_list_item, looked up once per inflated row.
     */
    public class ViewHolder {
        public View mView; //全部View
        public RadiusImageView imgUserPhoto; //用户头像
        public ImageView imgSex; //性别
        public ImageView imgVip; //是否是VIP
        public TextView txtPoint;  //地址
        public ExpandableTextView txtCircleContent;//圈子内容
        public TextView txtComment;//圈子评论
        public TextView txtDate;//发布时间
        public TextView txtPraise;//赞数量
        public TextView txtPreview; //热度
        public TextView txtUserInfo;  //用户信息  年龄和星座
        public TextView txtUserName; //用户名
        public TextView txtLoadMore;  //加载更多评论 按钮
        public LinearLayout llPraise; //赞按钮
        public ImageView imgPraise;   //赞图标
        public LinearLayout llPraiseParent;//赞用户父布局
        public LinearLayout llCommentParent;//评论父布局
        public PredicateLayout llPicContent;//图片集合
        public PredicateLayout llPraiseContent;//赞用户集合
        public LinearLayoutForListView llCommentContent; //评论列表集合
        public FrameLayout  flLoadMore ; //加载更多
        public FrameLayout  imgReport;   //举报按钮
        public TextView txtDel; //删除
        public ImageView imgCommentLine; //赞和评论的分割线

        public ViewHolder(View view) {
            mView = view;
            imgUserPhoto = (RadiusImageView) mView.findViewById(R.id.img_user_photo);
            imgUserPhoto.setType(0);
            imgSex = (ImageView) mView.findViewById(R.id.img_sex);
            imgVip = (ImageView) mView.findViewById(R.id.img_vip);
            txtPoint = (TextView) mView.findViewById(R.id.txt_point);
            txtCircleContent = (ExpandableTextView) mView.findViewById(R.id.expand_text_view);
            txtComment = (TextView) mView.findViewById(R.id.txt_circle_comment);
            txtDate = (TextView) mView.findViewById(R.id.txt_post_date);
            txtPraise = (TextView) mView.findViewById(R.id.txt_circle_praise);
            txtPreview = (TextView) mView.findViewById(R.id.txt_preview_count);
            txtUserInfo = (TextView) mView.findViewById(R.id.txt_user_info);
            txtUserName = (TextView) mView.findViewById(R.id.txt_user_name);
            txtLoadMore = (TextView) mView.findViewById(R.id.txt_load_more_comment);
            llPraise = (LinearLayout) mView.findViewById(R.id.ll_circle_praise);
            imgPraise = (ImageView) mView.findViewById(R.id.img_circle_praise);
            llPraiseParent = (LinearLayout) mView.findViewById(R.id.ll_praise_parent);
            llCommentParent = (LinearLayout) mView.findViewById(R.id.ll_comment_parent);
            llPicContent = (PredicateLayout) mView.findViewById(R.id.ll_pic_content);
            llPraiseContent = (PredicateLayout) mView.findViewById(R.id.ll_praise_content);
            llCommentContent = (LinearLayoutForListView) mView.findViewById(R.id.ll_comment_content);
            flLoadMore = (FrameLayout ) mView.findViewById(R.id.fl_load_more);
            // Starts hidden; getView shows it only for items with six or more comments.
            flLoadMore.setVisibility(View.GONE);
            imgReport = (FrameLayout ) mView.findViewById(R.id.fl_report);
            txtDel = (TextView) mView.findViewById(R.id.txt_delete);
            imgCommentLine = (ImageView) mView.findViewById(R.id.img_comment_praise_line);
        }
    }


    /**
     * Row action callbacks: parentPosition is the feed row, postion is a comment index or -1 for
     * the post itself, and isPraise is the praise state before the tap.
     */
    public interface OnLongItemClickLitener {
        void onLongItemClick(View view, int position);
        void onCommentClick(View view, int parentPosition, int postion);
        void onPraiseClick(View view, int position,boolean isPraise);
        void onReportClick(View view,int position);
        void onDeleteClick(View view,int position);
    }

}
