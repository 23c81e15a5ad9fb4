/*
 * The secondary intro page, which supplies the intro_secondary message and the same intro_footer
 * text to the base intro fragment.
 */
package app.tutorial;

import fragments.BaseIntroFragment;

import com.melvario.scales.R;

public class SecondaryIntroFragment extends BaseIntroFragment {

    @Override
    public String getIntroMessage() {
        return getString(R.string.intro_secondary);
    }

    @Override
    public int getFooterTextId() {
        return R.string.intro_footer;
    }
}
