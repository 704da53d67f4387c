/*
 * Intent extra keys shared by the screens.
 */
package com.video.effectsmaker.utils;

/**
 * Intent extra keys.
 */
public class StringUtils {

    public static final String EFFECT = "effect";
    public static final String SAVED_FILE_PATH = "saved_file_path";
}
