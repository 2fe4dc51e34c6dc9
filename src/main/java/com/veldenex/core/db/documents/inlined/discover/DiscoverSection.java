/*
 * Groups typed lists of discover items (stories, books, quotes, highlights, ideas and actions)
 * under a section name, and can be parcelled with each list rebuilt by its own element creator.
 * hasSameSections gives a quick check that compares only section names and list sizes. addFollowTo
 * and addCopyTo pass a user id to every quote, highlight, idea and action and add up the counts
 * the items return. get finds an item by id across those same four lists.
 */
package com.veldenex.core.db.documents.inlined.discover;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.util.ObjectUtils;
import com.google.firebase.firestore.Exclude;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class DiscoverSection implements Parcelable {

    /**
     * A list can become null through a setter or a null Parcel round trip, so each method here
     * checks for null before iterating.
     */
    @SerializedName("actions")  protected ArrayList<DiscoverAction> actions = new ArrayList<>();
    @SerializedName("books")  protected ArrayList<DiscoverBook> books = new ArrayList<>();
    @SerializedName("highlights")  protected ArrayList<DiscoverHighlight> highlights = new ArrayList<>();
    @SerializedName("ideas")  protected ArrayList<DiscoverIdea> ideas = new ArrayList<>();
    @SerializedName("quotes")  protected ArrayList<DiscoverQuote> quotes = new ArrayList<>();
    @SerializedName("stories")  protected ArrayList<DiscoverStory> stories = new ArrayList<>();
    @SerializedName("section")  protected String section;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns true when both are null and false when only one is. Otherwise the section names must
     * match and each list must have the same size. A null list counts as size 0, so null and empty
     * match. Contents are never compared: old and new sections with 3 different quotes each still
     * return true.
     */
    public static boolean hasSameSections(DiscoverSection oldDiscoverSection, DiscoverSection newDiscoverSection) {
        if (oldDiscoverSection == null && newDiscoverSection == null) return true;
        if (oldDiscoverSection == null) return false;
        if (newDiscoverSection == null) return false;

        // TextUtils.equals treats two null names as equal.
        if (!TextUtils.equals(oldDiscoverSection.section, newDiscoverSection.section)) return false;

        int oldStories = oldDiscoverSection.stories != null ? oldDiscoverSection.stories.size() : 0;
        int oldBooks = oldDiscoverSection.books != null ? oldDiscoverSection.books.size() : 0;
        int oldQuotes = oldDiscoverSection.quotes != null ? oldDiscoverSection.quotes.size() : 0;
        int oldHighlights = oldDiscoverSection.highlights != null ? oldDiscoverSection.highlights.size() : 0;
        int oldIdeas = oldDiscoverSection.ideas != null ? oldDiscoverSection.ideas.size() : 0;
        int oldActions = oldDiscoverSection.actions != null ? oldDiscoverSection.actions.size() : 0;

        int newStories = newDiscoverSection.stories != null ? newDiscoverSection.stories.size() : 0;
        int newBooks = newDiscoverSection.books != null ? newDiscoverSection.books.size() : 0;
        int newQuotes = newDiscoverSection.quotes != null ? newDiscoverSection.quotes.size() : 0;
        int newHighlights = newDiscoverSection.highlights != null ? newDiscoverSection.highlights.size() : 0;
        int newIdeas = newDiscoverSection.ideas != null ? newDiscoverSection.ideas.size() : 0;
        int newActions = newDiscoverSection.actions != null ? newDiscoverSection.actions.size() : 0;

        return oldStories == newStories &&
                oldBooks == newBooks &&
                oldQuotes == newQuotes &&
                oldHighlights == newHighlights &&
                oldIdeas == newIdeas &&
                oldActions == newActions;
    }

    /**
     * Order is stories, books, quotes, highlights, ideas, actions, then the name. The constructor
     * must read in the same order, because each list is rebuilt with the creator of its element
     * type.
     */
    @Override
    public void writeToParcel( Parcel dest, int flags ) {
        dest.writeTypedList(this.stories);
        dest.writeTypedList(this.books);
        dest.writeTypedList(this.quotes);
        dest.writeTypedList(this.highlights);
        dest.writeTypedList(this.ideas);
        dest.writeTypedList(this.actions);
        dest.writeString(this.section);
    }

    /**
     * Each list is rebuilt with the CREATOR of its element type. Reading in any other order than
     * writeToParcel would hand bytes to the wrong creator.
     */
    protected DiscoverSection( Parcel in ) {
        this.stories = in.createTypedArrayList(DiscoverStory.CREATOR);
        this.books = in.createTypedArrayList(DiscoverBook.CREATOR);
        this.quotes = in.createTypedArrayList(DiscoverQuote.CREATOR);
        this.highlights = in.createTypedArrayList(DiscoverHighlight.CREATOR);
        this.ideas = in.createTypedArrayList(DiscoverIdea.CREATOR);
        this.actions = in.createTypedArrayList(DiscoverAction.CREATOR);
        this.section = in.readString();
    }

    public DiscoverSection() {
    }

    public ArrayList<DiscoverAction> getActions() {
        return actions;
    }

    public void setActions( ArrayList<DiscoverAction> actions ) {
        this.actions = actions;
    }

    public ArrayList<DiscoverBook> getBooks() {
        return books;
    }

    public void setBooks( ArrayList<DiscoverBook> books ) {
        this.books = books;
    }

    public ArrayList<DiscoverHighlight> getHighlights() {
        return highlights;
    }

    public void setHighlights( ArrayList<DiscoverHighlight> highlights ) {
        this.highlights = highlights;
    }

    public ArrayList<DiscoverIdea> getIdeas() {
        return ideas;
    }

    public void setIdeas( ArrayList<DiscoverIdea> ideas ) {
        this.ideas = ideas;
    }

    public ArrayList<DiscoverQuote> getQuotes() {
        return quotes;
    }

    public void setQuotes( ArrayList<DiscoverQuote> quotes ) {
        this.quotes = quotes;
    }

    public ArrayList<DiscoverStory> getStories() {
        return stories;
    }

    public void setStories( ArrayList<DiscoverStory> stories ) {
        this.stories = stories;
    }

    public String getSection() {
        return section;
    }

    public void setSection( String section ) {
        this.section = section;
    }

    /**
     * Lists are compared element by element through each element's own equals, so a single changed
     * item makes two sections unequal.
     */
    @Override public boolean equals( Object o ) {
        if (this == o) return true;
        if (!(o instanceof DiscoverSection)) return false;
        DiscoverSection section1 = (DiscoverSection) o;
        return ObjectUtils.equalsNullSafe(stories, section1.stories) &&
                ObjectUtils.equalsNullSafe(books, section1.books) &&
                ObjectUtils.equalsNullSafe(quotes, section1.quotes) &&
                ObjectUtils.equalsNullSafe(ideas, section1.ideas) &&
                ObjectUtils.equalsNullSafe(actions, section1.actions) &&
                ObjectUtils.equalsNullSafe(highlights, section1.highlights) &&
                ObjectUtils.equalsNullSafe(section, section1.section);
    }

    @Override public int hashCode() {
        return ObjectUtils.hashAll(stories, books, quotes, ideas, actions, section);
    }

    public static final Creator<DiscoverSection> CREATOR = new Creator<DiscoverSection>() {
        @Override public DiscoverSection createFromParcel( Parcel source ) {
            return new DiscoverSection(source);
        }

        @Override public DiscoverSection[] newArray( int size ) {
            return new DiscoverSection[size];
        }
    };

    /**
     * Each item's return value is added to the total, and the followers count is passed to every
     * item unchanged. Only quotes, highlights, ideas and actions are visited. For example, two
     * quotes returning 1 and one idea returning 1 give 3.
     */
    @Exclude public int addFollowTo( String userId, int followers ) {
        int followPerformed = 0;
        if (quotes != null) for (DiscoverQuote item : quotes) followPerformed += item.addFollowTo(userId, followers);
        if (highlights != null) for (DiscoverHighlight item : highlights) followPerformed += item.addFollowTo(userId, followers);
        if (ideas != null) for (DiscoverIdea item : ideas) followPerformed += item.addFollowTo(userId, followers);
        if (actions != null) for (DiscoverAction item : actions) followPerformed += item.addFollowTo(userId, followers);
        return followPerformed;
    }

    /**
     * Works like addFollowTo: the per-item counts from the same four lists are added up and
     * returned.
     */
    @Exclude public int addCopyTo( String userId ) {
        int copyPerformed = 0;
        if (quotes != null) for (DiscoverQuote item : quotes) copyPerformed += item.addCopyTo(userId);
        if (highlights != null) for (DiscoverHighlight item : highlights) copyPerformed += item.addCopyTo(userId);
        if (ideas != null) for (DiscoverIdea item : ideas) copyPerformed += item.addCopyTo(userId);
        if (actions != null) for (DiscoverAction item : actions) copyPerformed += item.addCopyTo(userId);
        return copyPerformed;
    }

    /**
     * Searches highlights, then quotes, ideas and actions, and returns the first item whose id
     * matches, so a duplicate id resolves to the earliest list. A null id matches an item whose id
     * is null. Returns null when nothing matches. Stories and books are not searched.
     */
    @Exclude public IdDiscoverItem get( String id ) {
        if (highlights!=null){
            for (DiscoverHighlight item : highlights) {
                if (TextUtils.equals(item.getId(), id)) {
                    return item;
                }
            }
        }

        if (quotes!=null) {
            for (DiscoverQuote item : quotes) {
                if (TextUtils.equals(item.getId(), id)) {
                    return item;
                }
            }
        }

        if (ideas!=null) {
            for (DiscoverIdea item : ideas) {
                if (TextUtils.equals(item.getId(), id)) {
                    return item;
                }
            }
        }

        if (actions!=null) {
            for (DiscoverAction item : actions) {
                if (TextUtils.equals(item.getId(), id)) {
                    return item;
                }
            }
        }

        return null;
    }
}
