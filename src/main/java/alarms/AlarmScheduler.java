/*
 * Keeps an in-memory index of one user's alarm documents and keeps a single system alarm set for
 * whichever alarm comes next. The constructor attaches a listener to a per-user query. Each time
 * the result set's hash changes, the listener rebuilds the id map under the lock and calls
 * scheduleNextAlarm. Scheduling first cancels the previous PendingIntent, which is rebuilt from
 * the id, day and time saved in the "user_alarms" preferences. It then asks every Alarm for its
 * distance in minutes and sets an exact RTC wakeup alarm for the nearest one.
 */
package alarms;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.veldenex.core.alarms.AlarmReceiver;
import com.veldenex.core.db.BVDocument;
import com.veldenex.core.db.BVDocuments;
import com.veldenex.core.db.DB;
import com.veldenex.core.db.documents.Alarm;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class AlarmScheduler  {
    protected Context context;
    protected BVDocuments alarms;
    /**
     * Filled only by the listener and keyed by each alarm's resource id; getAlarm and
     * isAlarmActive read it under the lock.
     */
    protected Map<String, Alarm> alarmsById = new HashMap<>();
    /**
     * Hash of the last processed result set, starting at 0; a delivery with the same hash is
     * ignored, so the schedule is not rebuilt.
     */
    protected int lastHash;
    /**
     * Guards alarmsById, alarms and lastHash; it is reentrant, so code already holding it can call
     * back into locked methods.
     */
    protected ReentrantLock lock = new ReentrantLock();

    public AlarmScheduler(Context context, String userId) {
        this.context = context;
        this.query = BVDocuments.getQuery("UserAlarms", userId + "/alarm",true, Alarm.class);
        // alarmsListener is set by a field initializer, and those run before the constructor body,
        // so it is non-null here even though it is declared further down.
        query.addListener(alarmsListener);
    }

    protected BVDocuments.Query query;

    /**
     * The alarm is cancelled only if preferences still describe it; the preferences are cleared
     * only when a saved intent was found.
     */
    public void cancelScheduled(boolean clearListeners) {
        if (clearListeners) query.clear();
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = getSavedPendingIntent();
        if (pendingIntent != null) {
            Log.v("UserAlarms", "Clear scheduled alarm");
            alarmMgr.cancel(pendingIntent);
            context.getSharedPreferences("user_alarms", Context.MODE_PRIVATE).edit().clear().apply();
        }
    }

    public Alarm getAlarm(BVDocument document) {
        try {
            lock.lock();
            Alarm originalAlarm = alarmsById.get(document.getDocumentId());
            // Returns null when nothing is indexed under the document id, otherwise DB.duplicate
            // of the indexed alarm.
            return originalAlarm == null ? null : DB.duplicate(originalAlarm);
        } finally {
            lock.unlock();
        }
    }

    protected PendingIntent createPendingIntent(String id, int version0dayAlarm, long timeInMillis) {
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        alarmIntent.putExtra("alarm", id);
        alarmIntent.putExtra("day", version0dayAlarm);
        alarmIntent.putExtra("time", timeInMillis);
        // The request code is day plus the low 32 bits of the time, so the same inputs always give
        // the same PendingIntent for cancel. For example, day 3 and time 1700000000000 give
        // -807049216 + 3 = -807049213.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, version0dayAlarm + (int)timeInMillis, alarmIntent, 0);
        return pendingIntent;
    }

    public boolean isAlarmActive(BVDocument document) {
        try {
            lock.lock();
            Alarm alarm = alarmsById.get(document.getDocumentId());
            if (alarm != null) {
                boolean isActive = alarm.getIsActive();
                return isActive;
            }
            // An id that is not indexed counts as inactive.
            return false;
        } finally {
            lock.unlock();
        }
    }

    // Rebuilds the alarm index and reschedules whenever the alarm documents change.
    protected BVDocuments.Query.Listener alarmsListener = new BVDocuments.Query.Listener() {

        @Override
        public void onDocumentsChange(Throwable error, BVDocuments documents) {
            try {
                lock.lock();
                // A null result, such as one arriving with an error, is skipped; the error itself
                // is not examined.
                if (documents != null && lastHash != documents.hashCode()) {
                    lastHash = documents.hashCode();
                    alarms = documents;
                    // The map is cleared before it is refilled, so alarms that were removed drop
                    // out of the index.
                    alarmsById.clear();
                    for (BVDocument document: alarms) {
                        Alarm alarm = (Alarm) document;
                        alarmsById.put(alarm.getResource().getId(), alarm);
                    }
                    Log.v("UserAlarms", "NumAlarms " + alarms.size());
                    // Runs while the lock is still held, so the list cannot be replaced during
                    // scheduling.
                    scheduleNextAlarm();
                }
            } finally {
                lock.unlock();
            }
        }
    };

    protected PendingIntent getSavedPendingIntent() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("user_alarms", Context.MODE_PRIVATE);
        String id = sharedPreferences.getString("alarm", null);
        int version0dayAlarm = sharedPreferences.getInt("day", -1);
        long timeInMillis = sharedPreferences.getLong("time", -1);
        // Returns null unless all three values were saved; -1 and a missing or empty id mark
        // absent data.
        if (!TextUtils.isEmpty(id) && version0dayAlarm != -1 && timeInMillis != -1) {
            PendingIntent pendingIntent = createPendingIntent(id, version0dayAlarm, timeInMillis);
            return pendingIntent;
        }
        return null;
    }

    protected void saveAlarm(String alarmID, int version0dayAlarm, long timeInMillis) {
        context.getSharedPreferences("user_alarms", Context.MODE_PRIVATE).edit()
                .putString("alarm", alarmID)
                .putInt("day", version0dayAlarm)
                .putLong("time", timeInMillis)
                .apply();
    }

    /**
     * Iterates the list last stored by the listener; a no-op cancel is harmless when nothing was
     * saved.
     */
    public void scheduleNextAlarm() {
        cancelScheduled(false);
        Calendar calendar = Calendar.getInstance();
        Alarm.MinDistance minDistance = new Alarm.MinDistance();
        for (BVDocument document: alarms) {
            Alarm alarm = (Alarm) document;
            // Each alarm updates the shared minDistance, which ends up holding the nearest alarm,
            // its day and its minutes away.
            alarm.updateMinDistance(calendar, minDistance);
        }
        // With no candidate, the earlier alarm stays cancelled and nothing new is set.
        if (minDistance.alarm == null) return;
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The L suffixes keep the product in long arithmetic; for example, 90 minutes gives now +
        // 5,400,000 ms.
        long timeInMillis = calendar.getTimeInMillis() + (minDistance.minutes * 60L * 1000L);
        PendingIntent pendingIntent = createPendingIntent(minDistance.alarm.getDocumentId(), minDistance.version0_alarmDay, timeInMillis);
        // Saved before setExact so that a later cancelScheduled can rebuild this exact
        // PendingIntent.
        saveAlarm(minDistance.alarm.getDocumentId(), minDistance.version0_alarmDay, timeInMillis);
        alarmMgr.setExact(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);
        Log.v("UserAlarms", "schedule " + minDistance.alarm.toString() + " in " + minDistance.minutes + " minutes ");
    }
}
