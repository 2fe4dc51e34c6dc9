package com.veldenex.core.db;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.ServerTimestamp;

import app.registry.ObjectRegistry;
import data.request.Request;
import util.DeviceUtils;
import app.util.ObjectUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Encapsulate the straightforward conversion of each database document to its class.
 */ 
public abstract class BVDocument implements Parcelable {

	/**
	 * Debug switch shared by all documents; it is a compile-time constant.
	 */
	public static transient final boolean DEBUG_DOCUMENTS  = false;

    /**
     * Must match the name of the timestamp property, since that is the key the database stores it
     * under.
     */
    public static transient final String   FIELD_TIMESTAMP = "timestamp";
    public static transient final String   TAG             = "BVDocument";

	/**
	 * The id for this document in the database
	 */
	@Exclude
	protected String  mId;
	/**
	 * Both ids give the document's location rather than its content, so they are kept out of the
	 * stored data. mDbId is always derived from mId.
	 */
	@Exclude
	protected String  mDbId;

	/*
	 * Whether this document is known to be stored in the database.
	 */
	@Exclude
	protected boolean     mIsInDatabase;
	/**
	 * Optional slug attached to the document. NULL by default.
	 */
	protected String      slug;
	/*
	 * timestamp, automatically added when inserted into database.
	 */
	@ServerTimestamp
	protected Date timestamp;

	/**
	 * Default constructor.
	 */
	public BVDocument() {
	}

	/**
	 * Create a new document query centered around a specific ID.
	 *
	 * @param owner             the owner of the query
	 * @param id                where to look for
	 * @param realTimeUpdate    whether to listen for real-time updates of the document
	 * @param documentClass     What class to instantiate for the retrieved document
	 * @return                  A ready {@link Query} used to fetch the document.
	 */
	public static Query getQuery(String owner, String id, boolean realTimeUpdate, Class<? extends BVDocument> documentClass) {
		return new Query(owner, id, realTimeUpdate, documentClass);
	}

	/**
	 * Equality uses only mId and the stored flag; slug and timestamp are ignored. Keep this in
	 * step with hashCode, which hashes the same two fields.
	 */
	@Override public boolean equals(Object obj) {

		if (this == obj) return true;
		if (!(obj instanceof BVDocument)) return false;

		BVDocument that = (BVDocument) obj;
		boolean    eq   = this.mIsInDatabase == that.mIsInDatabase;
		eq &= ObjectUtils.equalsNullSafe(this.mId, that.mId);
		return eq;
	}

	/**
	 * Creates a job deleting this document from the database.
	 * <p>
	 * @see BVDocument#getDeleteJob(String, String, Context)
	 */
	@Exclude
	public Request<BVDocument> getDeleteJob(String owner, Context context) {
		// Same as the static variant, but this document is also attached to the request as its
		// data.
		return getDeleteJob(owner, this.getDocumentId(), context).setData(this);
	}

	/**
	 * Returns the database id of this document, derived from the document ID
	 * by {@link #updateDocumentDbId()}, which {@link #setDocumentId(String)} calls.
	 *
	 * @return the database id
	 */
	@Exclude
	public String getDocumentDbId() {
		return mDbId;
	}

	/**
	 * Returns the database location of this document, filled during document
	 * retrieval and by calls to {@link #setDocumentId(String)}.
	 *
	 * @return the document ID
	 */
	@Exclude
	public String getDocumentId() {
		return mId;
	}

	public String getSlug() {
		return slug;
	}

	/**
	 * Access this document creation timestamp, as determined by the database.
	 *
	 * @return the timestamp
	 */
	@ServerTimestamp
	public Date getTimestamp() {
		return (timestamp);
	}

