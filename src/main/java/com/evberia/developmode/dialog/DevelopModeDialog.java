/*
 * Builds the whole layout in onCreate, then calls onCreatePreferences, whose add methods append
 * rows to the scrolling container. A row that changes a value writes it to the default
 * SharedPreferences with commit and only then calls onPreferenceClick with the row's key, so a
 * subclass reading that key sees the new value. Plain rows only report the tap. The close control
 * calls the subclass's close instead of dismissing the dialog itself.
 */
package com.evberia.developmode.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.evberia.util.DisplayUtils;

import java.util.Arrays;

/**
 * Full-screen preference list of the develop mode, built in code: a title bar with a close
 * control over scrolling rows. Subclasses add their rows in onCreatePreferences; values are kept
 * in the default SharedPreferences under each row's key, and onPreferenceClick follows every tap
 * or change.
 */
public abstract class DevelopModeDialog extends Dialog {
    private TextView titleView;
    private LinearLayout rows;
    /**
     * Kept so that a title set before onCreate is applied when the title view is built.
     */
    private String dialogTitle = "";
    /**
     * 12 dp converted to pixels once per dialog, shared by the title bar, the rows and the
     * category headers.
     */
    private final int padding;

    protected DevelopModeDialog(Context context) {
        super(context);
        this.padding = DisplayUtils.dpToPx(context, 12.0f);
    }

    public abstract void close();

    protected abstract void onCreatePreferences();

    /**
     * Called after a value has been committed, or on a tap of a plain row; this class never uses
     * the returned value.
     */
    protected abstract boolean onPreferenceClick(String key);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; it removes the window's own title, leaving the bar
        // built below as the only one.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);

        LinearLayout titleBar = new LinearLayout(getContext());
        titleBar.setBackgroundColor(Color.BLACK);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        this.titleView = new TextView(getContext());
        this.titleView.setTextColor(Color.WHITE);
        this.titleView.setTextSize(18.0f);
        this.titleView.setText(this.dialogTitle);
        this.titleView.setPadding(this.padding, this.padding, this.padding, this.padding);
        // Width 0 with weight 1 gives the title all the width the close control leaves, which
        // keeps the close control at the right.
        titleBar.addView(this.titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        TextView closeView = new TextView(getContext());
        closeView.setTextColor(Color.WHITE);
        closeView.setTextSize(18.0f);
        closeView.setText("Close");
        closeView.setPadding(this.padding, this.padding, this.padding, this.padding);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        titleBar.addView(closeView);
        content.addView(titleBar);

        ScrollView scrollView = new ScrollView(getContext());
        this.rows = new LinearLayout(getContext());
        this.rows.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(this.rows);
        // Height 0 with weight 1 makes the scroll view fill the space under the title bar.
        content.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        setContentView(content);
        // Run after setContentView, this widens the window to the full screen instead of the
        // dialog's default size.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Called last because the add methods write into rows, which is null until the line above;
        // adding rows before onCreate would throw.
        onCreatePreferences();
    }

    public void setDialogTitle(String title) {
        this.dialogTitle = title;
        // Null before onCreate; the stored title is applied there instead.
        if (this.titleView != null) {
            this.titleView.setText(title);
        }
    }

    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    public void addCategory(String title) {
        TextView categoryView = new TextView(getContext());
        categoryView.setText(title);
        categoryView.setTextSize(13.0f);
        categoryView.setTextColor(Color.DKGRAY);
        categoryView.setBackgroundColor(Color.LTGRAY);
        // Category headers get half the row padding above and below, so they are shorter than the
        // rows they head.
        categoryView.setPadding(this.padding, this.padding / 2, this.padding, this.padding / 2);
        this.rows.addView(categoryView);
    }

    public void addPreference(final String key, String title) {
        TextView row = addRow(title, null);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPreferenceClick(key);
            }
        });
    }

    /**
     * Row showing the chosen entry; a tap offers the entries, and the one picked is stored as a
     * string under the key (the first entry until one is picked).
     */
    public void addListPreference(final String key, final String title, final String[] entries) {
        // entries must hold at least one item: entries[0] is the value shown and offered until one
        // is picked.
        final TextView row = addRow(title, getPreferences().getString(key, entries[0]));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stored value that is not among the entries gives index -1, so no choice is
                // checked.
                int checked = Arrays.asList(entries).indexOf(getPreferences().getString(key, entries[0]));
                new AlertDialog.Builder(getContext())
                        .setTitle(title)
                        .setSingleChoiceItems(entries, checked, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Stored, relabelled and dismissed before onPreferenceClick, so
                                // the subclass reads the picked value.
                                getPreferences().edit().putString(key, entries[which]).commit();
                                row.setText(title + "\n" + entries[which]);
                                dialog.dismiss();
                                onPreferenceClick(key);
                            }
                        })
                        .show();
            }
        });
    }

    public void addSwitchPreference(String key, String title) {
        addTwoStatePreference(new Switch(getContext()), key, title, null, false);
    }

    public void addCheckBoxPreference(String key, String title, boolean defaultValue) {
        addTwoStatePreference(new CheckBox(getContext()), key, title, null, defaultValue);
    }

    public void addCheckBoxPreference(String key, String title, String summary, boolean defaultValue) {
        addTwoStatePreference(new CheckBox(getContext()), key, title, summary, defaultValue);
    }

    /**
     * Row with a check box or switch whose state is stored as a boolean under the key.
     */
    private void addTwoStatePreference(CompoundButton button, final String key, String title, String summary, boolean defaultValue) {
        // A summary, when given, goes on a second line under the title, the same layout addRow
        // uses.
        button.setText(summary == null ? title : title + "\n" + summary);
        button.setTextColor(Color.BLACK);
        button.setTextSize(16.0f);
        button.setPadding(this.padding, this.padding, this.padding, this.padding);
        // The checked state is loaded before the listener is attached, so restoring it neither
        // writes back nor calls onPreferenceClick.
        button.setChecked(getPreferences().getBoolean(key, defaultValue));
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getPreferences().edit().putBoolean(key, isChecked).commit();
                onPreferenceClick(key);
            }
        });
        addDivider();
        this.rows.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private TextView addRow(String title, String summary) {
        TextView row = new TextView(getContext());
        row.setText(summary == null ? title : title + "\n" + summary);
        row.setTextColor(Color.BLACK);
        row.setTextSize(16.0f);
        row.setPadding(this.padding, this.padding, this.padding, this.padding);
        addDivider();
        this.rows.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    private void addDivider() {
        // No divider goes above the first child, so dividers only separate rows; a category header
        // counts as a child, so the row after it gets one.
        if (this.rows.getChildCount() == 0) {
            return;
        }
        View divider = new View(getContext());
        divider.setBackgroundColor(Color.LTGRAY);
        this.rows.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }
}
