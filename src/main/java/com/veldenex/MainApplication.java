/*
 * Sets up process-wide services when the app starts and holds them for the rest of the code to
 * fetch through getters. onCreate runs the setup in a fixed order: Firebase, remote config and
 * Firestore, then the upload, file, media and session managers, then Adjust and RevenueCat. After
 * those come the shared OkHttp client behind Picasso, the notification channel, analytics and the
 * current login. handleLogin and logout reset the session and image URL cache when the user
 * changes. Activities register as weak listeners and report their start and stop under one
 * ReentrantLock, which also guards the started-activity counter.
 */
package com.veldenex;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.StatFs;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.veldenex.core.analytics.Analytics;
import com.veldenex.core.db.BVDocument;
import com.veldenex.core.multi_media.MediaPlaybackController;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.revenuecat.purchases.Purchases;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import app.config.AppConfig;
import app.models.Model;
import app.models.ModelCache;
import okhttp3.Cache;
import okhttp3.OkHttpClient;
import data.request.Request;
import app.session.SessionManager;
import app.ui2.BaseActivity;
import app.util.ExternalFileManager;
import app.util.ImageUrlCache;
import app.util.TypefaceCache;
import app.util.UploadManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import androidx.multidex.MultiDexApplication;

public class MainApplication extends MultiDexApplication
{
    ExternalFileManager repository;
    UploadManager dataStore;
    /**
     * Created with the application object, unlike the managers below, which stay null until
     * onCreate or initRemoteConfig assigns them.
     */
    TypefaceCache analyticsHelper = new TypefaceCache();
    SessionManager sessionManager;
    FirebaseUser currentUser;
    protected AppConfig configManager;
    /**
     * Built in the field initializer, so it receives this before onCreate has run.
     */
    ModelCache viewModelProvider = new ModelCache(this);
    /**
     * In-memory bitmap cache handed to Picasso in onCreate; it is separate from the OkHttp disk
     * cache sized by calculateCacheSize.
     */
    LruCache imageCache = new LruCache(33554432 /* 32MB */);
    MediaPlaybackController mediaManager;
    OkHttpClient okHttpClient;

    /**
     * Applies default Firestore settings; Firestore accepts settings only before its first use, so
     * this call has to stay ahead of any other Firestore access.
     */
    private void initFirestore()
    {
        FirebaseFirestoreSettings settings =
                new FirebaseFirestoreSettings.Builder().build();

        FirebaseFirestore.getInstance().setFirestoreSettings(settings);
    }

    //Initialise both Firebase Config defaults and values
    private void initRemoteConfig()
    {
        try
        {
            // Assigned before the task chain starts, because the continuation below reads it back
            // through getConfigManager().
            final AppConfig appConfig = new AppConfig(this);
            this.configManager = appConfig;

            final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            // Remote values are fetched at most once per 12 hours (43200 seconds); calls within
            // that window reuse the cached values.
            final FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(TimeUnit.HOURS.toSeconds(12))
                    .build();

            // The steps run in order: apply the settings, install the AppConfig defaults map, then
            // run the fetchAndActivate() step. The config manager is updated only when that last task succeeds.
            remoteConfig.setConfigSettingsAsync(configSettings)
                    .continueWithTask(new Continuation<Void, Task<Void>>()
                    {
                        @Override
                        public Task<Void> then(Task<Void> task)
                        {
                            // continueWithTask runs this even if the settings task failed, so the
                            // defaults are installed either way.
                            return remoteConfig.setDefaultsAsync(getConfigManager().toMap());
                        }
                    })
                    .continueWithTask(new Continuation<Void, Task<Boolean>>()
                    {
                        @Override
                        public Task<Boolean> then(Task<Void> task) {
                            return remoteConfig.fetchAndActivate();
                        }
                    })
                    .addOnCompleteListener(new OnCompleteListener<Boolean>()
                    {
                        @Override
                        public void onComplete(Task<Boolean> task)
                        {
                            // isSuccessful() is also true when fetchAndActivate reports false
                            // because nothing new was activated, so update runs then too, with the
                            // values already active.
                            if (task.isSuccessful())
                                getConfigManager().update(remoteConfig);
                        }
                    });
        } catch (Throwable t) {
        }
    }

