package com.veldenex;

import static org.junit.Assert.assertEquals;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import com.google.firebase.messaging.RemoteMessage;
import com.underline.booktracker.R;
import com.veldenex.activities.books.book_profile.BookProfileActivity;
import com.veldenex.activities.main.MainActivity;
import com.veldenex.core.cloud_message.CloudMessageService;
import com.veldenex.core.db.documents.Book;
import com.veldenex.core.db.documents.User;
import com.veldenex.core.db.documents.Vital;
import com.veldenex.core.db.documents.Highlight;
import com.veldenex.core.db.documents.Alarm;
import com.veldenex.core.db.documents.inlined.Resource;
import com.veldenex.core.db.documents.inlined.ResourceType;
import com.veldenex.core.alarms.AlarmReceiver;
import com.veldenex.activities.vital.VitalActivity;
import android.app.AlarmManager;
import org.robolectric.shadows.ShadowAlarmManager;
import java.util.ArrayList;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Entry points the system calls: a push message and a reminder alarm, each through its notification. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    @Test
    public void pushMessageNotificationOpensTheBookItNames() {
        AppDriver.setUpUser("push@mail.example");
        Book book = new Book();
        book.setDocumentId("book/b1");
        book.setTitle("Pushed Book");
        book.setAuthors(new ArrayList<>(Collections.singletonList("Writer")));
        AppDriver.store(book);

        Bundle payload = new Bundle();
        payload.putString("gcm.n.e", "1");
        payload.putString("gcm.notification.title", "New book");
        payload.putString("gcm.notification.body", "Look at this");
        payload.putString("type", "book");
        payload.putString("data", "b1");
        CloudMessageService service = Robolectric.buildService(CloudMessageService.class).create().get();
        service.onMessageReceived(new RemoteMessage(payload));

        NotificationManager manager = (NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, Shadows.shadowOf(manager).size());
        Notification notification = Shadows.shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New book", notification.extras.getString(Notification.EXTRA_TITLE));
        Intent tap = Shadows.shadowOf(notification.contentIntent).getSavedIntent();
        Bundle dataOnly = new Bundle();
        dataOnly.putString("type", "book");
        dataOnly.putString("data", "b1");
        service.onMessageReceived(new RemoteMessage(dataOnly));
        assertEquals(2, Shadows.shadowOf(manager).size());

        MainActivity main = AppDriver.launch(tap);
        AppDriver.waitUntil("the book profile to start", () -> Shadows.shadowOf(main).peekNextStartedActivity() != null);
        Intent started = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(BookProfileActivity.class.getName(), started.getComponent().getClassName());
        BookProfileActivity profile = Robolectric.buildActivity(BookProfileActivity.class, started).setup().get();
        AppDriver.waitUntil("the title", () -> "Pushed Book".contentEquals(((TextView) profile.findViewById(R.id.no_feed_book_title)).getText()));
    }

    @Test
    public void aReminderAlarmFiresANotificationThatOpensTheHighlight() {
        User user = AppDriver.setUpUser("remind@mail.example");
        Vital book = (Vital) AppDriver.app().getSessionManager().getVitals().get(0);
        Highlight highlight = new Highlight(user.getDocumentId(), book.getDocumentId());
        highlight.setContent("Read this again");
        AppDriver.store(highlight);
        Alarm alarm = new Alarm(user.getDocumentId(), new Resource(ResourceType.Highlight, highlight.getDocumentId()));
        java.util.Calendar at = java.util.Calendar.getInstance();
        at.add(java.util.Calendar.HOUR_OF_DAY, 2);
        alarm.setYear(at.get(java.util.Calendar.YEAR));
        alarm.setMonth(at.get(java.util.Calendar.MONTH) + 1);
        alarm.setDay(at.get(java.util.Calendar.DAY_OF_MONTH));
        alarm.setHour(at.get(java.util.Calendar.HOUR_OF_DAY));
        alarm.setMinute(at.get(java.util.Calendar.MINUTE));
        alarm.setIsActive(true);
        AppDriver.store(alarm);

        AlarmManager alarms = (AlarmManager) AppDriver.app().getSystemService(Context.ALARM_SERVICE);
        AppDriver.waitUntil("the alarm scheduled", () -> Shadows.shadowOf(alarms).peekNextScheduledAlarm() != null);
        ShadowAlarmManager.ScheduledAlarm scheduled = Shadows.shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(at.getTimeInMillis() / 60_000, scheduled.getTriggerAtMs() / 60_000);

        new AlarmReceiver().onReceive(AppDriver.app(), Shadows.shadowOf(scheduled.operation).getSavedIntent());
        NotificationManager manager = (NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
        AppDriver.waitUntil("the reminder", () -> Shadows.shadowOf(manager).size() == 1);
        Notification notification = Shadows.shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Read this again", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        MainActivity main = AppDriver.launch(Shadows.shadowOf(notification.contentIntent).getSavedIntent());
        AppDriver.waitUntil("the book screen", () -> Shadows.shadowOf(main).peekNextStartedActivity() != null);
        Intent started = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(VitalActivity.class.getName(), started.getComponent().getClassName());
    }
}
