/*
 * Carries one matched user's profile, read from JSON by the Gson field names and passed between
 * Android components as a Parcelable; toChatInfo copies part of it into a BabyItem for chat.
 */
package com.kk.planet.ui.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.kk.planet.network.model.BabyItem;

public class MatchUser implements Parcelable {

    public MatchUser() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field
     * means changing both, or every later value is read from the wrong position.
     */
    protected MatchUser(Parcel in) {
        userId = in.readLong();
        nickName = in.readString();
        avatar = in.readString();
        matchPageAvatar = in.readString();
        sex = in.readInt();
        country = in.readString();
        age = in.readInt();
        language = in.readString();
        // like travels as one byte, and any non-zero byte reads back as true.
        like = in.readByte() != 0;
        matchPageVideo = in.readString();
        videoCover = in.readString();
    }

    public static final Creator<MatchUser> CREATOR = new Creator<MatchUser>() {
        @Override
        public MatchUser createFromParcel(Parcel in) {
            return new MatchUser(in);
        }

        @Override
        public MatchUser[] newArray(int size) {
            return new MatchUser[size];
        }
    };

    @SerializedName("userId")
    public long userId;

    @SerializedName("chatId")
    public String chatId;

    @SerializedName("nickName")
    public String nickName = "";

    @SerializedName("avatar")
    public String avatar = "";

    @SerializedName("matchPageAvatar")
    public String matchPageAvatar = "";

    @SerializedName("sex")
    public int sex = 1;

    @SerializedName("country")
    public String country = "";

    @SerializedName("age")
    public int age;

    @SerializedName("like")
    public boolean like;

    @SerializedName("language")
    public String language = "";

    @SerializedName("matchPageVideo")
    public String matchPageVideo = "";

    @SerializedName("videoCover")
    public String videoCover = "";

    @SerializedName("isFree")
    public boolean isFree = false;

    @SerializedName("videoUrl")
    public String videoUrl = "";

    @SerializedName("status")
    public String status;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only eleven fields are written; chatId, isFree, videoUrl and status are not, so a copy
     * rebuilt from a Parcel holds their initial values: null, false, an empty string and null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userId);
        dest.writeString(nickName);
        dest.writeString(avatar);
        dest.writeString(matchPageAvatar);
        dest.writeInt(sex);
        dest.writeString(country);
        dest.writeInt(age);
        dest.writeString(language);
        dest.writeByte((byte) (like ? 1 : 0));
        dest.writeString(matchPageVideo);
        dest.writeString(videoCover);
    }

    public BabyItem toChatInfo() {
        BabyItem info = new BabyItem();
        // Age and userId become strings, so userId 42 becomes "42"; country fills location and
        // nickName fills name.
        info.age = String.valueOf(age);
        info.avatar = avatar;
        info.location = country;
        info.name = nickName;
        info.userId = userId + "";
        info.status = status;
        return info;
    }
}
