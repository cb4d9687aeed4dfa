/*
 * Maps wheel positions to consecutive integers: position i holds minValue + i, and indexOf
 * reverses this by subtraction, so for values 3 to 7 the value 5 sits at index 2.
 */
package com.cysazo.yexiu.pickview.adapter;

/**
 * Numbers from minValue to maxValue, both included.
 */
public class NumericWheelAdapter implements WheelAdapter<Integer> {
    private int minValue;
    private int maxValue;

    public NumericWheelAdapter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public int getItemsCount() {
        // Both ends count, so the range 3 to 7 gives 7 - 3 + 1 = 5 items.
        return maxValue - minValue + 1;
    }

    @Override
    public Integer getItem(int index) {
        return minValue + index;
    }

    @Override
    public int indexOf(Integer o) {
        return o - minValue;
    }
}
