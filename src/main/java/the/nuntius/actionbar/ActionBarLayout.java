package the.nuntius.actionbar;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.evberia.developmode.layout.ScaledRelativeLayout;

import the.nuntius.R;

/**
 * Root layout with a fixed-height header, a body below it, and a full-size footer overlay.
 */
public final class ActionBarLayout extends ScaledRelativeLayout {

	public ActionBarView header;
	public ScaledRelativeLayout body;
	public ScaledRelativeLayout footer;
	public LinearLayout bubble;

	public ActionBarLayout(Context context) {
		super(context);

		setFullScreen();
		header = (ActionBarView) placeView(new ActionBarView(context), MATCH_PARENT, 88, new int[]{ALIGN_PARENT_TOP});
		body = (ScaledRelativeLayout) placeView(new ScaledRelativeLayout(context), MATCH_PARENT, MATCH_PARENT, header, new int[]{BELOW});
		// Footer fills the whole layout, not just the space under the body. Being added last, it
		// draws above header and body. It starts hidden.
		footer = (ScaledRelativeLayout) placeView((View) new ScaledRelativeLayout(context), MATCH_PARENT, MATCH_PARENT);
		footer.setVisibility(View.GONE);
		// Bubble is pinned to the footer's top right corner and is hidden on its own, so showing
		// the footer alone does not show it.
		bubble = (LinearLayout) footer.placeView(new LinearLayout(context), WRAP_CONTENT, WRAP_CONTENT, new int[]{ALIGN_PARENT_RIGHT, ALIGN_PARENT_TOP});
		bubble.setBackgroundResource(R.drawable.chat_over_long_bg);
		bubble.setOrientation(LinearLayout.VERTICAL);
		bubble.setVisibility(View.GONE);
		bubble.setPadding(4, 3, 3, 3);
		setScaledMargins(bubble, 0, 68, 10, 0);
	}

}
