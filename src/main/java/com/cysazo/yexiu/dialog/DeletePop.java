/*
 * Full-screen popup with a single delete action reported through OnDeleteListener. A tap on the
 * background layout closes it without a callback. It is built in the constructor and shown centred
 * over the parent view by showPop.
 */
package com.cysazo.yexiu.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysazo.yexiu.R;

public class DeletePop extends PopupWindow {
    private Context context;
    private View parentView;
    private View view;
    private TextView txtDelete;
    /**
     * Package-private, unlike the other fields, so code in the same package can reach the
     * background layout.
     */
    LinearLayout llParent;
    private OnDeleteListener onDeleteListener;
    public DeletePop(Context context, View parentView){
        this.parentView = parentView;
        this.context = context;
        initView();
    }

    public OnDeleteListener getOnDeleteListener() {
        return onDeleteListener;
    }

    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    /**
     * Only the first call inflates, but the listeners are attached on every call. The constructor
     * calls it once.
     */
    private void initView(){
        if (view == null){
            view = LayoutInflater.from(context).inflate(R.layout.delete_pop,null);
            txtDelete = (TextView)view.findViewById(R.id.txt_delete);
            llParent = (LinearLayout)view.findViewById(R.id.ll_parent);
        }
        // Tapping the full-screen background closes the popup without notifying the listener.
        llParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The popup closes only after a listener has been notified. With none set, the tap does
        // nothing.
        txtDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onDeleteListener!=null){
                    onDeleteListener.onDeleteListener();
                    dismiss();
                }
            }
        });
    }

    /**
     * An alpha of 120 out of 255 dims the screen behind while keeping it visible. Outside touches
     * also close the popup.
     */
    public void showPop(){
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.startBackground)));
        setFocusable(true);
        setOutsideTouchable(true);
        getBackground().setAlpha(120);
        showAtLocation(parentView, Gravity.CENTER,0,0);
    }

    /**
     * Called once per tap on the delete option, just before the popup closes.
     */
    public interface OnDeleteListener{
        public void onDeleteListener();
    }
}
