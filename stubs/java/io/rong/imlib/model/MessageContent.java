// Stand-in for the RongCloud IM SDK (io.rong.imlib; not served): base of every message body. A type
// encodes itself to bytes; a registered type is rebuilt through its public (byte[]) constructor.
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class MessageContent implements Parcelable {
    protected MessageContent() {
    }

    public MessageContent(byte[] data) {
    }

    public abstract byte[] encode();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }
}
