/*
 * Models a document whose data is a list of user strings. The pair constructor derives the
 * document id from two users through DB.makeUsersId. add, contains and remove tolerate a null
 * list, which setUsers or the Parcel constructor can produce; add also skips duplicates. equals,
 * hashCode and parceling extend the superclass with this single list.
 */
package com.veldenex.core.db.documents;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldenex.core.db.BVDocument;
import com.veldenex.core.db.DB;

import java.util.ArrayList;

import app.util.ObjectUtils;

public class Users extends BVDocument implements Parcelable {
    protected ArrayList<String> users = new ArrayList<>();

    public Users() {
    }

    /**
     * Only the document id is set here; the list stays empty until add is called.
     */
    public Users(String user1, String user2) {
        setDocumentId(DB.makeUsersId(user1, user2));
    }

    /**
     * Recreates a null list, then adds the user only if it is absent. Example: add("a") twice
     * returns true, then false, leaving a single entry.
     */
    public boolean add(String user) {
        if (users == null) {
            users = new ArrayList<>();
        }
        if (!contains(user)) {
            return this.users.add(user);
        }
        return false;
    }

    public boolean contains(String user) {
        if (users == null) {
            return false;
        }
        return users.contains(user);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Users)) {
            return false;
        }

        if (!super.equals(o)) return false;

        Users users1 = (Users) o;

        return ObjectUtils.equalsNullSafe(users, users1.users);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = ObjectUtils.hashAll(result, users);
        return result;
    }

    public ArrayList<String> getUsers() {
        return users;
    }

    /**
     * Removes only the first matching entry; returns false when the list is null or the user is
     * absent.
     */
    public boolean remove(String user) {
        if (users == null) {
            return false;
        }
        return users.remove(user);
    }

    public void setUsers(ArrayList<String> users) {
        this.users = users;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the list after the superclass data; a null list survives the round trip as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeStringList(this.users);
    }

    protected Users(Parcel in) {
        super(in);
        this.users = in.createStringArrayList();
    }

    public static final Creator<Users> CREATOR = new Creator<Users>() {
        @Override
        public Users createFromParcel(Parcel source) {
            return new Users(source);
        }

        @Override
        public Users[] newArray(int size) {
            return new Users[size];
        }
    };
}
