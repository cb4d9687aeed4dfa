/*
 * Shows collected goods in a RecyclerView using the virtual_goods_item layout. Each bind fills the
 * name, charm count and price text and loads the picture with Glide, sized from the screen width.
 * Clicks on the row and on the ask, buy and collect controls are passed to the two listener
 * interfaces, with the row's position read at click time. The collect box starts checked on every
 * bind. Clicking its frame reports the opposite of the box's current state, so the caller decides
 * whether to uncollect and update the list.
 */
package com.cysazo.yexiu.adapter;

import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_ShopGoods;
import com.cysazo.yexiu.untils.Tools;

import java.util.List;

public class CollectGoodsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private boolean mIsStagger;
    private List<Bean_ShopGoods.GoodsList> mValues;
    private OnItemClickLitener mOnItemClickLitener;
    private OnButtonClickLitener onButtonClickLitener;
    /**
     * Passed to Glide, which ties the image requests to this fragment's lifecycle, and also
     * supplies the Context used for the screen width.
     */
    private Fragment activity;

    public void setOnButtonClickListener(OnButtonClickLitener onButtonClickLitener) {
        this.onButtonClickLitener = onButtonClickLitener;
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public CollectGoodsAdapter(List<Bean_ShopGoods.GoodsList> items, Fragment activity) {
        mValues = items;
        this.activity = activity;
    }

    public void switchMode(boolean isStagger) {
        this.mIsStagger = isStagger;
    }

    /**
     * Replaces the list reference without notifying the RecyclerView, so the caller must call a
     * notify method afterwards.
     */
    public void setData(List<Bean_ShopGoods.GoodsList> datas) {
        this.mValues = datas;
    }

    public void addDatas(List<Bean_ShopGoods.GoodsList> datas) {
        mValues.addAll(datas);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.virtual_goods_item, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        final ViewHolder mHolder = (ViewHolder) holder;

        // Handlers for the item, ask and buy clicks are attached only if their listener exists at
        // bind time. Each reads getLayoutPosition when clicked, so the index stays current after
        // rows shift.
        if (mOnItemClickLitener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getLayoutPosition();
                    mOnItemClickLitener.onItemClick(holder.itemView, pos);
                }
            });
        }
        if (onButtonClickLitener != null) {
            mHolder.btnAsk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getLayoutPosition();
                    onButtonClickLitener.onAskClick(v, pos);
                }
            });
            mHolder.btnBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getLayoutPosition();
                    onButtonClickLitener.onBuyClick(v, pos);
                }
            });
        }

        // Unlike the others, this handler is always attached and checks the listener when clicked,
        // so a listener set after binding still receives collect clicks.
        mHolder.flCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onButtonClickLitener == null) {
                    return;
                }
                int pos = holder.getLayoutPosition();
                // Binding always checks the box and the box itself is not clickable. The value
                // passed is therefore false unless other code has changed the box's checked state.
                onButtonClickLitener.onCollect(v, pos, !mHolder.imgCollect.isChecked());
            }
        });


        Bean_ShopGoods.GoodsList goodsList = mValues.get(position);
        mHolder.txtCharmCount.setText(goodsList.charm + "");
        mHolder.txtName.setText(goodsList.name);
        // Every row in this list is a collected item, so the box is reset to checked on each bind,
        // overwriting whatever state the recycled holder had.
        mHolder.imgCollect.setChecked(true);

        // A discount applies only when it is positive and lower than the sell price. With sell 100
        // and discount 80, the struck-through line shows "100嗅豆" and the price shows "80嗅豆". With
        // a discount of 0, or 120, the price shows "100嗅豆" and the struck line is cleared.
        if (goodsList.discount_price > 0 && goodsList.discount_price < goodsList.sell_price) {
            mHolder.txtDiscount.setText(goodsList.sell_price + "嗅豆");
            mHolder.txtPrice.setText(goodsList.discount_price + "嗅豆");
        } else {
            mHolder.txtPrice.setText(goodsList.sell_price + "嗅豆");
            mHolder.txtDiscount.setText("");
        }


        // Each side is half the Tools.getScreenWide value minus 10, cut to an int. For example,
        // 1080 gives 530, so two square cells fit side by side.
        Glide.with(activity).load("http://img.app.example"+goodsList.img_url).override((int) (Tools.getScreenWide(activity.getContext())/2.0F-10.0F),(int) (Tools.getScreenWide(activity.getContext())/2.0F-10.0F)).into(mHolder.imgGoods);


    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    /**
     * Position-based callbacks for the ask, buy and collect controls. The isCheck argument of
     * onCollect is the requested new state, not the current one.
     */
    public interface OnButtonClickLitener {
        void onAskClick(View view, int position);

        void onBuyClick(View view, int position);

        void onCollect(View view, int position, boolean isCheck);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public View mView;
        public CheckBox imgCollect;
        public FrameLayout flCollect;
        public LinearLayout llContent;
        public ImageView imgGoods;
        public TextView txtName, txtCharmCount, txtPrice, txtDiscount;
        public Button btnAsk, btnBuy;

        public ViewHolder(View view) {
            super(view);

            mView = view;
            // Sets the background alpha to 150 out of 255 once per inflated row; recycled holders
            // keep it.
            llContent = (LinearLayout) mView.findViewById(R.id.ll_content);
            llContent.getBackground().setAlpha(150);

            imgCollect = (CheckBox) mView.findViewById(R.id.img_collect);
            // Not clickable, so a tap does not flip the box; the tap goes to flCollect, and the
            // box changes only when code calls setChecked.
            imgCollect.setClickable(false);
            imgCollect.setChecked(true);

            imgGoods = (ImageView) mView.findViewById(R.id.img_goods_pic);
            txtName = (TextView) mView.findViewById(R.id.txt_goods_name);
            txtCharmCount = (TextView) mView.findViewById(R.id.txt_charm_count);
            txtPrice = (TextView) mView.findViewById(R.id.txt_goods_price);
            txtDiscount = (TextView) mView.findViewById(R.id.txt_goods_dis_price);
            // Adds the strike-through flag to the existing paint flags.
            txtDiscount.getPaint().setFlags(txtDiscount.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            btnAsk = (Button) mView.findViewById(R.id.btn_askfor);
            btnBuy = (Button) mView.findViewById(R.id.btn_buy);
            flCollect = (FrameLayout) mView.findViewById(R.id.fl_collect);
        }

    }


}
