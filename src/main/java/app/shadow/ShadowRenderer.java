/*
 * Draws soft shadows for a shape one piece at a time: drawCorner paints a radial gradient over an
 * arc and drawEdge paints a vertical linear gradient over a rectangle. Both gradients are built
 * from three colors that setBaseColor derives from one base color, and the constructor calls
 * setBaseColor before any drawing. The static color and position arrays are shared by every
 * instance and are refilled on each draw call just before the shader is built. Both draw methods
 * change the caller's bounds rectangle in place.
 */
package app.shadow;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import androidx.core.graphics.ColorUtils;

/**
 * This {@link ShadowRenderer} class is responsible for drawing shadows on each of the sides/corners of a shape. Corner
 * shadows use a {@link RadialGradient} and {@link Path#arcTo} to draw a path with gradient, with no shadow where the
 * shape would be found.
 */
public class ShadowRenderer {

    /**
     * Alpha values applied to the base color: the start alpha sits at the shape's edge and the
     * middle alpha sits halfway out, and the gradient then fades to zero.
     */
    private static final int COLOR_START_ALPHA = 0b01000100;
    private static final int COLOR_MIDDLE_ALPHA = 0b00010100;

    private final Path shadowPath = new Path();
    private final Paint clipPaint = new Paint();
    private final Paint shadowPaint = new Paint();

    private final Paint cornerPaint;
    private final Paint edgePaint;

    /**
     * Fixed stops for the edge gradient: start, midpoint and end; these values are never changed.
     */
    private static final float[] linearPositions = new float[]{0f, .5f, 1f};
    private static final int[] linearColors = new int[3];

    /**
     * Entries 1 and 2 are overwritten by each drawCorner call to match the current radius and
     * inset.
     */
    private static final float[] radialPositions = new float[]{0f, 0f, .5f, 1f};
    private static final int[] radialColors = new int[4];

    private int startColor;
    private int middleColor;
    private int endColor;

    public ShadowRenderer() {
        this(Color.BLACK);
    }

    public ShadowRenderer(int color) {
        setBaseColor(color);
        clipPaint.setColor(Color.TRANSPARENT);
        cornerPaint = new Paint(Paint.DITHER_FLAG);
        cornerPaint.setStyle(Paint.Style.FILL);
        edgePaint = new Paint(cornerPaint);
    }

    public void drawCorner(Canvas canvas, Matrix transform, RectF bounds, int shadowInset, float startAngle, float sweepAngle) {
        // A negative sweep selects an inner corner, which uses reversed colors, no clip and
        // unexpanded bounds.
        final boolean inside = sweepAngle < 0;

        final Path shadow = shadowPath;

        if (inside) {
            radialColors[0] = Color.TRANSPARENT;
            radialColors[1] = endColor;
            radialColors[2] = middleColor;
            radialColors[3] = startColor;
        } else {
            // For an outer corner, the pie-shaped path of the shape's own corner is built first,
            // and then bounds are grown by shadowInset on every side so the gradient reaches past
            // the shape.
            shadow.rewind();
            shadow.moveTo(bounds.centerX(), bounds.centerY());
            shadow.arcTo(bounds, startAngle, sweepAngle);
            shadow.close();
            bounds.inset(-shadowInset, -shadowInset);
            radialColors[0] = Color.TRANSPARENT;
            radialColors[1] = startColor;
            radialColors[2] = middleColor;
            radialColors[3] = endColor;
        }

        // Only the width sets the radius, and the scale below stretches the circle to the height;
        // empty or inverted bounds draw nothing.
        final float radius = bounds.width() / 2f;

        if (radius <= 0f) {
            return;
        }

        // Worked example: a 20-wide outer corner with inset 10 grows to width 40 and radius 20, so
        // loc = 1 - 10/20 = 0.5 and stop 2 = 0.75. That makes the gradient transparent inside the
        // shape, startColor at its edge, middleColor at 0.75 and endColor at the rim.
        final float loc = 1f - ((float) shadowInset / radius);
        radialPositions[1] = loc;
        radialPositions[2] = loc + ((1f - loc) / 2f);

        final RadialGradient gradient = new RadialGradient(bounds.centerX(), bounds.centerY(), radius, radialColors, radialPositions, Shader.TileMode.CLAMP);

        cornerPaint.setShader(gradient);
        canvas.save();
        canvas.concat(transform); // apply the shape transform to our canvas
        // Scaling y by height/width turns the circular gradient into an ellipse that fits
        // non-square bounds.
        canvas.scale(1f, bounds.height() / bounds.width());

        if (!inside) {
            // DIFFERENCE removes the corner pie from the clip so the shadow never covers the shape
            // itself.
            canvas.clipPath(shadow, Region.Op.DIFFERENCE);
            canvas.drawPath(shadow, clipPaint);
        }

        // draw the visible corner shadow to the canvas
        canvas.drawArc(bounds, startAngle, sweepAngle, true, cornerPaint);
        // Restoring undoes the transform, scale and clip so later drawing on the canvas is
        // unaffected.
        canvas.restore();
    }

    public void drawEdge(Canvas canvas, Matrix transform, RectF bounds, int shadowInset) {
        // Net effect: the top moves up by shadowInset and the bottom stays put. For example, top 0
        // and bottom 10 with inset 4 becomes top -4 and bottom 10.
        bounds.bottom += shadowInset;
        bounds.offset(0f, -shadowInset);
        // The gradient runs top to bottom, from transparent at the outer edge to startColor
        // against the shape.
        linearColors[0] = endColor;
        linearColors[1] = middleColor;
        linearColors[2] = startColor;
        edgePaint.setShader(new LinearGradient(bounds.left, bounds.top, bounds.left, bounds.bottom, linearColors, linearPositions, Shader.TileMode.CLAMP));
        // draw the edge shadow
        canvas.save();
        canvas.concat(transform);
        canvas.drawRect(bounds, edgePaint);
        canvas.restore();
    }

    /**
     * The returned paint's color follows startColor through setBaseColor; this class never draws
     * with it.
     */
    public Paint getShadowPaint() {
        return shadowPaint;
    }

    /**
     * Keeps the color's RGB and replaces only its alpha, so endColor is the same hue with alpha
     * zero.
     */
    public void setBaseColor(int color) {
        startColor = ColorUtils.setAlphaComponent(color, COLOR_START_ALPHA);
        middleColor = ColorUtils.setAlphaComponent(color, COLOR_MIDDLE_ALPHA);
        endColor = ColorUtils.setAlphaComponent(color, 0);
        shadowPaint.setColor(startColor);
    }
}
