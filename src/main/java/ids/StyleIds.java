package ids;

import com.melvario.scales.R;

public abstract class StyleIds {
    public static final int RADIO_BUTTON = R.style.Widget_MaterialComponents_CompoundButton_RadioButton;
}
