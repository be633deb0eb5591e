/*
 * A parcelable settings holder for a permission request: five optional dialog texts (rationale
 * message and button, denied message, close and settings buttons) plus the permission names to ask
 * for. Callers fill it through setters and can pass it through an Intent or Bundle, where CREATOR
 * rebuilds a copy from the Parcel written by writeToParcel.
 */
package com.dorsara.assistlib.permissionservice;

import android.os.Parcel;
import android.os.Parcelable;

public class PermissionOptions implements Parcelable {

    private String rationalMessage;
    private String deniedMessage;
    private String deniedCloseBtn;
    private String deniedSettingBtn;
    private String rationalBtn;
    /**
     * Permission names to request; written and read as a string array, so a null array survives
     * the round trip as null.
     */
    private String[] permissions;

    public PermissionOptions() {

    }

    public String getRationalMessage() {
        return rationalMessage;
    }

    public void setRationalMessage(String rationalMessage) {
        this.rationalMessage = rationalMessage;
    }

    public String getDeniedMessage() {
        return deniedMessage;
    }

    public void setDeniedMessage(String deniedMessage) {
        this.deniedMessage = deniedMessage;
    }

    public String getDeniedCloseBtn() {
        return deniedCloseBtn;
    }

    public void setDeniedCloseBtn(String deniedCloseBtn) {
        this.deniedCloseBtn = deniedCloseBtn;
    }

    public String getDeniedSettingBtn() {
        return deniedSettingBtn;
    }

    public void setDeniedSettingBtn(String deniedSettingBtn) {
        this.deniedSettingBtn = deniedSettingBtn;
    }

    public String getRationalBtn() {
        return rationalBtn;
    }

    public void setRationalBtn(String rationalBtn) {
        this.rationalBtn = rationalBtn;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public void setPermissions(String[] permissions) {
        this.permissions = permissions;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields are written in a fixed order that the Parcel constructor reads back in the same
     * order; adding or reordering a field means changing both methods together, or values land in
     * the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.rationalMessage);
        dest.writeString(this.deniedMessage);
        dest.writeString(this.deniedCloseBtn);
        dest.writeString(this.deniedSettingBtn);
        dest.writeString(this.rationalBtn);
        dest.writeStringArray(this.permissions);
    }

    /**
     * Reads the values in exactly the order writeToParcel wrote them; only CREATOR calls this.
     */
    protected PermissionOptions(Parcel in) {
        this.rationalMessage = in.readString();
        this.deniedMessage = in.readString();
        this.deniedCloseBtn = in.readString();
        this.deniedSettingBtn = in.readString();
        this.rationalBtn = in.readString();
        this.permissions = in.createStringArray();
    }

    /**
     * Required by Parcelable so the platform can rebuild instances and typed arrays when
     * unparcelling.
     */
    public static final Parcelable.Creator<PermissionOptions> CREATOR = new Parcelable.Creator<PermissionOptions>() {
        @Override
        public PermissionOptions createFromParcel(Parcel source) {
            return new PermissionOptions(source);
        }

        @Override
        public PermissionOptions[] newArray(int size) {
            return new PermissionOptions[size];
        }
    };
}
