/*
 * Binds the detail page's comments to rows with a comment line and a time line. Both text views
 * are cached in a holder tag on each new row, so recycled rows skip the lookups.
 */
package com.cysazo.yexiu.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_CircleDetial;

import java.util.List;

/**
 * Comments on the circle detail page: "name: detail" (or "name 回复 other: detail") and the time.
 */
public class CircleDetialCommentAdapter extends BaseAdapter {
    private List<Bean_CircleDetial.CommentList> dataList;
    private Activity activity;

    public CircleDetialCommentAdapter(List<Bean_CircleDetial.CommentList> dataList, Activity activity) {
        this.dataList = dataList;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A new row gets its holder attached with setTag. Every row this adapter creates passes
        // through this branch first, so a recycled row always carries a holder.
        if (convertView == null) {
            holder = new Holder();
            convertView = View.inflate(activity, R.layout.circle_detial_comment_item, null);
            holder.txtComment = (TextView) convertView.findViewById(R.id.txt_comment);
            holder.txtTime = (TextView) convertView.findViewById(R.id.txt_time);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        Bean_CircleDetial.CommentList comment = dataList.get(position);
        // A null or empty replyusername means a plain comment; otherwise the reply target sits
        // between the two names.
        if (TextUtils.isEmpty(comment.replyusername)) {
            holder.txtComment.setText(comment.name + ": " + comment.detail);
        } else {
            holder.txtComment.setText(comment.name + " 回复 " + comment.replyusername + ": " + comment.detail);
        }
        // add_time is shown exactly as the bean holds it, with no formatting.
        holder.txtTime.setText(comment.add_time);
        return convertView;
    }

    /**
     * Holds the two text views of one row between bindings.
     */
    class Holder {
        private TextView txtComment;
        private TextView txtTime;
    }
}
