/*
 * Builds a full-screen translucent popup with a small top-right box holding a white title and a
 * teal subtitle beneath it. The whole content layout carries a DismissClickListener, so a tap on
 * it closes the dialog; the dialog keeps no other state and offers no other actions.
 */
package the.nuntius.ui.menu;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;

import the.nuntius.R;
import com.evberia.developmode.layout.ScaledRelativeLayout;
import the.nuntius.ui.widget.SizeFitTextView;

public final class ComposeMenuDialog extends Dialog {
    private SizeFitTextView titleView;
    private SizeFitTextView subtitleView;

    public ComposeMenuDialog(Context c) {
        // The translucent, title-less theme lets the screen behind the dialog stay visible around
        // the box.
        super(c, android.R.style.Theme_Translucent_NoTitleBar);
        ScaledRelativeLayout layout = new ScaledRelativeLayout(c);
        layout.setFullScreen();
        ScaledRelativeLayout bg = (ScaledRelativeLayout) layout.placeView(new ScaledRelativeLayout(c),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{
                        ScaledRelativeLayout.ALIGN_PARENT_TOP, ScaledRelativeLayout.ALIGN_PARENT_RIGHT });
        bg.setBackgroundResource(R.drawable.list_layer_bg);
        layout.setScaledMargins(bg, 0, 78, 20, 0);
        titleView = (SizeFitTextView) bg.placeView(new SizeFitTextView(c),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleView.setTextColor(0xffffffff);
        titleView.setText(R.string._menu_compose_new);
        titleView.setTextSize(16);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        bg.setScaledPadding(titleView, 15, 8, 15, 0);
        // Anchored to titleView with BELOW and ALIGN_LEFT, so the subtitle's left edge lines up
        // with the title's.
        subtitleView = (SizeFitTextView) bg.placeView(new SizeFitTextView(c),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, titleView, new int[]{
                        ScaledRelativeLayout.BELOW, ScaledRelativeLayout.ALIGN_LEFT });
        subtitleView.setTextColor(0xff2e8e84);
        subtitleView.setText(R.string.__menu_compose_tutorial_sub);
        subtitleView.setTextSize(12);
        subtitleView.setGravity(Gravity.CENTER_VERTICAL);
        bg.setScaledPadding(subtitleView, 15, 0, 15, 0);
        setContentView(layout);
        // The listener sits on the full-screen root, so its click area spans the whole dialog.
        layout.setOnClickListener(new DismissClickListener(this));
    }
}
