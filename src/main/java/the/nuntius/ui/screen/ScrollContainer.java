/*
 * White panel holding a full-size vertical ScrollView whose only child is the public LinearLayout
 * content; callers add rows to content and they scroll as one column.
 */
package the.nuntius.ui.screen;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

public final class ScrollContainer extends RelativeLayout {

    public LinearLayout content;

    public ScrollContainer(Context c) {
        super(c);
        setBackgroundColor(0xffffffff);
        ScrollView sv = new ScrollView(c);
        sv.setId(0x1003);
        sv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(sv);
        content = new LinearLayout(c);
        // FrameLayout params are used because ScrollView lays out its child as a FrameLayout.
        content.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        content.setOrientation(LinearLayout.VERTICAL);
        sv.addView(content);
    }
}
