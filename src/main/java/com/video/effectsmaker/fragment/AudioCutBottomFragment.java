/*
 * Bottom sheet for picking where a piece of audio starts, using a range seekbar counted in whole
 * seconds. The arguments bundle must hold "duration" in milliseconds and "fixGap", the fixed
 * window length in seconds. When the user releases a thumb, the labels update and a
 * MagicalAudioListActivity host gets the new start second. The trim button sends the current start
 * value and closes the sheet.
 */
package com.video.effectsmaker.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.magicallyvideomaster.mbitvideomaker.mvvideomaster.R;
import com.video.effectsmaker.activity.MagicalAudioListActivity;
import com.video.effectsmaker.custom.CustomTextView;

import java.text.DecimalFormat;

public class AudioCutBottomFragment extends BottomSheetDialogFragment {

    TextView audioEndTextView;
    CustomTextView cancelButton;
    TextView cutEndTextView;
    TextView cutStartTextView;
    private int duration;
    private int fixedGap;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    CrystalRangeSeekbar crystalRangeSeekbar;

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_audio_cut_bottom, viewGroup, false);
        audioEndTextView = (TextView) view.findViewById(R.id.tv_audio_end);
        cancelButton = (CustomTextView) view.findViewById(R.id.bt_close);
        cutEndTextView = (TextView) view.findViewById(R.id.tv_cut_end);
        crystalRangeSeekbar = (CrystalRangeSeekbar) view.findViewById(R.id.rangeSeekbar);
        cutStartTextView = (TextView) view.findViewById(R.id.tv_cut_start);
        useButton = (CustomTextView) view.findViewById(R.id.bt_trim);
        useButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (getActivity() instanceof MagicalAudioListActivity)
                    ((MagicalAudioListActivity) getActivity()).audioSelected(crystalRangeSeekbar.getSelectedMinValue().intValue());
                dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismiss();
            }
        });
        Bundle arguments = getArguments();
        this.duration = arguments.getInt("duration");
        this.fixedGap = arguments.getInt("fixGap");
        // Must run after the views are bound and duration and fixedGap are read, since it uses all
        // of them.
        setCrystalSeekbarListeners();
        return view;
    }

    CustomTextView useButton;

    public void setCrystalSeekbarListeners() {
        // Converts milliseconds to whole seconds with truncation, so 95,500ms becomes 95.
        int seconds = this.duration / 1000;
        this.crystalRangeSeekbar.setFixGap(this.fixedGap);
        this.crystalRangeSeekbar.setMaxValue(seconds);
        this.crystalRangeSeekbar.setMinValue(0.0f);
        this.crystalRangeSeekbar.setLeft(0);
        this.crystalRangeSeekbar.setRight(12);
        // Commits the gap and range set above so that the bar uses them.
        this.crystalRangeSeekbar.apply();
        this.audioEndTextView.setText(makeTimeFormatFromSeconds(seconds));
        // The end label starts at the gap length, which matches a window that begins at 0.
        this.cutEndTextView.setText(makeTimeFormatFromSeconds(this.fixedGap));
        this.crystalRangeSeekbar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            // Fires continuously while the user drags. It only logs, and the labels wait for the
            // final value.
            public void valueChanged(Number min, Number max) {
                Log.d("CHANGE: ", "valueChanged" + min + " " + max);
            }
        });
        this.crystalRangeSeekbar.setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener() {
            public void finalValue(Number min, Number max) {
                Log.d("CHANGE: ", "finalValue" + min + " " + max);
                cutStartTextView.setText(makeTimeFormatFromSeconds(min.intValue()));
                // The labels use integer seconds, so fractional thumb values are truncated.
                cutEndTextView.setText(makeTimeFormatFromSeconds(max.intValue()));
                if (getActivity() instanceof MagicalAudioListActivity) {
                    ((MagicalAudioListActivity) getActivity()).changedAudioStartTime(min.intValue());
                }
            }
        });
    }

    /**
     * Formats seconds as mm:ss below 3599 and as hh:mm:ss from 3599 up. For example, 95 gives
     * 01:35, 3599 gives 00:59:59 and 3725 gives 01:02:05. Each Integer.parseInt("0") adds zero and
     * changes nothing.
     */
    public String makeTimeFormatFromSeconds(int second) {
        DecimalFormat df = new DecimalFormat("00");
        String hours;
        String minuto;
        String segundo;
        if (second < 3599) {
            int minutos = (second / 60) + Integer.parseInt("0");
            int segundos = (second % 60) + Integer.parseInt("0");
            minuto = df.format(minutos);
            segundo = df.format(segundos);
            return minuto + ":" + segundo;
        } else {
            int integer = Integer.parseInt("0");
            int minutos2 = (second / 60) + integer;
            int segundos2 = (second % 60) + Integer.parseInt("0");
            int horas = (minutos2 / 60) + Integer.parseInt("0");
            minutos2 = (minutos2 % 60) + Integer.parseInt("0");
            hours = df.format(horas);
            minuto = df.format(minutos2);
            segundo = df.format(segundos2);
            return hours + ":" + minuto + ":" + segundo;
        }
    }
}
