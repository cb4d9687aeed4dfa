/*
 * Binds contact rows into a RecyclerView and draws a letter header above a row whenever its
 * initial differs from the row before it. Adapter positions are offset by one against the list:
 * position p shows element p - 1, so position 1 is the first contact. Clicks and long presses go
 * to an optional listener. It must be set before rows are bound, because onBindViewHolder attaches
 * handlers only when a listener is present.
 */
package com.cysazo.yexiu.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysazo.yexiu.R;
import com.cysazo.yexiu.bean.Bean_ContactPerson;
import com.cysazo.yexiu.untils.ImageTools;
import com.cysazo.yexiu.view.RadiusImageView;

import java.util.List;

public class ContactNewListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list; addDatas appends to it in place, so the list passed in must support addAll.
     */
    private List<Bean_ContactPerson.ContactPerson> mValues;
    private OnItemClickLitener mOnItemClickLitener;
    private Activity activity;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public ContactNewListAdapter(List<Bean_ContactPerson.ContactPerson> items, Activity activity) {
        mValues = items;
        this.activity = activity;
    }

    /**
     * Only swaps the list reference; the caller must notify the adapter before the new data shows.
     */
    public void setData(List<Bean_ContactPerson.ContactPerson> datas) {
        mValues = datas;
    }

    /**
     * Appends to the current list without notifying the adapter.
     */
    public void addDatas(List<Bean_ContactPerson.ContactPerson> datas) {
        mValues.addAll(datas);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_friend_list_item, parent, false);
        return new ContactNewListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder mHolder = (ViewHolder) holder;
        // Handlers are attached only when a listener is set, so a listener set later reaches a row
        // only after that row is bound again.
        if (mOnItemClickLitener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The layout position is read at click time rather than captured from
                    // position, so it stays current after items move. Position 0 is ignored, and
                    // other positions are passed on unchanged.
                    int pos = holder.getLayoutPosition();
                    if (pos > 0) {
                        mOnItemClickLitener.onItemClick(holder.itemView, pos);
                    }
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = holder.getLayoutPosition();
                    if (pos > 0) {
                        // Long press passes the position minus one, which is the list index, while
                        // a plain click passes the raw position.
                        mOnItemClickLitener.onLongClick(v, pos - 1);
                    }
                    // Returning true consumes the long press, so no plain click follows it.
                    return true;
                }
            });
        }

        Bean_ContactPerson.ContactPerson contactPerson = mValues.get(position - 1);
        String currentLetter = contactPerson.initial;
        // A null or empty initial is grouped under "#", both here and for the previous contact
        // below.
        if (TextUtils.isEmpty(currentLetter)) {
            currentLetter = "#";
        }
        String indexStr = null;
        // The first contact always gets a header; later ones get one only when their initial
        // differs from the previous contact's. For example, initials A, A, B give headers at
        // positions 1 and 3 only.
        if (position == 1) {
            indexStr = currentLetter;
        } else {
            String preLetter = mValues.get(position - 2).initial;
            if (TextUtils.isEmpty(preLetter)) {
                preLetter = "#";
            }

            if (!TextUtils.equals(currentLetter, preLetter)) {
                indexStr = currentLetter;
            }
        }

        // Visibility is set on every bind because a recycled holder may still show a header from
        // an earlier row.
        mHolder.tv_index.setVisibility(indexStr == null ? View.GONE : View.VISIBLE);
        mHolder.tv_index.setText(indexStr);

        mHolder.txtCount.setText(contactPerson.score + "");
        mHolder.txtInfo.setText(contactPerson.user_info.age + "  " + contactPerson.user_info.constellation);
        mHolder.txtName.setText(contactPerson.user_info.nick_name);

        // Only the exact value "女" disables the sex icon; any other value, null included, enables
        // it, so the icon's enabled state tells the two apart.
        if (TextUtils.equals(contactPerson.user_info.sex, "女")) {
            mHolder.imgSex.setEnabled(false);
        } else {
            mHolder.imgSex.setEnabled(true);
        }

        if (contactPerson.user_info.is_vip) {
            mHolder.imgVip.setVisibility(View.VISIBLE);
        } else {
            mHolder.imgVip.setVisibility(View.GONE);
        }

        // headUrl is a path appended to a fixed image host.
        ImageTools.LoadCircleImage(activity, "http://img.app.example" + contactPerson.user_info.headUrl, mHolder.imgPhoto);
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Looks up the row's views once, when the holder is created; onBindViewHolder casts every
     * holder to this type.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_index;
        public final RadiusImageView imgPhoto;
        public final TextView txtName;
        public final TextView txtInfo;
        public TextView txtCount;
        public final ImageView imgSex;
        public final ImageView imgVip;
        public View mView;

        public ViewHolder(View view) {
            super(view);
            mView = view;

            tv_index = (TextView) view.findViewById(R.id.tv_index);

            imgPhoto = (RadiusImageView) view.findViewById(R.id.img_user_photo);
            imgPhoto.setType(0);
            txtName = (TextView) view.findViewById(R.id.txt_user_name);
            txtInfo = (TextView) view.findViewById(R.id.txt_user_info);
            txtCount = (TextView) view.findViewById(R.id.txt_count);
            imgSex = (ImageView) view.findViewById(R.id.img_sex);
            imgVip = (ImageView) view.findViewById(R.id.img_vip);
        }

    }


    public static interface OnItemClickLitener {
        void onItemClick(View view, int position);

        void onLongClick(View view, int position);
    }
}
