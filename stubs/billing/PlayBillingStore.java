// STAND-IN for the app-store billing service (not rebuilt here; README). It always answers unpaid:
// the pro unlock stays locked, a purchase ends without one, and the key it is given is kept unread.
// Only a test's own call to unlockForTest() unlocks it; no code of the app calls that.
package billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.store.Store;

public class PlayBillingStore implements Store {
    private final MutableLiveData<PurchaseResult> purchaseResult = new MutableLiveData<>();
    private final MutableLiveData<UnlockState.Status> unlockStatus =
            new MutableLiveData<>(UnlockState.Status.STATUS_LOCKED);
    private boolean unlocked;

    public PlayBillingStore(Context context, String productId, String publicKey) {
    }

    @Override
    public boolean isProUnlocked() {
        return unlocked;
    }

    @Override
    public void purchase(Activity activity) {
        purchaseResult.setValue(new PurchaseResult(null));
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void refresh() {
        unlockStatus.setValue(unlocked ? UnlockState.Status.STATUS_UNLOCKED : UnlockState.Status.STATUS_LOCKED);
    }

    @Override
    public LiveData<PurchaseResult> getPurchaseResult() {
        return purchaseResult;
    }

    @Override
    public LiveData<UnlockState.Status> getUnlockStatus() {
        return unlockStatus;
    }

    /**
     * For tests only: acts as if the purchase of product went through.
     */
    public void unlockForTest(String product) {
        unlocked = true;
        purchaseResult.setValue(new PurchaseResult(product));
        refresh();
    }
}
