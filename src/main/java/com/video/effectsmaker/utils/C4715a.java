package com.video.effectsmaker.utils;

/**
 * Holds the second argument and the ninth one as a number; the others are not used.
 */
public class C4715a {

    private final String b;
    private final int i;

    public C4715a(String a, String b, String c, String d, String e, String f, String g, String h,
                  String i, String j, String k, String l, String m) {
        this.b = b;
        this.i = Integer.parseInt(i);
    }

    public String mo14934b() {
        return b;
    }

    public int mo14941i() {
        return i;
    }
}
