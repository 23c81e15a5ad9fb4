/*
 * A corner size that returns the same fixed value whatever bounds it is given. Equality and
 * hashing depend only on that value, so two instances with the same size compare equal.
 */
package app.shape;

import android.graphics.RectF;

import com.google.android.material.shape.CornerSize;

import java.util.Arrays;

public final class AbsoluteCornerSize implements CornerSize {
    private final float size;

    public AbsoluteCornerSize(float size) {
        this.size = size;
    }

    @Override
    public float getCornerSize(RectF rectF) {
        return this.size;
    }

    /**
     * Compares floats with ==, so a NaN size never equals another instance.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof AbsoluteCornerSize)) {
            return false;
        } else {
            AbsoluteCornerSize that = (AbsoluteCornerSize)other;
            return this.size == that.size;
        }
    }

    /**
     * Boxes the size into a one-element array for hashing.
     */
    public int hashCode() {
        return Arrays.hashCode(new Object[]{this.size});
    }
}
