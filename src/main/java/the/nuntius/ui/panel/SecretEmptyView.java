/*
 * Full-screen empty-state panel: a graphic and title centered in the upper area, and a
 * fixed-height band along the bottom with two stacked icon buttons and a tip text. Each button's
 * click goes through its own listener class, which reads actionListener at click time and calls
 * onPrimaryAction or onSecondaryAction, so the listener can be set or replaced after construction
 * and while it is null clicks do nothing.
 */
package the.nuntius.ui.panel;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;

import the.nuntius.R;
import com.evberia.developmode.layout.ScaledRelativeLayout;
import the.nuntius.ui.widget.EdgeMatchImageView;
import the.nuntius.ui.widget.SizeableTextView;

public final class SecretEmptyView extends ScaledRelativeLayout {

    /**
     * Package-visible so FirstActionClickListener and SecondActionClickListener can read it.
     */
    ActionListener actionListener;
    private IconTextButton firstButton;
    private IconTextButton secondButton;

    public SecretEmptyView(Context c) {
        super(c);
        setFullScreen();
        setBackgroundColor(0xff627387);
        // Bottom band of height 343; the upper section is laid out above it.
        ScaledRelativeLayout buttonLayout = (ScaledRelativeLayout) placeView(
                new ScaledRelativeLayout(c), LayoutParams.MATCH_PARENT, 343,
                new int[]{CENTER_HORIZONTAL, ALIGN_PARENT_BOTTOM});
        firstButton = (IconTextButton) buttonLayout.placeView(new IconTextButton(c), 500, 87,
                new int[]{CENTER_HORIZONTAL});
        firstButton.setTextSize(16.5f);
        firstButton.setImageResource(R.drawable.secret_message_button);
        firstButton.setText(R.string.__secret_empty_add_log);
        firstButton.setIconWordingSpace(7);
        // Placed BELOW firstButton; the top margin of 28 set afterwards separates the two.
        secondButton = (IconTextButton) buttonLayout.placeView(new IconTextButton(c), 500, 87,
                new int[]{CENTER_HORIZONTAL}, firstButton, new int[]{BELOW});
        secondButton.setTextSize(16.5f);
        secondButton.setImageResource(R.drawable.secret_addnumber_button);
        secondButton.setText(R.string.__secret_empty_add_input);
        secondButton.setIconWordingSpace(7);
        setScaledMargins(secondButton, 0, 28, 0, 0);
        // With MATCH_PARENT height and BELOW secondButton, the tip area takes what remains of the
        // band under the buttons, and the tip text is centered vertically there.
        ScaledRelativeLayout tipLayout = (ScaledRelativeLayout) buttonLayout.placeView(
                new ScaledRelativeLayout(c), 500, LayoutParams.MATCH_PARENT,
                new int[]{CENTER_HORIZONTAL}, secondButton, new int[]{BELOW});
        SizeableTextView tipText = (SizeableTextView) tipLayout.placeView(new SizeableTextView(c),
                500, LayoutParams.WRAP_CONTENT, new int[]{CENTER_VERTICAL});
        tipText.setTextColor(0xffaab8cc);
        tipText.setTextSize(13);
        tipText.setText(R.string.__secret_empty_tip);
        tipText.setGravity(Gravity.CENTER_HORIZONTAL);
        tipText.setLineSpacing(2, 1);
        setScaledPadding(tipText, 0, 0, 0, 14);
        // The outer layout fills the space above the band and is not kept; the wrap-content
        // container inside it is centered, so graphic and title center as one block.
        ScaledRelativeLayout container = (ScaledRelativeLayout) ((ScaledRelativeLayout)
                placeView(new ScaledRelativeLayout(c), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                        buttonLayout, new int[]{ABOVE})).placeView(new ScaledRelativeLayout(c),
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, new int[]{CENTER_IN_PARENT});
        EdgeMatchImageView graphic = (EdgeMatchImageView) container.placeView(
                new EdgeMatchImageView(c), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, new int[]{CENTER_HORIZONTAL});
        graphic.setSizeDp(150, 150);
        graphic.setScaleType(ImageView.ScaleType.FIT_CENTER);
        graphic.setImageResource(R.drawable.secret_detective_graphic);
        // Placed BELOW the graphic with a fixed width of 500, so a long title wraps onto more
        // lines.
        SizeableTextView label = (SizeableTextView) container.placeView(new SizeableTextView(c),
                500, LayoutParams.WRAP_CONTENT, new int[]{CENTER_HORIZONTAL}, graphic, new int[]{BELOW});
        label.setTextColor(0xff3b4654);
        label.setTextSize(19);
        label.setText(R.string.__secret_empty_title);
        label.setGravity(Gravity.CENTER);
        label.setLineSpacing(8, 1);
        firstButton.setOnClickListener(new FirstActionClickListener(this));
        secondButton.setOnClickListener(new SecondActionClickListener(this));
    }

    public final void setOnActionClickListener(ActionListener l) {
        actionListener = l;
    }
}
