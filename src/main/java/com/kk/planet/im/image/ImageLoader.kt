/*
 * Loads images through the Fresco pipeline in three ways. It can bind a URL to a SimpleDraweeView
 * and report the final image's info. It can fetch a decoded Bitmap, with callbacks delivered
 * through the UI-thread executor. It can also read an already cached file from disk on a
 * background thread. prefetch and the short simpleLoadImage overload both lead into the full
 * simpleLoadImage, with no resize and an empty failure handler. loadImageInBackground never
 * reaches the network: it only uses what the pipeline's file caches already hold, and it returns
 * the decoded result on the main thread.
 */
package com.kk.planet.im.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Animatable
import android.net.Uri
import com.facebook.binaryresource.FileBinaryResource
import com.facebook.common.executors.UiThreadImmediateExecutorService
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.DataSource
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.ControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.core.ImagePipelineFactory
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.kk.planet.MeetPlanetApp
import com.kk.planet.utils.task.DelayedTaskRunner

class ImageLoader {

    companion object {

        /**
         * Replaces the view's controller with one for imageUrl. onSizeResult is called only from
         * onFinalImageSet, so a failed load never calls it, and the info it receives may be null.
         */
        fun simpleDraweeView(simpleDraweeView: SimpleDraweeView, imageUrl: String, onSizeResult: (ImageInfo?) -> Unit) {
            val controller = Fresco.newDraweeControllerBuilder()
                .setControllerListener(object : ControllerListener<ImageInfo> {
                    override fun onFailure(id: String?, throwable: Throwable?) {
                    }

                    override fun onIntermediateImageFailed(id: String?, throwable: Throwable?) {
                    }

                    override fun onSubmit(id: String?, callerContext: Any?) {
                    }

                    override fun onIntermediateImageSet(id: String?, info: ImageInfo?) {

                    }

                    override fun onFinalImageSet(id: String?, info: ImageInfo?, anima: Animatable?) {
                        onSizeResult.invoke(info)
                    }

                    override fun onRelease(id: String?) {
                    }

                })
                .setUri(Uri.parse(imageUrl))
                .build()
            simpleDraweeView.controller = controller
        }

        /**
         * Fills Fresco's caches by fetching and decoding the image with the application context;
         * the bitmap is dropped and failures are ignored. Null or empty URLs return before
         * Uri.parse is reached.
         */
        fun prefetch(url: String?) {
            if (url.isNullOrEmpty()) {
                return
            }
            simpleLoadImage(url, MeetPlanetApp.getContext(), {})
        }

        /**
         * Fetches a decoded bitmap and reports it through success or onFailed. A width or height
         * of zero or less keeps the decoded size; for example, 200x0 requests no resize.
         */
        fun simpleLoadImage(url: String, context: Context, width: Int, height: Int, success: (Bitmap?) -> Unit, onFailed: () -> Unit) {

            val rb  = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))

            // Resize only when both dimensions are given
            if (width > 0 && height > 0) {
                rb.setResizeOptions(ResizeOptions(width, height))
            }

            val request = rb.build()
            val dataSource = Fresco.getImagePipeline().fetchDecodedImage(request, context)
            // Fresco holds this bitmap only while onNewResultImpl runs, so a success handler that
            // keeps it after the call needs its own copy.
            val dataSubscriber = object : BaseBitmapDataSubscriber() {
                override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
                    onFailed.invoke()
                }

                override fun onNewResultImpl(cacheImage: Bitmap?) {
                    success(cacheImage)
                }
            }
            // UiThreadImmediateExecutorService runs the callbacks at once when already on the UI
            // thread and posts them there otherwise, so success and onFailed run on the main
            // thread.
            dataSource.subscribe(dataSubscriber, UiThreadImmediateExecutorService.getInstance())
        }

        /**
         * Overload that passes 0, 0 so no resize is applied, plus a no-op failure handler.
         */
        fun simpleLoadImage(url: String, context: Context, success: (Bitmap?) -> Unit) {
            simpleLoadImage(url, context, 0, 0, success) {}
        }


        /**
         * Runs the lookup and full-size decode off the main thread, then delivers the bitmap
         * through DelayedTaskRunner on the main thread. It delivers null when the image is not in
         * the disk caches.
         */
        fun loadImageInBackground(imageUrl: String, context: Context, onResult: (Bitmap?) -> Unit) {
            DelayedTaskRunner.runInBackground(Runnable {
                val imageRequest = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(imageUrl))
                    .build()
                // The encoded cache key is the key the file caches are indexed by; a null key
                // skips both lookups and ends as a miss.
                val cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest, context)
                // Look for the cached image file in the pipeline's file caches
                var file = when {
                    cacheKey == null -> {
                        null
                    }

                    // The main file cache is checked before the small-image one; the first one holding the key supplies
                    // the file.
                    ImagePipelineFactory.getInstance().mainFileCache.hasKey(cacheKey) -> {
                        (ImagePipelineFactory.getInstance().mainFileCache.getResource(cacheKey) as? FileBinaryResource)?.file
                    }

                    // A resource that is not a FileBinaryResource gives a null file, which is
                    // handled the same as a cache miss.
                    ImagePipelineFactory.getInstance().smallImageFileCache.hasKey(cacheKey) -> {
                        (ImagePipelineFactory.getInstance().smallImageFileCache.getResource(cacheKey) as? FileBinaryResource)?.file
                    }

                    else -> {
                        null
                    }
                }
                // A missing file, or one deleted after the lookup, ends the task with null.
                // Returning here keeps decodeFile from running on an absent path.
                if (file == null || !file.exists()) {
                    DelayedTaskRunner.runOnMainThread(Runnable {
                        onResult.invoke(null)
                    })
                    return@Runnable
                }
                // decodeFile returns null for data it cannot decode, so onResult can still receive
                // null after a cache hit.
                var bitmap = BitmapFactory.decodeFile(file.absolutePath)
                DelayedTaskRunner.runOnMainThread(Runnable {
                    onResult.invoke(bitmap)
                })
            })
        }
    }

}
