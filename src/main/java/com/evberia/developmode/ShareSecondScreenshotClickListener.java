package com.evberia.developmode;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.File;

/**
 * On click, shares the controller's second screenshot as a JPEG through a system chooser titled
 * "Share Screenshot", then dismisses the dialog. The path is read from the controller at click
 * time.
 */
final class ShareSecondScreenshotClickListener implements View.OnClickListener {
    final DevModeController controller;
    private final Context context;
    private final Dialog dialog;

    ShareSecondScreenshotClickListener(DevModeController controller, Context context, Dialog dialog) {
        this.controller = controller;
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        Intent shareIntent = new Intent("android.intent.action.SEND");
        // secondScreenshotPath must be non-null here; new File(null) throws NullPointerException.
        File screenshotFile = new File(this.controller.secondScreenshotPath);
        shareIntent.setType("image/jpeg");
        shareIntent.putExtra("android.intent.extra.STREAM", Uri.parse("file://" + screenshotFile.getAbsolutePath()));
        // The intent is swapped for the chooser wrapper, so the flag below goes on the chooser,
        // which is the intent actually started.
        shareIntent = Intent.createChooser(shareIntent, "Share Screenshot");
        // NEW_TASK is needed because the context may not be an Activity.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.context.startActivity(shareIntent);
        this.dialog.dismiss();
    }
}
