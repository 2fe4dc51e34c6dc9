/*
 * Holds one reminder record: activities enabled by name, the text answers that complete them, the
 * dates of past visits, and a schedule of review days. getState works out each enabled activity's
 * progress, and getNumActivities and getNumCompleted count over those states. getCompleteRatio
 * divides the two counts, and isCompleted, updateDone and getMessage build on that ratio. fillDays
 * sets rememberAt to today and plans later days; revisit adds at most one visit per later day,
 * which moves the revisit activity forward. Records pass through a Parcel in a fixed field order,
 * and the @Exclude methods are left out of Firestore's mapping.
 */
package com.veldenex.core.db.documents.inlined.remember;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.firebase.firestore.Exclude;
import com.underline.booktracker.R;

import app.util.ObjectUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

public class Remember implements Parcelable {
    public static final transient String ACTIVITY_DESIGN = "design";
    public static final transient String ACTIVITY_APPLY = "apply";
    public static final transient String ACTIVITY_REPHRASE = "rephrase";
    public static final transient String ACTIVITY_REVISIT = "revisit";
    public static final transient boolean REVISIT_ADD_SAME_DAY = false;
    public static final transient long MIN_REVISIT_TIME = 1000;
    public static final transient long MAX_REVISIT_TIME = 10000;
    public static final transient int  LETTERS_PER_SEC = 226;
    public static final transient float REVISIT_VIEW_RATIO = 0.8f;

    /**
     * Converts text length to whole seconds at LETTERS_PER_SEC letters each, using integer
     * division, then multiplies by 1000 and clamps to the min and max. For 500 letters, 500/226 =
     * 2, giving 2000. For 100 letters the result is 0, raised to 1000, and 3000 letters give
     * 13000, cut to 10000. Null text gets the minimum.
     */
    public static long getRevisitTime(String highlightLetter) {
        if (highlightLetter == null) {
            return MIN_REVISIT_TIME;
        }
        return Math.min(Math.max((highlightLetter.length() / LETTERS_PER_SEC) * 1000, MIN_REVISIT_TIME), MAX_REVISIT_TIME);
    }

    /**
     * Progress of one activity; for revisit the ordinal is the number of recorded visits, capped
     * at Done.
     */
    public enum State {
        Started,
        VisitedOnce,
        VisitedTwice,
        Done
    }

    protected boolean active;
    protected boolean done;
    protected String action;
    protected String alarm;
    protected String idea;
    protected String quote;
    protected ArrayList<String> visits;
    protected HashMap<String, Boolean> activities;
    protected ArrayList<String> days;
    protected String rememberAt;

    public static final Creator<Remember> CREATOR = new Creator<Remember>() {
        @Override
        public Remember createFromParcel(Parcel in) {
            return new Remember(in);
        }

        @Override
        public Remember[] newArray(int size) {
            return new Remember[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Remember)) return false;
        Remember remember = (Remember) o;
        return active == remember.active && done == remember.done
                && ObjectUtils.equalsNullSafe(action, remember.action)
                && ObjectUtils.equalsNullSafe(alarm, remember.alarm)
                && ObjectUtils.equalsNullSafe(idea, remember.idea)
                && ObjectUtils.equalsNullSafe(quote, remember.quote)
                && ObjectUtils.equalsNullSafe(visits, remember.visits)
                && ObjectUtils.equalsNullSafe(activities, remember.activities)
                && ObjectUtils.equalsNullSafe(rememberAt, remember.rememberAt)
                && ObjectUtils.equalsNullSafe(days, remember.days);
    }

    /**
     * Each add builds on the previous date, so days holds the dates one, four and eleven days
     * after today, and rememberAt becomes today. Needs days to be non-null; returns this for
     * chaining.
     */
    @Exclude
    public Remember fillDays() {
        days.clear();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        String rememberAt = sdf.format(calendar.getTime());
        setRememberAt(rememberAt);
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        days.add(sdf.format(calendar.getTime()));
        calendar.add(Calendar.DAY_OF_YEAR, 3);
        days.add(sdf.format(calendar.getTime()));
        calendar.add(Calendar.DAY_OF_YEAR, 7);
        days.add(sdf.format(calendar.getTime()));
        return this;
    }

    public String getAction() {
        return this.action;
    }

    public boolean getActive() {
        return this.active;
    }

    public HashMap<String, Boolean> getActivities() {
        return activities;
    }

    public String getAlarm() {
        return alarm;
    }

    /**
     * Returns zero when the item is inactive or has no enabled activities, so it never divides by
     * zero. Two of three enabled activities done gives about 0.667.
     */
    @Exclude
    public float getCompleteRatio() {
        int completed = getNumCompleted();
        int all = getNumActivities();
        if (all == 0) {
            return 0;
        }
        return completed / (float) all;
    }

    public ArrayList<String> getDays() {
        return days;
    }

    public String getIdea() {
        return this.idea;
    }

    /**
     * Picks a message group by progress and a message within it by content hash. With five groups
     * and a ratio of 0.5, index = (int)(0.5 * 4) = 2; only a ratio of 1 reaches the last group.
     * The same field values always give the same message.
     */
    @Exclude
    public String getMessage(Context context) {
        Resources res = context.getResources();
        TypedArray textResources = res.obtainTypedArray(R.array.remember_texts);
        int index = (int) (getCompleteRatio() * (textResources.length() - 1));
        int rand = Math.abs(hashCode()) / 17;
        String[] messages = res.getStringArray(textResources.getResourceId(index, 0));
        String message = messages[rand % messages.length];

        // Released only after the resource id and messages have been read from it.
        textResources.recycle();
        return message;
    }

