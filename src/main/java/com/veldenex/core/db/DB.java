/*
 * Builds Firestore document paths and ids, splits paths back into ids and folders, and copies
 * shared documents (highlights, ideas, quotes, actions) into the current user's own library. Each
 * make...Id helper asks Firestore for a new auto-id reference under a collection and returns its
 * full path, so ids have the form "collection/autoId". The session-aware copy finds or creates the
 * user's own Vital for the same book, then builds the copy under it. It returns the new vital
 * first, when one was made, followed by the copy, and getCopyDocument and getCopyVital rely on
 * that order. duplicate clones a document by writing it to a Parcel and reading it back.
 */
package com.veldenex.core.db;

import app.session.SessionManager;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.veldenex.core.db.documents.Action;
import com.veldenex.core.db.documents.BVCopyableDocument;
import com.veldenex.core.db.documents.BVSharableDocument;
import com.veldenex.core.db.documents.Highlight;
import com.veldenex.core.db.documents.Idea;
import com.veldenex.core.db.documents.Quote;
import com.veldenex.core.db.documents.User;
import com.veldenex.core.db.documents.Vital;
import com.veldenex.core.db.documents.inlined.DocumentSource;
import com.veldenex.core.db.documents.inlined.SubAction;
import com.google.firebase.firestore.FirebaseFirestore;
import com.underline.booktracker.R;

import app.util.ShareUtils;

import java.util.ArrayList;
import java.util.UUID;

@SuppressWarnings("WeakerAccess")
public class DB {

    /**
     * FIREBASE COLLECTIONS
     **/
    public static final String DOCUMENT_FEED = "discover/public_feed_v1";
    public static final String DOCUMENT_FOLLOWING = "discover/following";

    /**
     * DAILY is the same path as DOCUMENT_FEED, so both constants name one location.
     */
    public static final String DAILY = DOCUMENT_FEED;

    /**
     * FIREBASE COLLECTIONS
     */
    public static final String QUOTE = "quote";
    public static final String VITAL = "vital";
    public static final String USER = "user";
    public static final String BOOK = "book";
    public static final String IDEA = "idea";
    public static final String SESSION = "session";
    public static final String ALARM = "alarm";
    public static final String ACTION = "action";
    public static final String HIGHLIGHTS = "highlights";
    public static final String USER_DAILY = "/discover/daily_feed_v1";
    public static final String USER_COPIED_DOCUMENTS = "/discover/saves";

    public static final long SMALL_OPERATIONS_DELAY = 300L;

    public static final String MEDIA = "media";

    public static final String USER_WHO_SAVE = "userWhoSaved";
    public static final String USER_WHO_WATCHED = "userWhoWatched";

    /**
     * document() with no argument creates a reference with a random auto-id on the client without
     * writing anything, so getPath yields "highlights/<autoId>".
     */
    public static String makeHighlightId() {
        return FirebaseFirestore.getInstance().collection(HIGHLIGHTS).document().getPath();
    }

    /**
     * Builds a name-based UUID from the string's bytes in the platform default charset, so the
     * same input always gives the same UUID.
     */
    public static String makeUUID(String s) {
        return UUID.nameUUIDFromBytes(s.getBytes()).toString();
    }

    public static String makeMediaId() {
        return FirebaseFirestore.getInstance().collection(MEDIA).document().getPath();
    }

    /**
     * Adds the same Vital instance size times rather than separate copies; a size of zero or less
     * gives an empty list.
     */
    public static BVDocuments getVitalsFromVital(Vital vital, int size) {
        BVDocuments vitals = new BVDocuments();
        for (int i = 0; i < size; i++) {
            vitals.add(vital);
        }
        return vitals;
    }

