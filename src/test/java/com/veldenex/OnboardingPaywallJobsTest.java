package com.veldenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.revenuecat.purchases.Purchases;
import com.underline.booktracker.R;
import com.veldenex.activities.tracker.onboarding.StartPaywallActivity;
import com.veldenex.core.db.documents.Vital;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The onboarding paywall that names the book being read (StartPaywallActivity). Nothing in the app starts it, and
 * nothing makes the OnboardingPaywallModel it reads the book from, so it opens from its class's intent with the book
 * id and shows the plans without the book.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingPaywallJobsTest {

    @Test
    public void theBookPaywallShowsThePlansAndIsClosedUnpaid() {
        AppDriver.setUpUser("starter@mail.example");
        Vital book = (Vital) AppDriver.app().getSessionManager().getVitals().get(0);
        Purchases.setStoreStateForTests(Collections.emptySet(), PurchaseJobsTest.monthlyAndAnnualWithAWeekFree());

        Intent intent = new Intent(AppDriver.app(), StartPaywallActivity.class).putExtra("BOOK", book.getDocumentDbId());
        StartPaywallActivity paywall = Robolectric.buildActivity(StartPaywallActivity.class, intent).setup().get();
        RecyclerView plans = paywall.findViewById(R.id.plans);
        AppDriver.waitUntil("the plans", () -> plans.getAdapter() != null && plans.getAdapter().getItemCount() == 2);
        assertEquals("Start 7 days free trial", ((TextView) paywall.findViewById(R.id.subscribe_button)).getText().toString());
        assertEquals("", ((TextView) paywall.findViewById(R.id.book_title)).getText().toString());

        paywall.findViewById(R.id.dismiss_button).performClick();
        assertTrue(paywall.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(paywall).getResultCode());
    }
}
