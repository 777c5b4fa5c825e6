/*
 * Loads the named font once, in the constructor, and applies it with subpixel text positioning
 * whenever the text system measures or draws the spanned range.
 */
package com.velriren.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/** Sets the font assets/fonts/&lt;typefaceName&gt; on the spanned text. */
public class TypefaceSpan extends MetricAffectingSpan {
    private final Typeface typeface;

    public TypefaceSpan(Context context, String typefaceName) {
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + typefaceName);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    /**
     * Measure and draw both call this, so line widths are computed with the same font that is then
     * drawn.
     */
    private void apply(Paint paint) {
        paint.setTypeface(typeface);
        paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
