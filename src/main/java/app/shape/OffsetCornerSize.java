/*
 * A corner size that adds a constant offset to another corner size and never returns less than
 * zero. The constructor collapses chains of offsets into one offset over a plain inner size, so
 * equals and hashCode see the flattened form.
 */
package app.shape;

import android.graphics.RectF;

import com.google.android.material.shape.CornerSize;

import java.util.Arrays;

public final class OffsetCornerSize implements CornerSize {
    private final CornerSize inner;
    private final float offset;

    public OffsetCornerSize(float offset, CornerSize delegate) {
        // Example: new OffsetCornerSize(2, new OffsetCornerSize(3, x)) stores inner x and offset
        // 5, so it equals new OffsetCornerSize(5, x).
        while (delegate instanceof OffsetCornerSize) {
            offset += ((OffsetCornerSize)delegate).offset;
            delegate = ((OffsetCornerSize)delegate).inner;
        }

        this.inner = delegate;
        this.offset = offset;
    }

    @Override
    public float getCornerSize(RectF rectF) {
        // Clamps at zero: an inner size of 4 with offset -6 gives 0, not -2.
        return Math.max(0.0F, this.inner.getCornerSize(rectF) + this.offset);
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof OffsetCornerSize)) {
            return false;
        } else {
            OffsetCornerSize that = (OffsetCornerSize)other;
            return this.inner.equals(that.inner) && this.offset == that.offset;
        }
    }

    public int hashCode() {
        return Arrays.hashCode(new Object[]{this.inner, this.offset});
    }
}
