/*
 * Lets the user pick a tempo with a seek bar and returns it to the caller. The starting bpm comes
 * from the "bpm" intent extra. OK returns the current value under the same key with RESULT_OK, and
 * Cancel returns RESULT_CANCELED with no data. A missing extra or a bpm of zero or less finishes
 * at once with RESULT_OK and no data.
 */
package com.melvario.scales.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melvario.scales.R;

public class BPMSelectorActivity extends AppCompatActivity {

  private int bpm;
  private TextView bpmLabel;

  private void onOkClicked(View view) {
    Intent data = new Intent();
    data.putExtra("bpm", bpm);
    setResult(RESULT_OK, data);
    finish();
  }

  private void onCancelClicked(View view) {
    setResult(RESULT_CANCELED);
    finish();
  }

  /**
   * Called on every seek bar move and once at the end of onCreate, so bpmLabel must already be
   * bound.
   */
  void setBpm(int bpm) {
    this.bpm = bpm;
    bpmLabel.setText("\u2669" + "=" + bpm);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_bpm_selector);

    Bundle extras = getIntent().getExtras();
    if (extras == null) {
      setResult(RESULT_OK);
      finish();
      return;
    }
    bpm = extras.getInt("bpm");
    if (bpm <= 0) {
      setResult(RESULT_OK);
      finish();
      return;
    }

    SeekBar seekBar = findViewById(R.id.bpm_seekbar);
    bpmLabel = findViewById(R.id.tempo_text);

    // The seek bar progress is the bpm minus 10.
    seekBar.setProgress(bpm - 10);
    // Attached only after setProgress, so this listener does not fill the first label; the setBpm
    // call at the end of onCreate does. Dragging to progress 110 stores and shows 120.
    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        setBpm(progress + 10);
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {

      }
    });
    findViewById(R.id.ok_btn).setOnClickListener(this::onOkClicked);
    findViewById(R.id.cancel_btn).setOnClickListener(this::onCancelClicked);

    setBpm(bpm);
  }
}