    /**
     * Number of activities between activityStarted and activityStopped; changed only while
     * listLock is held.
     */
    int startedActivityCount;

    /**
     * Weak references let a registered activity be garbage-collected without removeListener being
     * called; the last entry counts as the top.
     */
    ArrayList<WeakReference<BaseActivity>> listeners = new ArrayList<>();
    /**
     * Guards both listeners and startedActivityCount.
     */
    ReentrantLock listLock = new ReentrantLock();

    /**
     * Drops entries whose activity has been collected; it mutates listeners, so every caller takes
     * listLock first.
     */
    void removeClearedListeners()
    {
        ListIterator<WeakReference<BaseActivity>> it = listeners.listIterator();
        while (it.hasNext())
        {
            WeakReference<BaseActivity> ref = it.next();
            BaseActivity listener = ref.get();
            if (listener == null)
                it.remove();
        }
    }

    protected void createNotificationChannel2()
    {
        // Channel id and visible name are both "VeldeNex"; this constructor exists only on API 26
        // and up, which onCreate checks before calling.
        NotificationChannel channel = new NotificationChannel("VeldeNex", "VeldeNex", NotificationManager
                                                                                         .IMPORTANCE_HIGH);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);
    }

    /**
     * The task ends with a null document on success, or fails with the m() value of the user's delete()
     * task.
     */
    public Request<BVDocument> createDocumentLoader(final String id, final FirebaseUser user)
    {
        // The document passed to start2 only goes to the base class; the work done is deleting the
        // given Firebase user.
        final class DocumentTask extends app.tasks.Task<BVDocument>
        {
            @Override
            public app.tasks.Task<BVDocument> start2(BVDocument doc)
            {
                super.start2(doc);
                // start2 returns at once and the Request completes later, when this listener calls
                // succeed or fail.
                user.delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task)
                    {
                        if (task.isSuccessful())
                            succeed(null);
                        else
                            fail(null, task.getException());
                    }
                });
                return this;
            }
        }

        // The id goes to the Request only; DocumentTask never reads it.
        return new Request<>(id, new DocumentTask());
    }

    public TypefaceCache getAnalyticsHelper()
    {
        return analyticsHelper;
    }

    public AppConfig getConfigManager()
    {
        return configManager;
    }

    public SessionManager getSessionManager()
    {
        return sessionManager;
    }

    public ExternalFileManager getRepository()
    {
        return repository;
    }

    public FirebaseUser getCurrentUser()
    {
        return currentUser;
    }

    public <T extends Model> T getViewModel(String id)
    {
        return viewModelProvider.getModel(id);
    }

    public ModelCache getViewModelProvider() { return viewModelProvider; }

    public MediaPlaybackController getMediaManager() { return mediaManager; }
    public OkHttpClient getHttpClient() { return okHttpClient; }

    private static final long IMAGE_CACHE_SIZE_MIN = 5 * 1024 * 1024;  // 5MB
    private static final long IMAGE_CACHE_SIZE_MAX = 50 * 1024 * 1024; // 50MB
    private static final long IMAGE_CACHE_SIZE_AVAILABLE_RATIO = 50; // 2%

    /**
     * Returns the picasso-cache folder inside the app cache directory, creating it if absent.
     */
    static File getPicassoCacheDir(Context context)
    {
        File cacheDir = new File(context.getApplicationContext().getCacheDir(), "picasso-cache");
        if (!cacheDir.exists())
            cacheDir.mkdirs();
        return cacheDir;
    }

    /**
     * Uses total, not free, bytes of the filesystem: 64 GB gives about 1.28 GB, which is cut to
     * the 50 MB max, and a 100 MB volume gives 2 MB, which is raised to the 5 MB min. If StatFs
     * rejects the path, the 5 MB start value stands.
     */
    static long calculateCacheSize(File cacheDir)
    {
        long size = IMAGE_CACHE_SIZE_MIN;
        try
        {
            StatFs statFs = new StatFs(cacheDir.getAbsolutePath());
            long available = statFs.getBlockCountLong() * statFs.getBlockSizeLong();
            // Target 2% of the total space.
            size = available / IMAGE_CACHE_SIZE_AVAILABLE_RATIO;
        }
        catch (IllegalArgumentException ignored)
        {
        }
        // Bound inside min/max size for disk cache.
        return Math.max(Math.min(size, IMAGE_CACHE_SIZE_MAX), IMAGE_CACHE_SIZE_MIN);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Normally started by FirebaseInitProvider before onCreate; a host that starts no provider
        // first (Robolectric) needs it here. A second call returns the app already started.
        FirebaseApp.initializeApp(this);

        // Runs first among the services, so configManager is set before anything below; remote
        // values arrive later through the async chain.
        initRemoteConfig();

        initFirestore();

        // dataStore must exist before the SessionManager, which takes it as a constructor
        // argument.
        dataStore = new UploadManager(this);

        repository = new ExternalFileManager(this);
        mediaManager = new MediaPlaybackController(this);
        sessionManager = new SessionManager(dataStore, this);

        String adjustAppToken = "YOUR_ADJUST_APP_TOKEN";
        String adjustEnv = AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(this, adjustAppToken, adjustEnv);
        // Starts the Adjust SDK; resume and pause are fed to it by AdjustLifecycleCallbacks,
        // registered at the end of onCreate.
        Adjust.onCreate(config);

        Purchases.setDebugLogsEnabled(false);
        Purchases.configure(new com.revenuecat.purchases.PurchasesConfiguration.Builder(this, "YOUR_REVENUECAT_API_KEY").build());

        // One OkHttpClient with a disk cache serves Picasso and is also returned by getHttpClient,
        // so both share the same cache directory and size.
        File cacheDir = getPicassoCacheDir(this);
        long size = calculateCacheSize(cacheDir);
        okHttpClient = new OkHttpClient.Builder().cache(new Cache(cacheDir, size)).build();
        // Picasso accepts a singleton only once per process, and onCreate runs once per process.
        Picasso.setSingletonInstance(new Picasso.Builder(this)
                .downloader(new OkHttp3Downloader(okHttpClient))
                .memoryCache(imageCache)
                .build());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            createNotificationChannel2();

        // Must precede handleLogin, which calls Analytics.getInstance() when a user is signed in.
        Analytics.init(this);

        FirebaseAuth auth = FirebaseAuth.getInstance();
        // Restores a user FirebaseAuth kept from an earlier run; when signed out this passes null
        // and handleLogin only records it.
        handleLogin(auth.getCurrentUser());

        FirebaseMessaging.getInstance().subscribeToTopic("VeldeNex");
        // Runs on every process start, comparing the installed version with the one saved last
        // time.
        loadVersionInfo();

        registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
    }

    /**
     * After loadVersionInfo these hold the previous version name and code only when they differ
     * from the installed ones, and null otherwise.
     */
    String savedVersionName;
    Integer savedVersionCode;
    private void loadVersionInfo()
    {
        try
        {
            final PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);

            final String currentVersionName = info.versionName;
            final int currentVersionCode = info.versionCode;

            final SharedPreferences preferences = getSharedPreferences("main_application", Context.MODE_PRIVATE);
            this.savedVersionName = preferences.getString("app_version_name", null);
            this.savedVersionCode = preferences.getInt("app_version_code", 0);

            // On first run nothing is saved, so both fall back to the current values and are then
            // nulled as unchanged; on an upgrade from code 41 to 42 the saved 41 stays and 42 is
            // written back.
            if(TextUtils.isEmpty(this.savedVersionName))
                this.savedVersionName = currentVersionName;

            if(this.savedVersionCode == 0)
                this.savedVersionCode = currentVersionCode;

            if(TextUtils.equals(this.savedVersionName, currentVersionName))
                this.savedVersionName = null;

            if(this.savedVersionCode == currentVersionCode)
                this.savedVersionCode = null;

            // Written after the comparison, so the next start treats this version as the previous
            // one.
            preferences.edit().putString("app_version_name", currentVersionName).apply();
            preferences.edit().putInt("app_version_code", currentVersionCode).apply();
        }
        catch (Throwable t)
        {

        }
    }

    /**
     * Returns the most recently added activity still alive, or null when none is registered;
     * finally releases the lock on both return paths.
     */
    public BaseActivity getTopListener()
    {
        try
        {
            listLock.lock();
            removeClearedListeners();
            if (listeners.size() == 0)
                return null;
            else
            {
                BaseActivity helper = listeners.get(listeners.size() - 1).get();
                return helper;
            }
        }
        finally
        {
            listLock.unlock();
        }
    }

    public UploadManager getDataStore()
    {
        return dataStore;
    }

    public void handleLogin(final FirebaseUser user)
    {
        FirebaseCrashlytics.getInstance().log("onLogin");

        // The image URL cache and session are reset only when a signed-in user is replaced by
        // another user or by null; logging in from null or with the same user keeps them.
        if (currentUser != null && currentUser != user)
        {
            ImageUrlCache.clear();
            sessionManager.reset();
        }
        currentUser = user;
        if (currentUser != null)
        {
            // The model cache is told the old session ended before the session starts for this
            // user.
            getViewModelProvider().notifySessionEnded();
            sessionManager.startSession(this, currentUser);
            Analytics.getInstance().updateUserProperties(currentUser);
            SharedPreferences prefs = getSharedPreferences("main_application", Context.MODE_PRIVATE);
            // Shares the "main_application" preferences file with loadVersionInfo.
            prefs.edit().putBoolean("has_login", true).apply();
        }
    }

    public void logout(boolean clearUserData)
    {
        // Logs the logout event while the user is still signed in, then signs out, clears local
        // state and pushes the null user to analytics.
        Analytics.getInstance().log(Analytics.LoginEvent.logout, this);
        FirebaseAuth.getInstance().signOut();
        currentUser = null;
        ImageUrlCache.clear();
        sessionManager.reset();
        Analytics.getInstance().updateUserProperties(currentUser);
    }

    /**
     * Removes every entry pointing at helper, including duplicates from repeated addListener
     * calls.
     */
    public void removeListener(BaseActivity helper)
    {
        listLock.lock();
        removeClearedListeners();
        ListIterator<WeakReference<BaseActivity>> it = listeners.listIterator();
        while (it.hasNext())
        {
            WeakReference<BaseActivity> ref = it.next();
            if (ref.get() == helper)
                it.remove();
        }
        listLock.unlock();
    }

    /**
     * Appends at the end, making helper the top listener for getTopListener; adding the same
     * activity twice creates two entries.
     */
    public void addListener(BaseActivity helper)
    {
        listLock.lock();
        removeClearedListeners();
        listeners.add(new WeakReference<>(helper));
        listLock.unlock();
    }

    /**
     * Foreground is logged only when the count goes from 0 to 1 and the activity is not changing
     * configuration, for example rotating.
     */
    public void activityStarted(BaseActivity activity)
    {
        listLock.lock();
        ++startedActivityCount;
        boolean isRotating = activity.isChangingConfigurations();
        if (1 == startedActivityCount && !isRotating)
            Analytics.getInstance().log(Analytics.ApplicationState.foreground);
        listLock.unlock();
    }

    /**
     * Background is logged when the count drops to 0, unless the stopping activity is changing
     * configuration.
     */
    public void activityStopped(BaseActivity activity)
    {
        listLock.lock();
        --startedActivityCount;
        boolean isRotating = activity.isChangingConfigurations();
        if (0 == startedActivityCount && !isRotating)
            Analytics.getInstance().log(Analytics.ApplicationState.background);
        listLock.unlock();
    }

    /**
     * Feeds Adjust the resume and pause of every activity in the process; the other callbacks do
     * nothing.
     */
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks
    {
        @Override
        public void onActivityResumed(Activity activity)
        {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity)
        {
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity)
        {

        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle)
        {

        }

        @Override
        public void onActivityStarted(Activity activity)
        {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState)
        {

        }

        @Override
        public void onActivityDestroyed(Activity activity)
        {

        }
    }
}
