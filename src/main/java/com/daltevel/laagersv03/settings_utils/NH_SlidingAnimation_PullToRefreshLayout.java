/*
 * PullToRefreshLayout with the same xFraction and yFraction accessors, so property animators can
 * move it in multiples of its own size.
 */
package com.daltevel.laagersv03.settings_utils;

import android.content.Context;
import android.util.AttributeSet;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

/**
 * Exposes the position as a fraction of the view's size, for animations
 * using normalized values from [0..1]
 */

public class NH_SlidingAnimation_PullToRefreshLayout extends PullToRefreshLayout {

    public NH_SlidingAnimation_PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NH_SlidingAnimation_PullToRefreshLayout(Context context) {
        super(context);
    }

    public float getXFraction() {
        final int width = getWidth();
        return (width == 0) ? getX() : getX() / getWidth();
    }

    public void setXFraction(float xFraction) {
        final int width = getWidth();
        setX((width > 0) ? (xFraction * width) : -9999);
    }

    public float getYFraction() {
        final int height = getHeight();
        // Height 800 at y 400 gives 0.5; an unmeasured view returns its raw y instead.
        return (height == 0) ? getY() : getY() / getHeight();
    }

    public void setYFraction(float yFraction) {
        final int height = getHeight();
        // setYFraction(1) on an 800-pixel-high view sets y to 800; with zero height it sets -9999.
        setY((height > 0) ? (yFraction * height) : -9999);
    }
}
