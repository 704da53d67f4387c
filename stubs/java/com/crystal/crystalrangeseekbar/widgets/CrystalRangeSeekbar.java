// Stand-in for crystalrangeseekbar's CrystalRangeSeekbar: a platform SeekBar that moves a range of
// whole values, fixed-gap wide, between the min and max values set before apply().
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;

public class CrystalRangeSeekbar extends SeekBar {
    private float minValue;
    private float maxValue;
    private float fixGap;
    private int min;
    private int gap;
    private OnRangeSeekbarChangeListener changeListener;
    private OnRangeSeekbarFinalValueListener finalValueListener;

    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (changeListener != null) {
                    changeListener.valueChanged(getSelectedMinValue(), getSelectedMinValue().intValue() + gap);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (finalValueListener != null) {
                    finalValueListener.finalValue(getSelectedMinValue(), getSelectedMinValue().intValue() + gap);
                }
            }
        });
    }

    public void setMinValue(float minValue) {
        this.minValue = minValue;
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    public void setFixGap(float fixGap) {
        this.fixGap = fixGap;
    }

    public void apply() {
        min = (int) minValue;
        gap = (int) fixGap;
        setMax(Math.max(0, (int) maxValue - min - gap));
        setProgress(0);
    }

    public Number getSelectedMinValue() {
        return min + getProgress();
    }

    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        changeListener = listener;
    }

    public void setOnRangeSeekbarFinalValueListener(OnRangeSeekbarFinalValueListener listener) {
        finalValueListener = listener;
    }
}
