/*
 * TransformCalculator treats a zero or negative side as a size that is not yet known.
 */
package com.kk.planet.ui.widget.videoscale;

/**
 * A width and height in pixels, of a view or of a video frame.
 */
public final class VideoSize {
    public final int width;
    public final int height;

    public VideoSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
