// Stand-in for the RongCloud IM SDK (io.rong.message; not served): a voice body; the app only reads
// its audio Uri.
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

@MessageTag("RC:VcMsg")
public class VoiceMessage extends MessageContent {
    private Uri uri;

    public VoiceMessage(byte[] data) {
        try {
            String url = new JSONObject(new String(data, StandardCharsets.UTF_8)).optString("uri");
            uri = url.isEmpty() ? null : Uri.parse(url);
        } catch (JSONException ignored) {
        }
    }

    public Uri getUri() {
        return uri;
    }

    @Override
    public byte[] encode() {
        try {
            return new JSONObject().putOpt("uri", uri == null ? null : uri.toString()).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            return new byte[0];
        }
    }
}
