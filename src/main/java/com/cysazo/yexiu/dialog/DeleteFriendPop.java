/*
 * Full-screen popup offering two actions on a friend, delete and blacklist, reported through
 * OnDeleteListener. The constructor inflates the layout and wires every click. showPop applies a
 * translucent background and shows the popup centred over the parent view. A tap on the background
 * layout closes it without a callback.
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

public class DeleteFriendPop extends PopupWindow {
    private Context context;
    private View parentView;
    private View view;
    private TextView txtDelete,txtBlack;
    private OnDeleteListener onDeleteListener;
    private LinearLayout llParentLayout;
    public DeleteFriendPop(Context context, View parentView){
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
     * Views are inflated only when view is null, but the click listeners are set on every call. It
     * is called only from the constructor, so each view gets one listener.
     */
    private void initView(){
        if (view == null){
            view = LayoutInflater.from(context).inflate(R.layout.delete_friend_pop,null);
            txtDelete = (TextView)view.findViewById(R.id.txt_delete);
            txtBlack = (TextView)view.findViewById(R.id.txt_black_list);
            llParentLayout = (LinearLayout)view.findViewById(R.id.ll_parent);
        }
        // The root layout fills the window, so tapping anywhere outside the two options closes the
        // popup.
        llParentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The callback runs before dismissal. With no listener set, the tap is ignored and the
        // popup stays open.
        txtDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onDeleteListener!=null){
                    onDeleteListener.onDeleteListener();
                    dismiss();
                }
            }
        });
        // Same rule as delete: dismiss happens only after a listener has been told.
        txtBlack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDeleteListener != null){
                    onDeleteListener.onBlackListener();
                    dismiss();
                }
            }
        });
    }

    /**
     * Window settings are reapplied on each show. An alpha of 120 out of 255 keeps the screen
     * behind visible.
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
     * onDeleteListener is called for the delete option and onBlackListener for the blacklist
     * option.
     */
    public interface OnDeleteListener{
        public void onDeleteListener();
        public void onBlackListener();
    }
}
