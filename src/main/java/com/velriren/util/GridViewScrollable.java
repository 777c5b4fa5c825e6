package com.velriren.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** A GridView that, while expanded (the default), is as tall as all its rows, for use inside a ScrollView. */
public class GridViewScrollable extends GridView {
    private boolean expanded = true;

    public GridViewScrollable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
