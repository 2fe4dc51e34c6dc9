package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import app.tasks.Task;

import com.veldenex.MainApplication;
import com.veldenex.core.db.BVDocument;

import data.request.Request;
import data.request.RequestListener;
import data.request.RequestManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import util.DeviceUtils;

/**
 * Uploads document images to storage. Uploads not yet done are kept by document id, as local paths
 * in offlineFiles and remote URLs in offlineUrls. Both maps are persisted, and a delayed sync
 * retries them.
 */
public class UploadManager {

    Map<String,String> offlineFiles = new HashMap<>();
    Map<String,String> offlineUrls = new HashMap<>();

    /**
     * Guards both maps while they change and are saved.
     */
    ReentrantLock lock = new ReentrantLock();

    public UploadManager(Context ctx) {
        // Restored before scheduling, so the sync also sees entries left by earlier runs.
        this.restoreState(ctx);

        boolean offlineMode = DeviceUtils.isOffline(ctx);
        if (!offlineMode) {
            this.scheduleSync(ctx);
        }
    }

    public Request<BVDocument> createFileUpload(Context context, BVDocument doc) {
        String savedImageUrl = ImageUrlCache.imageUrlFor(doc);
        if (TextUtils.isEmpty(savedImageUrl)) {
            return null;
        }
        if (!savedImageUrl.startsWith("file://")) {
            return null;
        }

        File imageFile = new File(savedImageUrl.replace("file://", ""));
        if (!imageFile.exists()) {
            return null;
        }

        Request<BVDocument> uploadFile = newFileUploadTask("UploadUtils", context, imageFile, doc.getDocumentId());
        return uploadFile;
    }

    /**
     * Each map is kept as JSON under "files" or "urls" in the "upload_files" preferences. An
     * absent key leaves that map empty.
     */
    void restoreState(Context ctx) {
        com.google.gson.Gson jsonParser = new com.google.gson.Gson();
        SharedPreferences prefs = ctx.getSharedPreferences("upload_files", Context.MODE_PRIVATE);
        String files_json = prefs.getString("files", null);
        if (files_json != null) {
            this.offlineFiles = jsonParser.fromJson(files_json, new com.google.gson.reflect.TypeToken<HashMap<String, String>>(){}.getType());
        }
        String urls_json = prefs.getString("urls", null);
        if (urls_json != null) {
            this.offlineUrls = jsonParser.fromJson(urls_json, new com.google.gson.reflect.TypeToken<HashMap<String, String>>(){}.getType());
        }
    }

    /**
     * Saved immediately so the pending entry outlives the process. The lock covers the save, which
     * keeps the map and its stored copy in step.
     */
    void addOfflineFile(Context ctx, String documentId, String uri) {
        Log.v("UploadUtils", String.format("manageOfflineFile %s %s",documentId,uri));
        this.lock.lock();
        this.offlineFiles.put(documentId, uri);
        this.saveOfflineFiles(ctx);
        this.lock.unlock();
    }

    void addOfflineUrl(Context ctx, String documentId, String downloadUrl) {
        this.lock.lock();
        this.offlineUrls.put(documentId, downloadUrl);
        this.saveOfflineUrls(ctx);
        this.lock.unlock();
    }

    /**
     * Set by startSync and cleared only when the URL queue drains. While it is true, scheduled
     * syncs do nothing.
     */
    boolean syncing;

