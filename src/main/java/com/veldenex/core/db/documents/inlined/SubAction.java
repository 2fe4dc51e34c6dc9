/*
 * Holds a named entry and its checked state. hasSameContent compares names only, while equals and
 * hashCode also take the checked flag into account. The copy constructor duplicates both fields.
 * Parcel support writes the name, then one byte for the flag.
 */
package com.veldenex.core.db.documents.inlined;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.firebase.firestore.Exclude;

import app.util.ObjectUtils;

public class SubAction implements Parcelable {
    public final static String FIELD_IS_CHECKED = "isChecked";
    public final static String FIELD_NAME = "name";
    /**
     * The name defaults to empty text, so a new entry has a non-null name. setName or a Parcel can
     * still store null.
     */
    protected String name = "";
    protected boolean isChecked;
    
    public SubAction() {
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SubAction)) return false;
        
        SubAction subaction = (SubAction) o;
        
        if (isChecked != subaction.isChecked)
            return false;
        if (!ObjectUtils.equalsNullSafe(name, subaction.name))
            return false;
        
        return true;
    }
    
    public boolean getIsChecked() {
        return isChecked;
    }
    
    public String getName() {
        return name;
    }
    
    /**
     * Two entries with the same name count as the same content even when only one is checked.
     * TextUtils.equals also treats two null names as equal. A null subAction throws
     * NullPointerException.
     */
    @Exclude
    public boolean hasSameContent(SubAction subAction) {
        return TextUtils.equals(name, subAction.name);
    }
    
    @Override
    public int hashCode() {
        return ObjectUtils.hashAll(name, isChecked);
    }
    
    public void setIsChecked(boolean value) {
        isChecked = value;
    }
    
    public void setName(String value) {
        name = value;
    }
    
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeByte((byte)(isChecked ? 1 : 0));
    }
    
    public SubAction(String name) {
        this.name = name;
    }
    
    /**
     * Copies both fields, so changing the copy's checked state leaves the source untouched.
     */
    public SubAction(SubAction subaction) {
        this.name = subaction.name;
        this.isChecked = subaction.isChecked;
    }
    
    public static final Parcelable.Creator<SubAction> CREATOR = new Parcelable.Creator<SubAction>() {
        @Override
        public SubAction createFromParcel(Parcel parcel) {
            return new SubAction(parcel);
        }
        
        @Override
        public SubAction[] newArray(int size) {
            return new SubAction[size];
        }
    };
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    protected SubAction(Parcel parcel) {
        name = parcel.readString();
        // Any nonzero byte reads as checked, matching the 1 or 0 written in writeToParcel.
        isChecked = parcel.readByte() != 0;
    }
    
}
