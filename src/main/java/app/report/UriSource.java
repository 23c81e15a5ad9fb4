/*
 * Supplies the Uris to attach to a report, given the reporter's configuration.
 */
package app.report;

import android.content.Context;
import android.net.Uri;

import java.util.List;

import org.acra.config.CoreConfiguration;

public interface UriSource {
    List<Uri> getUris(Context context, CoreConfiguration configuration);
}
