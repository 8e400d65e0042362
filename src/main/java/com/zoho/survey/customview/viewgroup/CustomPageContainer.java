/*
 * FrameLayout that hosts a CustomWrappableViewPager as its first child and sends it every touch it
 * receives. Clipping is turned off so the pager's pages can draw beyond the pager's own bounds.
 * The container registers as the pager's page-change listener and redraws itself on each scroll
 * callback while a scroll is in progress. Before forwarding a touch, it shifts the event so the
 * gesture's starting point lands on the container's centre.
 */
package com.zoho.survey.customview.viewgroup;

import app.logging.LogUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

@SuppressLint("NewApi")
public class CustomPageContainer extends FrameLayout implements ViewPager.OnPageChangeListener {
	public boolean isScrolling = false;
	
	public CustomWrappableViewPager viewPager;
	
	public Point centerPoint = new Point();
	
	public Point touchStartPoint = new Point();
	
	public CustomPageContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		configure();
	}
	
	/**
	 * Clipping must be off so content drawn outside the pager's bounds stays visible; the layer is
	 * rendered in software.
	 */
	public final void configure() {
		try {
			setClipChildren(false);
			setLayerType(LAYER_TYPE_SOFTWARE, null);
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}
	
	public ViewPager getViewPager() {
		return viewPager;
	}
	
	@Override
	public void onFinishInflate() {
		try {
			// The cast requires the first child to be a CustomWrappableViewPager; a missing or
			// different child ends in the IllegalStateException below.
			viewPager = (CustomWrappableViewPager) getChildAt(0);
			
			viewPager.setOnPageChangeListener(this);
		} catch (Exception e) {
			throw new IllegalStateException("The root PortalItem of CustomPageContainer must be a ViewPager");
		}
	}
	
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		try {
			// Centre kept for onTouchEvent, which moves each gesture's start point here.
			centerPoint.x = w / 2;
			centerPoint.y = h / 2;
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		try {
			// Redraws only while the pager is dragging or settling, so idle scroll callbacks cost
			// nothing.
			if(isScrolling) {
				invalidate();
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		try {
			// 0 is ViewPager.SCROLL_STATE_IDLE, so both dragging and settling count as scrolling.
			isScrolling = state != 0;
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}
	
	@Override
	public void onPageSelected(int position) {
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			// The start point is taken only on ACTION_DOWN, and the later events of the gesture
			// reuse it. Every event therefore gets the same shift: with centre (200,100) and a
			// down at (50,80), the shift is (150,20), and a move to (90,80) reaches the pager as
			// (240,100).
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				touchStartPoint.x = (int)event.getX();
				touchStartPoint.y = (int)event.getY();
			}
			// Offset with mid point of the view
			event.offsetLocation(centerPoint.x - touchStartPoint.x, centerPoint.y - touchStartPoint.y);
		} catch (Exception e) {
			LogUtils.logException(e);
		}
		// Forwarded even when the offset step threw; the pager's result is returned.
		return viewPager.dispatchTouchEvent(event);
	}
	
}
