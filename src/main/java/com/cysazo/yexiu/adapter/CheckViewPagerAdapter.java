package com.cysazo.yexiu.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of the big photo viewer, one view per photo.
 */
public class CheckViewPagerAdapter extends PagerAdapter {
    private List<? extends View> listViews;

    public CheckViewPagerAdapter(List<? extends View> listViews) {
        this.listViews = listViews;
    }

    public void setListViews(List<? extends View> listViews) {
        this.listViews = listViews;
    }

    @Override
    public int getCount() {
        return listViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = listViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    // After a photo is deleted every page is built again from the list.
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
