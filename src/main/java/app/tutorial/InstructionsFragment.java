/*
 * A page that shows a title and a message in two text views. newInstance sets both values directly
 * on the fields; onSaveInstanceState writes them to the bundle and onCreate reads them back. That
 * round trip keeps the values when the fragment is recreated through its no-argument constructor,
 * which would otherwise leave both empty.
 */
package app.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melvario.scales.R;

public final class InstructionsFragment extends Fragment {

    /**
     * title must not be null because toString is called on it; message is stored as given.
     */
    public static InstructionsFragment newInstance(CharSequence title, String message) {
        InstructionsFragment f = new InstructionsFragment();
        f.message = message;
        f.title = title.toString();
        return f;
    }

    /**
     * Empty defaults make a fragment built without newInstance show blank text instead of failing.
     */
    private String message = "";
    private String title = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each field is replaced only when its key is present; otherwise it keeps its current
        // value. The keys must match those written in onSaveInstanceState.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("InstructionsPageMessage")) {
                message = savedInstanceState.getString("InstructionsPageMessage");
            }
            if (savedInstanceState.containsKey("InstructionsPageTitle")) {
                title = savedInstanceState.getString("InstructionsPageTitle");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The instructions_page layout must contain views with ids title and message, because both
        // are read back here.
        View view = inflater.inflate(R.layout.instructions_page, container, false);

        TextView titleView = view.findViewById(R.id.title);
        titleView.setText(title);

        TextView messageView = view.findViewById(R.id.message);
        messageView.setText(message);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Both values are written on every save, so onCreate finds both keys after any recreation.
        outState.putString("InstructionsPageMessage", message);
        outState.putString("InstructionsPageTitle", title);
    }
}
