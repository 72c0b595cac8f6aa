/*
 * Loads resized, progressively rendered images into Fresco drawee views. It reuses one request
 * builder and one controller builder across calls, so one loader serves many list cells.
 */
package com.kk.planet.module.sayhi;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class ThumbnailLoader {
  private final int width;
  private final int height;

  /**
   * Created on the first load with that load's URL; later loads only swap its source.
   */
  private ImageRequestBuilder imageRequest;
  private PipelineDraweeControllerBuilder controllerBuilder;

  public ThumbnailLoader(int width, int height) {
    this.width = width;
    this.height = height;
  }

  public void loadThumbnail(SimpleDraweeView view, String url) {
    // A null view or an empty URL returns at once and leaves the view untouched.
    if (view == null || TextUtils.isEmpty(url)) {
      return;
    }
    if (imageRequest == null) {
      imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url));
      // Decode size from the constructor, so bitmaps are downsampled to about the cell size.
      final ResizeOptions resizeOptions = new ResizeOptions(width, height);
      imageRequest.setResizeOptions(resizeOptions);
      imageRequest.setProgressiveRenderingEnabled(true);
    }
    // The builders are reused; each load only replaces the uri before building a new controller
    // from the request with the resize and progressive options.
    if (controllerBuilder == null) {
      controllerBuilder = Fresco.newDraweeControllerBuilder();
    }
    controllerBuilder.setUri(Uri.parse(url));
    controllerBuilder.setImageRequest(imageRequest.setSource(Uri.parse(url)).build());
    final GenericDraweeHierarchy hierarchy = view.getHierarchy();
    // The placeholder is set only when the hierarchy has none, keeping any placeholder set in the
    // layout.
    if (!hierarchy.hasPlaceholderImage()) {
      hierarchy.setPlaceholderImage(SayHiUtilsKt.getPlaceholderRes());
    }
    view.setController(controllerBuilder.build());
  }
}
