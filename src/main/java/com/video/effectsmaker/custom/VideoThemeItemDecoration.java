/*
 * Gives every item the same raw pixel margin on all four sides, with no dp conversion.
 * Neighbouring items therefore end up twice that far apart, so a space of 8 makes a 16px gap.
 */
package com.video.effectsmaker.custom;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class VideoThemeItemDecoration extends RecyclerView.ItemDecoration {
    private Context context;
    private int mSpace;

    public VideoThemeItemDecoration(Context context, int space) {
        this.context = context;
        this.mSpace = space;
    }

    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = this.mSpace;
        outRect.right = this.mSpace;
        outRect.bottom = this.mSpace;
        outRect.top = this.mSpace;
    }
}
