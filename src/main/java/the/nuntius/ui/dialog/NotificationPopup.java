/*
 * Shows a notification card in its own window added through WindowManager. The card has a logo, a
 * title, an optional one-line message and a close button. The expected order is construct,
 * setNotificationType, show, then dismiss. show adds rootView as a window and plays an enter
 * animation that all instances share, and dismiss removes the window. Taps on the card and on the
 * close button go to ViewClickDelegate and ButtonClickDelegate, each holding this popup.
 */
package the.nuntius.ui.dialog;

import android.content.Context;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.evberia.developmode.layout.ScaledRelativeLayout;
import the.nuntius.R;
import the.nuntius.ui.widget.EdgeMatchImageView;
import the.nuntius.ui.widget.SizeableTextView;

public final class NotificationPopup {
	
    /**
     * Static, so the animation is built once by the first instance and reused by every later one.
     */
    private static Animation showAnimation;
    
	private Context context;
	private SizeableTextView messageView;

	/**
	 * Cleared by dismiss, which turns a second dismiss into a no-op.
	 */
	ScaledRelativeLayout rootView;
	EdgeMatchImageView closeButton;
	private SizeableTextView titleView;
	private EdgeMatchImageView logoView;
	
	public NotificationPopup(Context context) {
		this.context = context;
		rootView = new ScaledRelativeLayout(this.context);
		
		final ScaledRelativeLayout content =(ScaledRelativeLayout) rootView.placeView(
				new ScaledRelativeLayout(this.context), 500, LayoutParams.WRAP_CONTENT,
				new int[]{RelativeLayout.CENTER_IN_PARENT});
		content.setBackgroundResource(R.drawable.chat_over_long_bg);
		rootView.setScaledPadding(content, 18, 15, 18, 15);
		
		logoView = (EdgeMatchImageView) content.placeView(
				new EdgeMatchImageView(this.context), LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_VERTICAL});
		logoView.setSizeDp(28, 30);
		
		closeButton = (EdgeMatchImageView) content.placeView(
				new EdgeMatchImageView(this.context), LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_VERTICAL,
				RelativeLayout.ALIGN_PARENT_RIGHT});
		closeButton.setSizeDp(16, 16);
		closeButton.setImageResource(R.drawable.popover_close);
		
		// The title block sits between the logo and the close button, so long text is limited to
		// the space between them.
		final ScaledRelativeLayout titleLayout =(ScaledRelativeLayout) content.placeView(
				new ScaledRelativeLayout(this.context), LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_VERTICAL}, logoView,
				new int[]{RelativeLayout.RIGHT_OF}, closeButton, new int[]{RelativeLayout.LEFT_OF});
		content.setScaledPadding(titleLayout, 15, 0, 15, 0);
		
		titleView = (SizeableTextView) titleLayout.placeView(
				new SizeableTextView(this.context), LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		titleView.setTextSize(17);
		titleView.setTextColor(0xFF333333);
		titleView.setSingleLine(true);
		// Single line with an end ellipsis keeps long titles from overlapping the close button.
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		
		messageView = (SizeableTextView) titleLayout.placeView(
				new SizeableTextView(this.context), LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, titleView,
				new int[]{RelativeLayout.BELOW});
		messageView.setGravity(Gravity.CENTER_VERTICAL);
		messageView.setTextSize(17);
		messageView.setTextColor(0xFFADB4BC);
		messageView.setSingleLine(true);
		messageView.setEllipsize(TextUtils.TruncateAt.END);
		// Hidden by default; only the secret-box branch of setNotificationType shows it.
		messageView.setVisibility(View.GONE);
		
		rootView.setOnClickListener(new ViewClickDelegate(this));
		closeButton.setOnClickListener(new ButtonClickDelegate(this));
		
		// Only the first construction builds the set; AnimationSet(true) makes both parts share
		// one interpolator.
		if (showAnimation == null) {
			final AnimationSet set = new AnimationSet(true);
			final AlphaAnimation alpha = new AlphaAnimation(0.1F, 1.0F);
			alpha.setDuration(250);
			// Slides from one own-height below to its final place over the same 250 ms that the
			// alpha fades in from 0.1 to 1.
			final TranslateAnimation translate = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0f,
					TranslateAnimation.RELATIVE_TO_SELF, 1f,
					TranslateAnimation.RELATIVE_TO_SELF, 0f);
			translate.setDuration(250);
			set.addAnimation(alpha);
			set.addAnimation(translate);
			showAnimation = set;
		}
	}
	
	private void setTitleText(CharSequence title) {
		titleView.setText(title);
	}
	
	private NotificationPopup showAppLogo() {
		logoView.setImageResource(R.drawable.popover_logo_whoscall);
		return this;
	}
	
	public final NotificationPopup show() {
		final WindowManager mgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		final WindowManager.LayoutParams lParams = new WindowManager.LayoutParams();
		// TYPE_PHONE puts the popup above other apps, which needs the overlay permission on
		// Android.
		lParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		lParams.format = PixelFormat.RGBA_8888;
		// The window never takes key focus, and touches outside it pass through to windows behind.
		lParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		lParams.gravity = Gravity.CENTER;
		mgr.addView(rootView, lParams);
		rootView.startAnimation(showAnimation);
		return this;
	}

	public final NotificationPopup setNotificationType(boolean generalNotice) {
		if (generalNotice) {
			// Both branches show the same logo; they differ in title and in whether the message
			// line is filled.
			showAppLogo();
			setTitleText("General Notification");
		}
		else {
			showAppLogo();
			setTitleText("Notification For Secret Box");
			
			// placeholder summary text
			String summary= "Message content list here.";
			messageView.setText(summary);
			
			if (TextUtils.isEmpty(summary)) {
				messageView.setVisibility(View.GONE);
			}
			else {
				messageView.setVisibility(View.VISIBLE);
			}
		}
		return this;
	}
	
	public final void dismiss() {
		// The null check keeps a repeated dismiss from calling removeView again.
		if (rootView != null) {
			((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).removeView(rootView);
			rootView = null;
		}
	}
	
}