	/**
	 * Creates a pure {@link WriteJob} job to save the document to the database,
	 * using the document ID as location.
	 * <p>
	 * @return the ready {@link Request}
	 */
	@Exclude
	public Request<BVDocument> getWriteJob(String owner, Context context) {
		// Waits for the server only when the device is online. Offline, the write is reported as
		// successful at once.
		return getWriteJob(owner, !DeviceUtils.isOffline(context));
	}

	/**
	 * Changing mId or the stored flag changes the hash, so neither should change while the
	 * document sits in a hash-based collection.
	 */
	@Override public int hashCode() {
		return (ObjectUtils.hashAll(mId, mIsInDatabase));
	}

	/**
	 * Check if this document is associated with a document saved in the database.
	 *
	 * @return true if the document was recorded in the database.
	 */
	@Exclude
	public boolean isDocumentInDatabase() {
		return (mIsInDatabase);
	}

	/**
	 * Specify the document ID as used for document database access, and
	 * update the database id from it.
	 *
	 * @param name
	 *            the document ID
	 */
	public void setDocumentId(String name) {
		// Order matters: the database id is computed from mId, so mId must be assigned first.
		mId = name;
		updateDocumentDbId();
	}

	@Exclude
	public void setDocumentIsInDatabase(boolean inDatabase) {
		mIsInDatabase = inDatabase;
	}

	public void setSlug(String slug) {
		this.slug = slug;
	}

	/**
	 * Manually force the database creation timestamp.
	 *
	 * @param timestamp
	 *            the new timestamp
	 */
	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Recomputes the database id of this document from its configured ID.
	 */
	@Exclude
	public void updateDocumentDbId() {
		mDbId = DB.getDbIdFromId(mId);
	}

	/**
	 * Creates and configures a {@link WriteJob} in charge of saving a specific document in the
	 * database.
	 *
	 * @param waitForServer
	 *            Controls whether we wait for a server response or assume success
	 * @return the prepared job, ready to execute
	 */
	@Exclude
	public Request<BVDocument> getWriteJob(String owner, boolean waitForServer) {
		return new Request<>(owner, new WriteJob(this, waitForServer));
	}

	@Exclude
	public static Request<BVDocument> getDeleteJob(String owner, final String documentId, Context context) {
		return getDeleteJob(owner, documentId, !DeviceUtils.isOffline(context));
	}

	/**
	 * Creates and configures a job in charge of deleting a specific document from the
	 * database.
	 *
	 * @param documentId
	 *            the document database location
	 * @param waitForServer
	 *            Controls whether we wait for a server response or assume success
	 * @return the prepared job, ready to execute
	 */
	@Exclude
	public static Request<BVDocument> getDeleteJob(String owner, final String documentId, final boolean waitForServer) {
		return new Request<>(owner, new app.tasks.Task<BVDocument>() {

			@Override
			public app.tasks.Task<BVDocument> start2(BVDocument input) {

				super.start2(input);

				// The delete is always sent at once; waitForServer only decides when the job
				// reports success.
				Task<Void> fs_task = FirebaseFirestore.getInstance().document(documentId).delete();

				if (!waitForServer) {
					// Success is reported before the server answers, so a later server-side
					// failure never reaches this job.
					succeed(null);
				} else {
					fs_task.addOnCompleteListener(new OnCompleteListener<Void>() {
						@Override
						public void onComplete(Task<Void> task) {
							if (task.isSuccessful()) {
								succeed(null);
							} else {
								fail(null, task.getException());
							}
						}
					});
				}
				return this;
			}
		});
	}

	/** @see android.os.Parcelable#describeContents() */
	@Override public int describeContents() {
		return 0;
	}

	/** @see android.os.Parcelable#writeToParcel(android.os.Parcel, int) */
	@Override public void writeToParcel(Parcel dest, int flags) {
		// Field order here must match the Parcel constructor exactly. -1 stands for a null
		// timestamp.
		dest.writeLong(timestamp != null ? timestamp.getTime() : -1);
		dest.writeString(mId);
		dest.writeString(mDbId);
		dest.writeString(slug);
		dest.writeByte((byte) (mIsInDatabase ? 1 : 0));
	}

