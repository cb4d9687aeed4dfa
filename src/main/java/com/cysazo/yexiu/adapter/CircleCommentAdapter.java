/*
 * Turns each comment of a circle-list entry into one line of text, naming the reply target only
 * when the comment answers someone. The list is held by reference, so the caller changes it and
 * then notifies the adapter to refresh.
 */
package com.cysazo.yexiu.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_CircleList;

import java.util.List;

/**
 * Comments under a circle in the circle list: "name: detail", or "name 回复 other: detail".
 */
public class CircleCommentAdapter extends BaseAdapter {
    private List<Bean_CircleList.CommentList> dataList;
    private Activity activity;

    public CircleCommentAdapter(List<Bean_CircleList.CommentList> dataList, Activity activity) {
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
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.circle_comment_item, null);
        }
        Bean_CircleList.CommentList comment = dataList.get(position);
        TextView txtComment = (TextView) convertView.findViewById(R.id.txt_comment);
        // TextUtils.isEmpty is true for both null and "", so either one means a plain comment. For
        // example, name "A", replyusername "B" and detail "hi" give "A 回复 B: hi".
        if (TextUtils.isEmpty(comment.replyusername)) {
            txtComment.setText(comment.name + ": " + comment.detail);
        } else {
            txtComment.setText(comment.name + " 回复 " + comment.replyusername + ": " + comment.detail);
        }
        return convertView;
    }
}
