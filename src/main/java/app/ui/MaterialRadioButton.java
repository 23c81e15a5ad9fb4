/*
 * A radio button that takes Material theme colors for its button tint. The constructor wraps the
 * context in a theme overlay and reads an explicit buttonTint plus the useMaterialThemeColors
 * flag. The theme tint is applied when setUseMaterialThemeColors(true) is called, or on attach if
 * the flag is set and no tint exists yet. The tint list is built once from the theme colors and
 * cached.
 */
package app.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.internal.ThemeEnforcement;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

public class MaterialRadioButton extends AppCompatRadioButton {
  private static final int DEFAULT_STYLE_RES = R.style.Widget_MaterialComponents_CompoundButton_RadioButton;
  /**
   * ColorStateList uses the first state set that matches, and the colors array in
   * getMaterialThemeColorsTintList must stay in this same order.
   */
  private static final int[][] STATE_COMBINATIONS =
      new int[][] {
          new int[] {android.R.attr.state_enabled, android.R.attr.state_checked},
          new int[] {android.R.attr.state_enabled, -android.R.attr.state_checked},
          new int[] {-android.R.attr.state_enabled, android.R.attr.state_checked},
          new int[] {-android.R.attr.state_enabled, -android.R.attr.state_checked},
      };

  /**
   * Built lazily and never rebuilt, so theme colors read at first use stay in effect.
   */
  private ColorStateList materialTintList;

  private boolean useMaterialThemeColors;

  public MaterialRadioButton(Context context, AttributeSet attributeSet) {
    this(context, attributeSet, R.attr.radioButtonStyle);
  }

  private ColorStateList getMaterialThemeColorsTintList() {
    if (materialTintList == null) {
      int colorControlActivated = MaterialColors.getColor(this, R.attr.colorControlActivated);
      int colorOnSurface = MaterialColors.getColor(this, R.attr.colorOnSurface);
      int colorSurface = MaterialColors.getColor(this, R.attr.colorSurface);
      // Checked and enabled takes colorControlActivated at full strength over surface; unchecked
      // and enabled takes onSurface at 0.54; both disabled states take onSurface at 0.38.
      int[] colors =
          new int[] {
              MaterialColors.layer(colorSurface, colorControlActivated, 1f),
              MaterialColors.layer(colorSurface, colorOnSurface, 0.54f),
              MaterialColors.layer(colorSurface, colorOnSurface, 0.38f),
              MaterialColors.layer(colorSurface, colorOnSurface, 0.38f),
          };
      materialTintList = new ColorStateList(STATE_COMBINATIONS, colors);
    }
    return materialTintList;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Applies the theme tint only when none has been set, so a buttonTint from the layout is kept.
    if (useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
      setUseMaterialThemeColors(true);
    }
  }

  /**
   * Passing false clears the button tint to null instead of restoring a previous one.
   */
  public void setUseMaterialThemeColors(boolean useMaterialThemeColor) {
    this.useMaterialThemeColors = useMaterialThemeColor;
    if (useMaterialThemeColor) {
      CompoundButtonCompat.setButtonTintList(this, getMaterialThemeColorsTintList());
    } else {
      CompoundButtonCompat.setButtonTintList(this, null);
    }
  }

  public MaterialRadioButton(Context context, AttributeSet attributeSet, int i) {
    super(MaterialThemeOverlay.wrap(context, attributeSet, i, DEFAULT_STYLE_RES), attributeSet, i);

    // Reads the wrapped context back from the view so the attributes resolve against the overlaid
    // theme, not the caller's.
    context = getContext();
    TypedArray a =
        ThemeEnforcement.obtainStyledAttributes(
            context, attributeSet, R.styleable.MaterialRadioButton, i, DEFAULT_STYLE_RES);

    if (a.hasValue(R.styleable.MaterialRadioButton_buttonTint)) {
      CompoundButtonCompat.setButtonTintList(
          this,
              MaterialResources.getColorStateList(context, a, R.styleable.MaterialRadioButton_buttonTint));
    }

    // The flag is only stored here; the tint itself is applied in onAttachedToWindow.
    useMaterialThemeColors = a.getBoolean(R.styleable.MaterialRadioButton_useMaterialThemeColors, false);

    a.recycle();
  }
}