    /**
     * Counts keys mapped to true, skipping null or false values; an inactive item counts none.
     * Assumes activities is non-null.
     */
    @Exclude
    public int getNumActivities() {
        if (!active) {
            return 0;
        }
        int num = 0;
        Set<String> set = activities.keySet();
        for (String key : set) {
            Boolean enabled = activities.get(key);
            if (enabled != null && enabled) {
                ++num;
            }
        }
        return num;
    }

    /**
     * Only enabled activities whose state is Done are counted, so this never exceeds
     * getNumActivities.
     */
    @Exclude
    public int getNumCompleted() {
        if (!active) {
            return 0;
        }
        int completed = 0;
        Set<String> set = activities.keySet();
        for (String key : set) {
            Boolean enabled = activities.get(key);
            if (enabled != null && enabled) {
                State state = getState(key);
                if (State.Done == state) {
                    ++completed;
                }
            }
        }
        return completed;
    }

    public String getQuote() {
        return this.quote;
    }

    public String getRememberAt() {
        return rememberAt;
    }

    /**
     * Returns null for a null map, a key that is not enabled, or an unknown key. Each of the three
     * text activities is Done as soon as its field is non-empty.
     */
    @Exclude
    public State getState(String activity) {
        if (activities == null) {
            return null;
        }
        Boolean enabled = activities.get(activity);
        if (enabled == null || !enabled) {
            return null;
        }
        switch (activity) {
            case ACTIVITY_DESIGN:
                return TextUtils.isEmpty(quote) ? State.Started : State.Done;
            case ACTIVITY_APPLY:
                return TextUtils.isEmpty(action) ? State.Started : State.Done;
            case ACTIVITY_REPHRASE:
                return TextUtils.isEmpty(idea) ? State.Started : State.Done;
            case ACTIVITY_REVISIT:
                if (visits == null) {
                    return State.Started;
                }
                // Clamps the visit count to the last ordinal: 0 visits is Started, 1 is
                // VisitedOnce, 2 is VisitedTwice, and 3 or more is Done.
                int index = Math.min(visits.size(), State.values().length - 1);
                return State.values()[index];
            default:
                return null;
        }
    }

    public ArrayList<String> getVisits() {
        return this.visits;
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hashAll(
                active,
                action,
                alarm,
                idea,
                quote,
                visits,
                activities,
                days,
                done,
                rememberAt);
    }

    /**
     * The exact comparison works because the ratio is exactly 1.0 only when both counts match and
     * are above zero, so inactive or empty items are never complete.
     */
    @Exclude
    public boolean isCompleted() {
        float ratio = getCompleteRatio();
        return ratio == 1;
    }

    public boolean isDone() {
        return done;
    }

    /**
     * Adds today's date as a visit at most once per day and returns whether it added one. It
     * refuses when the item is inactive and on the rememberAt day, so the scheduling day never
     * counts. Assumes visits is non-null.
     */
    @Exclude
    public boolean revisit() {
        if (!active) {
            return false;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String today = sdf.format(Calendar.getInstance().getTime());

        if (TextUtils.equals(getRememberAt(), today)) {
            return false;
        }
        if (!visits.contains(today)) {
            visits.add(today);
            return true;

        } else {
            return false;
        }
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setActivities(HashMap<String, Boolean> activities) {
        this.activities = activities;
    }

    public void setAlarm(String alarm) {
        this.alarm = alarm;
    }

    public void setDays(ArrayList<String> days) {
        this.days = days;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public void setIdea(String idea) {
        this.idea = idea;
    }

    public void setQuote(String quote) {
        this.quote = quote;
    }

    public void setRememberAt(String rememberAt) {
        this.rememberAt = rememberAt;
    }

    public void setVisits(ArrayList<String> visits) {
        this.visits = visits;
    }

    /**
     * done is a stored copy of isCompleted that no setter refreshes, so call this after changing
     * progress fields to keep the flag, and equals and hashCode, consistent.
     */
    @Exclude
    public void updateDone() {
        this.done = isCompleted();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order must match the Parcel constructor exactly; booleans go as single bytes and
     * activities as a serialized HashMap.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeByte((byte) (done ? 1 : 0));
        dest.writeString(action);
        dest.writeString(alarm);
        dest.writeString(idea);
        dest.writeString(quote);
        dest.writeStringList(visits);
        dest.writeSerializable(activities);
        dest.writeStringList(days);
        dest.writeString(rememberAt);
    }

    /**
     * Reads fields back in writeToParcel's order; the cast is unchecked because readSerializable
     * returns a plain Serializable.
     */
    protected Remember(Parcel in) {
        active = in.readByte() != 0;
        done = in.readByte() != 0;
        action = in.readString();
        alarm = in.readString();
        idea = in.readString();
        quote = in.readString();
        visits = in.createStringArrayList();
        activities = (HashMap<String, Boolean>) in.readSerializable();
        days = in.createStringArrayList();
        rememberAt = in.readString();
    }

    /**
     * Starts with empty collections so fillDays, revisit and the counters can use them directly.
     */
    public Remember() {
        this.visits = new ArrayList<>();
        this.activities = new HashMap<>();
        this.days = new ArrayList<>();
    }
}
