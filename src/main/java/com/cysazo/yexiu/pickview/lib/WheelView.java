/*
 * Draws a vertical wheel of adapter items and turns finger drags into a changing current item.
 * During a move, onTouchEvent adds the finger's travel to offset. Each time offset passes half an
 * item height, it steps currentItem by one and shifts offset back by a whole item, so onDraw can
 * place each row at middle + i * itemHeight + offset. On release offset goes back to zero and the
 * listener gets currentItem. Cyclic mode wraps indices modulo the item count; otherwise stepping
 * stops at the first and last item.
 */
package com.cysazo.yexiu.pickview.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cysazo.yexiu.pickview.adapter.WheelAdapter;
import com.cysazo.yexiu.pickview.listener.OnItemSelectedListener;

/**
 * A wheel of the adapter's items, dragged up and down. The item in the middle row is the current
 * one; on release the wheel settles on it and reports it. With cyclic set the ends join.
 */
public class WheelView extends View {
    /**
     * Rows the view is measured for; onDraw also draws one extra row past each end so that partly
     * scrolled rows fill the edges.
     */
    private static final int VISIBLE_ITEMS = 5;
    private WheelAdapter adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private boolean isLoop = true;
    private int currentItem;
    /**
     * How far the items are dragged from their rest place, at most half an item either way.
     */
    private float offset;
    private float lastY;
    /**
     * 40 dp in pixels; it sets both the row spacing and the half-row threshold at which a drag
     * changes currentItem.
     */
    private int itemHeight;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        itemHeight = (int) (40 * density);
        paint.setTextSize(17 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(density);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // Keeps the earlier index when it still fits and otherwise moves to the new adapter's last
        // item, e.g. index 9 with 5 items becomes 4.
        setCurrentItem(Math.min(currentItem, adapter.getItemsCount() - 1));
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setCyclic(boolean cyclic) {
        this.isLoop = cyclic;
    }

    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
        offset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is always five rows; the width follows the parent's measure spec.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), itemHeight * VISIBLE_ITEMS);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        float middle = getHeight() / 2f;
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(0, middle - itemHeight / 2f, getWidth(), middle - itemHeight / 2f, paint);
        canvas.drawLine(0, middle + itemHeight / 2f, getWidth(), middle + itemHeight / 2f, paint);
        // With five visible items, i runs from -3 to 3: the middle row, two full rows on each side
        // and one partly shown row at each edge.
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = currentItem + i;
            if (isLoop) {
                // Adding count before the second modulo wraps negative indices: currentItem 0, i
                // -2 and count 10 give (-2 % 10 + 10) % 10 = 8.
                index = (index % count + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            paint.setColor(i == 0 ? Color.rgb(0x33, 0x33, 0x33) : Color.GRAY);
            // Adding a third of the text size lowers the baseline so the text looks centred on its
            // row.
            float y = middle + i * itemHeight + offset + paint.getTextSize() / 3;
            canvas.drawText(String.valueOf(adapter.getItem(index)), getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return false;
        }
        int count = adapter.getItemsCount();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Stops parents such as a scroll view from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                // Dragging down brings the earlier items to the middle.
                while (offset > itemHeight / 2f && (isLoop || currentItem > 0)) {
                    // Adding count keeps the result from going negative when the wheel wraps from
                    // 0 to the last item.
                    currentItem = (currentItem - 1 + count) % count;
                    offset -= itemHeight;
                }
                while (offset < -itemHeight / 2f && (isLoop || currentItem < count - 1)) {
                    currentItem = (currentItem + 1) % count;
                    offset += itemHeight;
                }
                // When not cyclic the loops stop at an end, and this clamp keeps offset from
                // growing past half a row beyond the first or last item.
                offset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, offset));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                invalidate();
                if (onItemSelectedListener != null) {
                    onItemSelectedListener.onItemSelected(currentItem);
                }
                break;
        }
        return true;
    }
}
