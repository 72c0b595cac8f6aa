// Stand-in for the RongCloud IM SDK (io.rong.message; not served): an image body; the app only reads
// its media URL.
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag("RC:ImgMsg")
public class ImageMessage extends MessageContent {
    /**
     * Nothing sets this here, so getMediaUrl always returns null, while the SDK fills it with the
     * image's remote Uri.
     */
    private Uri mediaUrl;

    public Uri getMediaUrl() {
        return mediaUrl;
    }
}
