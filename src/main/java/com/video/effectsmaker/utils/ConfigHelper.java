package com.video.effectsmaker.utils;

/**
 * Holds the second argument and the ninth one as a number; the others are not used.
 */
public class ConfigHelper {

    private final String videoUri;
    private final int placeholderCount;

    public ConfigHelper(String a, String videoUri, String c, String d, String e, String f, String g, String h,
                        String placeholderCount, String j, String k, String l, String m) {
        this.videoUri = videoUri;
        this.placeholderCount = Integer.parseInt(placeholderCount);
    }

    public String getVideoUri() {
        return videoUri;
    }

    public int getPlaceholderCount() {
        return placeholderCount;
    }
}
