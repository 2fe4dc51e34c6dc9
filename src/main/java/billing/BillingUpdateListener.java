/*
 * Callback that receives a billing result together with the list of affected purchases.
 */
package billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

public interface BillingUpdateListener {

    void onPurchasesUpdated (BillingResult billingResult, List<Purchase> purchases);
}
