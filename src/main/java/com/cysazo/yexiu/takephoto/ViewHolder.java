/*
 * Wraps one inflated row view and is stored as that view's tag, so a recycled convertView leads
 * straight back to its holder. getView finds child views by id once and caches them in a
 * SparseArray. The setters return the holder so calls can be chained.
 */
package com.cysazo.yexiu.takephoto;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Holder of one grid item's views, kept as the item view's tag and found by id once.
 */
public class ViewHolder {
    private SparseArray<View> views = new SparseArray<>();
    private View convertView;
    private Context context;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        this.context = context;
        // The parent supplies layout parameters, but the view is not attached to it; the list adds
        // the returned view itself.
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        convertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId);
        }
        // The tag is cast to ViewHolder, so a recycled view must have been made by this class with
        // the same layout.
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return convertView;
    }

    public View getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    /**
     * A drawableId of -1 clears the picture.
     */
    public ViewHolder setImageResource(int viewId, int drawableId) {
        if (drawableId == -1) {
            ((ImageView) getView(viewId)).setImageDrawable(null);
        } else {
            ((ImageView) getView(viewId)).setImageResource(drawableId);
        }
        return this;
    }

    public ViewHolder setImageByUrl(int viewId, String url) {
        // The shared loader gets three threads and LIFO order only if this is the first request
        // for it; otherwise the existing loader keeps its own settings.
        ImageLoader.getInstance(3, ImageLoader.Type.LIFO, context).loadImage(url, (ImageView) getView(viewId));
        return this;
    }
}
