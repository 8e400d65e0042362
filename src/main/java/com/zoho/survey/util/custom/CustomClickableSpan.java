/*
 * Span for linked text with a chosen underline flag and link color, plus a typeface loaded from
 * assets when a Context is given; clicking it does nothing.
 */
package com.zoho.survey.util.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.zoho.survey.R;
import com.zoho.survey.util.common.LoggerUtil;

/**
 * Clickable span with a configurable underline, link color and typeface.
 */

public class CustomClickableSpan extends ClickableSpan
{
    Typeface typeface;
    private boolean isUnderline;
    private int fgColor;

    public CustomClickableSpan(Context context, boolean isUnderline,int fgColor)
    {
        try
        {
            this.isUnderline = isUnderline;
            this.fgColor = fgColor;
            // The asset path comes from a string resource; if loading fails, the exception is
            // logged, typeface stays null, and drawing keeps the paint's current typeface.
            this.typeface = Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.roboto_medium_full_path));

        }catch (Exception e){
            LoggerUtil.logException(e);
        }
    }
    /**
     * No typeface is loaded here, so text is drawn underlined and black in the paint's existing
     * font.
     */
    public CustomClickableSpan()
    {
        isUnderline = true;
        fgColor = Color.BLACK;
    }
    @Override
    public void updateDrawState(TextPaint ds) {
        try {
            if (typeface != null) {
                ds.setTypeface(typeface);
            }
            ds.setUnderlineText(isUnderline);
            // Setting linkColor before the super call matters because
            // ClickableSpan.updateDrawState copies linkColor into the text color.
            ds.linkColor = fgColor;
        }catch (Exception e){
            LoggerUtil.logException(e);
        }
        super.updateDrawState(ds);
        // The super call always turns underlining on, so the flag is applied again afterwards;
        // otherwise isUnderline false would be lost.
        ds.setUnderlineText(isUnderline);
    }
    @Override
    public void onClick(View widget) {
    }

}
