/*
 * Builds a green button whose icon and white label sit side by side, centered as a pair. The
 * button holds a full-size root layout, which centers a wrap-content container; inside it the icon
 * is vertically centered and the label is placed to the icon's right. The setters only forward to
 * the icon or the label, so text, color, size and icon can change at any time after construction.
 */
package the.nuntius.ui.panel;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;

import the.nuntius.R;
import com.evberia.developmode.layout.ScaledRelativeLayout;
import the.nuntius.ui.widget.EdgeMatchImageView;
import the.nuntius.ui.widget.SizeFitTextView;

public final class IconTextButton extends ScaledRelativeLayout {
    private EdgeMatchImageView icon;
    private ScaledRelativeLayout root;
    private SizeFitTextView label;

    public IconTextButton(Context c) {
        super(c);
        setBackgroundResource(R.drawable.button_green);
        root = (ScaledRelativeLayout) placeView(new ScaledRelativeLayout(c),
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, new int[]{CENTER_HORIZONTAL});
        ScaledRelativeLayout container = (ScaledRelativeLayout) root.placeView(new ScaledRelativeLayout(c),
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, new int[]{CENTER_IN_PARENT});
        icon = (EdgeMatchImageView) container.placeView(new EdgeMatchImageView(c),
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, new int[]{CENTER_VERTICAL});
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Right padding on the icon is the gap before the label; setIconWordingSpace reissues this
        // same call, so its value replaces the default 15.
        setScaledPadding(icon, 0, 0, 15, 0);
        label = (SizeFitTextView) container.placeView(new SizeFitTextView(c),
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, new int[]{CENTER_VERTICAL}, icon, new int[]{ RIGHT_OF });
        label.setGravity(Gravity.CENTER_HORIZONTAL);
        label.setTextSize(15.5f);
        label.setTextColor(0xffffffff);
        // A bottom padding of 3 shifts the vertically centered label slightly upward against the
        // icon.
        container.setScaledPadding(label, 0, 0, 0, 3);
    }

    public final void setIconWordingSpace(int space) {
        setScaledPadding(icon, 0, 0, space, 0);
    }

    public final void setImageResource(int resource) {
        icon.setImageResource(resource);
    }

    public final void setText(int resource) {
        label.setText(resource);
    }

    public final void setText(CharSequence text) {
        label.setText(text);
    }

    public final void setTextColor(int color) {
        label.setTextColor(color);
    }

    public final void setTextSize(float size) {
        label.setTextSize(size);
    }
}
