package com.norvitix.snap.activity.coachmarks;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One coach-mark bubble: its text, pointing at (x, y) in pixels of the screen's content.
 */
public class CoachmarkBubble implements Parcelable {
    public int x;
    public int y;
    public String text;

    public CoachmarkBubble(int x, int y, String text) {
        this.x = x;
        this.y = y;
        this.text = text;
    }

    private CoachmarkBubble(Parcel in) {
        this(in.readInt(), in.readInt(), in.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(x);
        dest.writeInt(y);
        dest.writeString(text);
    }

    public static final Creator<CoachmarkBubble> CREATOR = new Creator<CoachmarkBubble>() {
        @Override
        public CoachmarkBubble createFromParcel(Parcel source) {
            return new CoachmarkBubble(source);
        }

        @Override
        public CoachmarkBubble[] newArray(int size) {
            return new CoachmarkBubble[size];
        }
    };
}
