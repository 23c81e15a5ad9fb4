/*
 * Static helpers that resolve attributes from a Context's theme. The optional lookups return a
 * default when an attribute is missing or has another type. The require methods throw
 * IllegalArgumentException naming the caller and the attribute's resource name.
 */
package app.theme;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

public abstract class ThemeAttributes {
    public static TypedValue resolveTypedValue(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        // Passing true follows references, so the TypedValue holds the final value rather than a
        // reference id.
        if (context.getTheme().resolveAttribute(attr, typedValue, true)) {
            return typedValue;
        }
        return null;
    }

    public static boolean getBooleanAttr(Context context, int attr, boolean defValue) {
        TypedValue typedValue = resolveTypedValue(context, attr);
        if (typedValue != null && typedValue.type == TypedValue.TYPE_INT_BOOLEAN) {
            // Booleans arrive as int data, and any nonzero value means true.
            return typedValue.data != 0;
        }
        return defValue;
    }

    public static int getIntAttr(Context context, int attr, int defValue) {
        TypedValue typedValue = resolveTypedValue(context, attr);
        // Only decimal ints match; a hex int or a dimension returns defValue.
        if (typedValue != null && typedValue.type == TypedValue.TYPE_INT_DEC) {
            return typedValue.data;
        }
        return defValue;
    }

    public static int getRequiredAttrData(Context context, int attr, String name) {
        return requireAttribute(context, attr, name).data;
    }

    public static TypedValue requireAttribute(Context context, int attr, String name) {
        TypedValue value = resolveTypedValue(context, attr);
        if (value == null) {
            throw new IllegalArgumentException(
                    String.format(
                            "%1$s requires a value for the %2$s attribute to be set in your app theme. "
                                    + "You can either set the attribute in your theme or update your theme to "
                                    + "inherit from Theme.MaterialComponents (or a descendant).",
                            name, context.getResources().getResourceName(attr)));
        }
        return value;
    }

    public static TypedValue requireViewAttribute(View view, int attr) {
        // The view's class name appears in the error message as the component that needs the
        // attribute.
        return requireAttribute(view.getContext(), attr, view.getClass().getCanonicalName());
    }
}
