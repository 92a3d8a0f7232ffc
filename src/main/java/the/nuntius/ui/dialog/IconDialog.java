/*
 * Builds a two-button dialog card. It holds a title with a small icon at the top-right corner, a
 * body text, a row with a logo, an app label and an arrow, and then side-by-side cancel and
 * confirm buttons. buildContent creates every view and must run within super(context), since the
 * constructor sets the buttons' labels and handlers immediately afterward. bodyText and appLabel
 * are public so callers fill them in directly, while the title goes through setTitle. Cancel and
 * confirm clicks are handled by CancelButtonListener and DefaultConfirmListener, each given this
 * dialog.
 */
package the.nuntius.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import com.evberia.developmode.layout.ScaledRelativeLayout;
import the.nuntius.R;
import the.nuntius.ui.widget.EdgeMatchImageView;
import the.nuntius.ui.widget.SizeableTextView;

public final class IconDialog extends AnimatedDialog {

	private SizeableTextView titleView;

	public SizeableTextView bodyText;

	private EdgeMatchImageView iconView;
	private EdgeMatchImageView logoView;

	public SizeableTextView appLabel;
	
	private SizeableTextView cancelButton;
	private SizeableTextView confirmButton;
	
	public IconDialog(Context context) {
		super(context);
		cancelButton.setText("Cancel");
		cancelButton.setOnClickListener(new CancelButtonListener(this));
		confirmButton.setText("Confirm");
		confirmButton.setOnClickListener(new DefaultConfirmListener(this));
	}

	@Override
	protected final void buildContent(ScaledRelativeLayout layout) {
		final ScaledRelativeLayout content =(ScaledRelativeLayout) layout.placeView(
				new ScaledRelativeLayout(context), 500, LayoutParams.WRAP_CONTENT,
				new int[]{RelativeLayout.CENTER_IN_PARENT});
		content.setBackgroundResource(R.drawable.chat_over_long_bg);
		// Setting a click listener makes the card clickable, so its taps are consumed here and do
		// not reach the layout beneath.
		content.setOnClickListener(clickListener);
		
		final ScaledRelativeLayout container =(ScaledRelativeLayout) content.placeView(
				new ScaledRelativeLayout(context), 500, LayoutParams.WRAP_CONTENT,
				new int[]{RelativeLayout.CENTER_IN_PARENT});
		container.setScaledPadding(container, 22, 20, 22, 20);
		
		titleView = (SizeableTextView) container.placeView(
				new SizeableTextView(context), LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		titleView.setTextSize(19);
		titleView.setTextColor(0xFF333333);
		
		// The icon is pinned to the container's top-right corner on its own, so it does not push
		// the title or body aside.
		iconView = (EdgeMatchImageView) container.placeView(
				new EdgeMatchImageView(context), LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.ALIGN_PARENT_TOP,
				RelativeLayout.ALIGN_PARENT_RIGHT});
		iconView.setSizeDp(18, 18);
		// INVISIBLE rather than GONE keeps the icon's space in the layout while hiding it.
		iconView.setVisibility(View.INVISIBLE);
		iconView.setImageResource(R.drawable.popover_setting_icon);
		container.setScaledMargins(iconView, 0, 7, 0, 0);
		
		// The body is anchored below the title, so it moves down if the title wraps.
		bodyText = (SizeableTextView) container.placeView(
				new SizeableTextView(context), LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, titleView,
				new int[]{RelativeLayout.BELOW});
		bodyText.setTextSize(15);
		bodyText.setTextColor(0xFF707881);
		bodyText.setLineSpacing(3, 1);
		container.setScaledMargins(bodyText, 0, 10, 0, 0);
		
		// Row holding the logo, app label and arrow, placed below the body and laid out left to
		// right by RIGHT_OF rules.
		final ScaledRelativeLayout settingLayout =(ScaledRelativeLayout) container.placeView(
				new ScaledRelativeLayout(context), LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, bodyText, new int[]{RelativeLayout.BELOW});
		container.setScaledMargins(settingLayout, 0, 15, 0, 0);
		
		logoView = (EdgeMatchImageView) settingLayout.placeView(
				new EdgeMatchImageView(context), LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_VERTICAL});
		logoView.setSizeDp(21, 20);
		logoView.setImageResource(R.drawable.popover_logo_whoscall);
		
		// appLabel sits RIGHT_OF the logo and the arrow sits RIGHT_OF appLabel, so the arrow
		// shifts with the label's text length.
		appLabel = (SizeableTextView) settingLayout.placeView(
				new SizeableTextView(context), LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_VERTICAL}, logoView,
				new int[]{RelativeLayout.RIGHT_OF});
		appLabel.setGravity(Gravity.CENTER_VERTICAL);
		appLabel.setTextSize(15);
		appLabel.setTextColor(0xFF333333);
		appLabel.setSingleLine(true);
		settingLayout.setScaledPadding(appLabel, 0, 0, 0, 6);
		settingLayout.setScaledMargins(appLabel, 15, 0, 0, 0);
		
		// The arrow is placed with a fixed 16 by 43 size, vertically centred in the row.
		final EdgeMatchImageView imageView = (EdgeMatchImageView) settingLayout.placeView(
				new EdgeMatchImageView(context), 16, 43, new int[]{RelativeLayout.CENTER_VERTICAL},
				appLabel, new int[]{RelativeLayout.RIGHT_OF});
		imageView.setImageResource(R.drawable.popover_arrow);
		settingLayout.setScaledPadding(imageView, 0, 2, 0, 1);
		settingLayout.setScaledMargins(imageView, 15, 0, 0, 0);
		
		// Both buttons are 210 wide and sit under the row, one pinned to each side of the
		// container.
		cancelButton = (SizeableTextView) container.placeView(
				new SizeableTextView(context), 210, LayoutParams.WRAP_CONTENT,
				new int[]{RelativeLayout.ALIGN_PARENT_LEFT}, settingLayout,
				new int[]{RelativeLayout.BELOW});
		cancelButton.setGravity(Gravity.CENTER);
		cancelButton.setTextSize(17);
		cancelButton.setTextColor(0xFFFFFFFF);
		cancelButton.setBackgroundResource(R.drawable.button_gray);
		container.setScaledMargins(cancelButton, 0, 32, 0, 0);
		container.setScaledPadding(cancelButton, 0, 19, 0, 21);
		
		// Mirrors the cancel button but aligned right and using the green background.
		confirmButton = (SizeableTextView) container.placeView(
				new SizeableTextView(context), 210, LayoutParams.WRAP_CONTENT,
				new int[]{RelativeLayout.ALIGN_PARENT_RIGHT}, settingLayout,
				new int[]{RelativeLayout.BELOW});
		confirmButton.setGravity(Gravity.CENTER);
		confirmButton.setTextSize(17);
		confirmButton.setTextColor(0xFFFFFFFF);
		confirmButton.setBackgroundResource(R.drawable.button_green);
		container.setScaledMargins(confirmButton, 0, 32, 0, 0);
		container.setScaledPadding(confirmButton, 0, 19, 0, 21);
	}

	@Override
	public final void setTitle(int resId) {
		// Unlike CheckBoxDialog, the title view is never hidden here, so only its text changes.
		titleView.setText(resId);
	}

	@Override
	public final void setTitle(CharSequence title) {
		titleView.setText(title);
	}

}
