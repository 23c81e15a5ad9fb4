/*
 * Base for view animators: the constructor reads an easing curve and three durations from the
 * view's theme through MotionAttributes, passing a cubic Bezier curve and 300, 150 and 100 as the
 * values to use when the theme gives none. Subclasses read the durations through the protected
 * fields.
 */
package app.animation;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.view.View;

import app.interpolation.BezierInterpolators;
import app.theme.ThemeAttrs;

public abstract class ViewAnimator {
    protected final View view;
    protected final int enterDuration;
    protected final int exitDuration;
    protected final int shortDuration;
    private final TimeInterpolator interpolator;

    public ViewAnimator(View view) {
        this.view = view;
        Context ctx = view.getContext();
        this.interpolator = MotionAttributes.resolveInterpolator(
                ctx,
                ThemeAttrs.motionEasing,
                BezierInterpolators.create(0.0f, 0.0f, 0.0f, 1.0f));
        this.enterDuration = MotionAttributes.resolveDuration(ctx, ThemeAttrs.motionDurationLong, 300);
        this.exitDuration = MotionAttributes.resolveDuration(ctx, ThemeAttrs.motionDurationMedium, 150);
        this.shortDuration = MotionAttributes.resolveDuration(ctx, ThemeAttrs.motionDurationShort, 100);
    }
}
