package app.tutorial;

import fragments.BaseIntroFragment;

public class SecondaryIntroFragment extends BaseIntroFragment {

    @Override
    public String getIntroMessage() {
        // Shares its footer id with PrimaryIntroFragment; only the intro message differs.
        return getString(2131755299);
    }

    @Override
    public int getFooterTextId() {
        return 2131755300;
    }
}
