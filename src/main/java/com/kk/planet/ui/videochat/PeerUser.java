/*
 * Holds the profile of the other party in a video chat and carries it between Android components
 * as a Parcelable. The two public constructors fill only the fields they take; location and tag
 * are set through the public fields or restored from a parcel. The parcel constructor must read
 * fields in exactly the order writeToParcel writes them, because a Parcel stores values without
 * names.
 */
package com.kk.planet.ui.videochat;

import android.os.Parcel;
import android.os.Parcelable;

public class PeerUser implements Parcelable {
    /**
     * Leaves level and score at 0 and location and tag at null.
     */
    public PeerUser(long userID, String nick, String portrait, int status, String bio, int age, boolean online) {
        this.userId = userID;
        this.nickname = nick;
        this.avatarUrl = portrait;
        this.status = status;
        this.bio = bio;
        this.age = age;
        this.online = online;
    }

    public PeerUser(long userID, String nick, String portrait, int status, String bio, int age, boolean online, int level, int score) {
        this.userId = userID;
        this.nickname = nick;
        this.avatarUrl = portrait;
        this.status = status;
        this.bio = bio;
        this.age = age;
        this.online = online;
        this.level = level;
        this.score = score;
    }

    public long userId;
    public String nickname;
    public String avatarUrl;
    public int status;
    public String bio;
    public int age;
    public boolean online;
    public int level;
    public int score;
    public String location;
    public String tag;

    protected PeerUser(Parcel in) {
        userId = in.readLong();
        nickname = in.readString();
        avatarUrl = in.readString();
        status = in.readInt();
        bio = in.readString();
        age = in.readInt();
        // The boolean travels as one byte, 1 for true and 0 for false; any nonzero byte reads back
        // as true.
        online = in.readByte() != 0;
        level = in.readInt();
        score = in.readInt();
        location = in.readString();
        tag = in.readString();
    }

    public static final Parcelable.Creator<PeerUser> CREATOR = new Parcelable.Creator<PeerUser>() {
        @Override
        public PeerUser createFromParcel(Parcel in) {
            return new PeerUser(in);
        }

        @Override
        public PeerUser[] newArray(int size) {
            return new PeerUser[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the parcel constructor field for field; a new field has to be
        // added at the same position in both.
        dest.writeLong(userId);
        dest.writeString(nickname);
        dest.writeString(avatarUrl);
        dest.writeInt(status);
        dest.writeString(bio);
        dest.writeInt(age);
        dest.writeByte((byte) (online ? 1 : 0));
        dest.writeInt(level);
        dest.writeInt(score);
        dest.writeString(location);
        dest.writeString(tag);
    }
}
