package com.video.effectsmaker.models;

/**
 * A path of an online template file and its flag.
 */
public class Music_Model_online {

    String strpath;
    boolean flag;

    public Music_Model_online(String strpath, boolean flag) {
        this.strpath = strpath;
        this.flag = flag;
    }

    public String getStrpath() {
        return strpath;
    }

    public boolean getflag() {
        return flag;
    }
}
