package com.belnotra.sysdk.widget;

/**
 * An indeterminate progress picture whose animation speed can be scaled.
 */
public interface PictureIndeterminate {

    /**
     * scale is a factor on the animation speed.
     */
    void setAnimationSpeed(float scale);
}