	protected BVDocument(Parcel in) {
		long tmpTimestamp = in.readLong();
		// Reverses the -1 encoding used by writeToParcel.
		timestamp = tmpTimestamp == -1 ? null : new Date(tmpTimestamp);
		mId = in.readString();
		mDbId = in.readString();
		slug = in.readString();
		// The flag travels as one byte, 1 for true and 0 for false.
		mIsInDatabase = in.readByte() != 0;
	}

	/**
	 * Fetches or watches a single document and forwards it to the registered listeners.
	 */
	public static class Query {

		// ======================================================================== //
		// -- STATICS
		// ======================================================================== //
		protected static ObjectRegistry mWatchDog    = new ObjectRegistry("Watchdog for document query");
		protected static ObjectRegistry mWatchDogRTU = new ObjectRegistry("Watchdog for document RTU");

		// ======================================================================== //
		// -- FIELDS
		// ======================================================================== //

		String mId;

		/**
		 * Each listener maps to its snapshot registration. One-shot get queries store null. A key
		 * that is no longer present makes late callbacks for that listener return without
		 * delivering.
		 */
		Map<Listener, ListenerEntry> mListeners = new HashMap<>();

		Class<? extends BVDocument> mDocumentClass;

		/**
		 * Guards mListeners against database callbacks.
		 */
		ReentrantLock mLock = new ReentrantLock();
		String        mOwner;
		boolean       mRealTimeUpdate;

		/**
		 * Create a new document query centered around a specific ID.
		 *
		 * @param owner
		 *            the owner of the query
		 * @param id
		 *            where to look for
		 * @param realTimeUpdate
		 *            whether to listen for real-time updates of the document
		 * @param documentClass
		 *            What class to instantiate for the retrieved document
		 */
		protected Query(String owner, String id, boolean realTimeUpdate, Class<? extends BVDocument> documentClass) {

			mId = id;
			mOwner = owner;
			mDocumentClass = documentClass;
			mRealTimeUpdate = realTimeUpdate;

			mWatchDog.register(this, owner);
		}

		protected static void logException(Throwable ex) {
			Log.e(TAG, Log.getStackTraceString(ex));
			// Errors go both to logcat and to Crashlytics as non-fatal reports.
			FirebaseCrashlytics.getInstance().recordException(ex);
		}

