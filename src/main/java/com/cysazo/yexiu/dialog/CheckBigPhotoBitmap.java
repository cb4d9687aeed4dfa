/*
 * Full-screen popup that shows a single bitmap in a zoomable image view, with a delete button that
 * notifies the host through DeletePic. All layout and window setup happens in the constructor, and
 * no show method is declared here, so the caller displays it with PopupWindow's own methods. The
 * popup does not close itself when delete is tapped, so closing it is left to the host or to
 * outside touches.
 */
package com.cysazo.yexiu.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.cysazo.yexiu.R;
import com.cysazo.yexiu.untils.Tools;
import com.cysazo.yexiu.view.FlushImageView;

import java.util.ArrayList;

public class CheckBigPhotoBitmap extends PopupWindow {
    private Context context;
    private int position;
    private ImageView imgDelete;
    private FlushImageView imgPhoto;
    private View view;
    private Bitmap bitmap;
    private boolean isGoods = false;
    private ArrayList<View> viewList = new ArrayList<View>();
    private DeletePic deletePic;
    public CheckBigPhotoBitmap(Bitmap bitmap,Context context){
        this.context = context;
        this.bitmap = bitmap;
        initPop();
    }

    public boolean isGoods() {
        return isGoods;
    }

    public void setGoods(boolean goods) {
        this.isGoods = goods;
    }

    private void initPop(){
        view = LayoutInflater.from(context).inflate(R.layout.check_big_photo_bitmap,null);
        imgDelete = (ImageView)view.findViewById(R.id.img_delete);
        imgPhoto = (FlushImageView)view.findViewById(R.id.img_photo);
        // The image spans the full width, with a height of one third of the screen width, centred.
        // For example, a 1080px wide screen gives a height of 360.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int)(Tools.getScreenWide(context)/3.0f), Gravity.CENTER);
        imgPhoto.setLayoutParams(params);
        imgPhoto.setImageBitmap(bitmap);
        // The callback is called without a null check, so setDeletePic must be called before the
        // button can be tapped. The popup stays open after the callback.
        imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletePic.deletePosition();
            }
        });
        // Outside touches together with focusable let a touch outside or the back key close the
        // popup.
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.black)));
        setOutsideTouchable(true);
        setFocusable(true);

    }





    public void setDeletePic(DeletePic deletePic) {
        this.deletePic = deletePic;
    }

    /**
     * Receives the delete tap. No index is passed because only one image is shown.
     */
    public interface DeletePic{
        public void deletePosition();
    }
}
