/*
 * Shows a non-cyclic WheelView over a caller's string array in a popup at the bottom of
 * parentView's window. The wheel adapter reads the array it was given, so the array's order sets
 * the wheel positions that setCurrentPos and getCurrentItem use. Either button closes the popup;
 * only confirm, with a listener set, reports the item under the wheel.
 */
package com.cysazo.yexiu.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.cysazo.yexiu.R;
import com.cysazo.yexiu.pickview.adapter.WheelAdapter;
import com.cysazo.yexiu.pickview.lib.WheelView;

import java.util.Arrays;

/**
 * Bottom popup with one wheel over items. The first item stands for no choice ("不限") and is
 * reported as an empty string; any other item is reported as it reads.
 */
public class PickerDialog extends PopupWindow implements View.OnClickListener {
    private View parentView;
    private String[] items;
    private WheelView wheelView;
    private OnSelectItem onSelectItem;

    public PickerDialog(Context context, final String[] items, View parentView) {
        super(LayoutInflater.from(context).inflate(R.layout.dialog_picker, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.items = items;
        this.parentView = parentView;
        wheelView = (WheelView) getContentView().findViewById(R.id.wheel_picker);
        wheelView.setCyclic(false);
        wheelView.setAdapter(new WheelAdapter<String>() {
            @Override
            public int getItemsCount() {
                return items.length;
            }

            @Override
            public String getItem(int index) {
                return items[index];
            }

            @Override
            public int indexOf(String o) {
                // Goes through a list view of the array, so it matches by equals and gives -1 for
                // a string not in it.
                return Arrays.asList(items).indexOf(o);
            }
        });
        getContentView().findViewById(R.id.txt_picker_ok).setOnClickListener(this);
        getContentView().findViewById(R.id.txt_picker_cancel).setOnClickListener(this);
        setBackgroundDrawable(new ColorDrawable(0));
        // Focusable lets the popup take the back key, and with a background set, outside touches
        // can close it.
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void setCurrentPos(int pos) {
        wheelView.setCurrentItem(pos);
    }

    public void setOnSelectItem(OnSelectItem onSelectItem) {
        this.onSelectItem = onSelectItem;
    }

    public void showPop() {
        showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.txt_picker_ok && onSelectItem != null) {
            // Read at the moment of the tap, so a wheel still settling reports the item it is on
            // then.
            int pos = wheelView.getCurrentItem();
            onSelectItem.onItemSelect(pos == 0 ? "" : items[pos]);
        }
        // Reached for cancel, and for confirm with or without a listener.
        dismiss();
    }

    public interface OnSelectItem {
        void onItemSelect(String selectString);
    }
}
