/*
 * Backs an AdapterView with a list of PartyList entries, reporting the list's size and items.
 * getView inflates theme_party_list_item only when it is given no view to recycle. On that path it
 * looks up the child views once, stores them in a Holder, and attaches the Holder as the view's
 * tag. Recycled views get their Holder back from the tag instead of searching again.
 */
package com.cysazo.yexiu.adapter;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_PartyList;
import com.cysazo.yexiu.view.FlushImageView;

import java.util.List;

public class CityPartyListAdapter extends BaseAdapter {

    private List<Bean_PartyList.PartyList> dataList;
    private Fragment context;

    public CityPartyListAdapter(List<Bean_PartyList.PartyList> dataList,
                                Fragment context) {
        this.dataList = dataList;
        this.context = context;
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
    public View getView(int position, View view, ViewGroup parent) {
        Holder holder;


        // A null view means there is no recycled row, so a new one is built. Otherwise the Holder
        // saved in its tag is reused.
        if (view == null) {
            holder = new Holder();
            // With a null root, the layout_* attributes on the layout's root element are not
            // applied when inflating.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.theme_party_list_item, null);
            holder.txtParty = (TextView) view.findViewById(R.id.txt_party_name);
            holder.txtPerson = (TextView) view.findViewById(R.id.txt_join_person);
            holder.txtAddress = (TextView) view.findViewById(R.id.txt_address);
            holder.txtStatue = (TextView) view.findViewById(R.id.txt_party_statue);
            holder.txtTime = (TextView) view.findViewById(R.id.txt_time);
            holder.imgParty = (FlushImageView) view.findViewById(R.id.img_theme_party);
            holder.txtDistance = (TextView) view.findViewById(R.id.txt_distance);
            holder.llContent = (LinearLayout) view.findViewById(R.id.ll_info_content);
            // Sets the alpha to 150 out of 255, about 59% opaque. This happens only when the view
            // is inflated, because recycled views keep the alpha already set.
            holder.llContent.getBackground().setAlpha(150);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        return view;
    }


    /**
     * Caches the child views of one row so recycled rows can skip the lookups.
     */
    class Holder {
        public TextView txtParty, txtPerson, txtAddress, txtStatue, txtTime, txtDistance;
        public FlushImageView imgParty;
        public LinearLayout llContent;
    }

}