    public static ArrayList<Vital> getVitalsFromVital__(Vital vital, int size) {
        ArrayList<Vital> vitals = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            vitals.add(vital);
        }
        return vitals;
    }

    /**
     * Returns the last path segment, for example "vital/abc" gives "abc"; an id with no slash
     * comes back unchanged.
     */
    public static String getDbIdFromId(String id) {
        if (id == null) return null;

        String[] parts = id.split("/");
        return parts[parts.length - 1];
    }

    /**
     * Joins every segment except the last, for example "user/u1/session/s9" gives
     * "user/u1/session"; an id with no slash gives "".
     */
    public static String getFolderFromId(String id) {
        String[] parts = id.split("/");
        StringBuilder sb = new StringBuilder();

        int size = parts.length - 1;
        for (int i = 0; i < size; i++) {
            sb.append(parts[i]);
            if (i != size - 1) sb.append("/");
        }

        return sb.toString();
    }

    /**
     * A single "-" counts as empty, the same as null or "".
     */
    public static boolean isDisplayNameOrEmailEmpty(String name) {
        return TextUtils.isEmpty(name) || TextUtils.equals(name, "-");
    }

    public static String getDisplayName(Context context, String displayName) {
        if (DB.isDisplayNameOrEmailEmpty(displayName)) {
            displayName = context.getString(R.string.anonymous);
        }
        return displayName;
    }

    /**
     * Keeps the folder and replaces the last segment with the UUID of the whole original id, for
     * example "quote/abc" becomes "quote/<uuid of quote/abc>". Copying the same source twice
     * therefore yields the same id.
     */
    public static String makeCopyId(String id) {
        return makeId(getFolderFromId(id), id);
    }

    public static String makeId(String folder, String id) {
        return folder + "/" + makeUUID(id);
    }

    //region Get copied documents
    public static <T extends BVCopyableDocument> T getCopyDocument(BVDocuments result) {
        // Follows the layout from the session-aware copy: a single element is the copy itself, and
        // with two elements index 0 is the new Vital and index 1 is the copy. The cast is
        // unchecked, so the caller's T must match the copied type.
        if (result != null && result.size() != 0) {
            return (T) result.get(result.size() == 1 ? 0 : 1);
        }
        return null;
    }
    public static Vital getCopyVital(BVDocuments result, Vital vital, SessionManager sessionManager) {
        // Two elements mean copy created a new Vital at index 0; otherwise the existing vital is
        // looked up again by the book keys.
        if (result != null && result.size() == 2) {
            return (Vital) result.get(0);
        } else {
            return sessionManager.findVitalByKeys(vital.getBook_keys());
        }
    }
    /**
     * The result has the same order and length as the input, with one entry per document, resolved
     * from its vital id through the session manager.
     */
    public static <T extends BVCopyableDocument> ArrayList<Vital> getOwnVitals(ArrayList<T> copyDocuments, SessionManager sessionManager) {
        ArrayList<Vital> vitals = new ArrayList<>();
        for (T copyDocument : copyDocuments) {
            vitals.add(sessionManager.getVital(getDocumentVital(copyDocument)));
        }
        return vitals;
    }
    public static BVDocuments getOwnVitals(BVDocuments copyDocuments, SessionManager sessionManager) {
        BVDocuments vitals = new BVDocuments();

        for (BVDocument bvDocument : copyDocuments) {
            // Throws ClassCastException if an element is not a BVSharableDocument.
            BVSharableDocument doc = (BVSharableDocument) bvDocument;
            vitals.add(sessionManager.getVital(getDocumentVital(doc)));
        }

        return vitals;
    }
    /**
     * A Vital yields its own id, while the other supported types yield the id of the vital they
     * belong to; any other type yields null.
     */
    public static String getDocumentVital(BVDocument copyDocument) {
        if (copyDocument instanceof Vital) {
            BVDocument doc = copyDocument;
            return doc.mId;
        } else if (copyDocument instanceof Highlight) {
            Highlight doc = (Highlight) copyDocument;
            return doc.getVital();
        } else if (copyDocument instanceof Idea) {
            Idea doc = (Idea) copyDocument;
            return doc.getVital();
        } else if (copyDocument instanceof Quote) {
            Quote doc = (Quote) copyDocument;
            return doc.getVital();
        } else if (copyDocument instanceof Action) {
            Action doc = (Action) copyDocument;
            return doc.getVital();
        }
        return null;
    }
    //endregion

    public static <T extends BVDocument> boolean areAllTheSame(ArrayList<T> documents) {
        // An empty or null list counts as uniform. Null elements compare as a null id, so [a, a,
        // b] returns false at index 2.
        if (documents == null || documents.size() == 0) {
            return true;
        }
        BVDocument doc = documents.get(0);
        String id = doc == null ? null : doc.getDocumentDbId();

        int size = documents.size();
        for (int i = 1; i < size; i++) {
            doc = documents.get(i);
            String otherId = doc == null ? null : doc.getDocumentDbId();
            if (!TextUtils.equals(id, otherId)) {
                return false;
            }
        }

        return true;
    }

    //region Copy document
    public static String makeAlarmId(String userId) {
        // Firestore collection paths need an odd number of segments, so userId must contain an
        // even number of them for this path to be valid.
        return FirebaseFirestore.getInstance().collection(userId + "/" + ALARM).document().getPath();
    }

    public static String makeVitalId() {
        return FirebaseFirestore.getInstance().collection(VITAL).document().getPath();
    }

    public static String makeQuoteId() {
        return FirebaseFirestore.getInstance().collection(QUOTE).document().getPath();
    }

    public static String makeIdeaId() {
        return FirebaseFirestore.getInstance().collection(IDEA).document().getPath();
    }

    public static String makeActionId() {
        return FirebaseFirestore.getInstance().collection(ACTION).document().getPath();
    }

    public static String makeReadingSessionId(String user) {
        return FirebaseFirestore.getInstance().collection(user + "/session").document().getPath();
    }

    public static String makeUsersId(String userId, String subfolder) {
        return userId + "/" + subfolder;
    }

    /**
     * The new Vital belongs to the given user and copies only the book fields from the original.
     */
    public static Vital copy(Vital original, User user) {
        return new Vital(user.getDocumentId(),
                original.getBook_keys(),
                original.getBookThumbnailUrl(),
                original.getBookTitle(),
                original.getBookAuthors(),
                false);
    }
    public static Highlight copy(Highlight original, Vital vital) {
        Highlight doc = new Highlight(vital.getUser(), vital.getDocumentId());
        doc.setRatio(original.getRatio());
        doc.setContent(original.getContent());
        doc.setContentHtml(original.getContentHtml());
        // Image fields are copied only when there is no text, that is, for an image highlight.
        if (TextUtils.isEmpty(original.getContent())) {
            doc.setImageUrl(original.getImageUrl());
            doc.setThumbnailUrl(original.getThumbnailUrl());
        }
        // The source records the original's id, vital, owner and owner display data, which links
        // the copy back to where it came from.
        doc.setSource(new DocumentSource(original.getDocumentId(), original.getVital(), original.getUser(), original.getUserDisplayName(), original.getUserThumbnailUrl()));
        return doc;
    }
    public static Idea copy(Idea original, Vital vital) {
        Idea doc = new Idea(vital.getUser(), vital.getDocumentId());
        doc.setTitle(original.getTitle());
        doc.setContent(original.getContent());
        doc.setContentHtml(original.getContentHtml());
        doc.setSource(new DocumentSource(original.getDocumentId(), original.getVital(), original.getUser(), original.getUserDisplayName(), original.getUserThumbnailUrl()));
        return doc;
    }
    public static Quote copy(Quote original, Vital vital) {
        Quote doc = new Quote(vital.getUser(), vital.getDocumentId());
        doc.setImageUrl(original.getImageUrl());
        doc.setThumbnailUrl(original.getThumbnailUrl());
        doc.setContent(original.getContent());
        doc.setSource(new DocumentSource(original.getDocumentId(), original.getVital(), original.getUser(), original.getUserDisplayName(), original.getUserThumbnailUrl()));
        return doc;
    }
    public static Action copy(Action original, Vital vital) {
        Action doc = new Action(vital.getUser(), vital.getDocumentId());
        doc.setTitle(original.getTitle());
        // getContentCopy returns new SubAction objects, so clearing the checks below leaves the
        // original's items untouched.
        doc.setContent(original.getContentCopy());
        for (SubAction subAction : doc.getContent()) {
            subAction.setIsChecked(false);
        }
        doc.setSource(new DocumentSource(original.getDocumentId(), original.getVital(), original.getUser(), original.getUserDisplayName(), original.getUserThumbnailUrl()));
        return doc;
    }
    /**
     * Dispatches on the runtime type. A Vital or any other type returns null.
     */
    public static BVDocument copy(BVDocument doc, Vital vital) {
        if (doc instanceof Highlight) {
            return copy((Highlight) doc, vital);
        } else if (doc instanceof Idea) {
            return copy((Idea) doc, vital);
        } else if (doc instanceof Quote) {
            return copy((Quote) doc, vital);
        } else if (doc instanceof Action) {
            return copy((Action) doc, vital);
        }
        return null;
    }
    public static BVDocuments copy(BVDocument document, Vital vital, SessionManager sessionManager) {
        BVDocuments out = new BVDocuments();
        // Returns an empty list when there is no session or no signed-in user.
        if (sessionManager == null) return out;

        User user = sessionManager.getUser();
        if (user == null) return out;

        // Reuses the user's vital for the same book if one exists, giving [copy]. Otherwise it
        // creates one and adds it first, giving [newVital, copy].
        Vital v = sessionManager.findVitalByKeys(vital.getBook_keys());
        if (v == null) {
            out.add(v = copy(vital, user));
        }
        out.add(copy(document, v));

        return out;
    }
    /**
     * Reads the public static CREATOR of the runtime class by reflection and returns null if that
     * fails.
     */
    public static <T extends BVDocument & Parcelable> T duplicate(T doc) {
        Parcelable.Creator<?> CREATOR = null;
        try {
            Class<?> realType = doc.getClass();
            CREATOR = (Parcelable.Creator<?>) realType.getField("CREATOR").get(doc);
        } catch (Throwable e) {
            return null;
        }

        Parcel parcel = Parcel.obtain();
        doc.writeToParcel(parcel, 0);
        // Rewinds the parcel so reading starts from the data just written and not from its end.
        parcel.setDataPosition(0);
        BVDocument result = (BVDocument) CREATOR.createFromParcel(parcel);
        // Returns the parcel to the pool, so it must not be used after this line.
        parcel.recycle();
        return (T) result;
    }
    //endregion

    public static String getContentAsTitle(Context context, BVDocument doc) {
        String title;
        if (doc instanceof Highlight) {
            title = ((Highlight) doc).getContent();
            if (TextUtils.isEmpty(title)) {
                title = context.getString(R.string.image_highlight);
            } else {
                title = ShareUtils.truncateWords(title, 4);
            }
        } else if (doc instanceof Idea) {
            title = ShareUtils.truncateWords(((Idea) doc).getContentForShare(), 4);
        } else if (doc instanceof Quote) {
            title = ShareUtils.truncateWords(((Quote) doc).getContent(), 4);
        } else if (doc instanceof Action) {
            title = ShareUtils.truncateWords(((Action) doc).getContentForShare(), 4);
        } else {
            title = "";
        }
        return title;
    }
}
