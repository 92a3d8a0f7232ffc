/*
 * Plain scaled layout with the same background color as SecretEmptyView.
 */
package the.nuntius.ui.screen;

import android.content.Context;

import com.evberia.developmode.layout.ScaledRelativeLayout;

public final class BackgroundLayout extends ScaledRelativeLayout {
    public BackgroundLayout(Context c) {
        super(c);
        setBackgroundColor(0xff627387);
    }
}
