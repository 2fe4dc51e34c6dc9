package com.veldenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.revenuecat.purchases.Offering;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.Package;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.models.Period;
import com.revenuecat.purchases.models.Price;
import com.revenuecat.purchases.models.PricingPhase;
import com.revenuecat.purchases.models.StoreProduct;
import com.revenuecat.purchases.models.SubscriptionOption;
import com.underline.booktracker.R;
import com.veldenex.activities.main.MainActivity;
import com.veldenex.activities.tracker.MyBookProfileActivity;
import com.veldenex.activities.tracker.paywall.PaywallActivity;
import java.util.Collections;
import main.ui.MainFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import paywall.PaywallManager;

/**
 * Purchases: the store stand-in answers unpaid with no offerings; only these tests' own calls to
 * Purchases.setStoreStateForTests put plans on sale or make a customer paid, and no purchase can succeed here.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseJobsTest {

    static MainActivity settingsOfASetUpUser(String email) {
        MainActivity main = AppDriver.launchSetUpUser(email);
        main.findViewById(R.id.settings).performClick();
        AppDriver.waitUntil("the settings page", () -> main.findViewById(R.id.premium_upgrade) != null);
        return main;
    }

    static Offerings monthlyAndAnnualWithAWeekFree() {
        Package monthly = new Package(new StoreProduct("monthly", new Price("$9.99", 9_990_000L), new Period("P1M"), null));
        Package annual = new Package(new StoreProduct("annual", new Price("$59.99", 59_990_000L), new Period("P1Y"),
            new SubscriptionOption(new PricingPhase(new Period("P1W"), new Price("$0.00", 0L)), null)));
        Offering offering = new Offering(monthly, annual);
        return new Offerings(offering, Collections.singletonMap("default", offering));
    }

    @Test
    public void settingsUpgradeShowsThePlansAndAPurchaseFailsWithoutAStore() {
        MainActivity main = settingsOfASetUpUser("buyer@mail.example");
        Purchases.setStoreStateForTests(Collections.emptySet(), monthlyAndAnnualWithAWeekFree());

        main.findViewById(R.id.premium_upgrade).performClick();
        PaywallActivity paywall = AppDriver.follow(main, PaywallActivity.class);
        RecyclerView plans = paywall.findViewById(R.id.plans);
        AppDriver.waitUntil("the plans", () -> plans.getAdapter() != null && plans.getAdapter().getItemCount() == 2);
        assertEquals(4, ((RecyclerView) paywall.findViewById(R.id.benefits)).getAdapter().getItemCount());
        // the annual plan is chosen: its week free sets the button and the cancel line
        assertEquals("Start 7 days free trial", ((TextView) paywall.findViewById(R.id.subscribe_button)).getText().toString());
        String cancelLine = ((TextView) paywall.findViewById(R.id.cancel_anytime)).getText().toString();
        assertTrue(cancelLine, cancelLine.startsWith("Free for 7 days, then $59.99 per year. Cancel anytime before "));
        plans.measure(0, 0);
        plans.layout(0, 0, 1000, 2000);
        TextView annualDiscount = plans.getChildAt(1).findViewById(R.id.discount);
        assertTrue(annualDiscount.getText().toString(), annualDiscount.getText().toString().contains("50"));

        paywall.findViewById(R.id.subscribe_button).performClick();
        AppDriver.waitUntil("the store's answer", () -> true);
        assertFalse("no purchase without a store", paywall.isFinishing());

        paywall.findViewById(R.id.dismiss_button).performClick();
        assertTrue(paywall.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(paywall).getResultCode());
    }

    @Test
    public void settingsShowsTheMembershipAndRestoreReadsItAgain() {
        MainActivity main = settingsOfASetUpUser("member@mail.example");
        AppDriver.waitUntil("the membership", () -> "FREE".contentEquals(((TextView) main.findViewById(R.id.membership_type)).getText()));
        // nothing on sale here: the subscription group stays hidden
        AppDriver.waitUntil("the group hidden", () -> main.findViewById(R.id.subscription_group).getVisibility() == View.GONE);

        Purchases.setStoreStateForTests(Collections.singleton("unlock_all"), monthlyAndAnnualWithAWeekFree());
        main.findViewById(R.id.restore_subscription).performClick();
        AppDriver.waitUntil("the membership", () -> "PREMIUM".contentEquals(((TextView) main.findViewById(R.id.membership_type)).getText()));
        assertEquals(View.GONE, main.findViewById(R.id.premium_upgrade).getVisibility());
    }

    @Test
    public void aSecondSessionTheSameDayOpensThePaywall() {
        MainActivity main = AppDriver.launchSetUpUser("reader2@mail.example");
        PaywallManager.Companion.getInstance(main).recordUsage(PaywallManager.Feature.session);
        RecyclerView recent = main.findViewById(R.id.recentlist);
        View row = recent.getChildAt(0);
        long now = android.os.SystemClock.uptimeMillis();
        row.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        row.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        MyBookProfileActivity book = AppDriver.follow(main, MyBookProfileActivity.class);

        book.findViewById(R.id.start_session).performClick();
        PaywallActivity paywall = AppDriver.follow(book, PaywallActivity.class);
        assertEquals("session", paywall.getIntent().getStringExtra("location"));
    }
}
