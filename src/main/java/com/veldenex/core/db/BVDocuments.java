package com.veldenex.core.db;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query.Direction;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.core.FieldFilter;

import util.DeviceUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import app.registry.ObjectRegistry;
import data.request.Request;

/**
 * An array of BVDocument. This represent the result of a query or used to contain documents for
 * batch operation.
 */
public class BVDocuments extends ArrayList<BVDocument> {

    public static final transient String TAG = "BVDocument";
    public static final transient boolean DEBUG_DOCUMENTS = false;

    /**
     * How to compare two documents
     */
    public enum CompareResult {
        /** Documents are equal */
        Equal, // 0
        /** Documents content is changed but have the same size */
        ContentChange, // 1
        /** Topology change (as for instance number of items in the documents is changed) */
        TopologicalChange // 2
        ;

        /**
         * Return the higher level changed between to changes
         *
         * @param c1 The first changed
         * @param c2 The second change
         * @return the bigger change value
         */
        public static CompareResult add(CompareResult c1, CompareResult c2) {
            // Relies on the declaration order Equal < ContentChange < TopologicalChange, so
            // reordering the constants changes the result. For example, add(ContentChange, Equal)
            // gives ContentChange and add(ContentChange, TopologicalChange) gives
            // TopologicalChange.
            return values()[Math.max(c1.ordinal(), c2.ordinal())];
        }
    }

    /** Maximum number of documents in a batch processing */
    public static transient int MAX_DOCUMENTS_PER_BATCH = 500;

    /** Base constructor */
    public BVDocuments() {
    }

    /**
     * Constructor
     *
     * @param document The bv document array to instantiate
     */
    public BVDocuments(Collection<? extends BVDocument> document) {
        super(document);
    }

    /**
     * Constructor
     *
     * @param document The bv document to instantiate
     */
    public BVDocuments(BVDocument document) {
        // A null document is stored as a null entry. filterBy and getAsArrayList skip such
        // entries; getIndexById does not.
        this.add(document);
    }

    /**
     * Constructs a query sorted by descending timestamp.
     *
     * @param ownerName The object who will own this query
     * @param path The path to the collection in the database. Source of this query
     * @param realTimeUpdate true is query is to be notified of changes
     * @param documentClass the document class for which the query is done
     * @return a new query to be run
     */
    public static Query getQuery(
            String ownerName,
            String path,
            boolean realTimeUpdate,
            Class<? extends BVDocument> documentClass) {
        // Every getQuery variant without an explicit order sorts on "timestamp", newest first.
        return new Query(ownerName, path, false, null,
                         new Order[] {new Order("timestamp", Direction.DESCENDING)}, null, null,
                         realTimeUpdate, documentClass);
    }

    /**
     * Constructs a query on documents whose field equals a value, sorted by descending timestamp.
     *
     * @param ownerName The object who will own this query
     * @param path The path to the collection in the database. Source of this query
     * @param field the field that has to be equal to the value
     * @param value the value the field has to be equal to
     * @param realTimeUpdate true is query is to be notified of changes
     * @param documentClass the document class for which the query is done
     * @return a new query to be run
     */
    public static Query getQuery(
            String ownerName,
            String path,
            String field,
            Object value,
            boolean realTimeUpdate,
            Class<? extends BVDocument> documentClass) {
        return new Query(ownerName, path, false,
                         new Where[] {new Where(field, FieldFilter.Operator.EQUAL, value)},
                         new Order[] {new Order("timestamp", Direction.DESCENDING)}, null, null,
                         realTimeUpdate, documentClass);
    }

