/*
 * Renders a ScoreViewNew2 into a bitmap and counts its opaque pixels and its red ones. The counts
 * show that a scale draws, that a highlighted note turns red, and that two octaves measure wider
 * than one.
 */
package com.melvario.scales.widgets;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.melvario.scales.ScaleSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScoreViewNew2Test {
    /**
     * Counts pixels with alpha above 128; with red set, a pixel must also have red above 200 and
     * green below 80, while blue is not checked. Example: opaque black counts only when red is
     * false; opaque pure red counts either way.
     */
    private static int count(Bitmap bitmap, boolean red) {
        int found = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int pixel = bitmap.getPixel(x, y);
                if (Color.alpha(pixel) > 128 && (!red || (Color.red(pixel) > 200 && Color.green(pixel) < 80))) {
                    found++;
                }
            }
        }
        return found;
    }

    /**
     * AT_MOST lets the view choose its own size, capped at 4000 by 1000, and the bitmap takes
     * exactly that measured size.
     */
    private static Bitmap draw(ScoreViewNew2 view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void measuresAndDrawsAScaleWithItsHighlightedNote() throws Exception {
        ScoreViewNew2 view = new ScoreViewNew2(RuntimeEnvironment.getApplication(), null);
        view.setScale(new ScaleSettings("Major", "C", 4, 1).getScale());
        Bitmap plain = draw(view);
        int oneOctaveWidth = view.drawer.getMeasuredWidth();
        assertTrue(oneOctaveWidth > 0 && plain.getHeight() > 0);
        // More than 500 opaque pixels means staff and notes were drawn; with no highlight set,
        // none of them may be red.
        assertTrue(count(plain, false) > 500);
        assertTrue(count(plain, true) == 0);

        // Highlighting note 1 must produce red drawing of more than 20 pixels.
        view.setHighlightedNote(1);
        assertTrue(count(draw(view), true) > 20);

        view.setScale(new ScaleSettings("Major", "C", 3, 2).getScale());
        draw(view);
        // Two octaves from C3 must make the drawer wider than the one-octave scale measured
        // earlier.
        assertTrue(view.drawer.getMeasuredWidth() > oneOctaveWidth);
    }
}
