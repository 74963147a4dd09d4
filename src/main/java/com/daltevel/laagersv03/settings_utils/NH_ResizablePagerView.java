/*
 * A ViewPager that sets its own height from the width it is offered and ignores the height its
 * parent asks for.
 */
package com.daltevel.laagersv03.settings_utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Teaser pager whose height follows its width: height = width * NH_StyleSettings.TEASER_RATIO.
 */
public class NH_ResizablePagerView extends ViewPager {

    public NH_ResizablePagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NH_ResizablePagerView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The cast truncates: with a ratio of 0.5, a width of 1081 gives 540.5 and so 540, and a
        // width of 0 gives a height of 0.
        int height = (int) (width * NH_StyleSettings.TEASER_RATIO);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
