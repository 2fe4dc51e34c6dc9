/*
 * Stand-in for Cloud Functions for Firebase (served by no registry): the app's callable functions, run in process on
 * the Firestore stand-in for the signed-in user of the Auth stand-in. Users are documents "user/<uid>"; the documents
 * a user owns hold that path in their "user" field or lie under it; a book is "book/<id>".
 * - migrateUserDocs {oldUserId}: moves what the old (anonymous) user owned to the signed-in user.
 * - upgradeAnonymousAccount: after an anonymous user got a credential, puts its email on the user document.
 * - privacyChangedForBook {bookId} or {vitalId}: recomputes whether the book, and the user who owns the vital (or
 *   the caller), still have public documents (their "hasFeed").
 * - getOrCreateBookOnCall {bookTitle, bookAuthors, bookThumbnailUrl}: the book document of that title and those
 *   authors, made if missing.
 * Any other name fails, as an unknown function does.
 */
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentStore;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HttpsCallableReference {

    private final String name;

    HttpsCallableReference(String name) {
        this.name = name;
    }

    public Task<HttpsCallableResult> call(Object data) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        Map<?, ?> arguments = data instanceof Map ? (Map<?, ?>) data : Collections.emptyMap();
        DocumentStore store = DocumentStore.getInstance();
        try {
            Object result;
            synchronized (store) {
                switch (name) {
                    case "migrateUserDocs":
                        result = migrateUserDocs(store, signedIn(user), (String) arguments.get("oldUserId"));
                        break;
                    case "upgradeAnonymousAccount":
                        result = upgradeAnonymousAccount(store, signedIn(user));
                        break;
                    case "privacyChangedForBook":
                        result = privacyChangedForBook(store, signedIn(user), (String) arguments.get("bookId"),
                                                       (String) arguments.get("vitalId"));
                        break;
                    case "getOrCreateBookOnCall":
                        result = getOrCreateBook(store, (String) arguments.get("bookTitle"),
                                                 (List<?>) arguments.get("bookAuthors"),
                                                 (String) arguments.get("bookThumbnailUrl"));
                        break;
                    default:
                        throw new IllegalArgumentException("NOT_FOUND: there is no function " + name);
                }
            }
            return Tasks.forResult(new HttpsCallableResult(result));
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }

    private static FirebaseUser signedIn(FirebaseUser user) {
        if (user == null) {
            throw new IllegalStateException("UNAUTHENTICATED: the function needs a signed-in user");
        }
        return user;
    }

    /** Returns how many documents changed owner. */
    private static int migrateUserDocs(DocumentStore store, FirebaseUser user, String oldUserId) {
        if (oldUserId == null || oldUserId.isEmpty()) {
            throw new IllegalArgumentException("INVALID_ARGUMENT: oldUserId is missing");
        }
        String oldUser = "user/" + oldUserId;
        String newUser = "user/" + user.getUid();
        int moved = 0;
        for (String path : store.paths()) {
            Map<String, Object> fields = store.read(path);
            boolean owned = oldUser.equals(fields.get("user"));
            if (owned) {
                fields.put("user", newUser);
            }
            if (path.startsWith(oldUser + "/")) {
                store.delete(path);
                store.write(newUser + path.substring(oldUser.length()), fields, false);
                moved++;
            } else if (owned) {
                store.write(path, fields, false);
                moved++;
            }
        }
        return moved;
    }

    private static Object upgradeAnonymousAccount(DocumentStore store, FirebaseUser user) {
        String userPath = "user/" + user.getUid();
        Map<String, Object> fields = store.read(userPath);
        String email = user.getEmail();
        if (fields != null && email != null && isEmpty(fields.get("email"))) {
            store.write(userPath, Collections.singletonMap("email", email), true);
        }
        return null;
    }

    /** Returns whether the owner of the vital (or the caller) still has public documents. */
    private static boolean privacyChangedForBook(DocumentStore store, FirebaseUser user, String bookId, String vitalId) {
        String userPath = "user/" + user.getUid();
        Map<String, Object> vital = vitalId == null ? null : store.read("vital/" + vitalId);
        if (vital != null && vital.get("user") instanceof String) {
            userPath = (String) vital.get("user");
        }
        if (bookId != null && store.read("book/" + bookId) != null) {
            store.write("book/" + bookId, Collections.singletonMap("hasFeed", hasPublic(store, "book", "book/" + bookId)), true);
        }
        boolean userHasFeed = hasPublic(store, "user", userPath);
        if (store.read(userPath) != null) {
            store.write(userPath, Collections.singletonMap("hasFeed", userHasFeed), true);
        }
        return userHasFeed;
    }

    private static boolean hasPublic(DocumentStore store, String field, String value) {
        for (String path : store.paths()) {
            Map<String, Object> fields = store.read(path);
            if (value.equals(fields.get(field)) && Boolean.TRUE.equals(fields.get("isPublic"))) {
                return true;
            }
        }
        return false;
    }

    /** A book is known by its key, made from its title and authors. */
    private static Map<String, Object> getOrCreateBook(DocumentStore store, String title, List<?> authors,
                                                       String thumbnailUrl) {
        if (isEmpty(title)) {
            throw new IllegalArgumentException("INVALID_ARGUMENT: bookTitle is missing");
        }
        ArrayList<String> authorNames = new ArrayList<>();
        if (authors != null) {
            for (Object author : authors) {
                authorNames.add(String.valueOf(author));
            }
        }
        String key = (title.trim() + "|" + String.join(",", authorNames)).toLowerCase(Locale.ROOT);
        String bookPath = null;
        Map<String, Object> book = null;
        for (String path : store.paths()) {
            if (path.startsWith("book/") && path.indexOf('/', 5) < 0) {
                Map<String, Object> fields = store.read(path);
                if (key.equals(fields.get("book_key"))) {
                    bookPath = path;
                    book = fields;
                    break;
                }
            }
        }
        if (book == null) {
            bookPath = FirebaseFirestore.getInstance().collection("book").document().getPath();
            Map<String, Object> fields = new HashMap<>();
            fields.put("title", title.trim());
            fields.put("authors", authorNames);
            fields.put("thumbnailUrl", thumbnailUrl);
            fields.put("imageUrl", thumbnailUrl);
            fields.put("book_key", key);
            fields.put("followers", 0);
            fields.put("hasFeed", false);
            fields.put("timestamp", new Date());
            store.write(bookPath, DocumentStore.toFields(fields), false);
            book = store.read(bookPath);
        }
        Map<String, Object> result = new HashMap<>();
        result.put("path", bookPath);
        result.put("title", book.get("title"));
        result.put("authors", new ArrayList<Object>((List<?>) book.get("authors")));
        result.put("thumbnailUrl", book.get("thumbnailUrl"));
        result.put("book_key", book.get("book_key"));
        result.put("book_keys", new ArrayList<Object>(Collections.singletonList(book.get("book_key"))));
        result.put("hasFeed", Boolean.TRUE.equals(book.get("hasFeed")));
        result.put("followers", ((Number) book.get("followers")).intValue());
        return result;
    }

    private static boolean isEmpty(Object value) {
        return value == null || value.toString().isEmpty();
    }
}
