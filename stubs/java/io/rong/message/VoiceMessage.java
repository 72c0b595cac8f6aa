// Stand-in for the RongCloud IM SDK (io.rong.message; not served): a voice body; the app only reads
// its audio Uri.
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag("RC:VcMsg")
public class VoiceMessage extends MessageContent {
    /**
     * Nothing sets this here, so getUri always returns null, while the SDK holds the voice file's
     * Uri in it.
     */
    private Uri uri;

    public Uri getUri() {
        return uri;
    }
}
