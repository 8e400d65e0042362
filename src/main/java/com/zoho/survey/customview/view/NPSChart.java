package com.zoho.survey.customview.view;

import res.ColorRes;

import app.logging.LogUtils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.zoho.survey.ZSurveyDelegate;

/**
 * This custom chart is for displaying the user's net promoter score (NPS)
 * The value can range from -100(min) to +100(max)
 * A value outside this range draws no pointer.<br/>
 * <br/>
 * Min value = -100<br/>
 * Max value = 100<br/>
 * Interval value = 50 (On Y-Axis)<br/>
 * Stroke width  for canvas = 0.9dp
 *                for pointer = 0.5dp
 * Default main typeface = Arial
 * Default sub typeface = Arial
 */
public class NPSChart extends View {
	/**
	 * Chart values span -100 to 100. MID_VALUE (50) is the value width of one coloured sector.
	 */
	public final int MAX_VALUE = 100;
	public final int MIN_VALUE = -MAX_VALUE;
	public final int MID_VALUE = MAX_VALUE / 2;
	
	/**
	 * Degrees per sector. 50 value units map to 45 degrees, so 10 units map to 9 degrees
	 * (SECTION_INTERVAL_9).
	 */
	public final int SECTION_INTERVAL = 45;
	
	public final int FULL_CIRCLE = 360;
	public final int HALF_CIRCLE = FULL_CIRCLE / 2;
	
	public final int SECTION_INTERVAL_9 = 9;
	public final int SECTION_COUNT = 5;
	public final int MAX_SECTION_COUNT = 4;
	/**
	 * Used both as the 10 degree extension of the guide arc and as the 10 unit step between sub
	 * labels.
	 */
	public final int MID_SLICE = 10;
	public final double PI = 3.14;;
	public final float TICK_LINE_RATIO = 0.90f; 
	public final float mUnitRatio = 1.0f;
	
	public final RectF arcBounds = new RectF();
	
	public float sliceRadiusPxls,radiusPxls,mainCenterX, mainCenterY, 
			     mChartWidth, mChartHeight, mOrientationRadius;
	/**
	 * Starts outside -100 to 100, so no pointer or sub labels are drawn until setValue is called.
	 */
	public int value = -1000;
	public Typeface mainTf  =Typeface.create("Arial", Typeface.NORMAL);

	public Typeface subTf  =Typeface.create("Arial", Typeface.NORMAL);
	public Paint paint =  new Paint();

