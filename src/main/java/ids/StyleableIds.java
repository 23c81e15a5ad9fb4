package ids;

import com.melvario.scales.R;

public abstract class StyleableIds {
    public static final int[] RADIO_BUTTON = R.styleable.MaterialRadioButton;
    public static final int RADIO_BUTTON_BUTTON_TINT = R.styleable.MaterialRadioButton_buttonTint;
    public static final int RADIO_BUTTON_USE_MATERIAL_THEME_COLORS = R.styleable.MaterialRadioButton_useMaterialThemeColors;
}
