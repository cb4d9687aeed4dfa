/*
 * Binds a RecyclerView of users, each row showing avatar, name, VIP mark, sex icon, age with
 * constellation, and a follow toggle. onBindViewHolder reads the login state and each item's
 * is_friend to set the holder's flag and follow label, and it hides the toggle on the current
 * user's own row. A tap on the toggle either asks the user to log in or, depending on flag, calls
 * addFocus or cancleFocus. Those methods post to the server and, only when the parsed reply has a
 * true status, update the holder and, through setFriend, every list item with that user id. The
 * list is shared with the caller, and setData and addDatas change it without notifying the view.
 */
package com.cysazo.yexiu.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_ComePerson;
import com.cysazo.yexiu.bean.Bean_SimpleMsg;
import com.cysazo.yexiu.dialog.PostResultPop;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.login.Login;
import com.cysazo.yexiu.mine.PersonalPage;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.PostTools;
import com.cysazo.yexiu.untils.Tools;
import com.cysazo.yexiu.view.RadiusImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class ComePersonListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list shared with the caller; addDatas appends into it and setFriend edits its items
     * in place.
     */
    private List<Bean_ComePerson.Bean_Come> mValues;
    private Activity activity;
    /**
     * Optional; when it is null, onBindViewHolder attaches neither the row click nor the follow
     * click, so the follow toggle does nothing.
     */
    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public ComePersonListAdapter(List<Bean_ComePerson.Bean_Come> items,
                                 Activity activity) {
        mValues = items;
        this.activity = activity;
    }

    /**
     * Replaces only the list reference; the caller must notify the RecyclerView afterwards before
     * the change shows.
     */
    public void setData(List<Bean_ComePerson.Bean_Come> datas) {
        mValues = datas;
    }

    /**
     * Appends in place to the current list; the caller must notify the view of the inserted items.
     */
    public void addDatas(List<Bean_ComePerson.Bean_Come> datas) {
        mValues.addAll(datas);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        // Inflated against parent but not attached, so the parent's layout params apply while
        // RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.join_person_white_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 final int position) {
        final ViewHolder mHolder = (ViewHolder) holder;
        final Bean_ComePerson.Bean_Come joinPerson = mValues.get(position);

        // The user id is compared as a string, so user_id 42 becomes "42"; when it equals the
        // stored id of the logged-in user the row is their own and the follow toggle is hidden.
        if (TextUtils.equals(AppPrefrence.getUserId(activity), ""
                + joinPerson.user_id)) {
            mHolder.llFollow.setVisibility(View.GONE);
        } else {
            mHolder.llFollow.setVisibility(View.VISIBLE);
        }

        // 事件响应
        if (mOnItemClickLitener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is read at click time, so the callback gets the row's
                    // current position rather than the one captured at bind.
                    int pos = holder.getLayoutPosition();
                    mOnItemClickLitener.onItemClick(holder.itemView, pos);
                }
            });



            // 关注
            mHolder.llFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logged-out users get a snackbar whose action opens Login, and no request is
                    // sent.
                    if (!AppPrefrence.getIsLogin(activity)) {
                        // 去登陆
                        Tools.notifySnak(mHolder.imgPhoto, "未登录不能查看", "去登录",
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View view) {
                                        activity.startActivity(new Intent(activity,Login.class));
                                    }
                                });
                    } else {
                        // 2 表示加关注，否则取消关注
                        if (mHolder.flag == 2) {
                            // flag comes from the last bind or the last successful request: 2
                            // means not yet followed, so the tap follows; any other value,
                            // including 1, unfollows.
                            addFocus(mHolder, "" + joinPerson.user_id);
                        } else {
                            cancleFocus(mHolder, "" + joinPerson.user_id);
                        }
                    }
                }
            });

        }

        // 登录才有可能关注
        if (AppPrefrence.getIsLogin(activity)) {
            // flag mirrors is_friend here so the click handler knows which request to send.
            if (joinPerson.is_friend) {
                mHolder.flag = 1;
                // 关注图标状态
                mHolder.imgFollow.setEnabled(true);
                // txtFollow---已关注
                mHolder.txtFollow.setText("已关注");
                mHolder.txtFollow.setTextColor(activity.getResources().getColor(R.color.textLight));
            } else {
                mHolder.flag = 2;
                // 关注图标状态
                mHolder.imgFollow.setEnabled(false);
                // txtFollow---加关注
                mHolder.txtFollow.setText("加关注");
                mHolder.txtFollow.setTextColor(activity.getResources().getColor(R.color.green));
            }
        }else {
            // 关注图标状态
            mHolder.imgFollow.setEnabled(false);
            // txtFollow---加关注
            mHolder.txtFollow.setText("加关注");
            mHolder.txtFollow.setTextColor(activity.getResources().getColor(R.color.green));
        }

        // 显示Vip
        if (joinPerson.is_vip) { // Vip
            // Both branches set the name color and the VIP icon's visibility, so a recycled holder
            // never keeps the previous row's look.
            mHolder.txtName.setTextColor(activity.getResources().getColor(R.color.red));
            mHolder.imgVip.setVisibility(View.VISIBLE);
        } else {
            mHolder.imgVip.setVisibility(View.GONE);
            mHolder.txtName.setTextColor(activity.getResources().getColor(R.color.black));
        }

        // 显示用户名
        mHolder.txtName.setText(joinPerson.nick_name);

        // 显示用户性别
        if (TextUtils.equals(joinPerson.sex, "女")) {
            // Only the exact value 女 (female) selects the disabled state of the sex icon; any
            // other value, including null, selects the enabled state.
            mHolder.imgSex.setEnabled(false);
        } else {
            mHolder.imgSex.setEnabled(true);
        }

        // 显示用户头像
        Glide.with(activity)
                .load("http://img.photohost.example" + joinPerson.avatar)
                .error(null)
                .into(mHolder.imgPhoto);

        // A null constellation leaves the age and a trailing space, so age 25 shows "25 ";
        // otherwise the constellation follows that space.
        if (joinPerson.constellation == null) {
            mHolder.txtInfo.setText(joinPerson.age + " ");
        } else {
            mHolder.txtInfo.setText(joinPerson.age + " " + joinPerson.constellation);
        }

        // 跳转到个人主页用
        mHolder.imgPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the personal page and passes the user id as a string extra under user_id.
                activity.startActivity(new Intent(activity, PersonalPage.class).putExtra("user_id", "" + joinPerson.user_id));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Caches the row's views once for each inflated layout; flag carries the follow state from
     * bind to click.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public View mView;
        public final RadiusImageView imgPhoto;
        public final TextView txtName;
        public final TextView txtInfo;
        public final ImageView imgSex;
        public final TextView txtFollow;
        public final LinearLayout llFollow;
        public final ImageView imgFollow;
        public final ImageView imgVip; // vip标记

        /**
         * Set by onBindViewHolder and by the two request callbacks; it stays 0 on a fresh holder
         * until a logged-in bind.
         */
        public int flag;// 1 已关注 2 加关注

        public ViewHolder(View view) {
            super(view);
            mView = view;
            imgPhoto = (RadiusImageView) mView.findViewById(R.id.img_user_photo);
            // 设置成圆形
            imgPhoto.setType(0);
            txtName = (TextView) mView.findViewById(R.id.txt_user_name);
            txtInfo = (TextView) mView.findViewById(R.id.txt_user_info);
            txtFollow = (TextView) mView.findViewById(R.id.txt_follow);
            llFollow = (LinearLayout) mView.findViewById(R.id.ll_follow);
            imgFollow = (ImageView) mView.findViewById(R.id.img_follow);
            imgSex = (ImageView) mView.findViewById(R.id.img_sex);
            imgVip=(ImageView)mView.findViewById(R.id.img_vip);
        }
    }

    // 响应事件
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    /**
     * Posts the login token and friend id to the follow action and parses the reply as
     * Bean_SimpleMsg; only a true data.status changes the UI and the list. An empty reply or a
     * call to onError leaves everything as it was.
     */
    private void addFocus(final ViewHolder vh, final String id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", AppPrefrence.getToken(activity));
        Tools.debug("加关注friend---" + id);
        params.put("friend_id", id);

        PostTools.postData("https://api.photohost.example/api/Member/?action=addattention", params, new PostCallBack() {
            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);
            }

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("添加关注---" + response);

                if (!TextUtils.isEmpty(response)) {
                    Bean_SimpleMsg info = new Gson().fromJson(response, Bean_SimpleMsg.class);
                    if (info.data.status) {
                        // 添加成功
                        new PostResultPop(activity, vh.imgPhoto,
                                R.drawable.icon_right, "添加关注成功", "").showPop();
                        vh.flag = 1;
                        // Updating the list items keeps the followed state when the holder is
                        // recycled and bound again; the holder's own views are updated directly
                        // below.
                        setFriend(id, true);
                        vh.txtFollow.setText("已关注");
                        vh.imgFollow.setEnabled(true);
                        vh.txtFollow.setTextColor(activity.getResources().getColor(R.color.textLight));
                    }
                }
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
            }
        });

    }

    /**
     * Sets is_friend on every item whose user_id, as a string, equals id; duplicate rows of one
     * user are all updated, and with no match the list is unchanged.
     */
    private void setFriend(String id, boolean isFriend) {
        for (Bean_ComePerson.Bean_Come item : mValues) {
            if (TextUtils.equals(id, "" + item.user_id)) {
                item.is_friend = isFriend;
            }
        }
    }

    /**
     * Same flow as addFocus for the unfollow action, with an added type parameter of 1; on success
     * it sets flag to 2 and restores the green follow label.
     */
    private void cancleFocus(final ViewHolder vh, final String id) {
        // 取消关注
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", AppPrefrence.getToken(activity));
        params.put("friend_id", id);
        Tools.debug("取消--id--" + id);
        Tools.debug("我自己的id---" + AppPrefrence.getUserId(activity));
        params.put("type", "1");
        PostTools.postData("https://api.photohost.example/api/Member/?action=unattention", params,
                new PostCallBack() {
                    @Override
                    public void onError(Call call, Exception e) {
                        super.onError(call, e);
                    }

                    @Override
                    public void onResponse(String response) {
                        super.onResponse(response);
                        Tools.debug("取消关注---" + response);

                        if (!TextUtils.isEmpty(response)) {
                            Bean_SimpleMsg info = new Gson().fromJson(
                                    response, Bean_SimpleMsg.class);
                            if (info.data.status) {
                                // 取消成功
                                new PostResultPop(activity, vh.imgPhoto,
                                        R.drawable.icon_right, "取消关注成功", "").showPop();
                                vh.flag = 2;
                                setFriend(id, false);
                                vh.txtFollow.setText("加关注");
                                vh.imgFollow.setEnabled(false);
                                vh.txtFollow.setTextColor(activity.getResources().getColor(R.color.green));
                            }
                        }
                    }

                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                    }
                });
    }
}
