/*
 * Builds a full-screen root view in three layers: a header of height 88 pinned to the top, a
 * content area placed below the header, and a full-size overlay added last so it covers both. The
 * overlay holds a vertical list pinned to its top-right corner. The overlay and the list both
 * start GONE, and the public fields let callers fill and reveal them.
 */
package the.nuntius.actionbar;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.evberia.developmode.layout.ScaledRelativeLayout;

import the.nuntius.R;

/**
 * Root layout with a fixed-height header (actionBarView), a body (contentContainer) below it, and a
 * full-size footer overlay (overflowScrim).
 */
public final class ActionBarLayout extends ScaledRelativeLayout {

	public ActionBarView actionBarView;
	public ScaledRelativeLayout contentContainer;
	public ScaledRelativeLayout overflowScrim;
	public LinearLayout overflowMenuList;

	public ActionBarLayout(Context context) {
		super(context);

		setFullScreen();
		// Must be placed before contentContainer, because that view's BELOW rule anchors to this
		// one.
		actionBarView = (ActionBarView) placeView(new ActionBarView(context), MATCH_PARENT, 88, new int[]{ALIGN_PARENT_TOP});
		contentContainer = (ScaledRelativeLayout) placeView(new ScaledRelativeLayout(context), MATCH_PARENT, MATCH_PARENT, actionBarView, new int[]{BELOW});
		overflowScrim = placeView(new ScaledRelativeLayout(context), MATCH_PARENT, MATCH_PARENT);
		overflowScrim.setVisibility(View.GONE);
		// The list is a child of overflowScrim, so while the overlay is GONE the list stays hidden
		// whatever its own visibility.
		overflowMenuList = (LinearLayout) overflowScrim.placeView(new LinearLayout(context), WRAP_CONTENT, WRAP_CONTENT, new int[]{ALIGN_PARENT_RIGHT, ALIGN_PARENT_TOP});
		overflowMenuList.setBackgroundResource(R.drawable.chat_over_long_bg);
		overflowMenuList.setOrientation(LinearLayout.VERTICAL);
		overflowMenuList.setVisibility(View.GONE);
		overflowMenuList.setPadding(4, 3, 3, 3);
		setScaledMargins(overflowMenuList, 0, 68, 10, 0);
	}

}
