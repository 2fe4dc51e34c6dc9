package com.veldenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import app.welcome.WelcomeFragment;
import com.underline.booktracker.R;
import com.veldenex.activities.main.MainActivity;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The start as a phone makes it: the launcher shows the splash, which leads a user nobody signed in yet to Welcome. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherLeadsANewUserThroughTheSplashToWelcome() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        FragmentActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        for (int i = 0; i < 6; i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }

        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.screen);
        assertTrue("shown: " + shown, shown instanceof WelcomeFragment);
    }

    /** A returning user with goals and a book: the splash waits for the session and opens My books with the book. */
    @Test
    public void launcherLeadsASetUpUserToTheirBooks() {
        MainActivity activity = AppDriver.launchSetUpUser("reader@mail.example");

        TextView title = activity.findViewById(R.id.recentlist).findViewById(R.id.title);
        assertEquals("Book One", title.getText().toString());
    }
}
