/*
 * Opens a scrolling, selectable text dialog whose text is read once in onCreate by running logcat.
 * The flag picks the full log or the lines of one SDK tag, and the view is scrolled to the end
 * once it has been laid out.
 */
package com.evberia.developmode;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evberia.whoscallsdk.WCApiManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Shows the device log scrolled to its end: the whole logcat, or only the caller-ID SDK's
 * requests and answers.
 */
final class DevShowLogsDialog extends Dialog {
    private final boolean logcat;

    DevShowLogsDialog(Context context, boolean logcat) {
        super(context);
        this.logcat = logcat;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(this.logcat ? "Logcat" : "API Logcat");
        ScrollView scrollView = new ScrollView(getContext());
        TextView textView = new TextView(getContext());
        textView.setTextSize(10.0f);
        textView.setTextIsSelectable(true);
        textView.setText(readLogs());
        scrollView.addView(textView);
        setContentView(scrollView);
        if (this.logcat) {
            // Posted so the scroll runs after the text view is measured; scrolling right away
            // would find no height to move through.
            scrollView.post(new ScrollLogsToBottomRunnable(this, scrollView));
        } else {
            scrollView.post(new ScrollApiLogsToBottomRunnable(this, scrollView));
        }
    }

    private String readLogs() {
        // -s with the tag silences every other tag, so only the SDK's own lines remain.
        String[] command = this.logcat
                ? new String[] {"logcat", "-d", "-v", "time"}
                : new String[] {"logcat", "-d", "-v", "time", "-s", WCApiManager.LOG_TAG};
        StringBuilder logs = new StringBuilder();
        try {
            // Runs on the calling thread, which blocks until logcat has printed its buffer and
            // exited.
            Process process = Runtime.getRuntime().exec(command);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                logs.append(line).append('\n');
            }
            reader.close();
        } catch (IOException e) {
            // On failure the message is appended after any lines already read.
            logs.append("Reading logcat failed: ").append(e);
        }
        return logs.toString();
    }
}
