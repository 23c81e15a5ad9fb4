/*
 * Sets up ACRA crash reporting for any application that extends this class, as soon as its base
 * context is attached. A core configuration lists the report fields and selects JSON format. Two
 * plugin configurations add an HTTP sender, which uses PUT with basic authentication, and a report
 * limiter. ACRA is then initialized with this application and that builder.
 */
package app.crashreport;

import android.app.Application;
import android.content.Context;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.data.StringFormat;
import org.acra.sender.HttpSender;

import org.acra.config.CoreConfigurationBuilder;
import org.acra.config.HttpSenderConfigurationBuilder;
import org.acra.config.LimiterConfigurationBuilder;

/**
 * Extend this class to initialize crash reporting.
 */
public abstract class CrashReportApplication extends Application {

	@Override
	protected void attachBaseContext(Context base) {
		// ACRA.init below receives this application as its context, so the base context must be
		// attached before it runs.
		super.attachBaseContext(base);
		CoreConfigurationBuilder builder = new CoreConfigurationBuilder()
				.withBuildConfigClass(CrashReportSender.class)
				.withReportContent(
						ReportField.REPORT_ID,
						ReportField.APP_VERSION_CODE,
						ReportField.APP_VERSION_NAME,
						ReportField.PACKAGE_NAME,
						ReportField.PHONE_MODEL,
						ReportField.BRAND,
						ReportField.PRODUCT,
						ReportField.ANDROID_VERSION,
						ReportField.TOTAL_MEM_SIZE,
						ReportField.AVAILABLE_MEM_SIZE,
						ReportField.CUSTOM_DATA,
						ReportField.IS_SILENT,
						ReportField.STACK_TRACE,
						ReportField.USER_APP_START_DATE,
						ReportField.USER_CRASH_DATE,
						ReportField.INSTALLATION_ID,
						ReportField.SHARED_PREFERENCES);
		builder.withReportFormat(StringFormat.JSON);
		// The limiter's overall limit of 5 caps how many reports it lets through.
		builder.withPluginConfigurations(
				new HttpSenderConfigurationBuilder().withUri("https://reports.example/crash_report/acra-scales")
						.withHttpMethod(HttpSender.Method.PUT)
						.withBasicAuthLogin("YOUR_LOGIN")
						.withBasicAuthPassword("YOUR_PASSWORD")
						.withEnabled(true)
						.build(),
				new LimiterConfigurationBuilder().withOverallLimit(5).withEnabled(true).build()
		);
		// This runs last, after every setting is on the builder, because the configuration is
		// passed to ACRA here.
		ACRA.init(this, builder);
	}
}
