/*
 * Holds one user's profile document: reading goals, streaks, VIP and debug flags, social counters,
 * followed books, shared vitals, reminder days and story-feedback state. The helper methods marked
 * @Exclude change the lists in place and return true only when something was actually added or
 * removed. getBookCollectionList builds a display list by combining the user's custom collections
 * with counts worked out from the session's vitals. equals, hashCode and the Parcel write/read
 * pair all walk nearly the same field set, and the Parcel pair must keep exactly the same order.
 */
package com.veldenex.core.db.documents;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.util.ObjectUtils;
import com.veldenex.MainApplication;
import com.veldenex.core.db.BVDocument;
import com.veldenex.core.db.BVDocuments;
import com.veldenex.core.db.DB;
import com.veldenex.core.db.documents.inlined.Badge;
import com.veldenex.core.db.documents.inlined.Goals;
import com.veldenex.core.db.documents.inlined.ReadingStreak;
import com.veldenex.core.db.documents.inlined.bookCollections.AllBookCollection;
import com.veldenex.core.db.documents.inlined.bookCollections.BookCollection;
import com.veldenex.core.db.documents.inlined.bookCollections.CustomBookCollection;
import com.veldenex.core.db.documents.inlined.bookCollections.StatusBookCollection;
import com.veldenex.core.db.documents.inlined.bookCollections.YearlyStatusBookCollection;
import com.veldenex.core.db.documents.inlined.remember.Remember;
import com.veldenex.core.db.filters.BVFilterCollection;
import com.veldenex.core.db.filters.BVFilterStatus;
import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.ServerTimestamp;
import com.underline.booktracker.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Extends BVDocument, and each of equals, hashCode, writeToParcel and the Parcel constructor
 * defers to the superclass first, so the base document's state is compared, hashed and parcelled
 * before this class's fields.
 */
@SuppressWarnings("WeakerAccess")
public class User extends BVDocument {

    protected String imageUrl;
    protected String thumbnailUrl;
    protected List<Badge> badges = new ArrayList<>();
    protected List<CustomBookCollection> bookCollection = new ArrayList<>();
    protected ReadingStreak currentStreak;
    protected ReadingStreak longestStreak;
    protected Goals goals;
    /**
     * Starts as an empty list so the two-argument constructor can append to it straight away; a
     * setter or a Parcel read can still replace it with null.
     */
    protected ArrayList<String> registrationTokens = new ArrayList<>();
    protected boolean syncedWithKindle;
    protected boolean showRating;
    protected int dailyReadingTime;
    protected int minutesPerDay;

    protected String displayName;
    protected String email;
    protected String biography;
    protected String gender;

    protected ArrayList<String> vitalsOrder = new ArrayList<>();
    /**
     * Day strings gathered by addRemember, kept without duplicates and sorted in string order;
     * rememberNotifications holds the yyyy-MM-dd date of the first addRemember call and is not
     * changed after that.
     */
    protected ArrayList<String> remember = new ArrayList<>();
    protected String rememberNotifications;

    protected int timezone;
    protected String timeZoneName;

    protected boolean hasFeed;
    protected boolean couldBeVip;
    protected boolean appliedForVip;
    protected boolean isVip;
    protected boolean isDebug;

    protected int followingCount;
    protected int followersCount;
    protected int ideaSharedCount;

    protected HashMap<String, String> referrer;
    protected HashMap<String, String> openReferrer;
    protected ArrayList<String> sharedVitals = new ArrayList<>();
    /**
     * Like sharedVitals, this starts non-null, but setFollowedBooks or a parcel can make it null,
     * which is why every followed-book helper checks for null first.
     */
    protected ArrayList<String> followedBooks = new ArrayList<>();
    protected int booksPerYear;
    protected int previousBooksPerYear;
    protected int onboardingGoal;
    protected int readingHabbit;

    public static final int IMAGE_SIZE = 1024;
    public static final int THUMBNAIL_SIZE = 512;

