/*
 * A ViewPager that ignores all touch, so pages change only through setCurrentItem, and those
 * changes jump without animation. Both touch methods return false: one so the pager never handles
 * a swipe, the other so it never takes touches away from the page content.
 */
package com.renrilia.autocharge.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不能滑动的ViewPager，只通过标签切换页面。
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public void setCurrentItem(int item) {
        // Tabs jump straight to the page, without scrolling through the ones between.
        super.setCurrentItem(item, false);
    }
}
