/*
 * Holds the four animation values for a fragment transition (enter, exit, pop-enter, pop-exit) and
 * carries them across a Parcel. CREATOR rebuilds an instance through the Parcel constructor, which
 * reads exactly what writeToParcel writes.
 */
package com.dorsara.assistlib.container;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorsara.assistlib.common.NoProguard;

public class FragmentAnimBean implements Parcelable, NoProguard {
    public int enter;
    public int exit;
    public int popEnter;
    public int popExit;


    /**
     * Reads the ints in the same order that writeToParcel writes them; swapping two reads would
     * silently swap two animations.
     */
    protected FragmentAnimBean(Parcel in) {
        enter = in.readInt();
        exit = in.readInt();
        popEnter = in.readInt();
        popExit = in.readInt();
    }

    public FragmentAnimBean(int enter, int exit, int popEnter, int popExit) {
        this.enter = enter;
        this.exit = exit;
        this.popEnter = popEnter;
        this.popExit = popExit;
    }

    public FragmentAnimBean() {
    }

    public static final Creator<FragmentAnimBean> CREATOR = new Creator<FragmentAnimBean>() {
        @Override
        public FragmentAnimBean createFromParcel(Parcel in) {
            return new FragmentAnimBean(in);
        }

        @Override
        public FragmentAnimBean[] newArray(int size) {
            return new FragmentAnimBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(enter);
        dest.writeInt(exit);
        dest.writeInt(popEnter);
        dest.writeInt(popExit);
    }
}
