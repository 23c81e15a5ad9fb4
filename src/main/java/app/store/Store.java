/*
 * Defines the store contract: a synchronous pro check, and a purchase flow that starts from an
 * activity and ends in handleActivityResult. Purchase results and unlock status arrive through
 * LiveData.
 */
package app.store;

import android.app.Activity;
import android.content.Intent;

import androidx.lifecycle.LiveData;

import billing.PurchaseResult;
import billing.UnlockState;

/**
 * The in-app store that StoreHolder holds: the pro unlock state, the purchase flow and its result.
 */
public interface Store {
    boolean isProUnlocked();

    void purchase(Activity activity);

    /**
     * Returns true when the result belonged to the store's purchase flow.
     */
    boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Asks the store for the unlock state again; the answer arrives through getUnlockStatus().
     */
    void refresh();

    LiveData<PurchaseResult> getPurchaseResult();

    LiveData<UnlockState.Status> getUnlockStatus();
}
