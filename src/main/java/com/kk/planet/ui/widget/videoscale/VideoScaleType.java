/*
 * Chooses the factor TransformCalculator uses: 1, the larger view-to-frame ratio, or the smaller
 * one.
 */
package com.kk.planet.ui.widget.videoscale;

/**
 * How a video frame is fitted into its TextureView: at its own size, cropped to fill the view, or
 * whole inside the view; each is centred.
 */
public enum VideoScaleType {
    CENTER,
    CENTER_CROP,
    FIT_CENTER
}
