/*
 * TextView whose three constructors all call init, which applies the Poppins Regular asset font
 * with the bold style flag. Instances inflated from XML and instances created in code therefore
 * look the same.
 */
package com.video.effectsmaker.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextView extends TextView {
    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomTextView(Context context) {
        super(context);
        init();
    }

    @SuppressLint("WrongConstant")
    public void init() {
        // Bold is synthesized on the regular face; the font is loaded again for every view created.
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "font/Poppins-Regular.otf"), Typeface.BOLD);
    }
}
