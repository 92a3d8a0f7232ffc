/*
 * Plain holder with no logic that groups a Dialog with its icon view and content layout.
 */
package the.nuntius.ui.dialog;

import android.app.Dialog;
import android.widget.ImageView;

import com.evberia.developmode.layout.ScaledRelativeLayout;

public final class DialogHolder {
	public Dialog dialog;
	public ImageView iconView;
	public ScaledRelativeLayout contentLayout;
}
