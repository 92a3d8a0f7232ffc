/*
 * Full-screen scaled layout holding a full-size ListView that starts GONE, so the caller must show
 * it.
 */
package the.nuntius.ui.screen;

import android.content.Context;
import android.widget.ListView;

import com.evberia.developmode.layout.ScaledRelativeLayout;

public final class ListLayout extends ScaledRelativeLayout {

    public ListView listView;

    public ListLayout(Context c) {
        super(c);
        setFullScreen();
        updateScreenSize(640, 960, 4096);
        listView = (ListView) placeView(new ListView(c), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // A transparent cache color hint keeps the list from drawing a solid fill while scrolling.
        listView.setCacheColorHint(0);
        listView.setVisibility(GONE);
    }
}
