// Stand-in for the RongCloud IM SDK (io.rong.message; not served): an image body; the app only reads
// its media URL.
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

@MessageTag("RC:ImgMsg")
public class ImageMessage extends MessageContent {
    private Uri mediaUrl;

    public ImageMessage(byte[] data) {
        try {
            String url = new JSONObject(new String(data, StandardCharsets.UTF_8)).optString("imageUri");
            mediaUrl = url.isEmpty() ? null : Uri.parse(url);
        } catch (JSONException ignored) {
        }
    }

    public Uri getMediaUrl() {
        return mediaUrl;
    }

    @Override
    public byte[] encode() {
        try {
            return new JSONObject().putOpt("imageUri", mediaUrl == null ? null : mediaUrl.toString())
                    .toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            return new byte[0];
        }
    }
}
