/*
 * Adapter for an image-picking grid. Position 0 is a camera tile that calls showCamra. Every other
 * position shows the file dirPath/item and toggles it in or out of a static selection list, with
 * additions capped at maxCount (5 unless changed). The constructor clears that static list, so
 * building a new adapter resets the selection for all users of the class. After each tap on a
 * photo tile, the callback receives the current selection size, so setOnCallBack must be called
 * before the grid can be tapped.
 */
package com.cysazo.yexiu.takephoto;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.cysazo.yexiu.R;

import java.util.ArrayList;
import java.util.List;

public class MyAdapter extends CommonAdapter<String> {
    /**
     * Static, so the list is shared by every instance. It stores full paths built as dirPath + "/"
     * + file name.
     */
    public static ArrayList<String> mSelectedImage = new ArrayList<String>();
    private String mDirPath;
    private int maxCount = 5;
    private callBack calBack;
    private Context context;
    public MyAdapter(Context context, List<String> mDatas, int itemLayoutId,
                     String dirPath) {
        super(context, mDatas, itemLayoutId);
        this.mDirPath = dirPath;
        this.context=context;
        mSelectedImage.clear();
    }
    @Override
    public void convert(final ViewHolder helper, final String item,final int pos) {
        //设置no_pic
        if(pos==0){
            helper.setImageResource(R.id.id_item_image, R.drawable.ic_camera_grey600_48dp);
            // The camera tile gets no check mark; -1 is passed as its select icon.
            helper.setImageResource(R.id.id_item_select,-1);
        }else{
            helper.setImageResource(R.id.id_item_image, R.drawable.ic_photo_black_48dp);
            helper.setImageResource(R.id.id_item_select,
                    R.drawable.icon_check_unselect);
            helper.setImageByUrl(R.id.id_item_image, mDirPath + "/" + item);
        }

        final ImageView mImageView = (ImageView) helper.getView(R.id.id_item_image);
        final ImageView mSelect = (ImageView) helper.getView(R.id.id_item_select);

        // Grid views are recycled, so the dimming is cleared here and applied again below only for
        // selected paths.
        mImageView.setColorFilter(null);
        //设置ImageView的点击事件
        mImageView.setOnClickListener(new View.OnClickListener() {
            //选择，则将图片变暗，反之则反之
            @Override
            public void onClick(View v) {
                if(pos!=0){
                    // 已经选择过该图片
                    if (mSelectedImage.contains(mDirPath + "/" + item)) {
                        mSelectedImage.remove(mDirPath + "/" + item);
                        mSelect.setImageResource(R.drawable.icon_check_unselect);
                        mImageView.setColorFilter(null);
                    } else {
                        // 未选择该图片
                        if (mSelectedImage.size() < maxCount) {
                            //上限
                            mSelectedImage.add(mDirPath + "/" + item);
                            mSelect.setImageResource(R.drawable.icon_check_select);
                            mImageView.setColorFilter(Color.parseColor("#77000000"));
                        }else{
                            Toast.makeText(context,"已达到最大选择数量",2000).show();
                        }

                    }
                    // This runs after a removal, an addition or a refused addition alike, so the
                    // callback always gets the current size.
                    calBack.getCount(mSelectedImage.size());

                }else{
                    calBack.showCamra();
                }

            }
        });

        /**
         * 已经选择过的图片，显示出选择过的效果
         */
        if (mSelectedImage.contains(mDirPath + "/" + item))
        {
            mSelect.setImageResource(R.drawable.icon_check_select);
            mImageView.setColorFilter(Color.parseColor("#77000000"));
        }

    }
    /**
     * Only later additions are checked against the new limit. Paths already selected beyond it
     * stay selected.
     */
    public void setMaxCount(int max){
        this.maxCount=max;
    }
    public ArrayList<String> getImgs(){
       // Returns the shared static list itself, so later taps change what the caller holds.
       return mSelectedImage;
    }

    public void setOnCallBack(callBack calBack){
        this.calBack=calBack;
    }


    public interface callBack {
         void getCount(int count);
        void showCamra();

    }

}
