/*
 * Installs the billing store used app-wide. onCreate places a PlayBillingStore in StoreHolder,
 * where activities later read it through StoreHolder.getStore().
 */
package com.melvario.scales;

import app.crashreport.CrashReportApplication;
import app.scales.StoreHolder;

import billing.PlayBillingStore;

public class ScalesIAPApplication extends CrashReportApplication {
    private String firstSegment() {
        return "cRBxTnQQThBPQntma2h5c1VDBXtdUQBNc05dUAlPAnEUdTZ0fwg6KA4IPSQpfBpkZhc1AhkFDiAuKTI1WXBTWVBLQTd/emh5J1pmPVRHamBcRm5vIVxwXCV5bClGRm8TfGt0QhtFUk9WdEUZBnQZ";
    }

    public static String secondSegment() {
        return "AVZ5c05QTQ1/SFcVWg0RMHArcB4XP34DLXkvLQoxIhEKLRweYTAobWokaDRARmFTS1JoY1hEWElGeUchVnglIkRdZVFdVShNTVptGFB3ZRxraAxRf1JOB0EfbXZ3ShhFX3wBTgoKaWx0dg05";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The third argument is joined from four pieces in a fixed order: a literal, firstSegment,
        // secondSegment, then another literal. Changing any piece or that order changes the value
        // passed.
        StoreHolder.setStore(new PlayBillingStore(this, "go_pro", "Q0ZZU1t5VVtUcHNocnB1WidoEGNjcmFjZ2Znamt6FGxjZnlzcVR/dndmfXhOcH9PaBRyORsoE3wUAXsDPCwgHBoMYWU/KiI6Zw4VIT1iFhBMNUpEMGNwLFx8Zkp1YlpXeV1qKkNcRlVObHVZTlYscElI" + firstSegment() + secondSegment() + "N3oZCR8VdBJ7eyUuF3k1OiQBFBU2HBgyGjYoOTtDS0QySkk/TmF9TjN8f3xiUiBaJnpzL2BRXVtKXV8="));
    }
}
