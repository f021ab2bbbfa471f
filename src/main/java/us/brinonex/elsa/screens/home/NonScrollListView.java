/*
 * Keeps a ListView from scrolling by measuring it at the full height of all its rows. The only
 * change from ListView is in onMeasure, and the constructors pass straight through.
 */
package us.brinonex.elsa.screens.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * A list that is as tall as all its rows, for use inside a scrolling parent.
 */
public class NonScrollListView extends ListView {

    public NonScrollListView(Context context) {
        super(context);
    }

    public NonScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The top two bits of a MeasureSpec hold the mode, so the size is shifted right by two to
        // fit. AT_MOST with this size makes ListView measure every row instead of one screenful.
        int expandedHeightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandedHeightSpec);
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            // The layout params take the same full height, so they agree with the measured size.
            params.height = getMeasuredHeight();
        }
    }
}
