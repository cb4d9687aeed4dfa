/*
 * Full-screen guide overlay with a translucent black background that closes on any tap. Its guide
 * image is sized from the screen width, with extra height that depends on the stored phone type.
 * All setup happens in the constructor, so showPop only needs a parent view to anchor to.
 */
package com.cysazo.yexiu.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.cysazo.yexiu.R;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.Tools;

public class ChanceGuideDialog extends PopupWindow {
    private Context context;
    public ChanceGuideDialog(Context context){
        this.context = context;
        initView();
    }

    private void initView(){
        View view = LayoutInflater.from(context).inflate(R.layout.chance_guide_dialog,null);
        ImageView imgGuide = (ImageView)view.findViewById(R.id.img_guide);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)imgGuide.getLayoutParams();
        // The image spans the screen width minus a 30dp margin on each side. For example, with a
        // 1080px screen and 30dp equal to 90px, the width is 1080 - 180 = 900.
        int wide = Tools.getScreenWide(context)-Tools.dip2px(context,30)*2;
        params.width = wide;
        String code = AppPrefrence.getPhoneType(context);
        // The height is 1.2 times the width plus 70dp when the phone type is "CH", and plus 50dp
        // otherwise. With a width of 900, that is 1080 plus the chosen dp value.
        if (TextUtils.equals(code,"CH")){
            params.height = (int)(wide*1.2+Tools.dip2px(context,70));
        }else {
            params.height = (int)(wide*1.2+Tools.dip2px(context,50));

        }
        imgGuide.setLayoutParams(params);
        // A tap anywhere on the root view closes the overlay. It has no buttons of its own.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.black)));
        getBackground().setAlpha(150);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }


    /**
     * Centres the already configured popup over the parent view.
     */
    public void showPop(View parent){
        showAtLocation(parent, Gravity.CENTER,0,0);
    }


}
