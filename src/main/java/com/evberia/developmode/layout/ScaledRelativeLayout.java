/*
 * A RelativeLayout that sizes its children from design units to device pixels: each length becomes
 * (scaleBase * units) / designWidth, rounded to nearest. scaleBase is the screen width or height
 * in pixels, and designWidth defaults to 640. The placing methods take a fresh id from the shared
 * nextViewId counter, convert the sizes, attach rules that point at earlier views by id, and add
 * the view. placeViewWithWrapper and setWrappedSize offset a child with a spacer view kept in
 * pairedViews. updateScreenSize and its wrappers change scaleBase and designWidth, which only
 * affect sizes computed afterwards, so they must run before views are placed; onSizeChanged
 * reports the new width to an optional listener.
 */
package com.evberia.developmode.layout;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.util.HashMap;

public class ScaledRelativeLayout extends RelativeLayout {
	protected Context context;
	/**
	 * Reused buffer that updateScreenSize refills from the default display on every call.
	 */
	protected DisplayMetrics displayMetrics;
	/**
	 * Pixel count that design units are scaled against; it starts as the screen width.
	 */
	protected int scaleBase;
	/**
	 * Incremented before each use, so the first id handed out is 22424; RelativeLayout rules find
	 * sibling views through these ids.
	 */
	protected int nextViewId = 22423;
	protected int spareIdA = 20480;
	protected int spareIdB = 24576;

	/**
	 * Maps a child to the spacer that sits above and to the left of it, so setWrappedSize can
	 * resize that spacer later instead of adding another.
	 */
	private HashMap<View, View> pairedViews = new HashMap<View, View>();

	public int screenWidth;
	protected int screenHeight;
	/**
	 * Design-unit size of the reference screen; for example 100 units on a 1080 px wide screen
	 * gives (1080*100)/640 + 0.5 = 169.25, truncated to 169 px.
	 */
	protected int designWidth = 640;
	protected int viewWidth;
	protected int viewHeight;

	/**
	 * Scale mode passed by initScaling; the value 1 matches neither 4096 nor 4097 in
	 * updateScreenSize.
	 */
	public static int sDefaultScaleMode = 1;
	public static int sSpareCounter = 0;

	private SizeChangedListener sizeListener;

