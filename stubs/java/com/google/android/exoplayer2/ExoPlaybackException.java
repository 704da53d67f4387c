// Stand-in for ExoPlayer 2's ExoPlaybackException (listener parameter type only).
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
}
