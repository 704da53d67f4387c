package com.video.effectsmaker.modalclass;

import org.parceler.Parcel;

/**
 * One effect of the server's list, filled by Gson. width is 540 for portrait and 960 for
 * landscape effects.
 */
@Parcel
public class EffectClass {

    String name;
    String image_url;
    String video_url;
    String asset_url;
    String asset_name;
    int width;

    public String getName() {
        return name;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getVideo_url() {
        return video_url;
    }

    public String getAsset_url() {
        return asset_url;
    }

    public String getAsset_name() {
        return asset_name;
    }

    public int getWidth() {
        return width;
    }
}
