/*
 * One drawer row: a 480-by-100 holder with an icon near the left, a label to its right, an unread
 * dot at the right edge and a divider line along the bottom. The setters forward to those child
 * views, and setHighlighted switches between two fixed label colours.
 */
package the.nuntius.ui.drawer;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.evberia.developmode.layout.ScaledRelativeLayout;

import the.nuntius.R;
import the.nuntius.ui.widget.EdgeMatchImageView;
import the.nuntius.ui.widget.SizeFitTextView;

public final class MenuItemView extends ScaledRelativeLayout {

    private EdgeMatchImageView icon;

    private ImageView unreadIndicator;

    private SizeFitTextView label;

    /**
     * Package-private so DrawerMenu can hide the last row's line.
     */
    View divider;

    public MenuItemView(Context context) {
        super(context);
        final ScaledRelativeLayout holder = (ScaledRelativeLayout) placeView(
                new ScaledRelativeLayout(context), 480, 100);
        icon = (EdgeMatchImageView) holder.placeView(
                new EdgeMatchImageView(context), WRAP_CONTENT, WRAP_CONTENT, new int[]{CENTER_VERTICAL});
        icon.setSizeDp(25, 25);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setScaledMargins(icon, 49, 0, 0, 0);
        label = (SizeFitTextView) holder.placeView(new SizeFitTextView(context), WRAP_CONTENT,
                40, new int[]{CENTER_VERTICAL}, icon, new int[]{RIGHT_OF});
        label.setTextColor(0xFF444444);
        // The text size comes from the label's layout-param height, so this call must follow the
        // placeView that sets that height.
        label.setTextSizeFitPx(label.getLayoutParams().height);
        label.setGravity(Gravity.CENTER_VERTICAL);
        setScaledMargins(label, 20, 0, 0, 0);
        // Kept in an ImageView field; it starts GONE, so it takes no space until
        // setNotificationVisibility shows it.
        unreadIndicator = (EdgeMatchImageView) holder.placeView(new EdgeMatchImageView(context),
                10, 10, new int[]{ALIGN_PARENT_RIGHT, CENTER_VERTICAL});
        unreadIndicator.setImageResource(R.drawable.ic_unread_indicator);
        unreadIndicator.setScaleType(ImageView.ScaleType.FIT_CENTER);
        unreadIndicator.setVisibility(View.GONE);
        setScaledMargins(unreadIndicator, 0, 0, 43, 0);
        divider = holder.placeView(new View(context), 430, 1,
                new int[]{ALIGN_PARENT_BOTTOM, ALIGN_PARENT_RIGHT});
        // Overwrites the height in the params with a plain 1 after placement, replacing whatever
        // placeView derived from its own 1.
        divider.getLayoutParams().height = 1;
        divider.setBackgroundColor(0xFFDBE2E3);
        
    }

    public final void setText(CharSequence text) {
        label.setText(text);
    }

    public final CharSequence getText() {
        return label.getText();
    }

    public final void setImageResource(int res) {
        icon.setImageResource(res);
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE; GONE is the initial state.
     */
    public final void setNotificationVisibility(int notiVisibility) {
        unreadIndicator.setVisibility(notiVisibility);
    }
    
    public final void setTextColor(int color) {
        label.setTextColor(color);
    }
    
    /**
     * false sets 0xFF444444, the constructor's colour, not a colour set earlier through
     * setTextColor such as DrawerMenu's R.color.text_color_count.
     */
    public final void setHighlighted(boolean highlighted) {
        if (highlighted) {
            setTextColor(0xFF1DC4B3);
        }
        else {
            setTextColor(0xFF444444);
        }
    }
}
