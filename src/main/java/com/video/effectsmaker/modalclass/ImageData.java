package com.video.effectsmaker.modalclass;

/**
 * One picture of the device and the name of its folder.
 */
public class ImageData {

    public String imagePath;
    public String folderName;
}