	public Canvas mCanvas;
	public NPSChart(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	/**
	 * Draws the grey outer arc, its short extensions at both ends and the base line
	 * @param canvas {@link Canvas}
	 */
	public void drawGuideArcs(Canvas canvas) {
		// Angles follow Canvas: 0 is at three o'clock and angles grow clockwise, so 180 to 360 is
		// the upper half.
		try {
			paint.setColor(Color.GRAY);
			paint.setStyle(Style.STROKE);

			arcBounds.set(mainCenterX - radiusPxls, mainCenterY - radiusPxls, mainCenterX + radiusPxls, mainCenterY + radiusPxls);
			canvas.drawArc(arcBounds, 180, 180, false, paint);
			// These two 10 degree arcs continue past each end of the half circle, below the
			// horizontal.
			canvas.drawArc(arcBounds, 180, -MID_SLICE, false, paint);
			canvas.drawArc(arcBounds, 360, MID_SLICE, false, paint);
			// The base line joins the ends of those extensions, at 170 and 370 degrees.
			canvas.drawLine(pointX(HALF_CIRCLE - MID_SLICE, 1f), pointY(HALF_CIRCLE - MID_SLICE, 1f), pointX(FULL_CIRCLE + MID_SLICE, 1f), pointY(FULL_CIRCLE + MID_SLICE, 1f), paint);

		} catch(Exception e) {
			LogUtils.logException(e);
		}
	}
	
	
	/**
	 * This method is to draw the scale labels(-100 to +100) in canvas
	 * @param canvas
	 */
	public void drawScaleLabels(Canvas canvas) {
		try{
			paint.setTextSize(dpToPx(getContext(),10f));//scaled text size with respect to dpi
			int textUniformGap = dpToPx(getContext(), 3.5f);
	
			int ones = MIN_VALUE, start = HALF_CIRCLE;
	
			// Five labels, -100 to 100 in steps of 50, at 180, 225, 270, 315 and 360 degrees.
			for(int i = 0; i< SECTION_COUNT; i++, start += SECTION_INTERVAL, ones += MID_VALUE) {
				String str = ones + "";
				float textRad = mUnitRatio * .75f;
				int lengthX;
	
				// Text is drawn from its left edge, so labels on the right are pulled further
				// left: 50 moves by 2 gaps, 100 by 4.
				if(ones <= 0) {
					lengthX = textUniformGap;
				} else {
					lengthX = ( textUniformGap * 2 * (ones / (MAX_VALUE/2)));
				}
				float strPosCenterX = pointX(start, textRad) - lengthX;
				float strPosCenterY = pointY(start, textRad) + textUniformGap;
				canvas.drawText(str, strPosCenterX, strPosCenterY, paint);
				canvas.save();
	
			}
		}catch (Exception e){
			LogUtils.logException(e);
		}
	}
	

	/**
	 * Main color segment is to be divided into 4 sectors with equal increments
	 * Each sector will have 45 degree angle
	 * The arc's pie slice will have different color(predefined) according to their range
	 * ranges -- sector
	 * -100 to -50 -- sector one
	 * -50 to  0   -- sector two
	 * 0 to 50 	   -- sector three
	 * 50 to 100   -- sector four
	 * @param canvas {@link Canvas}
	 */
	public void drawColorSegments(Canvas canvas) {
		try {
			final Resources res = ZSurveyDelegate.getInstance().getResources();
			paint.setStyle(Style.FILL_AND_STROKE);

			//bounds of the colored segments
			arcBounds.set(mainCenterX - sliceRadiusPxls,
					mainCenterY - sliceRadiusPxls,
					mainCenterX + sliceRadiusPxls,
					mainCenterY + sliceRadiusPxls);
			
			
			
			// SEGMENT 1
			paint.setColor(res.getColor(ColorRes.npsSegmentOne));
			// Wedges start at 180, 225, 270 and 315 degrees. useCenter true makes them pie slices.
			// drawHalfArcBorder covers their inner part, so it must run after this.
			canvas.drawArc(arcBounds, SECTION_INTERVAL * 4, SECTION_INTERVAL, true, paint);

			// SEGMENT 2
			paint.setColor(res.getColor(ColorRes.npsSegmentTwo));
			canvas.drawArc(arcBounds, (SECTION_INTERVAL * 5), SECTION_INTERVAL , true, paint);

			// SEGMENT 3
			paint.setColor(res.getColor(ColorRes.npsSegmentThree));
			canvas.drawArc(arcBounds, (SECTION_INTERVAL * 6), SECTION_INTERVAL , true, paint);

			// SEGMENT 4
			paint.setColor(res.getColor(ColorRes.npsSegmentFour));
			canvas.drawArc(arcBounds, (SECTION_INTERVAL * 7), SECTION_INTERVAL , true, paint);

		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	/**
	 * Draws the pointer from the chart centre towards the given angle
	 * 
	 * @param canvas
	 * @param varianceAngle <p>0 denotes start angle</p>
	 */
	public void drawPointer(Canvas canvas, int varianceAngle) {
		try{
			Path path = new Path();
	
			paint.setStyle(Style.FILL_AND_STROKE);
			paint.setColor(Color.GRAY);
	
			path.setFillType(Path.FillType.EVEN_ODD);
	
			// Angles above 270 (values above 0) mirror the base offsets of the pointer
			// horizontally.
			float unit = varianceAngle > (HALF_CIRCLE + FULL_CIRCLE / 4) ? -1 * sliceRadiusPxls : sliceRadiusPxls;

			path.moveTo(mainCenterX, mainCenterY + dpToPx(getContext(),3f));
			path.lineTo(mainCenterX - unit / 24,mainCenterY + sliceRadiusPxls / 32 + dpToPx(getContext(),3f));
			// The tip reaches 0.75 of radiusPxls, which is 1.5 times sliceRadiusPxls, beyond the
			// coloured wedges.
			path.lineTo(pointX(varianceAngle, 0.75f),pointY(varianceAngle, 0.75f));
	
			path.lineTo(mainCenterX + unit / 24,mainCenterY - sliceRadiusPxls / 32 + dpToPx(getContext(),3f));
			path.lineTo(mainCenterX + unit / 24,mainCenterY + sliceRadiusPxls / 32 + dpToPx(getContext(),3f));
			path.close();
	
			canvas.drawPath(path, paint);
		} catch (Exception e){
			LogUtils.logException( e);
		}
	}

	/**
	 * this arc drawn below the pointer
	 * @param canvas {@link Canvas}
	 */
	public void drawBaseArc(Canvas canvas) {
		try{
			paint.setStyle(Style.FILL_AND_STROKE);
			paint.setColor(Color.GRAY);
	
			// A full circle of radius sliceRadiusPxls/12, 3dp below the centre like the pointer
			// base. It is filled because the style is FILL_AND_STROKE.
			arcBounds.set(mainCenterX - sliceRadiusPxls / 12,
					mainCenterY - sliceRadiusPxls / 12 + dpToPx(getContext(),3f),
					mainCenterX + sliceRadiusPxls / 12,
					mainCenterY + sliceRadiusPxls / 12 + dpToPx(getContext(),3f));

			canvas.drawArc(arcBounds, 180, 360, false, paint);
		}catch (Exception e){
			LogUtils.logException(e);
		}
	}
	
	
	/**
	 * This method is to draw the sub level labels
	 * @param canvas
	 * @param sectionIndex
	 */
	public void drawSubLabels(Canvas canvas, int sectionIndex) {
		try{
			paint.setTextSize(dpToPx(getContext(),7.5f));
			// For sector index s the labels start at value -90 + 50s and angle 189 + 45s. For
			// example, s = 2 gives 10, 20, 30, 40 at 279, 288, 297, 306 degrees.
			int ones = -(MAX_VALUE - MID_SLICE) + (sectionIndex * MID_SLICE * 5), start = HALF_CIRCLE + SECTION_INTERVAL_9 + (sectionIndex * SECTION_INTERVAL);

			int textUniformGap = dpToPx(getContext(),3f);

			for(int i = 0; i < MAX_SECTION_COUNT; i++, start += SECTION_INTERVAL_9, ones += MID_SLICE) {
				String str = ones + "";
				float textRad = mUnitRatio * .80f;
				int lengthX;

				if(ones <= 0) {
					lengthX = textUniformGap;
				} else {
					lengthX = textUniformGap * 2;
				}
				canvas.drawText(str, pointX(start, textRad) - lengthX, pointY(start, textRad) + textUniformGap, paint);
				canvas.save();
			}
		}catch (Exception e){
			LogUtils.logException(e);
		}
	}

	/**
	 * To draw grey ticks around circle
	 * @param canvas- {@link Canvas}
	 * This creates grey colored lines (like ticks in Y-Axis)
	 */
	public void drawTicks(Canvas canvas) {
		try {
			paint.setStyle(Style.STROKE);
			paint.setColor(Color.GRAY);
			float localX, localY;
	
			// 21 ticks, every 9 degrees from 180 to 360. Multiples of 45 line up with the scale
			// labels and get the longer 13dp mark.
			for(int i = HALF_CIRCLE; i <= FULL_CIRCLE; i += SECTION_INTERVAL_9) {
				localX = pointX(i, TICK_LINE_RATIO);
				localY = pointY(i, TICK_LINE_RATIO);
	
				// rotate changes the canvas matrix, so save/restore keeps it from accumulating
				// across ticks and later draws.
				canvas.save();
				// Rotating by i - 180 turns the horizontal line so that it points toward the
				// centre at every angle.
				canvas.rotate(i - (HALF_CIRCLE), localX, localY);
				canvas.drawLine(localX, localY, localX + (i % SECTION_INTERVAL == 0 ? dpToPx(getContext(),13f) : dpToPx(getContext(),7f)), localY, paint);
				canvas.restore();
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	/**
	 * @param val chart value
	 * @return pointer angle in degrees
	 */
	public int toPointerAngle(int val) {
		// 100 is excluded here and falls through to 360, which is also where +100 sits.
		// Out-of-range values also give 360.
		if(val >= MIN_VALUE && val < MAX_VALUE) {
			try {
				// For example, -25 gives offset 23 in sector 1: 180 + 23 + 45 = 248. 75 gives 180
				// + 23 + 135 = 338.
				return HALF_CIRCLE + sectorOffset(val)+ (sectorIndex(val) * SECTION_INTERVAL) ;
			} catch (Exception e) {
				LogUtils.logException(e);
				return 0;
			}
		} else {
			return FULL_CIRCLE;
		}
	}
	/**
	 * @param val chart value
	 * @return angle offset of the value within its sector
	 */
	public int sectorOffset(int val) {
		try {
			// Java's % keeps the dividend's sign, so a negative remainder is first shifted by 50
			// into 0..49. For -25: 25, then ceil(22.5) = 23. The result lies in 0..45 degrees.
			if(val % (MID_VALUE) < 0) {
				return (int) Math.ceil((((val % (MID_VALUE)) + (MID_VALUE)) * SECTION_INTERVAL) / (double) (MID_VALUE));
			} else {
				return (int) Math.ceil(((val % (MID_VALUE)) * SECTION_INTERVAL) / (double) (MID_VALUE));
			}
		} catch (Exception e) {
			LogUtils.logException(e);
			return 0;
		}
	}
	
	/**
	 * PI * angle / 180 -- for converting degree to radian
	 * @param angle angle in degrees
	 * @return angle in radians
	 */
	public double toRadians(int angle) {
		return PI * angle / HALF_CIRCLE;
	}

	
	/**
	 * @param varianceVal chart value
	 * @return sector index start with zero
	 */
	public int sectorIndex(int varianceVal) {
		// Boundaries belong to the upper sector: -50 gives 1, 0 gives 2, 50 gives 3. -100 gives 0
		// and 100 gives 3.
		return varianceVal < 0 ? (varianceVal < -(MID_VALUE) ? 0 : 1) : (varianceVal < (MID_VALUE) ? 2 : 3);
	}
	/**
	 * @param angle
	 * @param radius ratio of the chart radius
	 * @return start point X
	 */
	public float pointX(int angle, float radius) {
		try {
			// Coordinates are truncated to whole pixels. Because y grows downward, angles between
			// 180 and 360 land above the centre.
			return mainCenterX + (int)(radiusPxls * radius * Math.cos(toRadians(angle)));
		} catch (Exception e) {
			LogUtils.logException(e);
			return 0;
		}
	}
	
	/**
	 * @param angle
	 * @param radius ratio of the chart radius
	 * @return start point Y
	 */
	public float pointY(int angle, float radius) {
		try {
			return mainCenterY + (int)(radiusPxls * radius * Math.sin(toRadians(angle)));
		} catch (Exception e) {
			LogUtils.logException(e);
			return 0;
		}
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		try {
			mCanvas = canvas;
	
			canvas.drawColor(Color.TRANSPARENT);
			// The shared paint ends each frame with the sub typeface and a 0.5dp stroke, so these
			// are reset at the start of every draw.
			paint.setTypeface(mainTf);
			paint.setStrokeWidth(dpToPx(getContext(),.9f));
			paint.setAntiAlias(true);
			
			// Call order is the layering order; each call paints over the earlier ones.
			drawGuideArcs(canvas);
			drawColorSegments(canvas);
			drawHalfArcBorder(canvas);//drawing a white half-circle over the centre of the colored segments
			drawTicks(canvas);
			drawScaleLabels(canvas);
			
			if(value >= MIN_VALUE && value <= MAX_VALUE ) {
				paint.setTypeface(subTf);
				paint.setStrokeWidth(dpToPx(getContext(),.5f));
				paint.setAntiAlias(true);
				
				// Sub labels are drawn only for the sector holding the value. The base arc comes
				// before the pointer so the pointer lies on top.
				drawSubLabels(canvas, sectorIndex(value));
				drawBaseArc(canvas);
				drawPointer(canvas, toPointerAngle(value));
			}
		} catch (Exception e) {
			LogUtils.logException(e);
			
		}
	}
	
	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		try {
			// Radii come only from the width: radiusPxls is 0.45 of it and sliceRadiusPxls is half
			// of that. For example, width 400 gives centre 200, radius 180 and slice 90. Before
			// the first layout all of these are 0.
			mainCenterX = (right - left)/2;
			mainCenterY = (bottom - top)/2;
	
	
			mChartWidth = (int)(mainCenterX * 1.8);
			mChartHeight = (int)(mainCenterY * 1.8);

			radiusPxls = mChartWidth / 2;//radius of the entire pie chart
			sliceRadiusPxls = radiusPxls / 2;
			mOrientationRadius = (int)(radiusPxls/1.5);
		} catch (Exception e) {
			LogUtils.logException(e);
			
		}
	}
	
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		try {
			if(w > h) {
				arcBounds.set(w / 2 - h / 2, 0, w / 2 + h / 2, h);
			} else {
				arcBounds.set(0, h / 2 - w / 2, w, h / 2 + w / 2);
			}
		} catch (Exception e) {
			LogUtils.logException(e);
			
		}
	}
	
	public void setMainTF(Typeface tf) {
		mainTf = tf;
	}
	
	public void setSubTF(Typeface tf) {
		subTf = tf;
	}
	
	/**
	 * variance value range should be between
	 * min value : -100
	 * max value : 100
	 * We have 4 segments in pie
	 * A value out of this range draws no pointer
	 * @param value - int
	 */
	public void setValue(int value) {
		try {
			this.value = value;
			invalidate();
		} catch(Exception e) {
			LogUtils.logException(e);
		}
	}
	
	/**
	 * This method is to draw a white half circle over the centre of the colored segments
	 * @param canvas
	 */
	public void drawHalfArcBorder(Canvas canvas) {
		try {
			paint.setColor(Color.WHITE);
			
			float left = mainCenterX - (sliceRadiusPxls / 2);
			// No style is set here, so it keeps FILL_AND_STROKE from drawColorSegments. The half
			// circle is therefore filled white, shifted 3dp down, and leaves only the outer ring
			// of the wedges visible.
			float top = mainCenterY - (sliceRadiusPxls / 2) + dpToPx(getContext(),3f);
			float right = mainCenterX + (sliceRadiusPxls / 2);
			float bottom = mainCenterY + (sliceRadiusPxls / 2) + dpToPx(getContext(),3f);
			
			arcBounds.set(left, top, right, bottom);
			canvas.drawArc(arcBounds, 180, 180, false, paint);
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}
	
	public static int dpToPx(Context context, Float dp) {
		try {
			final float scale = getDensity(context);
			// Adding 0.5 rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 + 0.5, which
			// becomes 5. A null dp or a failed density lookup gives 0.
			return (int) (dp * scale + 0.5);
		} catch (Exception e) {
			LogUtils.logException(e);
			return 0;
		}
	}
	
	public static float getDensity(Context context) {
		try {
			return context.getResources().getDisplayMetrics().density;
		} catch (Exception e) {
			LogUtils.logException(e);
			return 0.0f;
		}
	}
}
