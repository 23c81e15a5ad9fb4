/*
 * Turns on ACRA crash reporting when the application process starts, using the annotation's
 * settings to send reports as JSON over HTTP PUT.
 */
package com.melvario.scales;

import android.app.Application;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;

@ReportsCrashes(formKey = "",
		formUri = "https://crash.reports.example/crash_report/acra-scales",
		reportType = HttpSender.Type.JSON,
		httpMethod = HttpSender.Method.PUT,
		formUriBasicAuthLogin="YOUR_LOGIN",
		formUriBasicAuthPassword="YOUR_PASSWORD")
public class AcraApplication extends Application
{
	@Override
	public void onCreate()
	{
		// ACRA is set up before super.onCreate, so failures later in startup can be reported.
		ACRA.init(this);
		super.onCreate();
	}
}