    // Story Feedback
    protected int storyFeedbackDismissCount = 0;
    /**
     * Defaults to the epoch (new Date(0)) instead of null; a Parcel round trip also turns a null
     * date into the epoch, because null is written as 0 and read back as new Date(0).
     */
    protected @ServerTimestamp
    Date storyFeedbackDismissTimestamp = new Date(0);
    protected String storyFeedbackMessage = "";
    protected String storyFeedbackQuestion = "";
    protected @ServerTimestamp
    Date storyFeedbackResponseTime = new Date(0);

    /**
     * Android rebuilds a User from a Parcel through this creator, which hands off to the protected
     * User(Parcel) constructor.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source)
        {
            return new User(source);
        }

        @Override
        public User[] newArray(int size)
        {
            return new User[size];
        }
    };

    /**
     * The document id takes the form "user/" followed by the id, e.g. "user/abc123". A null or
     * empty token is skipped, so registrationTokens stays empty instead of holding a blank entry.
     */
    public User(String userId, String registrationToken) {
        setDocumentId("user/" + userId);
        if(!TextUtils.isEmpty(registrationToken)) {
            registrationTokens.add(registrationToken);
        }
    }

    public User() {
    }

    /**
     * Turns a yearly book goal into daily reading minutes, treating a book as 90000 / 200 = 450
     * minutes spread over 365 days. Zero or negative goals return 0, and a null argument throws
     * NullPointerException when it is unboxed for the comparison.
     */
    public static Long calculateMinuteGoal(Integer booksPerYear) {
        if (booksPerYear <= 0) {
            return 0L;
        }
        int minutes = 90_000;
        // Worked example: 12 books gives 90000 * 12 / 200 = 5400 minutes a year, and 5400 / 365 ≈
        // 14.79, which rounds to 15; 1 book gives 450 / 365 ≈ 1.23, which rounds to 1.
        double dailyMinutesGoal = (minutes * (double)(booksPerYear) / 200.0) / 365;
        return Math.round(dailyMinutesGoal);
    }

    @Exclude
    public boolean isDisplayNameEmpty() {
        return DB.isDisplayNameOrEmailEmpty(displayName);
    }

    @Exclude
    public String getDisplayName(Context context) {
        return DB.getDisplayName(context, displayName);
    }

    /**
     * Splits the resolved display name on single spaces and keeps the first piece, so "first
     * second" becomes "first"; a name that starts with a space gives "".
     */
    @Exclude
    public String getFirstDisplayName(Context context) {
        return getDisplayName(context).split(" ")[0];
    }

    /**
     * The email stored on the document wins; the Firebase Auth user's email is used only when
     * DB.isDisplayNameOrEmailEmpty judges the stored value empty. The auth user must be non-null
     * in that case.
     */
    @Exclude
    public String getEmail(com.google.firebase.auth.FirebaseUser firebaseAuthUser) {
        String customEmail = email;

        if(DB.isDisplayNameOrEmailEmpty(customEmail)) {
            return firebaseAuthUser.getEmail();
        }

        return customEmail;
    }

    /**
     * Merges the days of the given Remember into this user's day list and returns true if the list
     * or the start date changed. The parameter shadows the field, so the field is always reached
     * as this.remember.
     */
    @Exclude
    public boolean addRemember(Remember remember) {

        boolean hasChanged = false;

        // The first call records today's date in the device's default locale and time zone; later
        // calls keep that date even if no new day is added.
        if (TextUtils.isEmpty(rememberNotifications)) {
            String todayString = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Calendar.getInstance().getTime());
            this.rememberNotifications = todayString;
            hasChanged = true;
        }

        for (String day : remember.getDays()) {
            if (!this.remember.contains(day)) {
                this.remember.add(day);
                hasChanged = true;
            }
        }

        if (hasChanged) {
            // Sorting runs only after a change and uses plain String ordering, so the stored list
            // always ends up ordered no matter what order Remember.getDays() returns.
            Collections.sort(this.remember);
        }

