package com.cysazo.yexiu.untils;

import android.view.Gravity;

import com.cysazo.yexiu.R;

/**
 * 弹出视图的进出动画
 */
public class PickerViewAnimateUtil {

    private static final int INVALID = -1;

    /**
     * 显示界面的动画
     * @param gravity 视图的对齐方式
     * @param isInAnim true 为进入动画，false 为退出动画
     * @return 动画资源 id，没有对应动画时返回 -1
     */
    public static int getAnimationResource(int gravity, boolean isInAnim) {
        // Only exact Gravity.BOTTOM has animations. Any other value, including combined flags,
        // returns -1.
        switch (gravity) {
            case Gravity.BOTTOM:
                return isInAnim ? R.anim.slide_in_bottom : R.anim.slide_out_bottom;
        }
        return INVALID;
    }
}