    /**
     * Constructs a query on documents whose two fields equal the given values, sorted by
     * descending timestamp.
     *
     * @param ownerName The object who will own this query
     * @param path The path to the collection in the database. Source of this query
     * @param field the first field that has to be equal to the first value
     * @param value the value the first field has to be equal to
     * @param field2 the second field that has to be equal to the second value
     * @param value2 the value the second field has to be equal to
     * @param realTimeUpdate true is query is to be notified of changes
     * @param documentClass the document class for which the query is done
     * @return a new query to be run
     */
    public static Query getQuery(
            String ownerName,
            String path,
            String field,
            Object value,
            String field2,
            Object value2,
            boolean realTimeUpdate,
            Class<? extends BVDocument> documentClass) {
        FieldFilter.Operator operator;
        // operator is assigned inside the first Where and reused in the second. Array initializer
        // elements are evaluated left to right, so both clauses use EQUAL.
        return new Query(ownerName, path, false,
                         new Where[] {
                             new Where(field, operator = FieldFilter.Operator.EQUAL, value),
                             new Where(field2, operator, value2)
                         },
                         new Order[] {new Order("timestamp", Direction.DESCENDING)}, null, null,
                         realTimeUpdate, documentClass);
    }

    /**
     * Constructs a query.
     *
     * @param ownerName The object who will own this query
     * @param path The path to the collection in the database. Source of this query
     * @param filter Where clause to be applied to the query. null if no filters are to be applied
     * @param order Sorting that is to be applied on the query. null if no such sorting is to be
     *     applied
     * @param realTimeUpdate true is query is to be notified of changes
     * @param documentClass the document class for which the query is done
     * @return a new query to be run
     */
    public static Query getQuery(
            String ownerName,
            String path,
            Where[] filter,
            Order[] order,
            boolean realTimeUpdate,
            Class<? extends BVDocument> documentClass) {
        return new Query(ownerName, path, false, filter, order, null, null, realTimeUpdate,
                         documentClass);
    }

    /**
     * Constructs a query.
     *
     * @param ownerName The object who will own this query
     * @param path The path to the collection in the database. Source of this query
     * @param collectionGroup true if the query is on a collection group instead of a single
     *     collection
     * @param filter Where clause to be applied to the query. null if no filters are to be applied
     * @param order Sorting that is to be applied on the query. null if no such sorting is to be
     *     applied
     * @param realTimeUpdate true is query is to be notified of changes
     * @param documentClass the document class for which the query is done
     * @return a new query to be run
     */
    public static Query getQuery(
            String ownerName,
            String path,
            boolean collectionGroup,
            Where[] filter,
            Order[] order,
            boolean realTimeUpdate,
            Class<? extends BVDocument> documentClass) {
        return new Query(ownerName, path, collectionGroup, filter, order, null, null,
                         realTimeUpdate, documentClass);
    }

    /**
     * Constructs a query.
     *
     * @param ownerName The object who will own this query
     * @param path The path to the collection in the database. Source of this query
     * @param collectionGroup true if the query is on a collection group instead of a single
     *     collection
     * @param filter Where clause to be applied to the query. null if no filters are to be applied
     * @param order Sorting that is to be applied on the query. null if no such sorting is to be
     *     applied
     * @param arrayContainsField The field that need to be contained in an array. null when no
     *     should be applied
     * @param arrayContainsValue the value of a field that need to be contained in an array. null
     *     when no should be applied
     * @param realTimeUpdate true is query is to be notified of changes
     * @param documentClass the document class for which the query is done
     * @return a new query to be run
     */
    public static Query getQuery(
            String ownerName,
            String path,
            boolean collectionGroup,
            Where[] filter,
            Order[] order,
            String arrayContainsField,
            Object arrayContainsValue,
            boolean realTimeUpdate,
            Class<? extends BVDocument> documentClass) {
        return new Query(ownerName, path, collectionGroup, filter, order, arrayContainsField,
                         arrayContainsValue, realTimeUpdate, documentClass);
    }

    /**
     * Constructs a query.
     *
     * @param ownerName The object who will own this query
     * @param path The path to the collection in the database. Source of this query
     * @param order Sorting that is to be applied on the query. null if no such sorting is to be
     *     applied
     * @param realTimeUpdate true is query is to be notified of changes
     * @param documentClass the document class for which the query is done
     * @return a new query to be run
     */
    public static Query getQuery(
            String ownerName,
            String path,
            Order[] order,
            boolean realTimeUpdate,
            Class<? extends BVDocument> documentClass) {
        return new Query(ownerName, path, false, null, order, null, null, realTimeUpdate,
                         documentClass);
    }

