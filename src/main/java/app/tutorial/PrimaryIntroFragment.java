package app.tutorial;

import fragments.BaseIntroFragment;

public class PrimaryIntroFragment extends BaseIntroFragment {

    @Override
    public String getIntroMessage() {
        // Shares its footer id with SecondaryIntroFragment; only the intro message differs.
        return getString(2131755298);
    }

    @Override
    public int getFooterTextId() {
        return 2131755300;
    }
}
