/*
 * Keeps the two sizes it is given and builds a fresh scale matrix from them on each getMatrix
 * call, for use as a TextureView transform.
 */
package com.kk.planet.ui.widget.videoscale;

import android.graphics.Matrix;

/**
 * A TextureView stretches the frame to the whole view; the matrix computed here undoes that
 * stretch and scales the frame as the scale type asks, around the view's centre.
 */
public final class TransformCalculator {
    private final VideoSize viewSize;
    private final VideoSize videoSize;

    public TransformCalculator(VideoSize viewSize, VideoSize videoSize) {
        this.viewSize = viewSize;
        this.videoSize = videoSize;
    }

    /** Null while either size is still unknown (zero). */
    public Matrix getMatrix(VideoScaleType scaleType) {
        if (viewSize.width <= 0 || viewSize.height <= 0 || videoSize.width <= 0 || videoSize.height <= 0) {
            return null;
        }
        float fx = (float) viewSize.width / videoSize.width;
        float fy = (float) viewSize.height / videoSize.height;
        float scale;
        switch (scaleType) {
            case CENTER_CROP:
                scale = Math.max(fx, fy);
                break;
            case FIT_CENTER:
                scale = Math.min(fx, fy);
                break;
            default:
                scale = 1f;
                break;
        }
        Matrix matrix = new Matrix();
        // Dividing by fx and fy cancels the stretch. For a 1000x1000 view and a 500x250 video, fx
        // is 2 and fy is 4. CENTER_CROP (scale 4) gives 2x1, a 2000x1000 frame that is cropped.
        // FIT_CENTER (scale 2) gives 1x0.5, a 1000x500 frame. CENTER gives 0.5x0.25, the frame's
        // own 500x250.
        matrix.setScale(scale / fx, scale / fy, viewSize.width / 2f, viewSize.height / 2f);
        return matrix;
    }
}