	/**
	 * set layout adaptive to screen resolution
	 * 
	 * @param context
	 *            the context
	 */
	public ScaledRelativeLayout(Context context) {
		// Reads the display metrics once, so scaling by screen width works even if initScaling is
		// never called.
		super(context);
		this.context = context;
		displayMetrics = new DisplayMetrics();
		((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
		this.screenWidth = displayMetrics.widthPixels;
		this.screenHeight = displayMetrics.heightPixels;
		scaleBase = screenWidth;
	}

	/**
	 * These overloads fill the unused parameters of the full placeView with nulls.
	 */
	public final <T extends View> T placeView(T childView, int width, int height, int rules[]) {
		return placeView(childView, width, height, rules, null, null, null, null);
	}

	public final <T extends View> T placeView(T childView, int width, int height) {
		return placeView(childView, width, height, null, null, null, null, null);
	}

	/**
	 * The rules given here are applied relative to referView, not as absolute rules.
	 */
	public final <T extends View> T placeView(T childView, int width, int height, View referView, int rules[]) {
		return placeView(childView, width, height, null, referView, rules, null, null);
	}

	public final <T extends View> T placeView(T childView, int width, int height, int rules[], View referView, int referRules[]) {
		return placeView(childView, width, height, rules, referView, referRules, null, null);
	}

	/**
	 * The id is set before the view is added so that later views can name it in rules. Reference
	 * rules apply only when both the reference view and its rule array are non-null, and they use
	 * the reference view's current id, so that view must already have one.
	 */
	public final <T extends View> T placeView(T childView, int width, int height, int rules[], View referView, int referRules[], View referView2, int referRules2[]) {
		this.nextViewId++;
		childView.setId(nextViewId);
		childView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
		// FILL_PARENT and WRAP_CONTENT are negative sentinels and are kept as they are; only real
		// sizes are scaled.
		if (width != LayoutParams.FILL_PARENT && width != LayoutParams.WRAP_CONTENT) {
			childView.getLayoutParams().width = (int) ((float) (scaleBase * width) / (float) designWidth + 0.5f);
		}
		if (height != LayoutParams.FILL_PARENT && height != LayoutParams.WRAP_CONTENT) {
			childView.getLayoutParams().height = (int) ((float) (scaleBase * height) / (float) designWidth + 0.5f);
		}
		if (rules != null) {
			for (int i = 0; i < rules.length; i++) {
				((RelativeLayout.LayoutParams) childView.getLayoutParams()).addRule(rules[i]);
			}
		}
		if (referRules != null && referView != null) {
			for (int j = 0; j < referRules.length; j++) {
				((RelativeLayout.LayoutParams) childView.getLayoutParams()).addRule(referRules[j], referView.getId());
			}
		}
		if (referRules2 != null && referView2 != null) {
			for (int k = 0; k < referRules2.length; k++) {
				((RelativeLayout.LayoutParams) childView.getLayoutParams()).addRule(referRules2[k], referView2.getId());
			}
		}
		this.addView(childView);
		// Matches the exact TabHost class only, not subclasses. It builds the tabs and tabcontent
		// children with the android ids that TabHost.setup() looks up.
		if (childView.getClass().equals(TabHost.class)) {
			LinearLayout tabHostLayout = new LinearLayout(this.context);
			tabHostLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			tabHostLayout.setOrientation(LinearLayout.VERTICAL);
			TabWidget tabs = new TabWidget(this.context);
			tabs.setId(android.R.id.tabs);
			tabs.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			tabHostLayout.addView(tabs);
			FrameLayout tabsContent = new FrameLayout(this.context);
			tabsContent.setId(android.R.id.tabcontent);
			tabHostLayout.addView(tabsContent);
			((TabHost) childView).addView(tabHostLayout);

		}
		return childView;
	}

	/**
	 * Same scaling as placeView, but it gives the child LinearLayout params and adds it to the
	 * given LinearLayout, using this layout's scaleBase and designWidth.
	 */
	public final <T extends View> T placeInLinear(LinearLayout linearLayout, T childView, int width, int height) {
		this.nextViewId++;
		childView.setId(nextViewId);
		childView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		if (width != LayoutParams.FILL_PARENT && width != LayoutParams.WRAP_CONTENT) {
			childView.getLayoutParams().width = (int) ((float) (scaleBase * width) / (float) designWidth + 0.5f);
		}
		if (height != LayoutParams.FILL_PARENT && height != LayoutParams.WRAP_CONTENT) {
			childView.getLayoutParams().height = (int) ((float) (scaleBase * height) / (float) designWidth + 0.5f);
		}
		linearLayout.addView(childView, childView.getLayoutParams());
		return childView;
	}

	/**
	 * Nests a new inner ScaledRelativeLayout in a LinearLayout inside the given
	 * HorizontalScrollView and returns it for the caller to fill. The width is always 2880 design
	 * units, which is 4860 px on a 1080 px screen at the 640 default. The inner layout scales by
	 * its own defaults, not by this layout's settings.
	 */
	public final ScaledRelativeLayout wrapInScrollView(HorizontalScrollView scrollView, int height) {
		this.nextViewId++;
		ScaledRelativeLayout innerLayout = new ScaledRelativeLayout(scrollView.getContext());
		innerLayout.setId(nextViewId);
		innerLayout.setLayoutParams(new RelativeLayout.LayoutParams(2880, height));
		LinearLayout linearLayout = new LinearLayout(this.context);
		linearLayout.setLayoutParams(new RelativeLayout.LayoutParams(2880, height));
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		scrollView.setLayoutParams(new RelativeLayout.LayoutParams(2880, height));
		int customWidth = (int) ((float) (scaleBase * 2880) / (float) designWidth + 0.5f);
		scrollView.getLayoutParams().width = customWidth;
		linearLayout.getLayoutParams().width = customWidth;
		innerLayout.getLayoutParams().width = customWidth;
		// When the height is a sentinel, all three views keep that sentinel as their height.
		if (height != LayoutParams.FILL_PARENT && height != LayoutParams.WRAP_CONTENT) {
			int customHeight = (int) ((float) (scaleBase * height) / (float) designWidth + 0.5f);
			scrollView.getLayoutParams().height = customHeight;
			linearLayout.getLayoutParams().height = customHeight;
			innerLayout.getLayoutParams().height = customHeight;
		}
		linearLayout.addView(innerLayout);
		scrollView.addView(linearLayout, linearLayout.getLayoutParams());
		this.addView(scrollView, scrollView.getLayoutParams());
		return innerLayout;
	}

	/**
	 * Vertical variant: the caller supplies the inner layout, and this method wraps it in a
	 * LinearLayout and a new ScrollView and adds that stack to this layout. The id comes from this
	 * layout's counter.
	 */
	public final ScaledRelativeLayout wrapInScrollView(ScaledRelativeLayout innerView, int width, int height) {
		this.nextViewId++;
		innerView.setId(nextViewId);
		innerView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
		LinearLayout linearLayout = new LinearLayout(this.context);
		linearLayout.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
		ScrollView scrollView = new ScrollView(this.context);
		scrollView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
		if (width != LayoutParams.FILL_PARENT && width != LayoutParams.WRAP_CONTENT) {
			int customWidth = (int) ((float) (scaleBase * width) / (float) designWidth + 0.5f);
			scrollView.getLayoutParams().width = customWidth;
			linearLayout.getLayoutParams().width = customWidth;
			innerView.getLayoutParams().width = customWidth;
		}
		if (height != LayoutParams.FILL_PARENT && height != LayoutParams.WRAP_CONTENT) {
			int customHeight = (int) ((float) (scaleBase * height) / (float) designWidth + 0.5f);
			scrollView.getLayoutParams().height = customHeight;
			linearLayout.getLayoutParams().height = customHeight;
			innerView.getLayoutParams().height = customHeight;
		}
		linearLayout.addView(innerView);
		scrollView.addView(linearLayout);
		this.addView(scrollView);
		return innerView;
	}

	/**
	 * Passes -1 for both picture sizes, so designWidth stays as it is and only scaleBase can
	 * change.
	 */
	public void setDatum(int customScaleMode) {
		this.updateScreenSize(-1, -1, customScaleMode);
	}

	/**
	 * With the default mode of 1, this only refreshes screenWidth and screenHeight and leaves
	 * scaleBase alone.
	 */
	public final void initScaling() {
		setDatum(sDefaultScaleMode);
	}

	/**
	 * Adds a spacer sized spareWidth by spareHeight, then places the child below it and to its
	 * right, so the spacer's size acts as the child's top and left offset. The spacer's sizes are
	 * always scaled, so they must be given in design units.
	 */
	public final <T extends View> T placeViewWithWrapper(T childView, int spareWidth, int spareHeight, int width, int height) {
		this.nextViewId++;
		View spare = new View(context);
		spare.setId(this.nextViewId);
		spare.setLayoutParams(new RelativeLayout.LayoutParams((int) ((float) (scaleBase * spareWidth) / (float) designWidth + 0.5f), (int) ((float) (scaleBase * spareHeight) / (float) designWidth + 0.5f)));
		this.addView(spare);
		this.nextViewId++;
		childView.setId(nextViewId);
		pairedViews.put(childView, spare);
		childView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
		if (width != LayoutParams.FILL_PARENT && width != LayoutParams.WRAP_CONTENT) {
			childView.getLayoutParams().width = (int) ((float) (scaleBase * width) / (float) designWidth + 0.5f);
		}
		if (height != LayoutParams.FILL_PARENT && height != LayoutParams.WRAP_CONTENT) {
			childView.getLayoutParams().height = (int) ((float) (scaleBase * height) / (float) designWidth + 0.5f);
		}
		((RelativeLayout.LayoutParams) childView.getLayoutParams()).addRule(BELOW, spare.getId());
		((RelativeLayout.LayoutParams) childView.getLayoutParams()).addRule(RIGHT_OF, spare.getId());
		this.addView(childView, childView.getLayoutParams());
		if (childView.getClass().equals(TabHost.class)) {
			LinearLayout tabHostLayout = new LinearLayout(this.context);
			tabHostLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			tabHostLayout.setOrientation(LinearLayout.VERTICAL);
			TabWidget tabs = new TabWidget(this.context);
			tabs.setId(android.R.id.tabs);
			tabs.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			tabHostLayout.addView(tabs);
			FrameLayout tabsContent = new FrameLayout(this.context);
			tabsContent.setId(android.R.id.tabcontent);
			tabHostLayout.addView(tabsContent);
			((TabHost) childView).addView(tabHostLayout);
		}
		return childView;
	}

	/**
	 * These three setters change existing params in place or create plain ViewGroup params, and
	 * they do not request a layout themselves.
	 */
	public final void setWrapContent() {
		if (this.getLayoutParams() != null) {
			this.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
			this.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
		} else {
			this.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	public final void setFullScreen() {
		if (this.getLayoutParams() != null) {
			this.getLayoutParams().width = LayoutParams.FILL_PARENT;
			this.getLayoutParams().height = LayoutParams.FILL_PARENT;
		} else {
			this.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		}
	}

	public final void setFullWidth() {
		if (this.getLayoutParams() != null) {
			this.getLayoutParams().width = LayoutParams.FILL_PARENT;
			this.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
		} else {
			this.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * childView's parent must be a ScaledRelativeLayout, or the cast fails. The spacer map and id
	 * counter come from that parent, but the scale and context come from this layout. The child's
	 * params are replaced, so earlier rules and margins are lost and only the spacer rules remain.
	 */
	public final void setWrappedSize(View childView, int spareWidth, int spareHeight, int width, int height) {
		if (childView != null) {
			ScaledRelativeLayout parent = (ScaledRelativeLayout) 
					childView.getParent();
			View spare = parent.pairedViews.get(childView);
			if (spare == null) {
				parent.nextViewId++;
				spare = new View(this.context);
				spare.setId(parent.nextViewId);
				spare.setLayoutParams(new RelativeLayout.LayoutParams((int) ((float) (scaleBase * spareWidth) / (float) designWidth + 0.5f), (int) ((float) (scaleBase * spareHeight) / (float) designWidth + 0.5f)));
				// The spacer is inserted at the child's index so it comes before the child; if the
				// child is not found, it goes to index 0.
				int childIndex = 0;
				for (int i = 0; i < parent.getChildCount(); i++) {

					if (parent.getChildAt(i).equals(childView)) {
						childIndex = i;
						break;
					}
				}
				parent.addView(spare, childIndex);
				parent.pairedViews.put(childView, spare);
			} else {
				spare.getLayoutParams().width = (int) ((float) (scaleBase * spareWidth) / (float) designWidth + 0.5f);
				spare.getLayoutParams().height = (int) ((float) (scaleBase * spareHeight) / (float) designWidth + 0.5f);
			}
			childView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
			childView.getLayoutParams().width = width;
			childView.getLayoutParams().height = height;
			if (width != LayoutParams.FILL_PARENT && width != LayoutParams.WRAP_CONTENT) {
				childView.getLayoutParams().width = (int) ((float) (scaleBase * width) / (float) designWidth + 0.5f);
			}
			if (height != LayoutParams.FILL_PARENT && height != LayoutParams.WRAP_CONTENT) {
				childView.getLayoutParams().height = (int) ((float) (scaleBase * height) / (float) designWidth + 0.5f);
			}
			((RelativeLayout.LayoutParams) childView.getLayoutParams()).addRule(BELOW, spare.getId());
			((RelativeLayout.LayoutParams) childView.getLayoutParams()).addRule(RIGHT_OF, spare.getId());
			// The relayout is requested on this layout, not on the child's parent.
			this.requestLayout();
		}
	}

	/**
	 * Each side is scaled separately with the usual rounding; for example 10 units on a 1080 px
	 * screen with designWidth 640 gives 17 px.
	 */
	public final void setScaledPadding(View childView, int left, int top, int right, int bottom) {
		childView.setPadding((int) ((float) (scaleBase * (left)) / (float) designWidth + 0.5f), (int) ((float) (scaleBase * (top)) / (float) designWidth + 0.5f), (int) ((float) (scaleBase * (right)) / (float) designWidth + 0.5f), (int) ((float) (scaleBase * (bottom)) / (float) designWidth + 0.5f));
	}

	/**
	 * The child must already hold RelativeLayout params, for example from placeView, or the cast
	 * fails.
	 */
	public final void setScaledMargins(View childView, int left, int top, int right, int bottom) {
		((RelativeLayout.LayoutParams) childView.getLayoutParams()).setMargins((int) ((float) (scaleBase * (left)) / (float) designWidth + 0.5f), (int) ((float) (scaleBase * (top)) / (float) designWidth + 0.5f), (int) ((float) (scaleBase * (right)) / (float) designWidth + 0.5f), (int) ((float) (scaleBase * (bottom)) / (float) designWidth + 0.5f));
	}

	/**
	 * Full width with a scaled height. Because resetLayoutParams replaces the params, any earlier
	 * rules are cleared.
	 */
	public final void setFixedHeight(View childView, int height) {
		this.resetLayoutParams(childView, LayoutParams.FILL_PARENT, height, null);
	}

	/**
	 * Builds new params, so earlier rules and margins are dropped before the given absolute rules
	 * are added.
	 */
	private void resetLayoutParams(View childView, int width, int height, int rules[]) {
		if (childView != null) {
			childView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
			if (width == LayoutParams.FILL_PARENT || width == LayoutParams.WRAP_CONTENT) {
				// do nothing
			} else {
				childView.getLayoutParams().width = (int) ((float) (scaleBase * (width)) / (float) designWidth + 0.5f);
			}
			if (height != LayoutParams.FILL_PARENT && height != LayoutParams.WRAP_CONTENT) {
				childView.getLayoutParams().height = (int) ((float) (scaleBase * height) / (float) designWidth + 0.5f);
			}
			if (rules != null) {
				for (int i = 0; i < rules.length; i++) {
					((RelativeLayout.LayoutParams) childView.getLayoutParams()).addRule(rules[i]);
				}
			}
			this.requestLayout();
		}
	}

	/**
	 * Fixed size of 84 by 88 design units; at 1080 px and designWidth 640 that is 142 by 149 px.
	 */
	public final void setRulesWithSize(View childView, int navRules[]) {
		this.resetLayoutParams(childView, 84, 88, navRules);
	}

	/**
	 * Reads the display again on each call, so the values follow rotation. A size of -1 keeps the
	 * current designWidth, and other modes only refresh the screen size. In mode 4097 picHeight is
	 * stored in designWidth, so a 1920 px high screen with picHeight 960 doubles every size.
	 */
	public final void updateScreenSize(int picWidth, int picHeight, int scaleMode) {
		((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
		this.screenWidth = displayMetrics.widthPixels;
		this.screenHeight = displayMetrics.heightPixels;
		// 4096 scales against the screen width, 4097 against the screen height
		if (scaleMode == 4096) {
			scaleBase = screenWidth;
			if (picWidth != -1) {
				this.designWidth = picWidth;
			}
		} else if (scaleMode == 4097) {
			scaleBase = screenHeight;
			if (picHeight != -1) {
				this.designWidth = picHeight;
			}
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * At this point getWidth() and getHeight() already equal w and h; only the width is passed to
	 * the listener.
	 */
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.viewWidth = getWidth();
		this.viewHeight = getHeight();
		if (sizeListener != null) {
			sizeListener.onWidthChanged(w);
		}
	}

	/**
	 * Sets designWidth to picWidth; views placed earlier keep their old pixel sizes.
	 */
	public void setPicSize(int picWidth) {
		// scale against the screen width
		this.updateScreenSize(picWidth, -1, 4096);
	}

	/**
	 * Replaces any earlier listener, and passing null stops the callbacks.
	 */
	public void setOnSizedChangedListener(SizeChangedListener listener) {
		this.sizeListener = listener;
	}
}
