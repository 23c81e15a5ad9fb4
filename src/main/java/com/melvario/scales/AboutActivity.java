package com.melvario.scales;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.scales.BaseActivity;

import appinfo.AppInfo;

/**
 * The About screen. Four click targets open the support, website or feedback URLs, or the rating
 * page.
 */
public class AboutActivity extends BaseActivity {
    private void onFeedbackClicked(View view) {
        openUrl(getString(2131755062));
    }

    private void onRateClicked(View view) {
        AppInfo.openRatingPage(this);
    }

    private void onSupportClicked(View view) {
        openUrl(getString(2131755256));
    }

    private void onWebsiteClicked(View view) {
        openUrl("http://www.appmaker.example");
    }

    void openUrl(String str) {
        // If no installed app handles the URL, startActivity throws ActivityNotFoundException.
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse(str)));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(2131492892);
        ((TextView) findViewById(2131296810)).setText(String.format(getString(2131755294), new Object[]{AppInfo.getVersionName(this)}));
        findViewById(2131296813).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AboutActivity.this.onSupportClicked(view);
            }
        });
        findViewById(2131296821).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AboutActivity.this.onWebsiteClicked(view);
            }
        });
        findViewById(2131296811).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AboutActivity.this.onFeedbackClicked(view);
            }
        });
        findViewById(2131296432).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AboutActivity.this.onRateClicked(view);
            }
        });
    }
}