    /**
     * Get a bv document casted to the given document class.
     *
     * <p>T is the expected result casted class and thus the jbv document class is not tested
     * during cast... use with cares that the returned object is really what you expect. Returned
     * class is a subclass of BVDocument.
     *
     * @param <T> the expected class of the object contained at 'index' in the array
     * @param index the index of the document in the array that we are requesting
     * @return the bv document casted to the given casted class (T)
     */
    public <T extends BVDocument> T getAs(int index) {
        // T is erased to BVDocument, so this cast checks nothing. A wrong type only throws
        // ClassCastException where the caller assigns the result to a concrete type.
        return (T) get(index);
    }

    /**
     * Run a filter against all contained documents. This will return documents that match only the
     * given filter as a subset of current documents
     *
     * @param filter the filter use to check for matching documents
     * @return the documents that matches the given filter
     */
    public BVDocuments filterBy(BVFilter filter) {
        BVDocuments result = new BVDocuments();

        for (BVDocument doc : this) {
            // Null entries are dropped before the filter is called, so match() never receives
            // null.
            if (doc != null && filter.match(doc)) {
                result.add(doc);
            }
        }
        return result;
    }

    /**
     * Cast each document to the given casted class and return a new array contains only those
     * casted documents.
     *
     * <p>T is the expected result casted class and thus the jbv document class is not tested
     * during cast... use with cares that the returned object is really what you expect.
     *
     * @param <T> The document array class substituting this wrapper
     * @return a new document array containing each document cast to the given casted class
     */
    public <T extends BVDocument> ArrayList<T> getAsArrayList() {
        ArrayList<T> result = new ArrayList<T>();
        for (BVDocument doc : this) {
            if (doc != null) {
                // The cast is unchecked for the same erasure reason; a mismatched element fails
                // later, when the caller reads it as T.
                result.add((T) doc);
            }
        }
        return result;
    }

    /**
     * Filter interface
     *
     * <p>Used to filter contents of this array. Call filterBy() and provide a filter, you will get
     *
     * <p>a subset of this array
     */
    public interface BVFilter {
        /**
         * Return true to indicate that input object should be kept in the subset array, false
         * otherwise
         *
         * @param object the object we are testing for keeping in the subset array
         * @return true if object need to be kept, false otherwise
         */
        public boolean match(BVDocument object);
    }

    /** Compare this document with given documents and tells what is different */
    public CompareResult compare(BVDocuments documents) {
        // A null argument or a different element count counts as the strongest change, whatever
        // the contents.
        if (documents == null || this.size() != documents.size()) {
            return CompareResult.TopologicalChange;
        }
        // This is ArrayList equality: same size and pairwise equals in order. A reordering of the
        // same documents therefore gives ContentChange.
        if (this.equals(documents)) {
            return CompareResult.Equal;
        }
        return CompareResult.ContentChange;
    }

