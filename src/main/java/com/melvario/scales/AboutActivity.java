/*
 * Builds the About screen. It shows the app's version name through the version_format string and
 * connects four views to handlers. The support and feedback rows open addresses taken from string
 * resources, the website row opens a fixed address, and the rate button hands off to
 * AppInfo.openRatingPage.
 */
package com.melvario.scales;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.scales.BaseActivity;

import appinfo.AppInfo;

public class AboutActivity extends BaseActivity {
    private void onFeedbackClicked(View view) {
        openUrl(getString(R.string.feedback_url));
    }

    private void onRateClicked(View view) {
        AppInfo.openRatingPage(this);
    }

    /**
     * Despite its name, the support row opens the website_url resource.
     */
    private void onSupportClicked(View view) {
        openUrl(getString(R.string.website_url));
    }

    private void onWebsiteClicked(View view) {
        openUrl("http://www.appmaker.example");
    }

    /**
     * Opens the address with an ACTION_VIEW intent. If no installed app can handle the intent,
     * startActivity throws ActivityNotFoundException, and nothing here catches it.
     */
    void openUrl(String str) {
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse(str)));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_about);
        ((TextView) findViewById(R.id.version_text)).setText(String.format(getString(R.string.version_format), new Object[]{AppInfo.getVersionName(this)}));
        findViewById(R.id.view_support).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AboutActivity.this.onSupportClicked(view);
            }
        });
        findViewById(R.id.view_website).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AboutActivity.this.onWebsiteClicked(view);
            }
        });
        findViewById(R.id.view_feedback).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AboutActivity.this.onFeedbackClicked(view);
            }
        });
        findViewById(R.id.rate_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AboutActivity.this.onRateClicked(view);
            }
        });
    }
}
