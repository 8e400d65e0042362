/*
 * ViewPager that sizes its height to its tallest child, never less than 50dp. It also watches each
 * gesture, and once the movement is mainly horizontal it asks its parent to stop intercepting
 * touches until the finger lifts.
 */
package com.zoho.survey.customview.viewgroup;

import app.logging.LogUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CustomWrappableViewPager extends ViewPager {
	public boolean horizontalDrag = false;

	public GestureDetector gestureDetector;

	public CustomWrappableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		try {
			gestureDetector = new GestureDetector(context, new HorizontalScrollListener());
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
			// 50dp in pixels; at density 2 this is 100px.
			int minHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics()));
			// tallest child, but at least the minimum height
			int height = minHeight;
			for(int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				// An UNSPECIFIED height lets each child report its natural height, while the width
				// spec is passed on unchanged.
				child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				int h = child.getMeasuredHeight();
				if(h > height) {
					height = h;
				}
			}
			// EXACTLY fixes the pager at the tallest height; if measuring threw, the caller's spec
			// is used instead.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		} catch (Exception e) {
			LogUtils.logException(e);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		try {
			// The detector is consulted only until a horizontal scroll is seen; after that the
			// flag stays true for the rest of the gesture.
			if(!horizontalDrag) {
				horizontalDrag = gestureDetector.onTouchEvent(ev);
			}

			// The flag resets only on ACTION_UP.
			if(ev.getAction() == MotionEvent.ACTION_UP) {
				horizontalDrag = false;
			}

			// While true, the parent cannot intercept, so an enclosing scroller cannot take over a
			// horizontal swipe.
			getParent().requestDisallowInterceptTouchEvent(horizontalDrag);
		} catch (Exception e) {
			LogUtils.logException(e);
		}

		return super.onTouchEvent(ev);
	}

	public class HorizontalScrollListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			try {
				// Horizontal means more x movement than y; equal distances count as not
				// horizontal.
				if(Math.abs(distanceX) > Math.abs(distanceY)) {
					return true;
				} else {
					return false;
				}
			} catch (Exception e) {
				LogUtils.logException(e);
			}
			return false;
		}
	}
}
