/*
 * Shows shop goods in RecyclerView rows from virtual_goods_item, each with a name, a charm change,
 * a price, an optional struck-through original price, a collect checkbox and an image loaded with
 * Glide. The adapter keeps the caller's list by reference, so setData and addDatas change what
 * binding reads. Row taps go to OnItemClickLitener, while the ask, buy and collect controls report
 * through OnButtonClickLitener. Each listener must be set before binding for its handlers to be
 * wired. Collecting needs a logged-in user, checked through AppPrefrence at tap time; otherwise a
 * snackbar offers the Login screen.
 */
package com.cysazo.yexiu.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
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
import com.cysazo.yexiu.login.Login;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.Tools;

import java.util.List;

public class VirtualShopGoodsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Bean_ShopGoods.GoodsList> mValues;
    private OnItemClickLitener mOnItemClickLitener;
    private OnButtonClickLitener onButtonClickLitener;
    private boolean mIsStagger;
    private Activity activity;

    public void setOnButtonClickListener(OnButtonClickLitener onButtonClickLitener) {
        this.onButtonClickLitener = onButtonClickLitener;
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }


    public VirtualShopGoodsAdapter(List<Bean_ShopGoods.GoodsList> items, Activity act) {
        mValues = items;
        activity = act;
    }

    public void switchMode(boolean mIsStagger) {
        this.mIsStagger = mIsStagger;
    }

    public void setData(List<Bean_ShopGoods.GoodsList> datas) {
        mValues = datas;
    }

    /**
     * Appends in place to the held list, so that list must be mutable, and the caller's own list
     * grows too.
     */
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

        if (mOnItemClickLitener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getLayoutPosition();
                    mOnItemClickLitener.onItemClick(holder.itemView, pos);
                }
            });
        }

        // Both buttons are wired only when a button listener exists at bind time; otherwise taps
        // on them do nothing here.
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

        // Unlike the buttons, the collect area gets a handler on every bind, and it calls
        // onButtonClickLitener only in the logged-in branch.
        mHolder.flCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppPrefrence.getIsLogin(activity)) {
                    // Tools.notifySnak receives btnBuy as its view, along with an action that
                    // starts Login from the adapter's activity.
                    Tools.notifySnak(mHolder.btnBuy, "登录之后才能收藏商品", "去登录", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.startActivity(new Intent(activity, Login.class));
                        }
                    });
                } else {
                    int pos = holder.getLayoutPosition();
                    // Reports the state the box is about to take, then flips it. An unchecked box
                    // sends checked=true and ends up checked; a checked box sends false and ends
                    // up unchecked.
                    onButtonClickLitener.onCollect(v, pos, mHolder.imgCollect.isChecked() ? false : true);
                    mHolder.imgCollect.setChecked(mHolder.imgCollect.isChecked() ? false : true);
                }
            }
        });

        Bean_ShopGoods.GoodsList goodsList = mValues.get(position);

        // charm 5 shows "+5"; charm 0 shows "0"; charm -5 shows "-5".
        if (goodsList.charm > 0) {
            mHolder.txtCharmCount.setText("+" + goodsList.charm);
        } else {
            mHolder.txtCharmCount.setText(String.valueOf(goodsList.charm));
        }

        mHolder.txtName.setText(goodsList.name);
        // A discount shows only when 0 < discount_price < sell_price. With sell 100 and discount
        // 80, the price reads 80嗅豆 and 100嗅豆 appears struck through. With discount 0 or 120, the
        // price reads 100嗅豆 and the old-price text is cleared so a recycled row does not keep it.
        if (goodsList.discount_price > 0 && goodsList.discount_price < goodsList.sell_price) {
            mHolder.txtDiscount.setText(goodsList.sell_price + "嗅豆");
            mHolder.txtPrice.setText(goodsList.discount_price + "嗅豆");
        } else {
            mHolder.txtPrice.setText(goodsList.sell_price + "嗅豆");
            mHolder.txtDiscount.setText("");
        }
        // Resets the checkbox from aid on every bind, so a recycled holder never keeps the
        // previous item's collect state; aid above zero means the item is collected.
        if (goodsList.aid > 0) {
            mHolder.imgCollect.setChecked(true);
        } else {
            mHolder.imgCollect.setChecked(false);
        }

        // Glide decodes the image at half the screen width minus 10 in both dimensions, so a width
        // of 1080 gives 530 by 530; img_url is appended to the fixed image host.
        Glide.with(activity).load("http://img.partyapp.example" + goodsList.img_url).override(Tools.getScreenWide(activity) / 2 - 10, Tools.getScreenWide(activity) / 2 - 10).into(mHolder.imgGoods);
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public View mView;
        public final ImageView imgGoods;
        public final CheckBox imgCollect;
        public final TextView txtName;
        public final TextView txtCharmCount;
        public final TextView txtPrice;
        public final TextView txtDiscount;
        public final Button btnAsk;
        public final Button btnBuy;
        public final FrameLayout flCollect;
        public final LinearLayout llContent;


        public ViewHolder(View view) {
            super(view);
            mView = view;

            llContent = (LinearLayout) mView.findViewById(R.id.ll_content);
            llContent.getBackground().setAlpha(150);

            imgCollect = (CheckBox) mView.findViewById(R.id.img_collect);
            // The checkbox ignores taps itself, so its state changes only through the flCollect
            // handler and through binding.
            imgCollect.setClickable(false);
            imgGoods = (ImageView) mView.findViewById(R.id.img_goods_pic);

            txtName = (TextView) mView.findViewById(R.id.txt_goods_name);
            txtCharmCount = (TextView) mView.findViewById(R.id.txt_charm_count);
            txtPrice = (TextView) mView.findViewById(R.id.txt_goods_price);
            txtDiscount = (TextView) mView.findViewById(R.id.txt_goods_dis_price);
            // Adds the strike-through flag while keeping the existing paint flags, since
            // txtDiscount shows the original price.
            txtDiscount.getPaint().setFlags(txtDiscount.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            btnAsk = (Button) mView.findViewById(R.id.btn_askfor);
            btnBuy = (Button) mView.findViewById(R.id.btn_buy);
            flCollect = (FrameLayout) mView.findViewById(R.id.fl_collect);
        }
    }

    /**
     * 处理item点击事件
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    /**
     * The checked argument of onCollect is the state the collect box is switching to.
     */
    public interface OnButtonClickLitener {
        void onBuyClick(View view, int position);

        void onAskClick(View view, int position);

        void onCollect(View view, int position, boolean checked);
    }

}
