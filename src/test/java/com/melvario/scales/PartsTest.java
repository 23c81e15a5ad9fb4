/*
 * Unit tests for single widgets and helpers, each built directly on the Robolectric Application or
 * on a bare activity. Shadow and divider drawing are checked pixel by pixel, corner sizes by
 * value, and theme lookups against AppTheme. The list widgets and the sliding pane are checked
 * through their visible state. withLists and assertSwaps give three MyListView classes the same
 * child views and the same sequence of checks.
 */
package com.melvario.scales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.widget.CompoundButtonCompat;

import app.accessibility.AccessibleClickableSpan;
import app.report.AttachmentUriSource;
import app.shadow.ShadowRenderer;
import app.shape.AbsoluteCornerSize;
import app.shape.OffsetCornerSize;
import app.theme.ThemeAttributes;
import app.ui.MaterialRadioButton;

import com.gartetec.core.IcsLinearLayout;

import context.ContextNotifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.acra.config.CoreConfigurationBuilder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PartsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Only the alpha channel is compared, because the shadow checks depend on how opaque a point
     * is.
     */
    private static int alphaAt(Bitmap bitmap, int x, int y) {
        return Color.alpha(bitmap.getPixel(x, y));
    }

    @Test
    public void shadowRendererDrawsCornerAndEdgeGradients() {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        ShadowRenderer renderer = new ShadowRenderer();
        // The edge is drawn into the band from y 40 to 50. The point at y 48, inside the band,
        // must be more opaque than the point at y 30 above it, and its alpha must exceed 40.
        renderer.drawEdge(canvas, new Matrix(), new RectF(0, 40, 100, 50), 20);
        assertTrue(alphaAt(bitmap, 50, 48) > alphaAt(bitmap, 50, 30));
        assertTrue(alphaAt(bitmap, 50, 48) > 40);
        // The point 72,72 inside the corner rectangle must stay clear, while 70,82, below the
        // rectangle's bottom edge, must get some shadow.
        renderer.drawCorner(canvas, new Matrix(), new RectF(60, 60, 80, 80), 10, 0, 90);
        assertEquals(0, alphaAt(bitmap, 72, 72));
        assertTrue(alphaAt(bitmap, 70, 82) > 0);
    }

    @Test
    public void cornerSizesFoldOffsetsAndClampAtZero() {
        RectF bounds = new RectF(0, 0, 10, 10);
        // The offsets fold together: 2 plus 3 plus the absolute 4 gives 9 on any bounds.
        OffsetCornerSize nested = new OffsetCornerSize(2, new OffsetCornerSize(3, new AbsoluteCornerSize(4)));
        assertEquals(9, nested.getCornerSize(bounds), 0);
        // equals treats the nested offsets as a single offset of 5 over the same absolute size.
        assertEquals(new OffsetCornerSize(5, new AbsoluteCornerSize(4)), nested);
        // -6 plus 4 gives -2, which is clamped to 0.
        assertEquals(0, new OffsetCornerSize(-6, new AbsoluteCornerSize(4)).getCornerSize(bounds), 0);
    }

    @Test
    public void materialRadioButtonTakesTheThemeTintAndClearsIt() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).create().get();
        // The theme is set after create, so the button built below resolves its attributes from
        // AppTheme.
        activity.setTheme(R.style.AppTheme);
        MaterialRadioButton button = new MaterialRadioButton(activity, null);
        // A new button has no tint list until material theme colors are turned on.
        assertNull(CompoundButtonCompat.getButtonTintList(button));
        button.setUseMaterialThemeColors(true);
        int checked = CompoundButtonCompat.getButtonTintList(button)
                .getColorForState(new int[] {android.R.attr.state_enabled, android.R.attr.state_checked}, 0);
        // Both sides are forced to full alpha, so only the RGB of the checked-state color is
        // compared with colorControlActivated.
        assertEquals(ThemeAttributes.getRequiredAttrData(button.getContext(), R.attr.colorControlActivated, "test") | 0xff000000, checked | 0xff000000);
        button.setUseMaterialThemeColors(false);
        // Turning the option off removes the tint list again instead of leaving the theme tint in
        // place.
        assertNull(CompoundButtonCompat.getButtonTintList(button));
    }

    @Test
    public void themeAttributesReadOrRequireAttributes() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).create().get();
        activity.setTheme(R.style.AppTheme);
        // windowActionBar is true in AppTheme; read as an int, the same attribute is expected to
        // give the default 7.
        assertTrue(ThemeAttributes.getBooleanAttr(activity, R.attr.windowActionBar, false));
        assertEquals(7, ThemeAttributes.getIntAttr(activity, R.attr.windowActionBar, 7));
        assertNotNull(ThemeAttributes.requireAttribute(activity, R.attr.colorPrimary, "Test"));
        try {
            // A plain View has no value for dividerPadding, so this call must throw
            // IllegalArgumentException. The AssertionError below is not caught by that catch, so
            // it fails the test if nothing is thrown.
            ThemeAttributes.requireViewAttribute(new View(activity), R.attr.dividerPadding);
            throw new AssertionError("no exception");
        } catch (IllegalArgumentException expected) {
            // The message is expected to begin with the view's class name, followed by the full
            // resource name of the missing attribute.
            assertTrue(expected.getMessage().startsWith("android.view.View requires a value for the com.melvario.scales:attr/dividerPadding"));
        }
    }

    @Test
    public void clickableSpanPerformsItsActionWithItsId() {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        // The span holds the id 7, the node and the action 42. A click, here with a null view, is
        // expected to perform action 42 on the node and pass the id in its arguments.
        new AccessibleClickableSpan(7, AccessibilityNodeInfoCompat.wrap(node), 42).onClick(null);
        // Robolectric's node shadow records each performed action together with its Bundle.
        android.util.Pair<Integer, Bundle> action = shadowOf(node).getPerformedActionsWithArgs().get(0);
        assertEquals(42, (int) action.first);
        assertEquals(7, action.second.getInt("ACCESSIBILITY_CLICKABLE_SPAN_ID"));
    }

    @Test
    public void contextNotifierCallsListenersBeforeAndAfterAContext() {
        ContextNotifier notifier = new ContextNotifier();
        List<String> calls = new ArrayList<>();
        notifier.addListener(c -> calls.add("early"));
        // The listener added before attachContext runs once the context is attached.
        notifier.attachContext(context);
        notifier.addListener(c -> calls.add("late"));
        // The listener added while a context is attached also runs, but the one added after
        // clearContext never does, leaving only early, then late.
        notifier.clearContext();
        notifier.addListener(c -> calls.add("cleared"));
        assertEquals(List.of("early", "late"), calls);
    }

    @Test
    public void icsLinearLayoutReservesAndDrawsDividersPerItsFlags() {
        IcsLinearLayout layout = new IcsLinearLayout(context, null);
        GradientDrawable divider = new GradientDrawable();
        divider.setColor(Color.RED);
        divider.setSize(6, 6);
        layout.setDividerDrawable(divider);
        // 2 is the value LinearLayout gives SHOW_DIVIDER_MIDDLE: dividers go only between
        // children, none before the first or after the last.
        layout.setShowDividers(2);
        for (int i = 0; i < 3; i++) {
            layout.addView(new View(context), new LinearLayout.LayoutParams(20, 20));
        }
        layout.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 100, 20);
        // The divider width is reserved as a left margin on each child after the first: child 0
        // spans 0 to 20, the divider 20 to 26, and child 1 starts at 26.
        assertEquals(0, ((LinearLayout.LayoutParams) layout.getChildAt(0).getLayoutParams()).leftMargin);
        assertEquals(6, ((LinearLayout.LayoutParams) layout.getChildAt(1).getLayoutParams()).leftMargin);
        assertEquals(26, layout.getChildAt(1).getLeft());
        Bitmap bitmap = Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888);
        layout.draw(new Canvas(bitmap));
        // x 22 lies in the first divider. x 2 is where a divider before the first child would be,
        // and x 70 falls inside the third child (52 to 72), which draws nothing.
        assertEquals(Color.RED, bitmap.getPixel(22, 10));
        assertEquals(0, bitmap.getPixel(2, 10));
        assertEquals(0, bitmap.getPixel(70, 10));
    }

    /**
     * The children that the list widgets look up, in a fresh widget.
     */
    private <T extends FrameLayout> T withLists(T widget) {
        // The ids are those the list widgets look up. empty_text sits inside list_container next
        // to the list, and the widget itself is returned so it can be used in the same expression
        // that builds it.
        FrameLayout progress = new FrameLayout(context);
        progress.setId(R.id.progress_container);
        FrameLayout lists = new FrameLayout(context);
        lists.setId(R.id.list_container);
        ListView list = new ListView(context);
        list.setId(android.R.id.list);
        TextView empty = new TextView(context);
        empty.setId(R.id.empty_text);
        lists.addView(list);
        lists.addView(empty);
        widget.addView(progress);
        widget.addView(lists);
        return widget;
    }

    /**
     * The widget's methods are passed in as references, because the three MyListView classes name
     * their initializer differently. init must run before any text or adapter is set.
     */
    private static void assertSwaps(ViewGroup widget, Runnable init, java.util.function.Consumer<ArrayAdapter<String>> setAdapter,
                                    java.util.function.Consumer<CharSequence> setEmpty) {
        init.run();
        setEmpty.accept("Nothing here");
        // Before any adapter is set, only the progress container is shown.
        assertEquals(View.VISIBLE, widget.findViewById(R.id.progress_container).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.list_container).getVisibility());
        // An empty adapter hides the progress container and shows the list container, along with
        // the empty text set earlier.
        setAdapter.accept(new ArrayAdapter<>(widget.getContext(), android.R.layout.simple_list_item_1, Collections.emptyList()));
        assertEquals(View.GONE, widget.findViewById(R.id.progress_container).getVisibility());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.list_container).getVisibility());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.empty_text).getVisibility());
        assertEquals("Nothing here", ((TextView) widget.findViewById(R.id.empty_text)).getText().toString());
        // A single item is enough to hide the empty text.
        setAdapter.accept(new ArrayAdapter<>(widget.getContext(), android.R.layout.simple_list_item_1, List.of("C Major")));
        assertEquals(View.GONE, widget.findViewById(R.id.empty_text).getVisibility());
    }

    @Test
    public void listWidgetsSwapProgressListAndEmptyText() {
        com.melvario.scales.listutils.MyListView scales = withLists(new com.melvario.scales.listutils.MyListView(context, null));
        assertSwaps(scales, scales::ensureInitialized, scales::setListAdapter, scales::setEmptyText);
        com.gartetec.listutils.MyListView gartetec = withLists(new com.gartetec.listutils.MyListView(context, null));
        assertSwaps(gartetec, gartetec::ensureInitialized, gartetec::setListAdapter, gartetec::setEmptyText);
        com.melvario.listutils.MyListView melvario = withLists(new com.melvario.listutils.MyListView(context));
        // This widget takes only a context and runs prepareListView where the other two run
        // ensureInitialized.
        assertSwaps(melvario, melvario::prepareListView, melvario::setListAdapter, melvario::setEmptyText);
    }

    @Test
    public void slidingPaneKeepsTouchesOnTheMusicDisplay() {
        // The first child carries the music_display id; both children are 100 by 100 in a 100 by
        // 100 pane.
        ModifiedSlidingPaneLayout pane = new ModifiedSlidingPaneLayout(context);
        View music = new View(context);
        music.setId(R.id.music_display);
        pane.addView(music, new ViewGroup.LayoutParams(100, 100));
        pane.addView(new View(context), new ViewGroup.LayoutParams(100, 100));
        pane.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        pane.layout(0, 0, 100, 100);
        long now = SystemClock.uptimeMillis();
        // A down inside the music display is not intercepted and sets musicTouched.
        assertFalse(pane.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0)));
        assertTrue(pane.musicTouched);
        // A 40 pixel move to the right after that down is still not intercepted, so the drag stays
        // with the music display.
        assertFalse(pane.onInterceptTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 90, 50, 0)));
        // The up's return value is not checked; the point is that it clears musicTouched.
        pane.onInterceptTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 90, 50, 0));
        assertFalse(pane.musicTouched);
    }

    @Test
    public void attachmentUriSourceParsesTheConfiguredUris() {
        // Each configured attachment string comes back as a parsed Uri, in the order given.
        List<Uri> uris = new AttachmentUriSource().getUris(context,
                new CoreConfigurationBuilder().withAttachmentUris("content://scales/log", "file:///data/prefs.xml").build());
        assertEquals(List.of(Uri.parse("content://scales/log"), Uri.parse("file:///data/prefs.xml")), uris);
    }
}
