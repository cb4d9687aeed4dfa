/*
 * Full-screen photo viewer that pages through images loaded from a list of URLs and shows a
 * one-based "current/total" counter. The constructor builds one zoomable photo view per URL into
 * viewList and shares that list with the pager adapter. The page listener keeps position in step
 * with the visible page. The delete button, shown only when isGoods was true at construction,
 * removes the current page and reports its index to DeletePic, so the caller can update its own
 * data. Tapping any photo closes the viewer.
 */
package com.cysazo.yexiu.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hyphenate.easeui.widget.photoview.EasePhotoView;
import com.hyphenate.easeui.widget.photoview.PhotoViewAttacher;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.adapter.CheckViewPagerAdapter;
import com.cysazo.yexiu.untils.Tools;
import com.cysazo.yexiu.view.HackyViewPager;

import java.util.ArrayList;
import java.util.List;

public class CheckBigPhoto extends PopupWindow {
    private Context context;
    private int position;
    private TextView txtPos;
    private ImageView imgDelete;
    private View view;
    private boolean isGoods = false;
    private HackyViewPager viewPager;
    /**
     * The constructor replaces this with the caller's list. It is read only while building the
     * pages and is never changed here.
     */
    private List<String> picList = new ArrayList<>();
    /**
     * Holds one photo view per URL, in the same order, so an index in this list matches a page
     * index in the pager.
     */
    private ArrayList<EasePhotoView> viewList = new ArrayList<>();
    private DeletePic deletePic;
    private CheckViewPagerAdapter pagerAdapter;
    public CheckBigPhoto(List<String> picList, Context context, int position,boolean isGoods){
        this.picList = picList;
        this.context = context;
        this.position = position;
        this.isGoods = isGoods;
        // The adapter is created before initPop runs because initPop attaches it to the pager.
        pagerAdapter = new CheckViewPagerAdapter(viewList);
        initPop();
    }

    public boolean isGoods() {
        return isGoods;
    }

    public void setGoods(boolean goods) {
        this.isGoods = goods;
    }

    private void initPop(){
        view = LayoutInflater.from(context).inflate(R.layout.check_big_photo,null);
        txtPos = (TextView)view.findViewById(R.id.pager_position);
        // Shows the counter one-based. For example, a start position of 2 with 5 pictures reads
        // "3/5".
        txtPos.setText(position+1+"/"+picList.size());
        imgDelete = (ImageView)view.findViewById(R.id.img_delete);
        // isGoods is read only here, so calling setGoods after construction does not change the
        // button's visibility.
        if (isGoods){
            imgDelete.setVisibility(View.VISIBLE);
        }else{
            imgDelete.setVisibility(View.GONE);
        }
        // With one page left, the popup is dismissed and the view stays in the list. Otherwise the
        // current page's view is removed and the adapter refreshed. Either way deletePic receives
        // the index, so setDeletePic must be called before this button can be tapped.
        imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewList.size() == 1){
                    dismiss();
                }else{
                    viewPager.removeAllViews();
                    viewList.remove(position);
                    pagerAdapter.setListViews(viewList);
                    pagerAdapter.notifyDataSetChanged();
                }
                deletePic.deletePosition(position);
                Tools.debug("position"+position+"size"+viewList.size());
                txtPos.setText(position+1+"/"+viewList.size());
            }
        });
        viewPager = (HackyViewPager)view.findViewById(R.id.viewPager);
        // Each page gets its own view. Glide fills it asynchronously from the URL at the same
        // index.
        for (int i = 0;i<picList.size();i++){
            EasePhotoView imageView = new EasePhotoView(context);
            imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    dismiss();
                }
            });
            Glide.with(context).load(picList.get(i)).into(imageView);
            viewList.add(imageView);
        }
        // The current item is set only after the adapter has its views, so the pager can open on
        // the requested picture.
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.setListViews(viewList);
        pagerAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(position);
        viewPager.setOnPageChangeListener(new MyListener());
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.black)));
        setOutsideTouchable(true);
        setFocusable(true);

    }




    /**
     * Records the selected page in the outer position field, which the delete handler uses as its
     * index, and updates the counter.
     */
    class MyListener implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            txtPos.setText(position+1+"/"+viewList.size());
            CheckBigPhoto.this.position = position;
            Tools.debug("selected"+position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    public void setDeletePic(DeletePic deletePic) {
        this.deletePic = deletePic;
    }

    /**
     * Receives the index of the page removed by the delete button.
     */
    public interface DeletePic{
        public void deletePosition(int position);
    }
}
