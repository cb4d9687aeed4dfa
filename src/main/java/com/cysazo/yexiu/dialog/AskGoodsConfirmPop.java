/*
 * Full-screen confirmation popup that shows an image loaded from a URL, an intro text and three
 * buttons, and lets the host react to the send button through OnConfirmListener. The constructor
 * inflates and binds the layout once, so setNotify can be called before or after showPop. showPop
 * applies the window settings and shows the popup centred over the parent view passed to the
 * constructor. The cancel and close buttons only dismiss. The send button reports to the listener
 * and then dismisses.
 */
package com.cysazo.yexiu.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysazo.yexiu.R;
import com.cysazo.yexiu.untils.ImageTools;

public class AskGoodsConfirmPop extends PopupWindow implements View.OnClickListener {
    private Activity context;
    private View view;
    private View parentView;
    private String url;
    private TextView txtCancle,txtNotify,txtSend;
    private ImageView imgClose,imgGood;
    private OnConfirmListener onConfirmListener;
    public AskGoodsConfirmPop(Activity context, String url,View parentView){
        this.parentView = parentView;
        this.context = context;
        this.url = url;
        initView();
    }

    /**
     * Only the first call inflates and binds the layout. The constructor makes that call, so view
     * and every child field are non-null before any public method runs.
     */
    private void initView(){
        if (view == null){
            view = LayoutInflater.from(context).inflate(R.layout.ask_goods_pop,null);
            txtCancle = (TextView) view.findViewById(R.id.txt_pop_buy);
            txtCancle.setOnClickListener(this);
            txtSend = (TextView)view.findViewById(R.id.txt_pop_askfor);
            txtSend.setOnClickListener(this);
            // The close control is looked up as an ImageButton but kept in an ImageView field,
            // because only its click listener is needed.
            imgClose = (ImageButton)view.findViewById(R.id.img_close);
            imgClose.setOnClickListener(this);
            imgGood = (ImageView)view.findViewById(R.id.img_pop_pic);
            // The image at url is loaded into the picture view while the popup is built, before it
            // is shown.
            ImageTools.LoadImage(context,url,imgGood);
            txtNotify = (TextView)view.findViewById(R.id.txt_pop_intro);
        }
    }

    /**
     * txtNotify is bound in the constructor, so this text can be set at any time after
     * construction.
     */
    public void setNotify(String notify){
        txtNotify.setText(notify);
    }

    /**
     * Window settings are applied on each call, so calling again reuses the same content view with
     * the same full-screen, focusable setup.
     */
    public void showPop(){
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.startBackground)));
        setFocusable(true);
        setOutsideTouchable(true);
        // An alpha of 120 out of 255 lets the screen behind show through the background colour.
        getBackground().setAlpha(120);
        showAtLocation(parentView,Gravity.CENTER,0,0);
    }

    public OnConfirmListener getOnConfirmListener() {
        return onConfirmListener;
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    @Override
    public void onClick(View v) {
        // The view bound to txt_pop_buy acts as the cancel button and closes without any callback.
        // With no listener set, send does nothing and the popup stays open.
        switch (v.getId()){
            case R.id.txt_pop_buy:
                dismiss();
                break;
            case R.id.txt_pop_askfor:
                if(onConfirmListener!=null){
                    onConfirmListener.onConfirm();
                    dismiss();
                }
                break;
            case R.id.img_close:
                dismiss();
                break;
            default:
                break;
        }
    }

    public interface OnConfirmListener{
        public void onConfirm();
    }
}
