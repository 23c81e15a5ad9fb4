/*
 * A collection that holds each element through a WeakReference in a list, so elements disappear
 * once they are garbage collected. Iteration goes through WeakIterator, which skips cleared
 * references. size purges cleared references from the list first, so even a size call changes the
 * stored list. contains and remove compare against the live referents using null-safe equality.
 */
package app.talrelor;

import java.lang.ref.WeakReference;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.markers.KMappedMarker;

/**
 * Mutable collection like thing that holds weak references.
 *
 * <p>Iterators will skip over items that have been referenced, but their reference cleared.</p>
 */
public final class WeakCollection extends AbstractCollection {

    /**
     * Wraps the list iterator and returns referents, not references.
     */
    private static final class WeakIterator implements java.util.Iterator, KMappedMarker {

        public WeakIterator(Iterator iterator) {
            this.delegate = iterator;
        }

        @Override
        public boolean hasNext() {
            // pending keeps the element found by a lookahead, so the element is not lost between
            // hasNext and next; that lookahead moves the underlying iterator past cleared
            // references.
            if (pending != null) {
                return true;
            }

            while (delegate.hasNext()) {
                Object next = ((WeakReference) delegate.next()).get();
                if (next != null) {
                    pending = next;
                    return true;
                }
            }

            return false;
        }

        @Override
        public Object next() {
            // Without a preceding hasNext, this pulls from the list until it finds a live
            // referent; if none remain, the underlying next throws NoSuchElementException.
            Object next = pending;
            pending = null;

            while (next == null) {
                next = ((WeakReference) delegate.next()).get();
            }

            return next;
        }

        /**
         * Removes the reference that the underlying iterator returned most recently.
         */
        public void remove() {
            delegate.remove();
        }

        private final Iterator delegate;

        private Object pending;
    }

    /**
     * Uses the iterator's remove so entries can be dropped during the walk without a
     * concurrent-modification error.
     */
    private final void purgeCleared() {
        Iterator iterator = items.iterator();

        while (iterator.hasNext()) {
            WeakReference it = (WeakReference) iterator.next();
            if (it.get() == null) {
                iterator.remove();
            }
        }

    }

    public boolean add(Object value) {
        // A null value is stored as a reference whose get is null, so iteration never returns it
        // and the next purge drops it.
        return items.add(new WeakReference(value));
    }

    public void clear() {
        items.clear();
    }

    public boolean contains(Object element) {
        // A null element is never reported as present.
        if (element != null) {
            for (Object item : items) {
                WeakReference it = (WeakReference) item;
                if (Intrinsics.areEqual(element, it.get())) {
                    return true;
                }
            }
        }

        return false;
    }

    public int liveSize() {
        this.purgeCleared();
        return this.items.size();
    }

    public Iterator iterator() {
        return new WeakIterator(this.items.iterator());
    }

    public boolean remove(Object element) {
        if (element == null) {
            return false;
        }

        // Removes only the first match and returns at once, so the shift in indices after removal
        // does not matter.
        int i = 0;

        for (int len = items.size(); i < len; i++) {
            WeakReference it = (WeakReference) items.get(i);
            if (Intrinsics.areEqual(element, it.get())) {
                this.items.remove(i);
                return true;
            }
        }

        return false;
    }

    public final int size() {
        // The count covers references alive at purge time; entries can still be collected before
        // the caller uses the number.
        return liveSize();
    }

    private final List items = (List) (new ArrayList());

}
