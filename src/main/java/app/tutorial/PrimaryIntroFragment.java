/*
 * The primary intro page, which supplies the intro_primary message and the shared intro_footer
 * text to the base intro fragment.
 */
package app.tutorial;

import fragments.BaseIntroFragment;

import com.melvario.scales.R;

public class PrimaryIntroFragment extends BaseIntroFragment {

    @Override
    public String getIntroMessage() {
        return getString(R.string.intro_primary);
    }

    @Override
    public int getFooterTextId() {
        return R.string.intro_footer;
    }
}
