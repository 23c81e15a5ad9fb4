/*
 * Keeps at most one Context and tells listeners when one is attached. addListener calls back at
 * once if a context is already present, then registers the listener for later attachContext calls.
 * clearContext only forgets the context; it notifies no one and keeps the listeners.
 */
package context;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class ContextNotifier {
    private volatile Context context;
    /**
     * The copy-on-write set lets attachContext iterate while listeners are being added, and it
     * ignores duplicate listeners.
     */
    private final Set<OnContextAvailableListener> listeners = new CopyOnWriteArraySet<>();

    public final void addListener(OnContextAvailableListener contextListener) {
        Context context = this.context;
        if (context != null) {
            contextListener.onContextAvailable(context);
        }
        this.listeners.add(contextListener);
    }

    public final void attachContext(Context context) {
        this.context = context;
        for (OnContextAvailableListener listener : this.listeners) {
            listener.onContextAvailable(context);
        }
    }

    public final void clearContext() {
        this.context = null;
    }
}
