/*
 * Builds a read-only, selectable text list of one SharedPreferences file when the dialog is
 * created; the file is read once, so later changes show only in a new dialog.
 */
package com.evberia.developmode;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Map;
import java.util.TreeMap;

/**
 * Lists the entries of a SharedPreferences file as "key = value" lines, sorted by key.
 */
public final class DevShowPreferenceDialog extends Dialog {
    private final SharedPreferences preferences;

    public DevShowPreferenceDialog(Context context, SharedPreferences preferences) {
        super(context);
        this.preferences = preferences;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Preferences");
        StringBuilder text = new StringBuilder();
        // TreeMap orders keys by String natural order, which is case-sensitive: "Zeta" sorts
        // before "alpha".
        for (Map.Entry<String, ?> entry : new TreeMap<String, Object>(this.preferences.getAll()).entrySet()) {
            text.append(entry.getKey()).append(" = ").append(entry.getValue()).append('\n');
        }
        ScrollView scrollView = new ScrollView(getContext());
        TextView textView = new TextView(getContext());
        textView.setTextIsSelectable(true);
        // A file with no entries shows "(empty)" instead of a blank dialog.
        textView.setText(text.length() > 0 ? text.toString() : "(empty)");
        scrollView.addView(textView);
        setContentView(scrollView);
    }
}
