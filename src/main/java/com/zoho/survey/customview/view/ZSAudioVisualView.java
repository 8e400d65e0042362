package com.zoho.survey.customview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Live level meter of the audio recorder: one vertical bar per amplitude sample
 * (MediaRecorder.getMaxAmplitude, 0..32767), the newest at the right edge, older ones scrolling
 * left and out. Samples arrive on a Timer thread, so they are added under a lock and the view is
 * redrawn through postInvalidate.
 */
public class ZSAudioVisualView extends View {

    private static final int MAX_AMPLITUDE = 32767;

    private final List<Integer> amplitudes = new ArrayList<>();
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float barWidth;
    private final float barGap;

    public ZSAudioVisualView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        barWidth = 3 * density;
        barGap = 2 * density;
        barPaint.setColor(0xFFD32F2F);
    }

    public void addAmplitude(int amplitude) {
        synchronized (amplitudes) {
            amplitudes.add(amplitude);
        }
        postInvalidate();
    }

    public void clear() {
        synchronized (amplitudes) {
            amplitudes.clear();
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float height = getHeight();
        float middle = height / 2f;
        float right = getWidth();
        synchronized (amplitudes) {
            for (int i = amplitudes.size() - 1; i >= 0 && right > 0; i--) {
                float level = Math.min(amplitudes.get(i), MAX_AMPLITUDE) / (float) MAX_AMPLITUDE;
                // Silence still shows a 1 px line, so the meter is visible while recording.
                float half = Math.max(level * middle, 0.5f);
                canvas.drawRect(right - barWidth, middle - half, right, middle + half, barPaint);
                right -= barWidth + barGap;
            }
        }
    }
}
