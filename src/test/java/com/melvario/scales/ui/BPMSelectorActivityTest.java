/*
 * Checks the tempo picker as a screen started for a result. It reads the starting tempo from the
 * "bpm" extra and mirrors the seek bar in its label. It finishes either with RESULT_OK and the
 * chosen tempo or with RESULT_CANCELED.
 */
package com.melvario.scales.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melvario.scales.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BPMSelectorActivityTest {
    private BPMSelectorActivity start(Intent intent) {
        // setup() takes the activity through create, start and resume, so views exist and any
        // finish during creation has already happened.
        return Robolectric.buildActivity(BPMSelectorActivity.class, intent).setup().get();
    }

    private Intent withBpm(int bpm) {
        return new Intent(RuntimeEnvironment.getApplication(), BPMSelectorActivity.class).putExtra("bpm", bpm);
    }

    @Test
    public void seekBarSetsTheTempoAndOkReturnsIt() {
        BPMSelectorActivity activity = start(withBpm(60));
        TextView label = activity.findViewById(R.id.tempo_text);
        assertEquals("\u2669=60", label.getText().toString());
        ((SeekBar) activity.findViewById(R.id.bpm_seekbar)).setProgress(110);
        // Progress 110 reads as 120, so the seek bar position sits 10 below the tempo it shows.
        assertEquals("\u2669=120", label.getText().toString());
        activity.findViewById(R.id.ok_btn).performClick();
        ShadowActivity shadow = Shadows.shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The chosen tempo comes back under the same "bpm" key that carried the starting value.
        assertEquals(120, shadow.getResultIntent().getIntExtra("bpm", 0));
    }

    @Test
    public void cancelReturnsCanceled() {
        BPMSelectorActivity activity = start(withBpm(60));
        activity.findViewById(R.id.cancel_btn).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(activity).getResultCode());
    }

    @Test
    public void noExtrasFinishesAtOnce() {
        // Without a "bpm" extra, the screen finishes during setup.
        BPMSelectorActivity activity = start(new Intent(RuntimeEnvironment.getApplication(), BPMSelectorActivity.class));
        assertTrue(activity.isFinishing());
    }
}
