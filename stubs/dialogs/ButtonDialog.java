// STAND-IN for the button-dialog library's dialog (the library is only served for the old support
// library; README): the builder calls the app makes, on the app's plain dialog layout.
package dialogs;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.melvario.scales.R;

public class ButtonDialog extends AppCompatDialog {
    public interface SingleButtonCallback {
        void onClick(ButtonDialog dialog, DialogButton which);
    }

    private final Builder builder;
    private View customView;

    private ButtonDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        View root = LayoutInflater.from(builder.context).inflate(R.layout.dialog_simple, null);
        if (builder.title != 0) {
            show(root.findViewById(R.id.title), builder.context.getString(builder.title));
        }
        if (builder.content != null) {
            show(root.findViewById(R.id.message), builder.content);
        }
        if (builder.customView != 0) {
            FrameLayout panel = root.findViewById(R.id.custom_panel);
            customView = LayoutInflater.from(builder.context).inflate(builder.customView, panel, false);
            panel.addView(customView);
            panel.setVisibility(View.VISIBLE);
        }
        addButton(root, R.id.button_positive, builder.positiveText, DialogButton.POSITIVE);
        addButton(root, R.id.button_negative, builder.negativeText, DialogButton.NEGATIVE);
        addButton(root, R.id.button_neutral, builder.neutralText, DialogButton.NEUTRAL);
        setContentView(root);
    }

    private static void show(TextView view, CharSequence text) {
        view.setText(text);
        view.setVisibility(View.VISIBLE);
    }

    private void addButton(View root, int id, int textId, DialogButton which) {
        if (textId == 0) {
            return;
        }
        Button button = root.findViewById(id);
        show(button, builder.context.getString(textId));
        button.setOnClickListener(v -> {
            SingleButtonCallback callback = which == DialogButton.POSITIVE ? builder.onPositive
                    : which == DialogButton.NEGATIVE ? builder.onNegative : builder.onNeutral;
            if (callback != null) {
                callback.onClick(this, which);
            }
            if (builder.autoDismiss) {
                dismiss();
            }
        });
    }

    public View getCustomView() {
        return customView;
    }

    /**
     * Callbacks may be set after build(); a click uses the one set last.
     */
    public static class Builder {
        private final Context context;
        private int title;
        private CharSequence content;
        private int customView;
        private int positiveText;
        private int negativeText;
        private int neutralText;
        private boolean autoDismiss = true;
        private SingleButtonCallback onPositive;
        private SingleButtonCallback onNegative;
        private SingleButtonCallback onNeutral;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(int textId) {
            title = textId;
            return this;
        }

        /**
         * With html, the text is read as HTML.
         */
        public Builder content(int textId, boolean html) {
            String text = context.getString(textId);
            content = html ? Html.fromHtml(text) : text;
            return this;
        }

        /**
         * wrapInScrollView is not offered here: the view is shown as it is.
         */
        public Builder customView(int layoutId, boolean wrapInScrollView) {
            customView = layoutId;
            return this;
        }

        public Builder positiveText(int textId) {
            positiveText = textId;
            return this;
        }

        public Builder negativeText(int textId) {
            negativeText = textId;
            return this;
        }

        public Builder neutralText(int textId) {
            neutralText = textId;
            return this;
        }

        /**
         * With false, the buttons leave closing the dialog to their callbacks.
         */
        public Builder autoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            onPositive = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            onNegative = callback;
            return this;
        }

        public Builder onNeutral(SingleButtonCallback callback) {
            onNeutral = callback;
            return this;
        }

        public ButtonDialog build() {
            return new ButtonDialog(this);
        }

        public ButtonDialog show() {
            ButtonDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
