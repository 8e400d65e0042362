/*
 * ViewPager whose paging can be switched on and off with setScroll. While scrollEnabled is false,
 * it neither intercepts nor handles touches, so its children still receive them.
 */
package com.zoho.survey.customview.viewgroup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import app.logging.LogUtils;

public class CustomScrollableViewPager extends ViewPager {
	
	public boolean scrollEnabled = true;
	
	public CustomScrollableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		try {
			// The scrollEnabled check comes first, so a disabled pager never runs the ViewPager
			// intercept logic.
			return scrollEnabled && super.onInterceptTouchEvent(event);
		} catch (Exception e) {
			LogUtils.logException(e);
		}
		return super.onInterceptTouchEvent(event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return scrollEnabled && super.onTouchEvent(event);
	}
	
	public void setScroll(boolean scrollEnabled) {
		this.scrollEnabled = scrollEnabled;
	}
	
}
