/*
 * Holds an action type and its difficulty so the pair can travel inside a Parcel. writeToParcel
 * stores both values as nested Parcelables. The Parcel constructor, reached through CREATOR, reads
 * them back.
 */
package com.dalvavex.sdk.live.widget.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.dalvavex.sdk.live.enums.ActionDifficult;
import com.dalvavex.sdk.live.enums.ActionType;

public class Action implements Parcelable {
    private ActionType type;
     private ActionDifficult difficulty;

     public Action(@NonNull ActionType type, @NonNull ActionDifficult difficulty) {
         this.type = type;
         this.difficulty = difficulty;
     }

    /**
     * Reads in the same order writeToParcel writes, type then difficulty. Changing the order on
     * only one side would give each field the other's data.
     */
    protected Action(Parcel in) {
        this.type = in.readParcelable(ActionType.class.getClassLoader());
        this.difficulty = in.readParcelable(ActionDifficult.class.getClassLoader());
    }

     public ActionType getType() {
         return type;
     }

     public ActionDifficult getDifficulty() {
         return difficulty;
     }


    public static final Parcelable.Creator<Action> CREATOR = new Parcelable.Creator<Action>() {
        @Override
        public Action createFromParcel(Parcel in) {
            return new Action(in);
        }

        @Override
        public Action[] newArray(int size) {
            return new Action[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.type, flags);
        dest.writeParcelable(this.difficulty, flags);
    }
}
