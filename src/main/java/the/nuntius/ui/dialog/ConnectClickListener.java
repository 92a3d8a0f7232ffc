package the.nuntius.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import the.nuntius.util.DeviceUtils;

/**
 * "Install, connect" row of the caller-ID dialog: opens the caller-ID app when it is installed,
 * otherwise its store page, then dismisses the dialog.
 */
public final class ConnectClickListener implements View.OnClickListener {
	final IconDialog dialog;

	public ConnectClickListener(IconDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		Context context = dialog.getContext();
		Intent intent = null;
		if (DeviceUtils.isCallerIdInstalled(context)) {
			// This stays null when the package has no launch intent.
			intent = context.getPackageManager().getLaunchIntentForPackage("evberia.callgogolook2");
		}
		// The store page is opened when the app is missing or cannot be launched.
		if (intent == null) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=evberia.callgogolook2"));
		}
		// NEW_TASK lets the activity start even when the dialog's context is not an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		dialog.dismiss();
	}
}