    /**
     * Return the index of the first document having the given it
     *
     * @param documentId id of the document to search in this array
     * @return first index of the document having the given id or -1 if no document
     */
    public int getIndexById(String documentId) {
        for (int i = 0; i < this.size(); i++) {
            // TextUtils.equals treats two nulls as equal, so a null id matches the first document
            // whose id is null. Entries are read without a null check.
            if (TextUtils.equals(this.get(i).getDocumentId(), documentId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Return a copy of this array with the first found document having the same id than the given
     * document to be replaced with it.
     *
     * @param document the document to replace (based on id) with one in this array
     * @return returning a copy list, with all the items but with the document with have the same id
     *     has the given document that is now replacing this one, or null if list didn't change
     */
    public BVDocuments getUpdated(BVDocument document) {
        // Only the first document with a matching id is replaced. The original list is never
        // modified.
        int index = getIndexById(document.getDocumentId());
        if (index != -1) {
            BVDocuments newDocuments = new BVDocuments(this);
            newDocuments.set(index, document);
            return newDocuments;
        }
        // Callers must handle null, which means no document had that id.
        return null;
    }

    /**
     * Return a job representing the batch delete of all documents contained in the array
     *
     * @param owner the owner of this job
     * @param context context
     * @return one task containing the result of the batch delete
     */
    public Request<BVDocuments> getDeleteJob(String owner, Context context) {
        // When the device is offline, the job does not wait for batch commits to complete.
        return getDeleteJob(owner, DeviceUtils.isOffline(context) == false);
    }

    /**
     * Return a job representing the batch delete of all documents contained in the array
     *
     * @param owner the owner of this job
     * @param unlimitedTimeout true if the job is to wait for every batch commit to complete
     * @return one task containing the result of the batch delete
     */
    public Request<BVDocuments> getDeleteJob(String owner, boolean unlimitedTimeout) {
        // unlimitedTimeout becomes DeleteBatch.awaitEach.
        return new Request<BVDocuments>(owner, new DeleteBatch(this, unlimitedTimeout));
    }

    /**
     * Return a job representing the batch write of all documents contained in the array
     *
     * @param owner the owner of this job
     * @param context context
     * @return one task containing the result of the batch write
     */
    public Request<BVDocuments> getWriteJob(String owner, Context context) {
        return getWriteJob(owner, DeviceUtils.isOffline(context) == false);
    }

    /**
     * Return a job representing the batch write of all documents contained in the array
     *
     * @param owner the owner of this job
     * @param unlimitedTimeout true if the job is to wait for every batch commit to complete
     * @return one task containing the result of the batch write
     */
    public Request<BVDocuments> getWriteJob(String owner, boolean unlimitedTimeout) {
        // unlimitedTimeout becomes WriteBatchTask.awaitEach.
        return new Request<BVDocuments>(owner, new WriteBatchTask(this, unlimitedTimeout));
    }

    /** Order structure used in query */
    public static class Order {
        String field;
        Direction direction;

        public Order(String field, Direction direction) {
            this.field = field;
            this.direction = direction;
        }
    }

    /** Where structure used in query */
    public static class Where {
        String field;
        FieldFilter.Operator operator;
        Object value;

        public Where(String field, FieldFilter.Operator operator, Object value) {
            this.field = field;
            this.operator = operator;
            this.value = value;
        }
    }

    /** A query is returning a list of object. Object can be typified by document class */
    public static class Query {

        /**
         * Callbacks come with either an error or documents. A conversion error can come with a
         * partially filled list.
         */
        public interface Listener {
            public void onDocumentsChange(Throwable error, com.veldenex.core.db.BVDocuments documents);
        }

        /* Watchdogs */
        protected static ObjectRegistry mWatchDog = new ObjectRegistry("Watchdog for documents query");
        /**
         * Each real-time Firestore listener is registered here under the owner name; each Query is
         * registered in mWatchDog.
         */
        protected static ObjectRegistry mWatchDogRTU = new ObjectRegistry("Watchdog for documents RTU");

        /** Logging |throwable| and filing it on crashlytics */
        protected static void logException(Throwable throwable) {
            Log.e(TAG, Log.getStackTraceString(throwable));
            (FirebaseCrashlytics.getInstance()).recordException(throwable);
        }

        /* Members */
        String mId;
        /**
         * All members are set once in the constructor. Only mListeners changes afterwards.
         */
        String mOwner;
        String mPath;
        Class<? extends BVDocument> mDocumentClass;
        boolean mRealTimeUpdate;
        com.google.firebase.firestore.Query mFireStoreQuery;

        // Store the FireStoreDocument listener for latter document reference clean up
        class WatchRegistration {
            /**
             * Keeps the Firestore registration so removeListener and clear can detach the snapshot
             * listener.
             */
            WatchRegistration(ListenerRegistration registration, EventListener<QuerySnapshot> listener) {
                this.registration = registration;
                this.listener = listener;
            }

            ListenerRegistration registration;
            EventListener<QuerySnapshot> listener;
        }
        /**
         * A null value marks a one-shot get listener, which has nothing to detach.
         */
        Map<Listener, WatchRegistration> mListeners = new HashMap<Listener, WatchRegistration>();

        /** Lock to prevent concurrent access to mListeners */
        ReentrantLock mLock = new ReentrantLock();

        /** Single worker running snapshot conversions one at a time, in arrival order */
        private final ThreadPoolExecutor mConverter =
                new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

        /**
         * Construct a new query to be run
         *
         * @param ownerName name of the owner of the query
         * @param path of the documents
         * @param collectionGroup true if the query is on a collection group instead of a single
         *     collection
         * @param filter Where clause to be applied to the query. null if no filters are to be
         *     applied
         * @param order Sorting that is to be applied on the query. null if no such sorting is to be
         *     applied
         * @param arrayContainsField The field that need to be contained in an array. null when not
         *     to be applied
         * @param arrayContainsValue The value that the array field is required to contain. null
         *     when not to be applied
         * @param realTimeUpdate true if we want to listen to modifications
         * @param documentClass the documentclass on which the query is made
         */
        protected Query(
                String ownerName,
                String path,
                boolean collectionGroup,
                Where[] filter,
                Order[] order,
                String arrayContainsField,
                Object arrayContainsValue,
                boolean realTimeUpdate,
                Class<? extends BVDocument> documentClass) {
            mOwner = ownerName;
            mPath = path;
            // The id is built only from class, path, filter and order. Queries that differ only in
            // collectionGroup, array-contains or real-time mode get the same id.
            mId = getId(documentClass, path, filter, order);
            mDocumentClass = documentClass;
            mRealTimeUpdate = realTimeUpdate;

            // Register in watchdog
            mWatchDog.register(this, ownerName);

            // Forge query
            FirebaseFirestore db = FirebaseFirestore.getInstance();
            // With collectionGroup, path is passed to collectionGroup() as a collection id rather
            // than to collection().
            mFireStoreQuery = collectionGroup ? db.collectionGroup(path) : db.collection(path);
            if (filter != null) {
                for (Where w : filter) {
                    // Where clauses are applied in array order. An operator not listed here adds
                    // no clause.
                    switch (w.operator) {
                        case GREATER_THAN:
                            {
                                mFireStoreQuery = mFireStoreQuery.whereGreaterThan(w.field, w.value);
                                break;
                            }
                        case GREATER_THAN_OR_EQUAL:
                            {
                                mFireStoreQuery = mFireStoreQuery.whereGreaterThanOrEqualTo(w.field, w.value);
                                break;
                            }
                        case EQUAL:
                            {
                                mFireStoreQuery = mFireStoreQuery.whereEqualTo(w.field, w.value);
                                break;
                            }
                        case LESS_THAN_OR_EQUAL:
                            {
                                mFireStoreQuery = mFireStoreQuery.whereLessThanOrEqualTo(w.field, w.value);
                                break;
                            }
                        case LESS_THAN:
                            {
                                mFireStoreQuery = mFireStoreQuery.whereLessThan(w.field, w.value);
                                break;
                            }
                        case ARRAY_CONTAINS:
                            {
                                mFireStoreQuery = mFireStoreQuery.whereArrayContains(w.field, w.value);
                                break;
                            }
                    }
                }
            }
            if (order != null) {
                for (Order o : order) {
                    // Orders are chained in array order, so the first entry is the primary sort
                    // key.
                    mFireStoreQuery = mFireStoreQuery.orderBy(o.field, o.direction);
                }
            }
            // A null or empty field skips the array-contains clause, and arrayContainsValue is
            // then ignored.
            if (!TextUtils.isEmpty(arrayContainsField)) {
                mFireStoreQuery = mFireStoreQuery.whereArrayContains(arrayContainsField, arrayContainsValue);
            }
        }

        /** Getter for document's class */
        public Class<? extends BVDocument> getDocumentClass() {
            return mDocumentClass;
        }

        /** Return an identifier for this query based on the input parameter used for construction */
        String getId(
                Class<? extends BVDocument> documentClass,
                String path,
                Where[] filter,
                Order[] order) {
            // Example id: path "books", class Book, filter author EQUAL Ann and a DESCENDING
            // timestamp order give "books/Book's.(author EQUAL Ann)(DESCENDING timestamp)".
            StringBuilder id = new StringBuilder();
            id.append(path);
            id.append("/");
            id.append(documentClass.getSimpleName());
            id.append("'s.");

            if (filter != null) {
                for (Where w : filter) {
                    id.append("(");
                    id.append(w.field);
                    id.append(" ");
                    id.append(w.operator.name());
                    id.append(" ");
                    id.append(w.value);
                    id.append(")");
                }
            }
            if (order != null) {
                for (Order o : order) {
                    id.append("(");
                    id.append(o.direction.name());
                    id.append(" ");
                    id.append(o.field);
                    id.append(")");
                }
            }
            return (id.toString());
        }

        /** Add a listener on modification */
        public void addListener(final Listener listener) {
            // Adding the same listener again is a no-op. Identity follows the listener's
            // equals/hashCode.
            if (mListeners.containsKey(listener)) {
                return;
            }
            if (mRealTimeUpdate) {
                final EventListener<QuerySnapshot> firestorelistener =
                        new EventListener<QuerySnapshot>() {
                            @Override
                            public void onEvent(QuerySnapshot snapshot, FirebaseFirestoreException e) {

                                // Set on every callback so a later crash report carries the id of
                                // the query being handled.
                                FirebaseCrashlytics.getInstance().setCustomKey("id", mId);

                                if (e != null) {
                                    logException(e);
                                    // Errors are delivered straight from the Firestore callback
                                    // with null documents, bypassing the converter thread.
                                    listener.onDocumentsChange(e, null);
                                } else {
                                    List<DocumentSnapshot> documents = snapshot.getDocuments();
                                    // Successful snapshots go through the converter, and the
                                    // listener is then called on the main looper.
                                    postDocumentSnapshots(documents, listener);
                                }
                            }
                        };
                // The snapshot listener fires on every change until it is removed through the
                // stored registration.
                ListenerRegistration registration = mFireStoreQuery.addSnapshotListener(firestorelistener);
                mWatchDogRTU.register(firestorelistener, mOwner);
                mLock.lock();
                mListeners.put(listener, new WatchRegistration(registration, firestorelistener));
                mLock.unlock();
            } else {
                // One-shot mode delivers at most one result per addListener call.
                mFireStoreQuery
                        .get()
                        .addOnCompleteListener(
                                new OnCompleteListener<QuerySnapshot>() {
                                    @Override
                                    public void onComplete(Task<QuerySnapshot> task) {

                                        FirebaseCrashlytics.getInstance().setCustomKey("id", mId);

                                        if (task.isSuccessful()) {
                                            QuerySnapshot collection = task.getResult();
                                            List<DocumentSnapshot> documents = collection.getDocuments();
                                            postDocumentSnapshots(documents, listener);
                                        } else {
                                            Exception e = task.getException();
                                            logException(e);
                                            listener.onDocumentsChange(e, null);
                                        }
                                    }
                                });
                mLock.lock();
                // Stored with no registration only so a repeated addListener is ignored; removal
                // has nothing to cancel.
                mListeners.put(listener, null);
                mLock.unlock();
            }
        }

        /** Remove a listener on modification */
        public void removeListener(final Listener listener) {
            // Removing an unknown listener does nothing.
            mLock.lock();
            WatchRegistration registration = mListeners.get(listener);
            if (registration != null) {
                registration.registration.remove();
            }
            mListeners.remove(listener);
            mLock.unlock();
        }

        /**
         * Remove all listeners on this query Used when query is not to get notification anymore.
         */
        public void clear() {
            // Detaches every real-time registration. A one-shot get already in flight is not
            // cancelled and still calls its listener.
            mLock.lock();
            for (Listener listener : mListeners.keySet()) {
                WatchRegistration registration = mListeners.get(listener);
                if (registration != null) {
                    registration.registration.remove();
                }
            }
            mListeners.clear();
            mLock.unlock();
        }

        /** Return an id of the query */
        public String getId() {
            return mId;
        }

        /** Run a thread to convert |documents| of firestore type to BVDocuments */
        private void postDocumentSnapshots(
                final List<DocumentSnapshot> documentSnapshots, final Listener listener) {
            // Snapshots are converted one at a time, so results reach the listener in arrival
            // order.
            mConverter.execute(
                            new SnapshotConverter(
                                    mOwner,
                                    mId,
                                    mPath,
                                    documentSnapshots,
                                    mDocumentClass,
                                    listener));
        }

        /**
         * The SnapshotConverter class have to convert document from firestore format to a list of
         * BVDocuments. It converts all documents contained in the snapshot, and put them in a list
         * so that the listener get all documents (this simplify a lot clients code) This operation
         * can be rather expensive.. we use a runnable and task to put this aside from the UI
         * thread.
         */
        static class SnapshotConverter implements Runnable {

            /**
             * Each converter handles one snapshot list for one listener.
             */
            String owner;
            String id;
            String path;
            List<DocumentSnapshot> snapshots;
            Class<? extends BVDocument> documentClass;
            Listener listener;
            BVDocuments documents = new BVDocuments();
            Throwable error;

            public SnapshotConverter(
                    String owner,
                    String id,
                    String path,
                    List<DocumentSnapshot> snapshots,
                    Class<? extends BVDocument> documentClass,
                    Listener listener) {
                this.owner = owner;
                this.id = id;
                this.path = path;
                this.snapshots = snapshots;
                this.documentClass = documentClass;
                this.listener = listener;
            }

            @Override
            public void run() {
                // The first document that fails to convert stops the loop. The documents converted
                // before it are delivered together with the error.
                try {
                    for (DocumentSnapshot snapshot : snapshots) {
                        BVDocument document = snapshot.toObject(documentClass);
                        // The id comes from the snapshot reference, not from the stored fields.
                        document.setDocumentId(snapshot.getReference().getPath());
                        document.setDocumentIsInDatabase(true);
                        documents.add(document);
                    }
                } catch (Throwable e) {
                    error = e;
                    logException(e);
                }
                // The listener always runs on the main thread, whether or not conversion failed.
                new Handler(Looper.getMainLooper())
                        .post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onDocumentsChange(error, documents);
                                    }
                                });
            }
        }
    }

    /**
     * Runs one single-document query per id and notifies listeners once every id has answered,
     * with results in the order of the ids.
     */
    public static class ScatteredQuery {

        String mOwner;
        Class<? extends BVDocument> mDocumentClass;
        boolean mRealTimeUpdate;
        List<String> mIds;
        BVDocument.Query[] mQueries;
        boolean[] mCompleted;
        ArrayList<Query.Listener> mListeners = new ArrayList<Query.Listener>();
        ReentrantLock mLock = new ReentrantLock();
        BVDocuments mDocuments = new BVDocuments();

        protected ScatteredQuery(
                String owner,
                List<String> ids,
                boolean update,
                Class<? extends BVDocument> documentClass) {
            mOwner = owner;
            // Null ids behave like an empty list. mCompleted is then empty, so completed() is true
            // at once.
            mIds = ids == null ? new ArrayList<String>() : ids;
            mDocumentClass = documentClass;
            mRealTimeUpdate = update;
            mCompleted = new boolean[ids == null ? 0 : ids.size()];
        }

        /**
         * All entries must be true. An empty array counts as completed.
         */
        private boolean completed() {
            for (boolean b : mCompleted) {
                if (!b) return false;
            }
            return true;
        }

        /** Sort the document array so that the order match the one given as ids when built */
        private void sortById(BVDocuments documents) {
            // Output follows mIds order, for example ids [b, a] and documents [a, b] give [b, a].
            // Documents whose id is not in mIds are dropped.
            BVDocuments newDocuments = new BVDocuments();
            for (String id : mIds) {
                for (BVDocument document : documents) {
                    if (TextUtils.equals(id, document.getDocumentId())) {
                        newDocuments.add(document);
                    }
                }
            }
            documents.clear();
            documents.addAll(newDocuments);
        }

        private void postDocuments(BVDocuments documents) {
            // The copy serves later addListener calls; registered listeners receive the list that
            // was passed in.
            mDocuments = new BVDocuments(documents);
            // Listeners are copied so add or remove calls made before the post runs do not affect
            // this delivery.
            final ArrayList<Query.Listener> listenersCopy = new ArrayList<Query.Listener>(mListeners);
            new Handler(Looper.getMainLooper())
                    .post(
                            new Runnable() {

                                @Override
                                public void run() {
                                    for (Query.Listener l : listenersCopy) {
                                        l.onDocumentsChange(null, documents);
                                    }
                                }
                            });
        }

        private void query() {
            mQueries = new BVDocument.Query[mIds == null ? 0 : mIds.size()];
            final BVDocuments documents = new BVDocuments();
            // With no ids, the empty result is posted before any listener is in mListeners.
            // addListener then reports it synchronously instead.
            if (mIds.isEmpty()) {
                postDocuments(documents);
            } else {
                for (int i = 0; i < mIds.size(); ++i) {
                    final int index = i;
                    String id = mIds.get(i);
                    // Each id is used as the path of its own query.
                    mQueries[i] = BVDocument.getQuery(mOwner, id, mRealTimeUpdate, mDocumentClass);
                    mQueries[i].addListener(
                            new BVDocument.Query.Listener() {
                                @Override
                                public void onDocumentChange(Throwable error, BVDocument document) {
                                    try {
                                        mLock.lock();
                                        // Store answer
                                        mCompleted[index] = true;
                                        // A null document or an error still marks the index
                                        // answered. That id is then simply absent from the result,
                                        // and the error is not passed on.
                                        int previous = documents.getIndexById(mIds.get(index));
                                        if (previous != -1) {
                                            documents.remove(previous);
                                        }
                                        if (document != null) {
                                            documents.add(document);
                                        }

                                        // Once every index has answered, each further answer from
                                        // a real-time query sorts the list again and posts it
                                        // again.
                                        if (completed()) {
                                            sortById(documents);
                                            postDocuments(documents);
                                        }
                                    } finally {
                                        mLock.unlock();
                                    }
                                }
                            });
                }
            }
        }

        public void addListener(Query.Listener listener) {
            mLock.lock();
            // The first addListener starts the queries, and later ones reuse them.
            if (mQueries == null) {
                query();
            }
            mListeners.add(listener);
            // A late listener gets the cached result synchronously on the caller's thread, while
            // the lock is held.
            if (completed()) {
                listener.onDocumentsChange(null, mDocuments);
            }
            mLock.unlock();
        }

        public void removeListener(Query.Listener listener) {
            mLock.lock();
            mListeners.remove(listener);
            mLock.unlock();
        }

        public void clear() {
            mLock.lock();
            mListeners.clear();
            mDocuments.clear();
            // Resetting completion and mQueries makes the next addListener run fresh queries.
            for (int i = 0; i < mIds.size(); ++i) {
                mCompleted[i] = false;
            }
            // Queries are only created once a listener was added
            if (mQueries != null) {
                for (BVDocument.Query q : mQueries) {
                    q.clear();
                }
            }
            mQueries = null;
            mLock.unlock();
        }
    }

    /**
     * Construct a scattered query.
     *
     * @param ownerName The object who will own this query
     * @param ids id of the documents
     * @param realTimeUpdate true if we want to listen to modifications
     * @param documentClass the document class for which the query is done
     * @return a new query to be run
     */
    public static ScatteredQuery getQuery(
            String ownerName,
            List<String> ids,
            boolean realTimeUpdate,
            Class<? extends BVDocument> documentClass) {
        return new ScatteredQuery(ownerName, ids, realTimeUpdate, documentClass);
    }
}
