package com.veldenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentStore;
import com.veldenex.core.install_referrer.BVCampaignTrackingReceiver;
import java.util.Map;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.underline.booktracker.R;
import com.veldenex.activities.ideas_play.PlayIdeasActivity;
import com.veldenex.core.db.documents.Idea;
import com.veldenex.core.db.documents.User;
import com.veldenex.core.db.documents.Vital;
import com.veldenex.core.multi_media.MultiMediaNotificationService;
import java.util.ArrayList;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Parts the system runs without a screen of the app in front: the install referrer, the playback notification. */
@RunWith(RobolectricTestRunner.class)
public class SystemJobsTest {

    @Test
    public void theInstallCampaignIsReadOnFirstLaunchAndKeptOnTheNewUser() {
        // the phone's Play Store (version 8.3.73) answers the install referrer service with the campaign of this install
        ComponentName store = new ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = store.getPackageName();
        playStore.versionCode = 80837300;
        playStore.applicationInfo = new ApplicationInfo();
        playStore.applicationInfo.packageName = store.getPackageName();
        Shadows.shadowOf(AppDriver.app().getPackageManager()).installPackage(playStore);
        Shadows.shadowOf(AppDriver.app().getPackageManager()).addServiceIfNotPresent(store);
        Shadows.shadowOf(AppDriver.app().getPackageManager()).addIntentFilterForService(store,
            new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        Shadows.shadowOf(AppDriver.app()).setComponentNameAndServiceForBindService(store, new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) {
                Bundle details = new Bundle();
                details.putString("install_referrer", "utm_source=newsletter&utm_campaign=spring");
                return details;
            }
        });

        AppDriver.app().sendBroadcast(new Intent("android.intent.action.PACKAGE_FIRST_LAUNCH").setPackage(AppDriver.app().getPackageName()));
        AppDriver.waitUntil("the referrer kept", () -> BVCampaignTrackingReceiver.readReferrer(AppDriver.app()) != null);

        FirebaseUser newUser = AppDriver.signIn("campaign@mail.example", "secret1");
        AppDriver.waitUntil("the new user stored", () -> DocumentStore.getInstance().read("user/" + newUser.getUid()) != null);
        Map<?, ?> referrer = (Map<?, ?>) DocumentStore.getInstance().read("user/" + newUser.getUid()).get("referrer");
        assertEquals("newsletter", referrer.get("utm_source"));
        assertEquals("spring", referrer.get("utm_campaign"));
        assertNull("used once", BVCampaignTrackingReceiver.readReferrer(AppDriver.app()));
    }

    @Test
    public void voiceIdeasLeftPlayingGetANotificationThatControlsThem() {
        User me = AppDriver.setUpUser("listener@mail.example");
        Vital book = (Vital) AppDriver.app().getSessionManager().getVitals().get(0);
        Idea idea = new Idea(me.getDocumentId(), book.getDocumentId());
        idea.setTitle("A spoken idea");
        idea.setMediaUrl("https://media.example/idea.m4a");
        AppDriver.store(idea);
        // the device's player: Robolectric's, told how long that recording is
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://media.example/idea.m4a"), new ShadowMediaPlayer.MediaInfo(60_000, 0));

        Intent play = PlayIdeasActivity.createIntent(AppDriver.app(), book, new ArrayList<>(Collections.singletonList(idea)), idea.getDocumentId());
        ActivityController<PlayIdeasActivity> screen = Robolectric.buildActivity(PlayIdeasActivity.class, play).setup();
        AppDriver.waitUntil("the idea to play", () -> AppDriver.app().getMediaManager().isPlaying());
        screen.pause();

        Intent started = Shadows.shadowOf(AppDriver.app()).getNextStartedService();
        assertEquals(MultiMediaNotificationService.class.getName(), started.getComponent().getClassName());
        MultiMediaNotificationService service = Robolectric.buildService(MultiMediaNotificationService.class, started).create().startCommand(0, 1).get();
        AppDriver.waitUntil("the book's title in the notification", () -> "Book One".contentEquals(shown(service, R.id.book_title)));
        assertEquals("A spoken idea", shown(service, R.id.title).toString());

        service.onStartCommand(new Intent(AppDriver.app(), MultiMediaNotificationService.class).setAction("play_pause"), 0, 2);
        assertFalse(AppDriver.app().getMediaManager().isPlaying());
        screen.resume();
        assertTrue(Shadows.shadowOf(AppDriver.app()).getNextStoppedService() != null);
    }

    /** A text of the notification's control panel, as the phone draws it. */
    static CharSequence shown(MultiMediaNotificationService service, int id) {
        Notification notification = Shadows.shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        android.view.View panel = notification.bigContentView.apply(AppDriver.app(), new FrameLayout(AppDriver.app()));
        return ((TextView) panel.findViewById(id)).getText();
    }
}
