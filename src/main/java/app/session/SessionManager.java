/*
 * Keeps the signed-in user's session data: starting from a Firebase user, it opens live queries
 * for the user document, that user's vital documents and the following list, and caches their
 * latest values. startSession first asks for an instance-id token, and only then does
 * registerListeners attach handlers that fill user and vitals under documentLock. Once both are
 * non-null, markReadyAndFlush sets ready and runs the queued PendingActions, and listeners added
 * after that get the current value at once. reset tears down the queries, listeners and alarm
 * scheduler so that a later startSession begins from scratch.
 */
package app.session;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.lifecycle.MutableLiveData;

import alarms.AlarmScheduler;
import app.util.UploadManager;
import data.request.RequestManager;

import com.veldenex.core.db.BVDocument;
import com.veldenex.core.db.BVDocuments;
import com.veldenex.core.db.DB;
import com.veldenex.core.db.documents.Action;
import com.veldenex.core.db.documents.BVCopyableDocument;
import com.veldenex.core.db.documents.Discover;
import com.veldenex.core.db.documents.Highlight;
import com.veldenex.core.db.documents.Idea;
import com.veldenex.core.db.documents.Quote;
import com.veldenex.core.db.documents.User;
import com.veldenex.core.db.documents.Users;
import com.veldenex.core.db.documents.Vital;
import com.veldenex.core.install_referrer.BVCampaignTrackingReceiver;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.underline.booktracker.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class SessionManager {

    /**
     * Used as the log tag and as the prefix of every query name and write-job tag built here.
     */
    final String LOG_TAG = "SessionDocuments";

    /**
     * Set to "user/" plus the Firebase uid by startSession; empty before that.
     */
    String userPath = "";
    FirebaseUser firebaseUser;
    Context context;
    User user;
    BVDocuments vitals;

    /**
     * copyDocument asks this index whether a document is new, and only new documents get copies
     * added.
     */
    DocumentIndex documentFilter = new DocumentIndex();
    /**
     * Rebuilt from scratch on every vitals snapshot and also filled by addVital; getVital reads
     * it.
     */
    HashMap<String, Vital> vitalsById = new HashMap<>();
    SharedVitalsRepository sharedVitals = new SharedVitalsRepository();

    /**
     * addCopies sums the counts returned by both of these and skips whichever is null.
     */
    Discover discoverPrimary;
    Discover discoverSecondary;

    UploadManager documentFactory;

    /**
     * Created lazily by getUsersLiveData, fed by the following query and set to null by reset.
     */
    MutableLiveData<Users> usersLiveData;

    /**
     * When non-null, getUserKey returns this instead of defaultUserKey; both are read under
     * keyLock.
     */
    String userKeyOverride;

    ReentrantLock keyLock = new ReentrantLock();

    /**
     * Created on the first user snapshot of a session and cancelled and dropped by reset.
     */
    AlarmScheduler alarmScheduler;

    String defaultUserKey;
    /**
     * Stays empty until the instance-id request succeeds, and the user handler skips empty tokens.
     */
    String registrationToken = "";
    ArrayList<Object> extras = new ArrayList<>();

    /**
     * NULL means there is no Firebase user, and EMAIL_PASSWORD is the fallback for any signed-in,
     * non-anonymous user without a Google or Facebook profile.
     */
    public enum AuthProvider {
        FACEBOOK,
        GMAIL,
        EMAIL_PASSWORD,
        ANONYMOUS,
        NULL
    }

    /**
     * Guards user, vitals, ready, the pending actions and both listener lists. It is reentrant
     * because the query handlers hold it while calling markReadyAndFlush and the notify methods,
     * which lock it again.
     */
    protected ReentrantLock documentLock = new ReentrantLock();
    protected ArrayList<PendingAction> pendingActions = new ArrayList<>();
    protected ArrayList<BVDocument.Query.Listener> documentListeners = new ArrayList<>();
    /**
     * Iterates over a copy, so a listener that removes itself during its callback does not disturb
     * the loop. Each listener gets a null error and the current user.
     */
    void notifyDocumentListeners() {
        documentLock.lock();
        try {
      for (BVDocument.Query.Listener listener : new ArrayList<>(documentListeners)) {
        listener.onDocumentChange(null, user);
        }
        } finally {
        documentLock.unlock();
        }
    }

  protected ArrayList<BVDocuments.Query.Listener> documentsListeners = new ArrayList<>();
  /**
   * Same pattern as notifyDocumentListeners, handing each listener the whole cached vitals
   * collection.
   */
  void notifyDocumentsListeners() {
    documentLock.lock();
    try {
    for (BVDocuments.Query.Listener listener : new ArrayList<>(documentsListeners)) {

      listener.onDocumentsChange(null, vitals);
    }
    } finally {
    documentLock.unlock();
    }
  }

  /**
   * Stays false until both the user document and a vitals snapshot have arrived; reset sets it
   * back to false.
   */
  protected boolean ready = false;
  /**
   * Example: if the user snapshot arrives first, vitals is still null, so this returns without
   * setting ready. When the first vitals snapshot arrives, both are set, ready becomes true and
   * the queue runs.
   */
  void markReadyAndFlush() {
    try {
      documentLock.lock();

      // Don't update ready unless both sets are valid!
      if (vitals == null || user == null) return;

      ready = true;

        // Actions run in the order they were queued, while the lock is held, and the list is then
        // cleared so each runs only once.
        for (PendingAction action : pendingActions) {
            action.run();
        }
        pendingActions.clear();
    } finally {
        documentLock.unlock();
    }
  }

  public void removeDocumentListener(BVDocument.Query.Listener listener) {
    try {
      documentLock.lock();

      documentListeners.remove(listener);
    } finally {
      documentLock.unlock();
    }
  }

  public void removeDocumentsListener(BVDocuments.Query.Listener listener) {
    try {
      documentLock.lock();

      documentsListeners.remove(listener);
    } finally {
      documentLock.unlock();
    }
  }

  /**
   * Created by startSession and cleared and nulled by reset.
   */
  BVDocument.Query sessionQuery;
  BVDocuments.Query vitalsQuery;
  BVDocument.Query followingQuery;

  public SessionManager(UploadManager documentFactory, Context context) {
    this.documentFactory = documentFactory;
      this.context = context;
  }

  /**
   * Does nothing unless the session is email/password; otherwise it shows a toast with either the
   * confirmation text or the failure message.
   */
  void sendVerificationEmail(Context context) {
      if (getAuthProvider() != AuthProvider.EMAIL_PASSWORD) return;

      firebaseUser.sendEmailVerification().addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
          @Override
          public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
              if (task.isSuccessful()) {
                  Toast.makeText(context, R.string.confirmation_email_sent, Toast.LENGTH_LONG).show();
                  // email sent
              }
              else {
                  String message = task.getException().getMessage();

                  Toast.makeText(context, message, Toast.LENGTH_LONG).show();
              }
          }
      });
  }

  /**
   * Called only from the instance-id callback in startSession, after it has checked that the
   * session is still current.
   */
  private void registerListeners(Context context) {
          sessionQuery.addListener(new BVDocument.Query.Listener() {
            @Override
            public void onDocumentChange(Throwable error, BVDocument document) {
              try {
                documentLock.lock();

                // Set whenever the user document gains data that must be written back; a single
                // write job is then submitted below.
                boolean flush = false;

                // On error it shows the message, signs out and returns without touching user; the
                // finally block still releases the lock. A non-null document is stored as user and
                // only a fresh referrer is added to it, with setOpenReferrer.
                if (error != null) {
                  Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
                  FirebaseAuth.getInstance().signOut();
                  return;
                } else if ((user = (User) document) != null) {
                  // check if there's a referrer set
                  String referrer = BVCampaignTrackingReceiver.readReferrer(context);

                  // The stored referrer is cleared before it is parsed so it is consumed only
                  // once; an empty parsed map neither changes the user nor forces a write.
                  if (!(TextUtils.isEmpty(referrer))) {
                    BVCampaignTrackingReceiver.clearReferrer(context);
                    HashMap<String, String> map = BVCampaignTrackingReceiver.parseReferrer(referrer);

                    if (map.keySet().size() != 0) {
                      user.setOpenReferrer(map);
                      flush = true;
                    }
                  }
                } else {
                  // No document exists yet, so a new User is built from the uid and current token.
                  // flush is always set in this branch so the new document gets written.
                  user = new User(firebaseUser.getUid(), registrationToken);
                  user.setIsDebug(false);

                  sendVerificationEmail(context);

                  Uri uri = firebaseUser.getPhotoUrl();

                  // The provider photo is only used when the new user has no image; the same URL
                  // fills both image and thumbnail, and an upload task is queued for this document
                  // id.
                  if (TextUtils.isEmpty(user.getImageUrl()) && (uri != null)) {
                    String url = uri.toString();
                    user.setImageUrl(url);
                    user.setThumbnailUrl(url);

                    RequestManager.getInstance().submit(documentFactory.newUrlUploadTask(LOG_TAG, SessionManager.this.context,
                        url, user.getDocumentId()));
                  }

                  // check if there's a referrer set
                  String referrer = BVCampaignTrackingReceiver.readReferrer(context);

                  if (!(TextUtils.isEmpty(referrer))) {
                    BVCampaignTrackingReceiver.clearReferrer(context);
                    HashMap<String, String> map = BVCampaignTrackingReceiver.parseReferrer(referrer);

                    if (map.keySet().size() != 0) {
                      // New users record the referrer with setReferrer, existing ones with
                      // setOpenReferrer above.
                      user.setReferrer(map);
                    }
                  }

                  flush = true;
                }

                // The token is appended only when it is non-empty and not already listed, so
                // repeated snapshots do not duplicate it.
                ArrayList<String> registrations = user.getRegistrationTokens();

                if (!(TextUtils.isEmpty(registrationToken)) && !(registrations.contains(registrationToken))) {
                  registrations.add(registrationToken);

                  user.setRegistrationTokens(registrations);
                  flush = true;
                }

                Calendar calendar = Calendar.getInstance();
                TimeZone timeZone = calendar.getTimeZone();
                // The offset in milliseconds includes daylight saving at the current instant and
                // is truncated to whole hours. Example: +5:30 is 19,800,000 ms, which becomes 5;
                // -3:30 becomes -3.
                int offset = timeZone.getOffset(calendar.getTimeInMillis());
                // NB: this returns hours.
                long hours = java.util.concurrent.TimeUnit.HOURS.convert(offset, TimeUnit.MILLISECONDS);
                int timezone = (int) hours;
                String timezoneName = timeZone.getID();

                // The zone name and the hour offset are compared separately, and either mismatch
                // triggers a write.
                if ((user.getTimeZoneName() == null) || !(user.getTimeZoneName().equals(timezoneName))) {
                  user.setTimeZoneName(timezoneName);
                  flush = true;
                }

                if (user.getTimezone() != timezone) {
                  user.setTimezone(timezone);
                  flush = true;
                }

                // Runs on every user snapshot so the shared-vitals repository follows the user's
                // current list.
                getSharedVitals().fetchDocuments(user.getSharedVitals(), false);

              if (flush) {
                RequestManager.getInstance().submit(user.getWriteJob(LOG_TAG, context));
                }

                // Created once per session from the user's document id; later snapshots reuse it
                // until reset.
                if (alarmScheduler == null) {
                alarmScheduler = new AlarmScheduler(context, user.getDocumentId());
                }

                // The ready check comes before notifyDocumentListeners, so queued actions run
                // before listeners hear of this snapshot.
                if (!ready) {
                  markReadyAndFlush();
                }

                notifyDocumentListeners();
              } finally {
                documentLock.unlock();
              }
            }
          });


        // Vitals handler; on error it behaves like the user handler and signs out.
        vitalsQuery.addListener(new BVDocuments.Query.Listener() {
          @Override
          public void onDocumentsChange(Throwable error, BVDocuments snapshots) {
            try {
              documentLock.lock();

              if (error != null) {
                Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
                FirebaseAuth.getInstance().signOut();

                return;
              }

            // The whole collection is replaced and the index is rebuilt, so vitals deleted on the
            // server, and entries added locally through addVital, drop out. Each document is cast
            // to Vital, matching the Vital.class query.
            SessionManager.this.vitals = snapshots;

              vitalsById.clear();
              for (BVDocument document : snapshots) {
                Vital vital = (Vital) document;

                vitalsById.put(vital.getDocumentId(), vital);
              }

              if (!ready) {
                markReadyAndFlush();
              }

              notifyDocumentsListeners();
            } finally {
              documentLock.unlock();
            }
          }
        });
  }

   ////////////////////////////////////////////////////////////////////////////////////////////
   // DocumentIndex stuff
   ///////////////////////////////////////////////////////////////////////////////////////////
    public DocumentIndex getDocumentFilter() { return documentFilter; }

  public interface PendingAction {
    void run();
  }

    /**
     * Created on first call, so callers always get the same instance until the object is
     * discarded.
     */
    public MutableLiveData<Users> getUsersLiveData() {
        if (usersLiveData == null) {
            usersLiveData = new MutableLiveData<>();
        }

        return usersLiveData;
    }

    public String getUserKey() {
        try {
            keyLock.lock();

            return (userKeyOverride == null) ? defaultUserKey : userKeyOverride;
        } finally {
            keyLock.unlock();
        }
    }

   public SharedVitalsRepository getSharedVitals() { return sharedVitals; }

   /**
    * Runs on the caller's thread at once when ready; otherwise it runs later, inside
    * markReadyAndFlush, on whichever thread delivers the last missing snapshot.
    */
   public void runWhenReady(PendingAction action) {
     try {
       documentLock.lock();

       if (ready) {
         action.run();
       } else {
         pendingActions.add(action);
       }
     } finally {
       documentLock.unlock();
     }
   }

   /**
    * When already ready, the listener gets the current user at once so it does not miss a value;
    * otherwise its first call comes from the next user snapshot.
    */
   public void addDocumentListener(BVDocument.Query.Listener listener) {
     try {
       documentLock.lock();

       if (ready) {
         listener.onDocumentChange(null, user);
       }

       documentListeners.add(listener);
     } finally {
       documentLock.unlock();
     }
   }

   public void addDocumentsListener(BVDocuments.Query.Listener listener) {
     try {
       documentLock.lock();

       if (ready) {
         listener.onDocumentsChange(null, vitals);
       }

       documentsListeners.add(listener);
     } finally {
       documentLock.unlock();
     }
   }

   /**
    * Updates only the local cache and index; no listener is told, and ready is left unchanged.
    */
   public void addVital(Vital aVital) {
    documentLock.lock();

    if (vitals == null) {
    vitals = new BVDocuments();
    }

    vitals.add(aVital);
    vitalsById.put(aVital.getDocumentId(), aVital);

    // Won't bother sending an update
    documentLock.unlock();
   }

   /**
    * Nulling sessionQuery also stops a still-pending token callback from registering listeners,
    * because that callback compares it with the query it started with. ready goes back to false so
    * the next session waits for fresh data again.
    */
   public void reset() {
     documentLock.lock();

     // unregister all listeners
     if (sessionQuery != null) {
       sessionQuery.clear();
     }
     sessionQuery = null;
     user = null;

     if (vitalsQuery != null) {
       vitalsQuery.clear();
     }
     vitalsQuery = null;
     vitals = null;

     if (followingQuery != null) {
       followingQuery.clear();
     }
     followingQuery = null;
     getUsersLiveData().postValue(null);

     firebaseUser = null;

     pendingActions.clear();
     documentListeners.clear();
     documentsListeners.clear();
     ready = false;

      if (alarmScheduler != null) {
          alarmScheduler.cancelScheduled(true);
          alarmScheduler = null;
      }

     documentLock.unlock();
   }

   /**
    * Returns the sum of the counts reported by the two Discover objects, or 0 when both are null.
    */
   public int addCopies(String documentId) {
     try {
       documentLock.lock();

       int addCount = 0;

       if (discoverPrimary != null) {
         addCount += discoverPrimary.addCopyTo(documentId);
       }

       if (discoverSecondary != null) {
         addCount += discoverSecondary.addCopyTo(documentId);
       }

       return addCount;
     } finally {
       documentLock.unlock();
     }
   }

  /**
   * Copies are added only when the index reports the document as newly added; the nested lock
   * taken by addCopies is allowed because the lock is reentrant.
   */
  public void copyDocument(BVDocument document) {
    try {
      documentLock.lock();

      if (documentFilter.addDocument(document)) {
        addCopies(document.getDocumentDbId());
      }
    } finally {
      documentLock.unlock();
    }
  }

  public User getUser() {
        try {
          documentLock.lock();

            return user;
        } finally {
            documentLock.unlock();
        }
    }

  /**
   * Null before the first user snapshot of a session and after reset.
   */
  public AlarmScheduler getSessionTask() {
        try {
          documentLock.lock();

            return alarmScheduler;
        } finally {
          documentLock.unlock();
        }
    }

    public String getUserPath() {
        return userPath;
    }

    /**
     * Anonymous is checked first, then the first Google or Facebook profile in provider order
     * wins. Example: profiles [firebase, password] give EMAIL_PASSWORD.
     */
    public AuthProvider getAuthProvider() {
        if (firebaseUser != null) {
            if (firebaseUser.isAnonymous()) {
                return AuthProvider.ANONYMOUS;
            }

            for (UserInfo profile : firebaseUser.getProviderData()) {
                String providerId = profile.getProviderId();

                if (providerId.equals("google.com")) {
                    return AuthProvider.GMAIL;
                }

                if (providerId.equals("facebook.com")) {
                    return AuthProvider.FACEBOOK;
                }
            }

            return AuthProvider.EMAIL_PASSWORD;
        }

        return AuthProvider.NULL;
    }

    /**
     * Returns the first profile id other than "firebase", "anonymous" for anonymous users, and
     * null with no user or no other profile.
     */
    public String getProviderId() {
        if (firebaseUser != null) {
            if (firebaseUser.isAnonymous()) {
                return "anonymous";
            }

            for (UserInfo profile : firebaseUser.getProviderData()) {

                if (profile != null && !profile.getProviderId().equals("firebase")) {
                    return profile.getProviderId();
                }
            }
        }

        return null;
    }

    /**
     * Returns the first Vital document found where the book matched <code>book</code>.
     * This method uses the <code>vitals</code> property, so it should only be called <i>after</i>
     * the SessionManager has downloaded the data.
     *
     * @param book The book to search for
     * @return The first matching vital, or <code>null</code> if no vital matches
     * or the vitals have not been loaded.
     */
    public Vital findVitalByBook(String book) {
        try {
          documentLock.lock();

            if (vitals == null) {
                return null;
            }

            for (BVDocument document: vitals) {
              Vital vital = (Vital) document;

                // TextUtils.equals treats two nulls as equal, so a null book matches the first
                // vital whose book is null.
                if (TextUtils.equals(vital.getBook(), book)) {
                    return vital;
                }
            }
        } finally {
          documentLock.unlock();
        }

        return null;
    }

    /**
     * Returns the first vital, in snapshot order, whose keys intersect the given list, or null
     * when none do or vitals are not loaded yet.
     */
    public Vital findVitalByKeys(ArrayList<String> keys) {
        try {
          documentLock.lock();

            if (vitals == null) {
                return null;
            }

            for (BVDocument document: vitals) {
              Vital vital = (Vital) document;

                if (vital.keysIntersects(keys)) {
                    return vital;
                }
            }
        } finally {
          documentLock.unlock();
        }

        return null;
    }
  public Vital getVital(String vitalId) {
    // A null id returns before the lock is taken.
    if (vitalId == null) return null;

    try {
      documentLock.lock();

      if (vitalsById == null) return null;

      return vitalsById.get(vitalId);
    } finally {
      documentLock.unlock();
    }
  }

  /**
   * Only the four listed types carry a vital id; any other type, or null, gives null.
   */
  public Vital getVitalFor(BVCopyableDocument highlight) {
      if (highlight instanceof Highlight) {
          return getVital(((Highlight) highlight).getVital());
      }

      if (highlight instanceof Idea) {
          return getVital(((Idea) highlight).getVital());
      }

      if (highlight instanceof Quote) {
          return getVital(((Quote) highlight).getVital());
      }

      if (highlight instanceof Action) {
          return getVital(((Action) highlight).getVital());
      }

      return null;
  }

  /**
     * Returns the vitals for this object.
     *
     * @return The loaded BVDocuments, or an empty BVDocuments if none have been loaded
     */
    public BVDocuments getVitals() {
        try {
          documentLock.lock();

            // The empty collection is new and not stored, so changes to it do not reach the
            // session.
            if (vitals == null) {
                return new BVDocuments();
            }
            return vitals;
        } finally {
          documentLock.unlock();
        }
    }

  /**
   * True only when the friend's database id appears in the latest following list; false for a null
   * friend or before that list has loaded.
   */
  public boolean isSharedWith(User friend) {
    Users users = usersLiveData.getValue();

    if ((friend == null) || users == null || users.getUsers() == null) return false;

    return users.getUsers().contains(friend.getDocumentDbId());
  }


  public boolean isSharedWithId(String userDocumentId) {
    Users users = usersLiveData.getValue();

    // An empty id, or a following list that has not loaded yet, gives false.
    if (TextUtils.isEmpty(userDocumentId) || (users == null) || users.getUsers() == null) return false;

    return users.getUsers().contains(userDocumentId);
  }

  /**
   * Sets up the queries right away, but the user and vitals handlers are only attached once the
   * token request finishes. Errors on the following query are only logged, unlike the other two
   * queries, which sign the user out.
   */
  public void startSession(final Context context, FirebaseUser firebaseUser) {
    this.firebaseUser = firebaseUser;

    String userKey = this.firebaseUser.getUid();

    this.userPath = "user/" + userKey;
    com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().setUserId(userPath);
    com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(LOG_TAG + ".load");

    sessionQuery = BVDocument.getQuery(LOG_TAG + "_user", userPath, true, User.class);
    vitalsQuery = BVDocuments.getQuery(LOG_TAG + "_user_vitals", "vital", "user", userPath, true, Vital.class);
    // The people this user follows, read by the profile, story and follow-list screens.
    followingQuery = BVDocument.getQuery(LOG_TAG + "_user_following", userPath + "/" + DB.DOCUMENT_FOLLOWING, true, Users.class);
    final MutableLiveData<Users> following = getUsersLiveData();
    followingQuery.addListener((error, document) -> {
      if (error != null) {
        Log.w(LOG_TAG, "Following query failed", error);
        return;
      }
      following.postValue((Users) document);
    });
    // Captured so the later callback can tell whether reset or another startSession has replaced
    // this query.
    final BVDocument.Query startedQuery = sessionQuery;

    // Listeners are registered once the registration token request has completed
    FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<InstanceIdResult>() {
      @Override
      public void onComplete(com.google.android.gms.tasks.Task<InstanceIdResult> task) {
        if (task.isSuccessful()) {
          InstanceIdResult r = task.getResult();
          registrationToken = r.getToken();

          Log.v(LOG_TAG, "RegistrationToken " + registrationToken);
        }

        // This runs whether or not the token request succeeded. On failure registrationToken stays
        // empty, and the user listener then skips adding it. Nothing is registered if the session
        // was reset or replaced meanwhile.
        documentLock.lock();
        try {
          // Checked under the lock so that a reset running at the same moment cannot slip in
          // between the check and the registration.
          if (sessionQuery != null && sessionQuery == startedQuery) {
            registerListeners(context);
          }
        } finally {
          documentLock.unlock();
        }

      }
    });
  }
}
