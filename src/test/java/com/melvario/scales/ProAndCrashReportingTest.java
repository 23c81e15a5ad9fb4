/*
 * Checks the free and unlocked states of the pro upgrade through ScalesAppActivity, its options
 * menu and ScaleSelectorActivity. It also checks that ACRA crash reporting was set up when the
 * Application started. The store comes from StoreHolder and the scale lists from the static
 * ScaleRegistry, which is reset after each test.
 */
package com.melvario.scales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;

import androidx.fragment.app.DialogFragment;

import app.metronome.ScaleRegistry;
import app.scales.StoreHolder;

import billing.PlayBillingStore;

import com.melvario.scales.ui.ScaleSelectorActivity;

import java.lang.reflect.Field;
import java.util.List;

import org.acra.ACRA;
import org.acra.config.ConfigUtils;
import org.acra.config.CoreConfiguration;
import org.acra.config.HttpSenderConfiguration;
import org.acra.config.LimiterConfiguration;
import org.acra.data.StringFormat;
import org.acra.sender.HttpSender;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class ProAndCrashReportingTest {
    @After
    public void resetRegistry() {
        // ScaleRegistry is static and outlives a test's Application, so clearing it keeps the next
        // test from seeing this test's scale lists.
        ScaleRegistry.setInstance(null);
    }

    private static Menu menuOf(ScalesAppActivity activity) {
        // onCreateOptionsMenu fills a fresh RoboMenu, so items can be looked up by id without a
        // real action bar.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    private static void clickPositive(ScalesAppActivity activity, String tag) {
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getView()
                .findViewById(R.id.button_positive).performClick();
        Launch.idle();
    }

    @Test
    public void theLockedStoreOffersTheUpgradeAndStaysLockedAfterBuy() throws Exception {
        ScalesAppActivity activity = Launch.start(ScalesAppActivity.class).get();
        assertFalse(StoreHolder.getStore().isProUnlocked());
        assertEquals(4, ScaleRegistry.getInstance().getScales().size());
        assertEquals(2, ScaleRegistry.getInstance().getOctaveCounts().length);
        // While the store is locked, the menu offers item 102.
        assertNotNull(menuOf(activity).findItem(102));

        // A result of ScaleSelectorActivity.defaultResult for request 1 is what brings up the
        // morescales dialog.
        activity.onActivityResult(1, ScaleSelectorActivity.defaultResult, null);
        Launch.idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("morescales"));
        clickPositive(activity, "morescales");
        // Pressing its positive button with no purchase completing leaves the store locked, and no
        // thanks dialog appears.
        assertFalse(StoreHolder.getStore().isProUnlocked());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("pro_purchase_complete"));
        assertEquals(4, ScaleRegistry.getInstance().getScales().size());

        activity.onOptionsItemSelected(new RoboMenuItem(102));
        Launch.idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("pro_purchase_complete"));

        ScaleSelectorActivity selector = Robolectric.buildActivity(ScaleSelectorActivity.class,
                new Intent(activity, ScaleSelectorActivity.class).putExtras(new ScaleSettings("Major", "C", 4, 1).toBundle())).setup().get();
        assertEquals(android.view.View.VISIBLE, selector.findViewById(2131296564).getVisibility());
        // Clicking this view ends the selector with defaultResult, the same code that brought up
        // morescales above.
        selector.findViewById(2131296564).performClick();
        assertEquals(ScaleSelectorActivity.defaultResult, shadowOf(selector).getResultCode());
    }

    @Test
    public void unlockingShowsTheThanksOnceAndTheExtendedScales() throws Exception {
        ScalesAppActivity activity = Launch.start(ScalesAppActivity.class).get();
        ((PlayBillingStore) StoreHolder.getStore()).unlockForTest("go_pro");
        // After unlockForTest with go_pro, idling brings up the thanks dialog.
        Launch.idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("pro_purchase_complete"));
        clickPositive(activity, "pro_purchase_complete");
        // Confirming the thanks dialog removes it.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("pro_purchase_complete"));
        assertTrue(ScaleRegistry.getInstance().getScales().contains("Chromatic"));
        assertEquals(4, ScaleRegistry.getInstance().getOctaveCounts().length);
        // Once unlocked, item 102 is left out of the menu, and showProDialog shows nothing.
        assertNull(menuOf(activity).findItem(102));
        activity.showProDialog("morescales");
        Launch.idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("morescales"));

        ScaleSelectorActivity selector = Robolectric.buildActivity(ScaleSelectorActivity.class,
                new Intent(activity, ScaleSelectorActivity.class).putExtras(new ScaleSettings("Chromatic", "C", 3, 4).toBundle())).setup().get();
        assertEquals(android.view.View.GONE, selector.findViewById(2131296564).getVisibility());
        // The octave spinner is expected to show "4", the last number given to ScaleSettings.
        assertEquals("4", ((android.widget.Spinner) selector.findViewById(2131296609)).getSelectedItem());
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only in the object's own class, not its superclasses, so owner
        // must be an instance of the class that declares the field.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void crashReportingStartsWithTheApplication() throws Exception {
        assertTrue(ACRA.INSTANCE.isInitialised());
        // ACRA keeps its configuration in private fields, read here by name: the error reporter's
        // reportExecutor, then that executor's config.
        Object executor = field(ACRA.getErrorReporter(), "reportExecutor");
        CoreConfiguration config = (CoreConfiguration) field(executor, "config");
        assertEquals(StringFormat.JSON, config.getReportFormat());
        HttpSenderConfiguration http = ConfigUtils.getPluginConfiguration(config, HttpSenderConfiguration.class);
        assertEquals(HttpSender.Method.PUT, http.getHttpMethod());
        assertTrue(http.getEnabled());
        // The overall report limit is 5, and a LimitingReportAdministrator must be among the
        // executor's administrators.
        assertEquals(5, ConfigUtils.getPluginConfiguration(config, LimiterConfiguration.class).getOverallLimit());
        assertTrue(((List<?>) field(executor, "reportingAdministrators")).stream()
                .anyMatch(a -> a.getClass().getSimpleName().equals("LimitingReportAdministrator")));
    }
}
