package ids;

import com.melvario.scales.R;

public abstract class AttrIds {
    public static final int RADIO_BUTTON_STYLE = R.attr.radioButtonStyle;
    public static final int COLOR_CONTROL_ACTIVATED = R.attr.colorControlActivated;
    public static final int COLOR_ON_SURFACE = R.attr.colorOnSurface;
    public static final int COLOR_SURFACE = R.attr.colorSurface;
}
