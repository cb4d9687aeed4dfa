/*
 * Renders a list of strings as rows with a selection marker, picking which row is marked from one
 * of three shared selection indexes in CommonUntilities according to flag and type. Rows are
 * recycled by reusing convertView, and each branch sets the marker visible on the matching row and
 * invisible on every other. Only the two flag-0 branches also switch the text between green and
 * black.
 */
package com.cysazo.yexiu.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysazo.yexiu.R;
import com.cysazo.yexiu.untils.CommonUntilities;

import java.util.List;

/**
 * 工作
 */
public class JobChoiceAdapter extends BaseAdapter {

    /**
     * Used both to inflate rows and to look up colour resources.
     */
    private Activity act;
    private List<String> jobList;
    private int flag;//flag为0时按type标记选中项，其他值按工作选择标记
    private int type;//type为0时表示直选，1时表示智能匹配
    public JobChoiceAdapter(List<String> jobList, Activity act, int flag, int type) {
        this.jobList = jobList;
        this.act = act;
        this.flag = flag;
        this.type = type;
    }

    @Override
    public int getCount() {
        return jobList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so callers must read the text from the list they passed
        // in.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is reused when given, but both children are looked up again on every bind
        // because no holder is stored.
        View vv;
        if (convertView == null) {
            vv = View.inflate(act, R.layout.job_item, null);
        } else {
            vv = convertView;
        }
        TextView tvItem = (TextView) vv.findViewById(R.id.tv_item);
        ImageView img = (ImageView) vv.findViewById(R.id.iv_selected);
        tvItem.setText(jobList.get(position));
        // For example flag 0 with type 1 reaches the second branch and uses SMART_SELECT_POS,
        // while any non-zero flag uses JOB_SELECT_POS whatever type is.
        if(flag == 0 && type ==0){
            if (CommonUntilities.TYPE_SELECT_POS == position) {
                img.setVisibility(View.VISIBLE);
                tvItem.setTextColor(act.getResources().getColor(R.color.green));
            } else {
                tvItem.setTextColor(act.getResources().getColor(R.color.black));
                // INVISIBLE rather than GONE keeps the marker's space, so the text stays aligned
                // across rows.
                img.setVisibility(View.INVISIBLE);
            }
        }else if(flag == 0){
            if (CommonUntilities.SMART_SELECT_POS == position) {
                img.setVisibility(View.VISIBLE);
                tvItem.setTextColor(act.getResources().getColor(R.color.green));
            } else {
                tvItem.setTextColor(act.getResources().getColor(R.color.black));
                img.setVisibility(View.INVISIBLE);
            }
        }else {
            // In this mode only the marker changes; the text colour is never set.
            if (CommonUntilities.JOB_SELECT_POS == position) {
                img.setVisibility(View.VISIBLE);
            } else {
                img.setVisibility(View.INVISIBLE);
            }
        }
        return vv;
    }

}
