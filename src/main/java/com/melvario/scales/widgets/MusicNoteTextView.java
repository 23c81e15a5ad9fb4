/*
 * Runs every text it is given through SymbolFormatter.applySharpFlatSpans before showing it, and
 * keeps the buffer type the caller asked for.
 */
package com.melvario.scales.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import app.scales.SymbolFormatter;

public class MusicNoteTextView extends AppCompatTextView {

    public MusicNoteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(SymbolFormatter.applySharpFlatSpans(getContext(), text), type);
    }
}
