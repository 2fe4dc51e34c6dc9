/*
 * Tracks files the app puts in its external pictures directory and deletes each one seven days
 * after it was scheduled for deletion. scheduleDelete records a file's absolute path with the
 * current time in a map, which is saved as JSON in shared preferences. The constructor reloads
 * that map and then purges any expired entries. deleteExpiredFiles and scheduleDelete hold the
 * lock while they change and save the map, but loadState runs without it. createImageFile and
 * createFile make uniquely named files whose prefix isAppFile recognizes.
 */
package app.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Util for handling external files
 */
public class ExternalFileManager {

    /**
     * Absolute path mapped to the time in milliseconds when it was scheduled; loadState replaces
     * the whole map.
     */
    Map<String, Long> fileTimestamps = new HashMap<>();
    ReentrantLock lock = new ReentrantLock();

    public ExternalFileManager(Context context){
        loadState(context);
        deleteExpiredFiles(context);
    }

    /**
     * Returns true if we created this file
     */
    public static boolean isAppFile(String absolutePath){
        // Matches files from createImageFile and createFile, whose "VeldeNex__" prefix contains
        // this string. The match can be anywhere in the path.
        return absolutePath.contains("VeldeNex_");
    }

    /**
     * Walks the map through its iterator so entries can be removed during the loop, then saves the
     * map even when nothing expired.
     */
    public void deleteExpiredFiles(Context context){
        lock.lock();
        long ts = System.currentTimeMillis();
        Iterator<String> it = fileTimestamps.keySet().iterator();
        while (it.hasNext()){

            // 7 days
            String filePath = it.next();
            long delta = ts - fileTimestamps.get(filePath);
            // The limit is 604,800,000 ms. An entry scheduled 8 days ago has a delta of
            // 691,200,000 and is deleted; one from 6 days ago has 518,400,000 and is kept.
            if (delta < 7 * 24 * 60 * 60 * 1000) continue;

            // Delete the file
            File file = new File(filePath);
            Log.v("ExtFileUtils", "deleteFile " + file.getAbsolutePath());
            // The result of delete is not checked, and the entry is removed on the next line
            // either way.
            file.delete();

            // Remove it
            it.remove();
        }
        saveState(context);
        lock.unlock();
    }

    void loadState(Context context){
        Gson parser = new Gson();
        String json = context.getSharedPreferences("external_files", Context.MODE_PRIVATE).
                getString("files", null);
        // With no saved state yet, the empty map from the field initializer stays.
        if (json == null) return;

        fileTimestamps = parser.fromJson(json, new TypeToken<HashMap<String, Long>>(){}.getType());
    }

    public File createImageFile(Context context, String ext) throws IOException {
        // The timestamp only goes down to the second, but createTempFile adds random digits, so
        // two calls in the same second still get different names.
        String ts = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File path = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File file = File.createTempFile("VeldeNex__" + ts, ext, path);
        Log.v("ExtFileUtils", "newFile " + file.getAbsolutePath());
        return file;
    }


    public File createFile(Context context, String name, String ext) throws IOException {
        File path = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile puts a random number between the name and ext, so the file is never named
        // exactly name plus ext.
        File file = File.createTempFile("VeldeNex__" + name, ext, path);
        Log.v("ExtFileUtils", "newFile " + file.getAbsolutePath());
        return file;
    }




    /**
     * Stores the whole map under "files"; apply writes it in the background.
     */
    void saveState(Context context){
        Gson parser = new Gson();
        String str = parser.toJson(fileTimestamps);
        context.getSharedPreferences("external_files", Context.MODE_PRIVATE).edit().
                putString("files", str).apply();
    }

    public void scheduleDelete(Context context, File file)  {

        // safety on our part
        String filePath = file.getAbsolutePath();
        // Only paths containing the marker can be scheduled, so deleteExpiredFiles never removes
        // files this class did not name.
        if (!isAppFile(filePath)) return;

        lock.lock();
        // Scheduling a path that is already scheduled resets its seven-day timer.
        fileTimestamps.put(filePath, System.currentTimeMillis());
        saveState(context);
        lock.unlock();

        Log.v("ExtFileUtils", "scheduleFileForDelete " + file.getAbsolutePath());
    }


}
