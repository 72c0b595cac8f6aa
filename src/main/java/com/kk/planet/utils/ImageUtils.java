/*
 * Builds a Fresco image request and attaches it to a SimpleDraweeView through a new controller.
 */
package com.kk.planet.utils;

import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;

public final class ImageUtils {

    private ImageUtils() {
    }

    /** Loads url into the view, passing the decoded image through postprocessor first. */
    public static void loadImage(SimpleDraweeView view, String url, Postprocessor postprocessor) {
        // A null url is parsed as an empty string rather than passed on, since Uri.parse throws on
        // null.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url == null ? "" : url))
                .setPostprocessor(postprocessor)
                .build();
        // Passing the view's current controller as the old one lets Fresco reuse it rather than
        // build another.
        view.setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(view.getController())
                .build());
    }
}
