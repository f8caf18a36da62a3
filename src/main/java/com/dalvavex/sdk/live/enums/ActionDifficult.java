/*
 * Defines three difficulty levels, each with an int code, and sends them through a Parcel as that
 * code.
 */
package com.dalvavex.sdk.live.enums;

import android.os.Parcel;
import android.os.Parcelable;

public enum ActionDifficult implements Parcelable{

    EASY(0),
    NORMAL(1),
    HARD(2),
    ;

    public int value;

    ActionDifficult(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(value);
    }

    public static final Creator<ActionDifficult> CREATOR = new Creator<ActionDifficult>() {
        @Override
        public ActionDifficult createFromParcel(Parcel source) {
            // Uses the parcelled code as an index into values(), so each constant's value must
            // equal its position in declaration order. A code outside that range throws
            // ArrayIndexOutOfBoundsException.
            return values()[source.readInt()];
        }

        @Override
        public ActionDifficult[] newArray(int size) {
            return new ActionDifficult[size];
        }
    };
}
