package app.scales;

import app.base.AppActivity;

/**
 * Adds no behaviour of its own to AppActivity.
 */
public class BaseActivity extends AppActivity {

}
