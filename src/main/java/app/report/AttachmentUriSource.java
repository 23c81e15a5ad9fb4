/*
 * Turns the configured attachment URI strings into parsed Uri objects, logging and dropping any
 * entry whose parse throws.
 */
package app.report;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.acra.ACRA;

import org.acra.config.CoreConfiguration;

public final class AttachmentUriSource implements UriSource {
    
    @Override
    public List<Uri> getUris(Context context, CoreConfiguration configuration) {
        Iterable<?> uris = configuration.getAttachmentUris();
        ArrayList<Uri> arrayList = new ArrayList<>();

        Iterator<?> uriIterator = uris.iterator();
        while (uriIterator.hasNext()) {
            String uriRaw = (String) uriIterator.next();
            Uri uri;
            try {
                uri = Uri.parse(uriRaw);
            } catch (Exception uriParseError) {
                ACRA.log.e(ACRA.LOG_TAG, "Failed to parse Uri " + uriRaw, uriParseError);
                uri = null;
            }

            // Dropped entries leave the list shorter than the configuration, and an empty
            // configuration gives an empty list.
            if (uri != null) {
                arrayList.add(uri);
            }
        }
        return arrayList;
    }
}
