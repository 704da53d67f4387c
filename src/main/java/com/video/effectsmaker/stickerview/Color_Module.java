package com.video.effectsmaker.stickerview;

/**
 * An asset image: its folder (ending in "/") and its file name.
 */
public class Color_Module {

    String dirName;
    String fileName;

    public Color_Module(String dirName, String fileName) {
        this.dirName = dirName;
        this.fileName = fileName;
    }

    public String getDirName() {
        return dirName;
    }

    public String getFileName() {
        return fileName;
    }
}
