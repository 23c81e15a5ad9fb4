/*
 * Builds a dialog from one shared layout whose title, message, custom panel and three buttons
 * start hidden and are shown by the setters. onCreateView inflates the layout and caches the
 * views, and every setter writes into those cached views. The setters therefore work only after
 * super.onCreateView has returned.
 */
package app.dialog;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.melvario.scales.R;

/**
 * A dialog with a title, a message, an optional custom view and up to three buttons. Subclasses
 * call super.onCreateView and then fill in the parts they use; unused parts stay hidden.
 */
public class SimpleDialogFragment extends DialogFragment {
    private TextView titleView;
    private TextView messageView;
    private FrameLayout customPanel;
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setting no window title leaves the layout's own title view as the only one shown.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it; the fragment framework adds the returned view
        // itself.
        rootView = inflater.inflate(R.layout.dialog_simple, container, false);
        titleView = rootView.findViewById(R.id.title);
        messageView = rootView.findViewById(R.id.message);
        customPanel = rootView.findViewById(R.id.custom_panel);
        return rootView;
    }

    protected void setTitle(int textId) {
        setTitleText(getString(textId));
    }

    protected void setTitleText(CharSequence title) {
        // Setting a part also makes it visible, and no setter hides a part again.
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    /**
     * With clickableLinks, links in the message open when tapped.
     */
    protected void setMessage(CharSequence message, boolean clickableLinks) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
        if (clickableLinks) {
            // Without this the message's links are shown but do not respond; the movement method
            // is never set back to plain.
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    protected void setCustomView(View view) {
        // Each call adds another child, so calling it twice stacks two views in the panel.
        customPanel.addView(view);
        customPanel.setVisibility(View.VISIBLE);
    }

    private void setButton(int buttonId, int textId, View.OnClickListener listener) {
        // The button is looked up on each call rather than cached; the id picks which of the three
        // buttons is shown.
        Button button = rootView.findViewById(buttonId);
        button.setText(textId);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
    }

    protected void setPositiveButton(int textId, View.OnClickListener listener) {
        setButton(R.id.button_positive, textId, listener);
    }

    protected void setNegativeButton(int textId, View.OnClickListener listener) {
        setButton(R.id.button_negative, textId, listener);
    }

    protected void setNeutralButton(int textId, View.OnClickListener listener) {
        setButton(R.id.button_neutral, textId, listener);
    }
}
