/*
 * Defines the four liveness actions, each with an int code, and maps each code to the Chinese
 * prompt shown to the user. A constant is sent through a Parcel as its code.
 */
package com.dalvavex.sdk.live.enums;

import android.os.Parcel;
import android.os.Parcelable;

public enum ActionType implements Parcelable{
    NOD(0),
    SHAKE(1),
    MOUTH(2),
    EYE(3),
    ;

    public int value;

    ActionType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public String getPrompt() {
        // Switches on the int code, not on the constant, so a new constant needs both a code and a
        // case here or it gets the fallback.
        switch (value) {
            case 0:
                return "请点点头";
            case 1:
                return "请摇摇头";
            case 2:
                return "请张张嘴";
            case 3:
                return "请眨眨眼";
        }
        return "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(value);
    }


    public static final Creator<ActionType> CREATOR = new Creator<ActionType>() {
        @Override
        public ActionType createFromParcel(Parcel source) {
            // As with the difficulty enum, the code read back is also the index into values(), so
            // codes must stay 0 to 3 in declaration order.
            return values()[source.readInt()];
        }

        @Override
        public ActionType[] newArray(int size) {
            return new ActionType[size];
        }
    };
}
