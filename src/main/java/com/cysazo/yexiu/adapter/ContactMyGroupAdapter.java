/*
 * Binds my group's contacts to RecyclerView rows. onCreateViewHolder inflates
 * contact_my_group_item into a ViewHolder that finds the avatar and name views once, and
 * onBindViewHolder fills them from each contact's user_info.
 */
package com.cysazo.yexiu.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_ContactPerson;
import com.cysazo.yexiu.untils.ImageTools;

import java.util.List;

/**
 * Rows of my group: avatar and nick name.
 */
public class ContactMyGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Bean_ContactPerson.ContactPerson> mValues;
    private Activity activity;

    public ContactMyGroupAdapter(List<Bean_ContactPerson.ContactPerson> items, Activity activity) {
        mValues = items;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent and false gives the view the parent's layout params without
        // adding it; RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_my_group_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This cast holds because onCreateViewHolder only ever returns this adapter's ViewHolder.
        ViewHolder mHolder = (ViewHolder) holder;
        Bean_ContactPerson.ContactPerson contactPerson = mValues.get(position);
        mHolder.txtName.setText(contactPerson.user_info.nick_name);
        // The avatar is loaded as a round image from the fixed host prefix plus user_info.headUrl.
        // user_info must be non-null for every contact, since it is read without a check.
        ImageTools.LoadCircleImage(activity, "http://img.example" + contactPerson.user_info.headUrl, mHolder.imgPhoto);
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView imgPhoto;
        public final TextView txtName;

        public ViewHolder(View mView) {
            super(mView);
            imgPhoto = (ImageView) mView.findViewById(R.id.img_user_photo);
            txtName = (TextView) mView.findViewById(R.id.txt_user_name);
        }
    }
}
