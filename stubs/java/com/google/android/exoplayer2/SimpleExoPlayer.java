// Stand-in for ExoPlayer 2's SimpleExoPlayer: decodes nothing; keeps its state and reports
// state changes to its listeners through the main looper (prepare: buffering then ready; stop: ended).
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private int repeatMode;
    private int windowIndex;
    private long positionMs;

    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        if (resetPosition) {
            seekTo(0, 0);
        }
        setState(STATE_BUFFERING);
        handler.post(() -> {
            if (state == STATE_BUFFERING) {
                setState(STATE_READY);
            }
        });
    }

    /**
     * Only stores the flag, unlike ExoPlayer, which also reports the change through
     * onPlayerStateChanged.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public void seekTo(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
        this.positionMs = positionMs;
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    /**
     * Reports STATE_ENDED, unlike ExoPlayer, whose stop() returns the player to STATE_IDLE.
     */
    public void stop() {
        setState(STATE_ENDED);
    }

    // Drops the listeners and any report not yet delivered.
    public void release() {
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
        state = STATE_IDLE;
    }

    private void setState(int newState) {
        state = newState;
        boolean play = playWhenReady;
        handler.post(() -> {
            for (EventListener listener : listeners) {
                listener.onPlayerStateChanged(play, newState);
            }
        });
    }
}
