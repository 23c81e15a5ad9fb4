package app.scales;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Adds no behaviour of its own to AppCompatActivity.
 */
public class BaseActivity extends AppCompatActivity {

}
