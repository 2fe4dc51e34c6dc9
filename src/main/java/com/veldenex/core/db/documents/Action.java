/*
 * Represents an action list as a Firestore document: a title, an ordered list of SubAction items,
 * an alarm flag, and the owner user and vital path it belongs to. It is Parcelable, so
 * writeToParcel and the Parcel constructor must handle the superclass fields first and then the
 * same fields in the same order. Getters marked @Exclude compute values that Firestore's object
 * mapping leaves out. equals covers every field, while hasSameContent compares only the title and
 * the sub-items, which is what copy comparison uses.
 */
package com.veldenex.core.db.documents;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.veldenex.core.db.DB;
import com.veldenex.core.db.documents.inlined.SubAction;
import com.google.firebase.firestore.Exclude;

import app.util.ObjectUtils;

import java.util.ArrayList;
import java.util.List;

public class Action extends BVCopyableDocument {
    /**
     * Parcelable needs this field, and DB.duplicate looks it up by reflection under the name
     * CREATOR.
     */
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
    public static final transient String FIELD_TITLE = "title";
    public static final transient String FIELD_CONTENT = "content";
    public static final transient String FIELD_IS_ALARM_ACTIVE = "isAlarmActive";
    public static final transient String FIELD_USER = "user";
    public static final transient String FIELD_VITAL = "vital";
    public static final transient String FIELD_BOOK = "book";

    protected String title;
    /**
     * Starting as an empty list lets getText and getContentCopy loop without a null check for
     * objects built by these constructors.
     */
    protected List<SubAction> content = new ArrayList<>();
    protected boolean isAlarmActive;

    protected String user;
    protected String vital;

    /**
     * Firestore mapping needs a public no-argument constructor to create instances when it reads
     * documents.
     */
    public Action() {

    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass writes first, so the Parcel constructor must call super(in) before
        // reading these fields in the same order.
        super.writeToParcel(dest, flags);
        dest.writeString(this.title);
        dest.writeTypedList(this.content);
        // The boolean is stored as the byte 1 or 0, and is read back as true for any nonzero
        // value.
        dest.writeByte(this.isAlarmActive ? (byte) 1 : (byte) 0);
        dest.writeString(this.user);
        dest.writeString(this.vital);
    }

    /**
     * Each new action gets a fresh "action/<autoId>" path from DB.makeActionId.
     */
    public Action(String user, String vital) {
        this.setDocumentId(DB.makeActionId());
        this.user = user;
        this.vital = vital;
    }

    protected Action(Parcel in) {
        super(in);
        this.title = in.readString();
        this.content = in.createTypedArrayList(SubAction.CREATOR);
        this.isAlarmActive = in.readByte() != 0;
        this.user = in.readString();
        this.vital = in.readString();
    }

    //region Accessors
    public List<SubAction> getContent() {
        return content;
    }

    /**
     * Each item is rebuilt through the SubAction copy constructor, so changes to the result do not
     * reach this action's own items.
     */
    @Exclude
    public List<SubAction> getContentCopy() {
        ArrayList<SubAction> result = new ArrayList<>();
        for (SubAction item : content) {
            result.add(new SubAction(item));
        }
        return result;
    }

    @Exclude
    public String getContentForShare() {
        return getText(true, "\t\u00B7 ");
    }

    @Exclude
    public String getContentForShareWithoutTitle() {
        return getText(false, "\t\u00B7 ");
    }

    /**
     * With the title "Plan", items "A" and "B", and the prefix "\t· ", the result is "Plan\n\t·
     * A\n\t· B\n". A null or empty prefix is left out, and every line, including the last, ends
     * with a newline.
     */
    @Exclude
    public String getText(boolean includeTitle, String prefix) {
        StringBuilder sb = new StringBuilder();

        if (includeTitle && !TextUtils.isEmpty(title)) {
            sb.append(title);
            sb.append("\n");
        }

        for (SubAction action : content) {
            if (!TextUtils.isEmpty(prefix)) {
                sb.append(prefix);
            }
            sb.append(action.getName());
            sb.append("\n");
        }

        return sb.toString();
    }

    public String getTitle() {
        return title;
    }

    public String getUser() {
        return user;
    }

    public String getVital() {
        return vital;
    }

    /**
     * Stores the list reference as given, so the caller and this action share it.
     */
    public void setContent(List<SubAction> content) {
        this.content = content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setVital(String vital) {
        this.vital = vital;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Action)) return false;
        if (!super.equals(obj)) return false;
        Action other = (Action) obj;
        // The superclass fields, the alarm flag, the title, the items, the user and the vital must
        // all match.
        return this.isAlarmActive == other.isAlarmActive && ObjectUtils.equalsNullSafe(this.title, other.title) && ObjectUtils.equalsNullSafe(this.content, other.content) && ObjectUtils.equalsNullSafe(this.user, other.user) && ObjectUtils.equalsNullSafe(this.vital, other.vital);
    }

    @Override
    @Exclude
    public boolean hasSameContent(BVCopyableDocument doc) {
        if (!(doc instanceof Action)) {
            return false;
        }

        Action action = (Action) doc;
        if (!TextUtils.equals(title, action.title)) {
            return false;
        }

        int size = content == null ? 0 : content.size();
        int asize = action.content == null ? 0 : action.content.size();
        if (size != asize) {
            return false;
        }

        for (int i = 0; i < size; i++) {
            SubAction subAction1 = content.get(i);
            SubAction subAction2 = action.content.get(i);
            if (!subAction1.hasSameContent(subAction2)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal actions get equal hash codes.
        return ObjectUtils.hashAll(super.hashCode(), title, content, isAlarmActive, user, vital);
    }

    public boolean getIsAlarmActive() {
        return isAlarmActive;
    }

    public void setIsAlarmActive(boolean isAlarmActive) {
        this.isAlarmActive = isAlarmActive;
    }
    //endregion
}