        return hasChanged;
    }

    /**
     * Puts the book at the front of the list so the newest follow comes first. It returns false
     * for null, empty or already-followed ids, so each id appears at most once.
     */
    @Exclude
    public boolean addFollowedBook(String followedBook) {

        if (TextUtils.isEmpty(followedBook)) {
            return false;
        }
        if (followedBooks == null) {
            followedBooks = new ArrayList<>();
        }
        if (!followedBooks.isEmpty() && followedBooks.contains(followedBook)) {
            return false;
        }
        followedBooks.add(0, followedBook);
        return true;
    }

    /**
     * Removes the first matching entry and returns true only if one was found; a null list or an
     * empty id returns false without changing anything.
     */
    @Exclude
    public boolean removeFollowedBook(String followedBook) {

        if (TextUtils.isEmpty(followedBook)) {
            return false;
        }
        if (followedBooks == null) {
            return false;
        }
        return followedBooks.remove(followedBook);
    }

    /**
     * Returns a new list, so the caller can change it without touching followedBooks. Entries that
     * are empty or have no "/" are dropped, e.g. "books/abc" is kept while "abc" is filtered out.
     */
    @Exclude
    public ArrayList<String> getFollowedBooksSafe() {

        ArrayList<String> list = new ArrayList<>();

        if(followedBooks == null) {
            return list;
        }

        for(String bookId : followedBooks) {
            if(!TextUtils.isEmpty(bookId) && bookId.contains("/")) {
                list.add(bookId);
            }
        }

        return list;
    }

    /**
     * Safe to call when followedBooks is null (it returns false); unlike the add and remove
     * helpers, it does not reject empty ids.
     */
    @Exclude
    public boolean isFollowingBook(String followingBook) {

        if (followedBooks == null) {
            return false;
        }
        return followedBooks.contains(followingBook);
    }

    /**
     * Works like addFollowedBook: newest first, duplicates refused. It does not check for null or
     * empty values, so those can be stored.
     */
    @Exclude
    public boolean addSharedVital(String likedVital) {
        if (sharedVitals == null) {
            sharedVitals = new ArrayList<>();
        }
        if (!sharedVitals.isEmpty() && sharedVitals.contains(likedVital)) {
            return false;
        }
        sharedVitals.add(0, likedVital);
        return true;
    }

    /**
     * Returns false for a null or empty list; otherwise the result is List.remove's answer on the
     * first match.
     */
    @Exclude
    public boolean removeSharedVital(String likedVital) {
        if (sharedVitals == null || sharedVitals.isEmpty()) {
            return false;
        }
        return sharedVitals.remove(likedVital);
    }

    /**
     * Builds the collection entries for display: custom collections, yearly status collections
     * read from tags on each vital, optionally an "All Books" entry, and the fixed status
     * collections. The result is sorted with the largest count first. Passing oldCollections =
     * true leaves out the "All Books" entry and the "all" status entry.
     */
    @Exclude
    public List<BookCollection> getBookCollectionList(final Activity activity, boolean oldCollections) {

        List<BookCollection> bookCollectionList = new ArrayList<>();

        // The activity's application must be MainApplication; the session's vitals are the source
        // for every count computed below.
        BVDocuments collections = ((MainApplication)activity.getApplication()).getSessionManager().getVitals();

        // add custom book collections
        for (CustomBookCollection customBookCollection : bookCollection) {
            // Writes the count into the user's own CustomBookCollection objects, so the entries in
            // bookCollection carry the latest count after this call.
            customBookCollection.count = collections.filterBy(new BVFilterCollection(customBookCollection)).size();
            bookCollectionList.add(customBookCollection);
        }

        // add yearly status collections, starting with this year's finished books
        bookCollectionList.add(new YearlyStatusBookCollection(Calendar.getInstance().get(Calendar.YEAR), Vital.Status.finished, activity.getString(R.string.yearly_finished_collection).replace("%year", Calendar.getInstance().get(Calendar.YEAR) + ""), 0));
        // The current year's finished collection is added first with count 0, so it is listed even
        // when nothing has been finished this year. Tags must be digits, then an underscore, then
        // letters, e.g. "2023_finished", which gives year 2023 and status finished.
        Pattern bookCollectionPattern = Pattern.compile("([0-9]+)_([A-Za-z]+)");
        for (BVDocument document : collections) {
            // Every document in the session vitals is cast to Vital, so any other document type
            // throws ClassCastException here.
            Vital vital = (Vital) document;
            // Inside this loop the name bookCollection is the tag string, which hides the List
            // field of the same name.
            for (String bookCollection : vital.getBookCollections()) {
                Matcher m = bookCollectionPattern.matcher(bookCollection);
                if (m.matches()) {
                    // Status.valueOf throws IllegalArgumentException when the letters do not name
                    // a Vital.Status constant, e.g. "2023_unknown".
                    Vital.Status status = Vital.Status.valueOf(m.group(2));
                    // A tag counts only while the vital's current status matches the tag's status:
                    // a vital that is now finished and tagged "2022_reading" adds nothing to 2022
                    // reading.
                    if (vital.getStatus().equals(status.name())) {
                        Integer year = Integer.valueOf(m.group(1));
                        String title;
                        if (status != Vital.Status.finished) {
                            // The string resource is looked up by the status constant's name;
                            // getIdentifier returns 0 if no such resource exists, and getString(0)
                            // then throws Resources.NotFoundException.
                            int stringId = activity.getResources().getIdentifier(status.name(), "string", activity.getPackageName());
                            title = activity.getString(R.string.yearly_status_collection).replace("%year", year + "").replace("%status", activity.getString(stringId));
                        } else {
                            title = activity.getString(R.string.yearly_finished_collection).replace("%year", year + "");
                        }
                        // Starts at count 1 because the vital being processed is the first member
                        // found for a new year/status pair.
                        BookCollection yearlyCollection = new YearlyStatusBookCollection(year, status, title, 1);
                        boolean found = false;
                        // An entry already in the list with the same id, including the
                        // current-year finished entry added above, has its count raised by one
                        // instead of being added again; the loop does not stop at the first match.
                        for (int i = 0; i < bookCollectionList.size(); i++) {
                            if (bookCollectionList.get(i).id.equals(yearlyCollection.id)) {
                                bookCollectionList.get(i).count = bookCollectionList.get(i).count + 1;
                                found = true;
                            }
                        }
                        if (!found) {
                            bookCollectionList.add(yearlyCollection);
                        }
                    }
                }
            }
        }

        if(!oldCollections)
        {
            // add all collections
            BookCollection allCollections = new AllBookCollection(activity.getString(R.string.All_Books), collections.size());
            bookCollectionList.add(allCollections);
        }

        // add status collection
        StatusBookCollection status = new StatusBookCollection(Vital.Status.reading, activity.getString(R.string.vital_status_reading), collections.filterBy(new BVFilterStatus(Vital.Status.reading.name())).size());
        bookCollectionList.add(status);
        status = new StatusBookCollection(Vital.Status.finished, activity.getString(R.string.vital_status_finished), collections.filterBy(new BVFilterStatus(Vital.Status.finished.name())).size());
        bookCollectionList.add(status);
        status = new StatusBookCollection(Vital.Status.toRead, activity.getString(R.string.vital_status_toRead), collections.filterBy(new BVFilterStatus(Vital.Status.toRead.name())).size());
        bookCollectionList.add(status);
        status = new StatusBookCollection(Vital.Status.finishLater, activity.getString(R.string.vital_status_finishLater), collections.filterBy(new BVFilterStatus(Vital.Status.finishLater.name())).size());
        bookCollectionList.add(status);
        // Counted with the status filter using the "all" status name; the entry is added only when
        // that count is above zero and oldCollections is false.
        Integer allCount = collections.filterBy(new BVFilterStatus(Vital.Status.all.name())).size();
        if(allCount > 0 && !oldCollections) {
            status = new StatusBookCollection(Vital.Status.all, activity.getString(R.string.vital_status_all), allCount);
            bookCollectionList.add(status);
        }

        // sort list by size
        Collections.sort(bookCollectionList, (o1, o2) -> o1.count > o2.count ? -1 : o1.count < o2.count ? 1 : 0);

        return bookCollectionList;

    }

    /**
     * Compares the base document first, then every field except minutesPerDay and readingHabbit,
     * so two users that differ only in those two fields are equal. ObjectUtils.equalsNullSafe is
     * used for the reference fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof User)) return false;
        if (!super.equals(o)) return false;
        User user = (User) o;
        return syncedWithKindle == user.syncedWithKindle &&
                showRating == user.showRating &&
                timezone == user.timezone &&
                ObjectUtils.equalsNullSafe(timeZoneName, user.timeZoneName) &&
                hasFeed == user.hasFeed &&
                couldBeVip == user.couldBeVip &&
                appliedForVip == user.appliedForVip &&
                isVip == user.isVip &&
                isDebug == user.isDebug &&
                followingCount == user.followingCount &&
                followersCount == user.followersCount &&
                ideaSharedCount == user.ideaSharedCount &&
                previousBooksPerYear == user.previousBooksPerYear &&
                booksPerYear == user.booksPerYear &&
                onboardingGoal == user.onboardingGoal &&
                dailyReadingTime == user.dailyReadingTime &&
                storyFeedbackDismissCount == user.storyFeedbackDismissCount &&
                ObjectUtils.equalsNullSafe(imageUrl, user.imageUrl) &&
                ObjectUtils.equalsNullSafe(thumbnailUrl, user.thumbnailUrl) &&
                ObjectUtils.equalsNullSafe(displayName, user.displayName) &&
                ObjectUtils.equalsNullSafe(email, user.email) &&
                ObjectUtils.equalsNullSafe(goals, user.goals) &&
                ObjectUtils.equalsNullSafe(currentStreak, user.currentStreak) &&
                ObjectUtils.equalsNullSafe(longestStreak, user.longestStreak) &&
                ObjectUtils.equalsNullSafe(badges, user.badges) &&
                ObjectUtils.equalsNullSafe(bookCollection, user.bookCollection) &&
                ObjectUtils.equalsNullSafe(registrationTokens, user.registrationTokens) &&
                ObjectUtils.equalsNullSafe(vitalsOrder, user.vitalsOrder) &&
                ObjectUtils.equalsNullSafe(rememberNotifications, user.rememberNotifications) &&
                ObjectUtils.equalsNullSafe(remember, user.remember) &&
                ObjectUtils.equalsNullSafe(referrer, user.referrer) &&
                ObjectUtils.equalsNullSafe(openReferrer, user.openReferrer) &&
                ObjectUtils.equalsNullSafe(sharedVitals, user.sharedVitals) &&
                ObjectUtils.equalsNullSafe(followedBooks, user.followedBooks) &&
                ObjectUtils.equalsNullSafe(biography, user.biography) &&
                ObjectUtils.equalsNullSafe(gender, user.gender) &&
                ObjectUtils.equalsNullSafe(storyFeedbackDismissTimestamp, user.storyFeedbackDismissTimestamp) &&
                ObjectUtils.equalsNullSafe(storyFeedbackMessage, user.storyFeedbackMessage) &&
                ObjectUtils.equalsNullSafe(storyFeedbackQuestion, user.storyFeedbackQuestion) &&
                ObjectUtils.equalsNullSafe(storyFeedbackResponseTime, user.storyFeedbackResponseTime);
    }

    /**
     * Hashes a subset of the fields that equals compares (it also leaves out booksPerYear,
     * previousBooksPerYear and onboardingGoal), so equal users still get equal hashes.
     */
    @Override
    public int hashCode() {
        return ObjectUtils.hashAll(super.hashCode(), imageUrl, thumbnailUrl, displayName, email, badges, bookCollection, goals, currentStreak, longestStreak, registrationTokens, syncedWithKindle, showRating, dailyReadingTime, vitalsOrder, remember, rememberNotifications, timezone, timeZoneName, hasFeed, couldBeVip, appliedForVip, isVip, isDebug, followingCount, followersCount, ideaSharedCount, referrer, openReferrer, sharedVitals, followedBooks, biography, gender, storyFeedbackDismissTimestamp, storyFeedbackDismissCount, storyFeedbackMessage, storyFeedbackQuestion, storyFeedbackResponseTime);
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public List<Badge> getBadges() {
        return badges;
    }

    public void setBadges(List<Badge> badges) {
        this.badges = badges;
    }

    public List<CustomBookCollection> getBookCollection() {
        return bookCollection;
    }

    public void setBookCollection(List<CustomBookCollection> bookCollection) {
        this.bookCollection = bookCollection;
    }

    public ReadingStreak getCurrentStreak() {
        return currentStreak;
    }

    public void setCurrentStreak(ReadingStreak currentStreak) {
        this.currentStreak = currentStreak;
    }

    public ReadingStreak getLongestStreak() {
        return longestStreak;
    }

    public void setLongestStreak(ReadingStreak longestStreak) {
        this.longestStreak = longestStreak;
    }

    public Goals getGoals() {
        return goals;
    }

    public void setGoals(Goals goals) {
        this.goals = goals;
    }

    public ArrayList<String> getRegistrationTokens() {
        return registrationTokens;
    }

    public void setRegistrationTokens(ArrayList<String> registrationTokens) {
        this.registrationTokens = registrationTokens;
    }

    public boolean getSyncedWithKindle() {
        return syncedWithKindle;
    }

    public void setSyncedWithKindle(boolean syncedWithKindle) {
        this.syncedWithKindle = syncedWithKindle;
    }

    public boolean getShowRating() {
        return showRating;
    }

    public void setShowRating(boolean showRating) {
        this.showRating = showRating;
    }

    public int getDailyReadingTime() {
        return dailyReadingTime;
    }

    public void setDailyReadingTime(int dailyReadingTime) {
        this.dailyReadingTime = dailyReadingTime;
    }

    public int getMinutesPerDay() {
        return minutesPerDay;
    }

    public void setMinutesPerDay(int minutesPerDay) {
        this.minutesPerDay = minutesPerDay;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public ArrayList<String> getVitalsOrder() {
        return vitalsOrder;
    }

    public void setVitalsOrder(ArrayList<String> vitalsOrder) {
        this.vitalsOrder = vitalsOrder;
    }

    public String getRememberNotifications() {
        return rememberNotifications;
    }

    public void setRememberNotifications(String rememberNotifications) {
        this.rememberNotifications = rememberNotifications;
    }

    public int getTimezone() {
        return timezone;
    }

    public void setTimezone(int timezone) {
        this.timezone = timezone;
    }

    public String getTimeZoneName() {
        return timeZoneName;
    }

    public void setTimeZoneName(String timeZoneName) {
        this.timeZoneName = timeZoneName;
    }

    public boolean getHasFeed() {
        return hasFeed;
    }

    public void setHasFeed(boolean hasFeed) {
        this.hasFeed = hasFeed;
    }

    public boolean getCouldBeVip() {
        return couldBeVip;
    }

    public void setCouldBeVip(boolean couldBeVip) {
        this.couldBeVip = couldBeVip;
    }

    public boolean getAppliedForVip() {
        return appliedForVip;
    }

    public void setAppliedForVip(boolean appliedForVip) {
        this.appliedForVip = appliedForVip;
    }

    public boolean getIsVip() {
        return isVip;
    }

    public void setIsVip(boolean isVip) {
        this.isVip = isVip;
    }

    public boolean getIsDebug() {
        return isDebug;
    }

    public void setIsDebug(boolean debug) {
        isDebug = debug;
    }

    public int getFollowingCount() {
        return followingCount;
    }

    public void setFollowingCount(int followingCount) {
        this.followingCount = followingCount;
    }

    public int getFollowersCount() {
        return followersCount;
    }

    public void setFollowersCount(int followersCount) {
        this.followersCount = followersCount;
    }

    public int getIdeaSharedCount() {
        return ideaSharedCount;
    }

    public void setIdeaSharedCount(int ideaSharedCount) {
        this.ideaSharedCount = ideaSharedCount;
    }

    public HashMap<String, String> getReferrer() {
        return referrer;
    }

    public void setReferrer(HashMap<String, String> referrer) {
        this.referrer = referrer;
    }

    public HashMap<String, String> getOpenReferrer() {
        return openReferrer;
    }

    public void setOpenReferrer(HashMap<String, String> openReferrer) {
        this.openReferrer = openReferrer;
    }

    public ArrayList<String> getSharedVitals() {
        return sharedVitals;
    }

    public void setSharedVitals(ArrayList<String> sharedVitals) {
        this.sharedVitals = sharedVitals;
    }

    public ArrayList<String> getFollowedBooks() { return followedBooks; }

    public void setFollowedBooks(ArrayList<String> followedBooks) { this.followedBooks = followedBooks; }

    public int getBooksPerYear() {
        return booksPerYear;
    }

    public void setBooksPerYear(int bookGoal) {
        this.booksPerYear = bookGoal;
    }

    public int getPreviousBooksPerYear() {
        return previousBooksPerYear;
    }

    public void setPreviousBooksPerYear(int bookGoal) {
        this.previousBooksPerYear = bookGoal;
    }

    public int getOnboardingGoal() {
        return onboardingGoal;
    }

    public void setOnboardingGoal(int onboardingGoal) {
        this.onboardingGoal = onboardingGoal;
    }

    public int getReadingHabbit() {
        return readingHabbit;
    }

    public void setReadingHabbit(int readingHabbit) {
        this.readingHabbit = readingHabbit;
    }

    public String getBiography() {
        return biography;
    }

    public void setBiography(String biography) {
        this.biography = biography;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public ArrayList<String> getRemember() {
        return remember;
    }

    public void setRemember(ArrayList<String> remember) {
        this.remember = remember;
    }

    public int getStoryFeedbackDismissCount() { return storyFeedbackDismissCount; }

    public void setStoryFeedbackDismissCount(int storyFeedbackDismissCount) { this.storyFeedbackDismissCount = storyFeedbackDismissCount; }

    public Date getStoryFeedbackDismissTimestamp() { return storyFeedbackDismissTimestamp; }

    public void setStoryFeedbackDismissTimestamp(Date storyFeedbackDismissTimestamp) { this.storyFeedbackDismissTimestamp = storyFeedbackDismissTimestamp; }

    public String getStoryFeedbackMessage() { return storyFeedbackMessage; }

    public void setStoryFeedbackMessage(String storyFeedbackMessage) { this.storyFeedbackMessage = storyFeedbackMessage; }

    public String getStoryFeedbackQuestion() { return storyFeedbackQuestion; }

    public void setStoryFeedbackQuestion(String storyFeedbackQuestion) { this.storyFeedbackQuestion = storyFeedbackQuestion; }

    public Date getStoryFeedbackResponseTime() { return storyFeedbackResponseTime; }

    public void setStoryFeedbackResponseTime(Date storyFeedbackResponseTime) { this.storyFeedbackResponseTime = storyFeedbackResponseTime; }

    /**
     * Returns 0 because nothing written by this class is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the superclass state first and then each field in a fixed order; User(Parcel) must
     * read them back in exactly this order and with the same types, or every later field is read
     * wrongly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.imageUrl);
        dest.writeString(this.thumbnailUrl);
        dest.writeList(this.badges);
        dest.writeList(this.bookCollection);
        dest.writeParcelable(this.goals, flags);
        dest.writeParcelable(this.currentStreak, flags);
        dest.writeParcelable(this.longestStreak, flags);
        dest.writeStringList(this.registrationTokens);
        // Each boolean is packed as one byte, 1 for true and 0 for false, and read back as "byte
        // != 0".
        dest.writeByte(this.syncedWithKindle ? (byte) 1 : (byte) 0);
        dest.writeByte(this.showRating ? (byte) 1 : (byte) 0);
        dest.writeString(this.displayName);
        dest.writeString(this.email);
        dest.writeStringList(this.vitalsOrder);
        dest.writeStringList(this.remember);
        dest.writeString(this.rememberNotifications);
        dest.writeInt(this.timezone);
        dest.writeString(this.timeZoneName);
        dest.writeByte(this.hasFeed ? (byte) 1 : (byte) 0);
        dest.writeByte(this.couldBeVip ? (byte) 1 : (byte) 0);
        dest.writeByte(this.appliedForVip ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isVip ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isDebug ? (byte) 1 : (byte) 0);
        dest.writeInt(this.followingCount);
        dest.writeInt(this.followersCount);
        dest.writeInt(this.ideaSharedCount);
        // The referrer maps are written as Serializable HashMaps and come back through an
        // unchecked cast in the reading constructor.
        dest.writeSerializable(this.referrer);
        dest.writeSerializable(this.openReferrer);
        dest.writeStringList(this.sharedVitals);
        dest.writeString(this.biography);
        dest.writeString(this.gender);
        dest.writeInt(this.storyFeedbackDismissCount);
        // Null dates are written as 0 milliseconds, so after a round trip they come back as the
        // epoch, never as null.
        dest.writeLong(this.storyFeedbackDismissTimestamp == null ? 0 : this.storyFeedbackDismissTimestamp.getTime());
        dest.writeString(this.storyFeedbackMessage);
        dest.writeString(this.storyFeedbackQuestion);
        dest.writeLong(this.storyFeedbackResponseTime != null ? this.storyFeedbackResponseTime.getTime() : 0);
        // followedBooks and the goal integers come after the story-feedback fields; new fields
        // must be appended in the same place here and in the reading constructor.
        dest.writeStringList(this.followedBooks);
        dest.writeInt(this.booksPerYear);
        dest.writeInt(this.previousBooksPerYear);
        dest.writeInt(this.onboardingGoal);
        dest.writeInt(this.dailyReadingTime);
        dest.writeInt(this.minutesPerDay);
        dest.writeInt(this.readingHabbit);
    }

    /**
     * Reads the superclass state and then mirrors writeToParcel field by field; the comments there
     * describe the order and the encoding each read relies on.
     */
    protected User(Parcel in) {
        super(in);
        this.imageUrl = in.readString();
        this.thumbnailUrl = in.readString();
        // badges and bookCollection get new empty lists that readList fills in, using each element
        // type's class loader to rebuild the items.
        this.badges = new ArrayList<>();
        in.readList(this.badges, Badge.class.getClassLoader());
        this.bookCollection = new ArrayList<>();
        in.readList(this.bookCollection, CustomBookCollection.class.getClassLoader());
        this.goals = in.readParcelable(Goals.class.getClassLoader());
        this.currentStreak = in.readParcelable(ReadingStreak.class.getClassLoader());
        this.longestStreak = in.readParcelable(ReadingStreak.class.getClassLoader());
        // createStringArrayList gives back null for a list that was written as null, so these
        // lists can be null after unparcelling even though the field initialisers make them
        // non-null.
        this.registrationTokens = in.createStringArrayList();
        this.syncedWithKindle = in.readByte() != 0;
        this.showRating = in.readByte() != 0;
        this.displayName = in.readString();
        this.email = in.readString();
        this.vitalsOrder = in.createStringArrayList();
        this.remember = in.createStringArrayList();
        this.rememberNotifications = in.readString();
        this.timezone = in.readInt();
        this.timeZoneName = in.readString();
        this.hasFeed = in.readByte() != 0;
        this.couldBeVip = in.readByte() != 0;
        this.appliedForVip = in.readByte() != 0;
        this.isVip = in.readByte() != 0;
        this.isDebug = in.readByte() != 0;
        this.followingCount = in.readInt();
        this.followersCount = in.readInt();
        this.ideaSharedCount = in.readInt();
        this.referrer = (HashMap<String, String>) in.readSerializable();
        this.openReferrer = (HashMap<String, String>) in.readSerializable();
        this.sharedVitals = in.createStringArrayList();
        this.biography = in.readString();
        this.gender = in.readString();
        this.storyFeedbackDismissCount = in.readInt();
        // Rebuilds the date from the stored milliseconds; a value of 0 gives the epoch, matching
        // the field's default.
        this.storyFeedbackDismissTimestamp = new Date(in.readLong());
        this.storyFeedbackMessage = in.readString();
        this.storyFeedbackQuestion = in.readString();
        this.storyFeedbackResponseTime = new Date(in.readLong());
        this.followedBooks = in.createStringArrayList();
        this.booksPerYear = in.readInt();
        this.previousBooksPerYear = in.readInt();
        this.onboardingGoal = in.readInt();
        this.dailyReadingTime = in.readInt();
        this.minutesPerDay = in.readInt();
        this.readingHabbit = in.readInt();
    }
}