		/**
		 * Add a new listener to a document query. We may be updating in real-time, so
		 * watch out for changes.
		 *
		 * @param newListener
		 *            the new listener
		 */
		public void addListener(final Listener newListener) {

			// A listener that was already added is ignored, so each listener gets at most one
			// database subscription.
			if (mListeners.containsKey(newListener)) {
				return;
			}

			if (mRealTimeUpdate) {

				EventListener<DocumentSnapshot> l = new EventListener<DocumentSnapshot>() {
					@Override
					public void onEvent(DocumentSnapshot documents, FirebaseFirestoreException ex) {
						try {
							mLock.lock();
							// Drops snapshots that arrive after removeListener or clear.
							if (!mListeners.containsKey(newListener)) {
								return;
							}


							// Tags later crash reports with the document id being watched.
							FirebaseCrashlytics.getInstance().setCustomKey("id", mId);

							if (ex != null) {
								logException(ex);
								// An error is delivered with a null document.
								newListener.onDocumentChange(ex, null);
								return;
							}

							// A null snapshot without an error is only logged; the listener is not
							// called.
							if (documents == null) {

								FirebaseCrashlytics.getInstance().log(mId + " returned null");
								return;
							}

							if (!documents.exists()) {

								FirebaseCrashlytics.getInstance().log(mId + " not exists");
								// A missing document is delivered as null error and null document,
								// not as an error.
								newListener.onDocumentChange(null, null);
								return;
							}

							BVDocument instance = documents.toObject(mDocumentClass);
							// The ids are excluded from stored data, so they are restored from the
							// queried id.
							instance.setDocumentId(mId);
							instance.setDocumentIsInDatabase(true);

							newListener.onDocumentChange(ex, instance);

						} catch (Throwable error) {
							// Any failure, including one thrown by the listener, is logged and
							// swallowed, so later snapshots keep arriving.
							logException(error);
						} finally {
							mLock.unlock();
						}
					}
				};

				ListenerRegistration firestoreListener = FirebaseFirestore.getInstance().document(mId).addSnapshotListener(l);

				mWatchDogRTU.register(l, mId);

				mLock.lock();
				mListeners.put(newListener, new ListenerEntry(firestoreListener, l));
				mLock.unlock();
			} else {
				FirebaseFirestore.getInstance().document(mId).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
					@Override
					public void onComplete(Task<DocumentSnapshot> task) {

						try {
							mLock.lock();
							if (!mListeners.containsKey(newListener)) {
								return;
							}

							FirebaseCrashlytics.getInstance().setCustomKey("id", mId);

							if (task.isSuccessful()) {

								DocumentSnapshot documentSnapshot = task.getResult();
								if (!documentSnapshot.exists()) {

									FirebaseCrashlytics.getInstance().log(mId + " not exists");
									newListener.onDocumentChange(null, null);
									return;
								}

								BVDocument instance = documentSnapshot.toObject(mDocumentClass);
								instance.setDocumentId(mId);
								instance.setDocumentIsInDatabase(true);

								// A one-shot query delivers exactly one result per listener.
								newListener.onDocumentChange(null, instance);
								return;
							}

							Exception exception = task.getException();
							logException(exception);
							// A failed read is delivered with its exception and a null document.
							newListener.onDocumentChange(exception, null);

						} catch (Throwable error) {
							logException(error);
						} finally {
							mLock.unlock();
						}
					}
				});

				mLock.lock();
				// A one-shot get has no registration to remove; the key alone lets the pending
				// callback deliver.
				mListeners.put(newListener, null);
				mLock.unlock();
			}
		}

		/**
		 * Removes every snapshot registration, then empties the map so pending get callbacks are
		 * dropped.
		 */
		public void clear() {
			for (Listener toRemove : mListeners.keySet()) {
				ListenerEntry entryToRemove = mListeners.get(toRemove);
				if (entryToRemove != null) {
					entryToRemove.registration.remove();
				}
			}

			mListeners.clear();

		}

		/**
		 * Discard an existing listener.
		 *
		 * @param listener
		 *            the listener to remove
		 */
		public void removeListener(Listener listener) {

			ListenerEntry entry = mListeners.get(listener);

			if (entry != null) {
				// Only real-time entries hold a registration.
				entry.registration.remove();
			}

			// Once the key is gone, any pending callback for this listener returns early.
			mListeners.remove(listener);
		}

		// ======================================================================== //
		// -- INTERNAL CLASSES
		// ======================================================================== //

		public interface Listener {

			/**
			 * Called for each document snapshot retrieved or changed from the database.
			 *
			 * @param ex
			 *            the database exception caught when retrieving the
			 *            document
			 * @param document
			 *            the document body, null if an error occured or if the
			 *            document was not found - actual error is set in 'ex'
			 */
			void onDocumentChange(Throwable ex, BVDocument document);
		}

		/**
		 * Holds the registration needed to stop a real-time subscription, together with its event
		 * listener.
		 */
		static class ListenerEntry {

			/**
			 * Callback from firestore DB
			 */
			EventListener<DocumentSnapshot> listener;

			/**
			 * Used to remove listener
			 */
			ListenerRegistration              registration;

			ListenerEntry(ListenerRegistration registration, EventListener<DocumentSnapshot> listener) {
				this.registration = registration;
				this.listener = listener;
			}
		}

	}

}
