/*
 * Adds 10dp of space below each item that has an adapter position and leaves the other three sides
 * at zero. The pixel value is recomputed from the display density on every call.
 */
package com.video.effectsmaker.custom;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class MyItemDecoration extends RecyclerView.ItemDecoration {
    private Context context;

    public MyItemDecoration(Context context) {
        this.context = context;
    }

    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // This returns -1 for views with no adapter position, such as views being removed, and
        // those views get no bottom space.
        int pos = parent.getChildAdapterPosition(view);
        // 10dp in pixels, for example 30px at 3x density.
        int space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, this.context.getResources().getDisplayMetrics());
        if (pos > -1)
            outRect.bottom = space;
    }
}
