package app.report;

import android.content.Context;
import android.net.Uri;

import java.util.List;

import config.ReportConfig;

/**
 * Supplies the Uris a report should carry, taken from its configuration.
 */
public interface UriSource {
    List<Uri> getUris(Context context, ReportConfig configuration);
}