    /**
     * Posts nothing when no uploads are pending. Otherwise it runs on the main looper after 3000
     * ms and rechecks the counts, syncing and offline mode, since any of them may change during
     * the delay.
     */
    public void scheduleSync(final Context ctx) {
        int count0, count1;
        this.lock.lock();
        count0 = this.offlineFiles.size();
        count1 = this.offlineUrls.size();
        this.lock.unlock();
        if (count0==0 && count1==0) {
            return;
        }

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int count2, count3;
                lock.lock();
                count2 = offlineFiles.size();
                count3 = offlineUrls.size();
                lock.unlock();
                if (count2==0 && count3==0) {
                    return;
                }
                if (syncing)
                    return;
                boolean offlineMode = DeviceUtils.isOffline(ctx);
                if (!offlineMode) {
                    startSync(ctx);
                }
            }
        }, 3000);
    }

    void saveOfflineFiles(Context ctx) {
        com.google.gson.Gson jsonParser = new com.google.gson.Gson();
        final String mapped = jsonParser.toJson(this.offlineFiles);
        SharedPreferences prefs = ctx.getSharedPreferences("upload_files", Context.MODE_PRIVATE);
        prefs.edit().putString("files", mapped).apply();
    }

    void saveOfflineUrls(Context ctx) {
        com.google.gson.Gson jsonParser = new com.google.gson.Gson();
        final String mapped = jsonParser.toJson(this.offlineUrls);
        SharedPreferences prefs = ctx.getSharedPreferences("upload_files", Context.MODE_PRIVATE);
        prefs.edit().putString("urls", mapped).apply();
    }

    void removeOfflineFile(Context ctx, String documentId) {
        Log.v("UploadUtils", String.format("unmanageOfflineFile %s",documentId));
        this.lock.lock();
        this.offlineFiles.remove(documentId);
        this.saveOfflineFiles(ctx);
        this.lock.unlock();
    }

    void removeOfflineUrl(Context ctx, String documentId) {
        this.lock.lock();
        this.offlineUrls.remove(documentId);
        this.saveOfflineUrls(ctx);
        this.lock.unlock();
    }

    public Request<BVDocument> newFileUploadTask(String name, Context context,
                                                  File file, String documentId) {
        return new Request<>(name, new UploadFileTask(this, file, context, documentId));
    }

    public Request<BVDocument> newUrlUploadTask(String name, Context context,
                                                 String downloadUrl, final String documentId) {
        if (downloadUrl.startsWith("file://")) {
            File file = new File(downloadUrl.replace("file://", ""));
            return this.newFileUploadTask(name, context, file, documentId);
        }

        class UploadUrlTask extends Task<BVDocument> {

            @Override
            public Task<BVDocument> start2(BVDocument doc) {
                super.start2(doc);

                boolean offlineMode = DeviceUtils.isOffline(context);
                // Offline, the URL is recorded and the task succeeds, so the caller's chain goes
                // on. The next sync retries the URL.
                if (offlineMode) {
                    addOfflineUrl(context, documentId, downloadUrl);
                    succeed(null);
                    return this;
                }

                MainApplication app = (MainApplication) context.getApplicationContext();
                okhttp3.OkHttpClient httpClient = app.getHttpClient();

                okhttp3.Request request = new okhttp3.Request.Builder().url(downloadUrl).build();

                httpClient.newCall(request).enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(okhttp3.Call e, IOException iOException) {
                        fail(null, iOException);
                    }

                    @Override
                    public void onResponse(okhttp3.Call e, okhttp3.Response response) {
                        if (!response.isSuccessful()) {
                            response.close();
                            fail(null, new IOException("HTTP " + response.code()));
                            return;
                        }
                        final InputStream downloadStream = response.body().byteStream();

                        com.google.firebase.storage.FirebaseStorage storage = com.google.firebase.storage.FirebaseStorage.getInstance();
                        com.google.firebase.storage.StorageReference storageRef = storage.getReference(documentId);
                        storageRef.putStream(downloadStream).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.storage.UploadTask.TaskSnapshot>() {
                            @Override
                            public void onComplete(com.google.android.gms.tasks.Task<com.google.firebase.storage.UploadTask.TaskSnapshot> task) {
                                if (task.isSuccessful()) {
                                    try {
                                        downloadStream.close();
                                    } catch (Throwable err) {
                                        fail(null, err);
                                    }
                                    succeed(null);
                                }
                                else {
                                    response.close();
                                    fail(null,task.getException());
                                }
                            }
                        });
                    }
                });

                return this;
            }
        }

        return new Request<BVDocument>(name, new UploadUrlTask());
    }

    Set<String> pendingFileKeys;
    Set<String> pendingUrlKeys;

    /**
     * Uploads pending files one at a time, each started from the previous callback, then moves on
     * to URLs. Failures do not stop the chain. A file leaves offlineFiles only when
     * UploadFileCallback sees success, so a failed file is retried by a later sync.
     */
    void uploadPendingFiles(final Context ctx) {
        if (this.pendingFileKeys.size() == 0) {
            this.uploadPendingUrls(ctx);
            return;
        }
        String key = this.pendingFileKeys.iterator().next();
        // Taken out of the snapshot before uploading, so each key is tried at most once per sync,
        // even when it fails.
        this.pendingFileKeys.remove(key);

        this.lock.lock();
        String fileUri = this.offlineFiles.get(key);
        this.lock.unlock();

        // A key with no recorded path is skipped.
        if (TextUtils.isEmpty(fileUri)) {
            this.uploadPendingFiles(ctx);
            return;
        }

        File file = new File(fileUri);

        Request<BVDocument> uploadRequest = newFileUploadTask("UploadUtils", ctx, file, key);
        RequestManager.getInstance().submit(uploadRequest.addListener(new RequestListener<BVDocument>() {
            @Override
            public void onSuccess(BVDocument doc) {
                uploadPendingFiles(ctx);
            }

            @Override
            public void onError(BVDocument doc, Throwable err) {
                uploadPendingFiles(ctx);
            }
        }));
    }

    /**
     * A URL leaves offlineUrls only on success. When the queue is empty, syncing is cleared.
     */
    void uploadPendingUrls(final Context ctx) {
        if (this.pendingUrlKeys.size() == 0) {
            this.syncing = false;
            return;
        }
        String key = this.pendingUrlKeys.iterator().next();
        this.lock.lock();
        this.pendingUrlKeys.remove(key);
        this.lock.unlock();

        String downloadUrl = this.offlineUrls.get(key);

        Request<BVDocument> uploadRequest = newUrlUploadTask("UploadUtils", ctx, downloadUrl,key);
        RequestManager.getInstance().submit(uploadRequest.addListener(new RequestListener<BVDocument>() {
            @Override
            public void onSuccess(BVDocument doc) {
                removeOfflineUrl(ctx, key);
                uploadPendingUrls(ctx);
            }

            @Override
            public void onError(BVDocument doc, Throwable err) {
                uploadPendingUrls(ctx);
            }
        }));
    }

    /**
     * Keys are snapshotted under the lock, so entries added during a sync wait for the next one.
     * Files go first, then URLs.
     */
    void startSync(Context ctx) {
        this.syncing = true;
        this.lock.lock();
        this.pendingFileKeys = new HashSet<>(this.offlineFiles.keySet());
        this.pendingUrlKeys = new HashSet<>(this.offlineUrls.keySet());
        this.lock.unlock();

        this.uploadPendingFiles(ctx);
    }

}
