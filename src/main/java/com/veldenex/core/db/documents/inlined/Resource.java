/*
 * Points at another stored document by a ResourceType and an id. getResourceClass turns the type
 * into the matching BVDocument subclass. In a Parcel the enum travels as its ordinal, with -1 for
 * null. Reading back therefore relies on ResourceType keeping the same constant order it had when
 * written.
 */
package com.veldenex.core.db.documents.inlined;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldenex.core.db.BVDocument;
import com.veldenex.core.db.documents.Action;
import com.veldenex.core.db.documents.Highlight;
import com.veldenex.core.db.documents.Idea;
import com.veldenex.core.db.documents.Quote;
import com.veldenex.core.db.documents.Vital;
import com.google.firebase.firestore.Exclude;

import app.util.ObjectUtils;

public class Resource implements Parcelable {
    public final static String FIELD_ID = "id";
    public final static String FIELD_TYPE = "type";
    protected ResourceType type;
    protected String id;
    
    public Resource() {
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Resource)) return false;
        
        Resource resource = (Resource) o;
        
        // Enum constants are singletons, so comparing identity is enough to compare types.
        if (type != resource.type)
            return false;
        if (!ObjectUtils.equalsNullSafe(id, resource.id))
            return false;
        
        return true;
    }
    
    public String getId() {
        return id;
    }
    
    @Exclude
    public Class<? extends BVDocument> getResourceClass() {
        // A null type returns null here; reaching the switch with null would throw
        // NullPointerException.
        if (type == null) return null;
        switch(type) {
            
            case Idea: {
                return Idea.class;
            }
            case Quote: {
                return Quote.class;
            }
            case Highlight: {
                return Highlight.class;
            }
            case Vital: {
                return Vital.class;
            }
            case Action: {
                return Action.class;
            }
        }
        
        // Each of the five current constants returns above. This line is reached only by a
        // constant added later without a case, which then yields null.
        return null;
    }
    
    public ResourceType getType() {
        return type;
    }

    /** Firestore fills a stored resource through its setters, as it does every document. */
    public void setType(ResourceType type) {
        this.type = type;
    }

    public void setId(String id) {
        this.id = id;
    }
    
    @Override
    public int hashCode() {
        return ObjectUtils.hashAll(type, id);
    }
    
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Example: Action has ordinal 2, so 2 is written and read back as values()[2], which is
        // Action. A null type is written as -1.
        out.writeInt(type == null ? -1 : type.ordinal());
        out.writeString(id);
    }
    
    public Resource(ResourceType type, String id) {
        this.type = type;
        this.id = id;
    }
    
    public static final Parcelable.Creator<Resource> CREATOR = new Parcelable.Creator<Resource>() {
        @Override
        public Resource createFromParcel(Parcel parcel) {
            return new Resource(parcel);
        }
        
        @Override
        public Resource[] newArray(int size) {
            return new Resource[size];
        }
    };
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    protected Resource(Parcel parcel) {
        int type_index = parcel.readInt();
        // An index other than -1 that falls outside values() throws
        // ArrayIndexOutOfBoundsException.
        type = type_index == -1 ? null : ResourceType.values()[type_index];
        id = parcel.readString();
    }
    
}
