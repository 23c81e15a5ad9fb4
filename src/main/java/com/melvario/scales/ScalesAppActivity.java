/*
 * The main scales screen, tied to the billing store's unlock state. onCreate observes purchase
 * results and unlock status, then applies the current unlock state at once. setProEnabled swaps
 * the global ScaleRegistry, reloads the playlist and shows or hides the upgrade menu item. When a
 * purchase completes, the activity posts a thank-you dialog. A particular result from the scale
 * selector leads to the pro dialog.
 */
package com.melvario.scales;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;

import app.metronome.ExtendedScales;
import app.metronome.ScaleRegistry;
import app.scales.InfoFragment;
import app.scales.SettingsFragment;
import app.scales.StoreHolder;

import billing.PurchaseResult;
import billing.UnlockState;

import com.melvario.scales.ui.ScaleSelectorActivity;

public class ScalesAppActivity extends BaseScalesActivity {
    /**
     * Read by onCreateOptionsMenu. Every change is followed by invalidateOptionsMenu so the menu
     * is rebuilt.
     */
    private boolean showUpgradeItem = false;

    /**
     * Only UNLOCKED enables pro; LOCKED and UNKNOWN both disable it. IAP_NOT_AVAILABLE hides the
     * upgrade item and leaves the registry as it is.
     */
    private void onUnlockStatusChanged(UnlockState.Status status) {
        switch (status) {
            case STATUS_LOCKED:
                setProEnabled(false);
                return;
            case STATUS_UNLOCKED:
                setProEnabled(true);
                return;
            case STATUS_IAP_NOT_AVAILABLE:
                this.showUpgradeItem = false;
                invalidateOptionsMenu();
                return;
            case STATUS_UNKNOWN:
                setProEnabled(false);
                return;
            default:
                return;
        }
    }

    /**
     * Enabling installs a registry built from ExtendedScales. Disabling clears the registry and
     * calls validateScale before reloading the playlist. In both cases the upgrade item and the
     * selector's save button are shown exactly when pro is off.
     */
    private void setProEnabled(boolean z) {
        if (z) {
            ScaleRegistry.setInstance(new ScaleRegistry(new ScaleTable(new ExtendedScales())));
            reloadPlaylist();
        } else {
            ScaleRegistry.setInstance(null);
            validateScale();
            reloadPlaylist();
        }
        this.showUpgradeItem = !z;
        ScaleSelectorActivity.setShowSaveButton(!z);
        invalidateOptionsMenu();
    }

    private void openMoreScales() {
        showProDialog("morescales");
    }

    private void showProPurchaseThanks() {
        if (canShowDialog()) {
            new InfoFragment().show(getSupportFragmentManager(), "pro_purchase_complete");
        }
    }

    /**
     * The thanks dialog is posted only when the result carries a purchase. A null result, or one
     * with no purchase, is ignored.
     */
    private void onPurchaseStatus(Handler handler, PurchaseResult result) {
        if (result != null && result.getPurchase() != null) {
            handler.post(new Runnable() {
                public void run() {
                    ScalesAppActivity.this.showProPurchaseThanks();
                }
            });
        }
    }

    @Override
    public void showProDialog(String str) {
        // Does nothing once pro is unlocked or when canShowDialog is false. str becomes the
        // dialog's fragment tag.
        if (!StoreHolder.getStore().isProUnlocked() && canShowDialog()) {
            new SettingsFragment().show(getSupportFragmentManager(), str);
        }
    }

    public void startPurchase() {
        StoreHolder.getStore().purchase(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The store gets the first chance at every result. If it handles the result, the activity
        // does nothing more.
        if (!StoreHolder.getStore().handleActivityResult(requestCode, resultCode, data)) {
            // Request 1 returning ScaleSelectorActivity.defaultResult leads to the pro dialog
            // tagged "morescales". The call is posted so it runs after this callback returns.
            if (requestCode == 1 && resultCode == ScaleSelectorActivity.defaultResult) {
                new Handler().post(new Runnable() {
                    public void run() {
                        ScalesAppActivity.this.openMoreScales();
                    }
                });
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Handler handler = new Handler();
        // The handler is created on the main thread here. Purchase results then show the thanks
        // dialog through that thread's queue.
        StoreHolder.getStore().getPurchaseResult().observe(this, obj -> onPurchaseStatus(handler, (PurchaseResult) obj));
        StoreHolder.getStore().getUnlockStatus().observe(this, obj -> onUnlockStatusChanged((UnlockState.Status) obj));
        // Applies the unlock state right away instead of waiting for the first status event.
        setProEnabled(StoreHolder.getStore().isProUnlocked());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        if (this.showUpgradeItem) {
            // 102 is the item id that onOptionsItemSelected checks to start a purchase.
            menu.add(0, 102, 1, R.string.menu_upgrade);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() != 102) {
            return super.onOptionsItemSelected(menuItem);
        }
        startPurchase();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the store every time the activity comes back to the foreground, so the
        // observers above can receive a new unlock status.
        StoreHolder.getStore().refresh();
    }
}
