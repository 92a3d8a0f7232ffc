/*
 * Full-screen PIN view built in code: a message and four slot images are centred in the space
 * above a 3 by 4 keypad. The keypad rests on a hidden strip of two panels, and a notice bar shares
 * the bottom edge with that strip. Sizes passed to the ScaledRelativeLayout helpers use -1 and -2,
 * the values of LayoutParams.MATCH_PARENT and WRAP_CONTENT. The view does not interpret keys
 * itself: KeypadTouchListener on keypadPanel turns touches into presses for keyListener. PinEntry
 * writes messageView and the slots, and VerifyPinDialog wires the strip panels.
 */
package the.nuntius.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import com.evberia.developmode.layout.ScaledRelativeLayout;
import the.nuntius.R;
import the.nuntius.ui.widget.EdgeMatchImageView;
import the.nuntius.ui.widget.SizeFitTextView;
import the.nuntius.ui.widget.SizeableTextView;

public final class PinKeypadView extends ScaledRelativeLayout {
	
    /**
     * Read by KeypadTouchListener on each release; while null, releases report nothing. PinEntry
     * sets it to a PinKeyHandler.
     */
    KeyPressListener keyListener;
    
    /**
     * Bottom notice bar; subpinPanel, added after it on the same bottom edge, is drawn over it
     * once made visible.
     */
    public SizeFitTextView notice;
    
    /**
     * Strip holding retryPanel and initPanel. It starts INVISIBLE rather than GONE, so it keeps
     * its height and keypadPanel above it does not move when VerifyPinListener shows it after
     * failed attempts.
     */
    public ScaledRelativeLayout subpinPanel;
    /**
     * Left panel of the strip; VerifyPinDialog gives it a click listener that calls
     * onForgotRequested and hides the dialog.
     */
    public ScaledRelativeLayout retryPanel;
    /**
     * Right panel; VerifyPinDialog makes its click call onChangeRequested.
     */
    public ScaledRelativeLayout initPanel;
    
    /**
     * Keypad area; its touch listener decides which key was hit from thirds of its width and
     * quarters of its height, not from the key views.
     */
    public ScaledRelativeLayout keypadPanel;
    
    private EdgeMatchImageView key0;
    private EdgeMatchImageView key1;
    private EdgeMatchImageView key2;
    private EdgeMatchImageView key3;
    private EdgeMatchImageView key4;
    private EdgeMatchImageView key5;
    private EdgeMatchImageView key6;
    private EdgeMatchImageView key7;
    private EdgeMatchImageView key8;
    private EdgeMatchImageView key9;
    private EdgeMatchImageView keyBack;

    /**
     * Press highlights, one per key, hidden until KeypadTouchListener shows the one under the
     * finger.
     */
    private ImageView highlight0;
    private ImageView highlight1;
    private ImageView highlight2;
    private ImageView highlight3;
    private ImageView highlight4;
    private ImageView highlight5;
    private ImageView highlight6;
    private ImageView highlight7;
    private ImageView highlight8;
    private ImageView highlight9;
    
    /**
     * Highlights in digit order 0 to 9 followed by highlightBack, so a digit is also its position;
     * KeypadTouchListener depends on that order.
     */
    ArrayList<ImageView> pinViews = new ArrayList<ImageView>();
    
    /**
     * Back-key highlight, last in pinViews; package-visible because KeypadTouchListener shows it
     * directly for key -1.
     */
    ImageView highlightBack;
    
    /**
     * Fills the full width and whatever height is left above keypadPanel, and centres the message
     * and slots in it.
     */
    public ScaledRelativeLayout contentPanel;
    
    /**
     * Prompt text, set together with its colour by PinEntry.setMessage.
     */
    public SizeableTextView messageView;
    /**
     * Slot images from left to right. For n digits PinEntry sets the first n to pin_input and
     * clears the others with resource 0, while the pin_empty background stays.
     */
    public ImageView pinSlot1;
    public ImageView pinSlot2;
    public ImageView pinSlot3;
    public ImageView pinSlot4;

    public final void setOnKeypadClickListener(KeyPressListener listener) {
        this.keyListener = listener;
    }

    public PinKeypadView(Context context) {
        super(context);
        setFullScreen();
        
        this.setBackgroundColor(0xff627387);
        
        notice = (SizeFitTextView) placeView(new SizeFitTextView(context), -1, 92, new int[]{RelativeLayout.ALIGN_PARENT_BOTTOM});
        notice.setGravity(Gravity.CENTER);
        // Text size is 34% of the layout height with integer division, e.g. a height of 92 px
        // gives 31 px.
        notice.setTextSizeFitPx(notice.getLayoutParams().height * 34 / 100);
        notice.setText(R.string.__set_subpin_notice);
        notice.setTextColor(0xffaab8cc);
        notice.setBackgroundColor(0xff556374);
        notice.setLineSpacing(4f, 1f);
        setScaledPadding(notice, 70, 0, 70, 0);
    	
    	subpinPanel = (ScaledRelativeLayout) placeView(new ScaledRelativeLayout(context), -1, -2, new int[]{RelativeLayout.ALIGN_PARENT_BOTTOM});
    	subpinPanel.setBackgroundColor(0xffffffff);
    	subpinPanel.setVisibility(View.INVISIBLE);
    	
    	// Both strip panels are 320 wide and aligned to opposite sides, with the 1 by 30 divider
    	// centred between them.
    	retryPanel = (ScaledRelativeLayout) subpinPanel.placeView(new ScaledRelativeLayout(context), 320, 92, new int[]{RelativeLayout.ALIGN_PARENT_LEFT});
    	retryPanel.setBackgroundColor(Color.TRANSPARENT);
    	{    	
            SizeFitTextView retryText =	(SizeFitTextView) retryPanel.placeViewWithWrapper(new SizeFitTextView(context), 0, 22, -1, 46);
            retryText.setGravity(Gravity.CENTER);
            retryText.setTextSizeFitPx(retryText.getLayoutParams().height);
            retryText.setText(R.string.__forgot_subpin_error_retry);
            retryText.setTextColor(0xff888888);
    	}
    	
    	initPanel = (ScaledRelativeLayout) subpinPanel.placeView(new ScaledRelativeLayout(context), 320, 92, new int[]{RelativeLayout.ALIGN_PARENT_RIGHT});
    	initPanel.setBackgroundColor(Color.TRANSPARENT);
    	{    	
            SizeFitTextView initText =	(SizeFitTextView) initPanel.placeViewWithWrapper(new SizeFitTextView(context), 0, 22, -1, 46);
            initText.setGravity(Gravity.CENTER);
            initText.setTextSizeFitPx(initText.getLayoutParams().height);
            initText.setText(R.string.__forgot_subpin_error_initialize);
            initText.setTextColor(0xffff7c7c);
    	}
    	
    	Button divider = (Button)subpinPanel.placeView(new Button(context), 1, 30, new int[]{RelativeLayout.CENTER_IN_PARENT});
    	divider.setBackgroundColor(0xff888888);
        
        // Centred horizontally and placed directly above subpinPanel, so the keypad sits on the
        // strip whether or not the strip is visible.
        keypadPanel = (ScaledRelativeLayout) placeView(new ScaledRelativeLayout(context), 640, 594, new int[]{RelativeLayout.CENTER_HORIZONTAL}, subpinPanel, new int[]{RelativeLayout.ABOVE});
        keypadPanel.updateScreenSize(640, 960, 4096);
        
        {
        	    	
        	// Each key is a highlight placed first and then a 48 by 48 holder with the glyph
        	// centred in it, so the glyph is drawn over its highlight. With the numbers read as
        	// left, top, width and height, each holder starts 41 in from its 130 by 130 highlight,
        	// and (130 - 48) / 2 = 41 centres it. Highlight columns start at 71, 256 and 441 and
        	// rows at 11, 161, 311 and 461. Each highlight lies inside one cell of the touch grid,
        	// e.g. 71 to 201 within the first third, 0 to 213, of the 640-wide panel.
        	highlight0 = (ImageView) keypadPanel.placeViewWithWrapper(new ImageView(context), 256, 461, 130, 130);
        	highlight0.setBackgroundResource(R.drawable.pin_onpress);
        	highlight0.setVisibility(View.GONE);
        	// Added first so it takes position 0 in pinViews, matching key 0.
        	pinViews.add(highlight0);
        	
	        ScaledRelativeLayout holder0 = (ScaledRelativeLayout) keypadPanel.placeViewWithWrapper(new ScaledRelativeLayout(context), 297, 502, 48, 48);
	        key0 = (EdgeMatchImageView) holder0.placeView(new EdgeMatchImageView(context), -2, -2, new int[]{RelativeLayout.CENTER_IN_PARENT});
	        key0.setSizeDp(26, 26);
	        key0.setImageResource(R.drawable.secret_keypad_number_0);
	        
        	// Rows run 1 to 9 from the top. Key 0 shares the bottom row with back, in the middle
        	// column, and the left cell of that row stays empty.
        	highlight1 = (ImageView) keypadPanel.placeViewWithWrapper(new ImageView(context), 71, 11, 130, 130);
        	highlight1.setBackgroundResource(R.drawable.pin_onpress);
        	highlight1.setVisibility(View.GONE);
        	pinViews.add(highlight1);

        	ScaledRelativeLayout holder1 = (ScaledRelativeLayout) keypadPanel.placeViewWithWrapper(new ScaledRelativeLayout(context), 112, 52, 48, 48);
        	key1 = (EdgeMatchImageView) holder1.placeView(new EdgeMatchImageView(context), -2, -2, new int[]{RelativeLayout.CENTER_IN_PARENT});
        	key1.setSizeDp(26, 26);
        	key1.setImageResource(R.drawable.secret_keypad_number_1);
        	
        	highlight2 = (ImageView) keypadPanel.placeViewWithWrapper(new ImageView(context), 256, 11, 130, 130);
        	highlight2.setBackgroundResource(R.drawable.pin_onpress);
        	highlight2.setVisibility(View.GONE);
        	pinViews.add(highlight2);
        	
        	ScaledRelativeLayout holder2 = (ScaledRelativeLayout) keypadPanel.placeViewWithWrapper(new ScaledRelativeLayout(context), 297, 52, 48, 48);
        	key2 = (EdgeMatchImageView) holder2.placeView(new EdgeMatchImageView(context), -2, -2, new int[]{RelativeLayout.CENTER_IN_PARENT});
        	key2.setSizeDp(26, 26);
        	key2.setImageResource(R.drawable.secret_keypad_number_2);
        	
        	highlight3 = (ImageView) keypadPanel.placeViewWithWrapper(new ImageView(context), 441, 11, 130, 130);
        	highlight3.setBackgroundResource(R.drawable.pin_onpress);
        	highlight3.setVisibility(View.GONE);
        	pinViews.add(highlight3);
        	
        	ScaledRelativeLayout holder3 = (ScaledRelativeLayout) keypadPanel.placeViewWithWrapper(new ScaledRelativeLayout(context), 482, 52, 48, 48);
        	key3 = (EdgeMatchImageView) holder3.placeView(new EdgeMatchImageView(context), -2, -2, new int[]{RelativeLayout.CENTER_IN_PARENT});
        	key3.setSizeDp(26, 26);
        	key3.setImageResource(R.drawable.secret_keypad_number_3);
        	
        	highlight4 = (ImageView) keypadPanel.placeViewWithWrapper(new ImageView(context), 71, 161, 130, 130);
        	highlight4.setBackgroundResource(R.drawable.pin_onpress);
        	highlight4.setVisibility(View.GONE);
        	pinViews.add(highlight4);
        	
        	ScaledRelativeLayout holder4 = (ScaledRelativeLayout) keypadPanel.placeViewWithWrapper(new ScaledRelativeLayout(context), 112, 202, 48, 48);
        	key4 = (EdgeMatchImageView) holder4.placeView(new EdgeMatchImageView(context), -2, -2, new int[]{RelativeLayout.CENTER_IN_PARENT});
        	key4.setSizeDp(26, 26);
        	key4.setImageResource(R.drawable.secret_keypad_number_4);
        	
        	highlight5 = (ImageView) keypadPanel.placeViewWithWrapper(new ImageView(context), 256, 161, 130, 130);
        	highlight5.setBackgroundResource(R.drawable.pin_onpress);
        	highlight5.setVisibility(View.GONE);
        	pinViews.add(highlight5);
        	
        	ScaledRelativeLayout holder5 = (ScaledRelativeLayout) keypadPanel.placeViewWithWrapper(new ScaledRelativeLayout(context), 297, 202, 48, 48);
        	key5 = (EdgeMatchImageView) holder5.placeView(new EdgeMatchImageView(context), -2, -2, new int[]{RelativeLayout.CENTER_IN_PARENT});
        	key5.setSizeDp(26, 26);
        	key5.setImageResource(R.drawable.secret_keypad_number_5);
        	
        	highlight6 = (ImageView) keypadPanel.placeViewWithWrapper(new ImageView(context), 441, 161, 130, 130);
        	highlight6.setBackgroundResource(R.drawable.pin_onpress);
        	highlight6.setVisibility(View.GONE);
        	pinViews.add(highlight6);
        	
        	ScaledRelativeLayout holder6 = (ScaledRelativeLayout) keypadPanel.placeViewWithWrapper(new ScaledRelativeLayout(context), 482, 202, 48, 48);
        	key6 = (EdgeMatchImageView) holder6.placeView(new EdgeMatchImageView(context), -2, -2, new int[]{RelativeLayout.CENTER_IN_PARENT});
        	key6.setSizeDp(26, 26);
        	key6.setImageResource(R.drawable.secret_keypad_number_6);
        	
        	highlight7 = (ImageView) keypadPanel.placeViewWithWrapper(new ImageView(context), 71, 311, 130, 130);
        	highlight7.setBackgroundResource(R.drawable.pin_onpress);
        	highlight7.setVisibility(View.GONE);
        	pinViews.add(highlight7);
        	
        	ScaledRelativeLayout holder7 = (ScaledRelativeLayout) keypadPanel.placeViewWithWrapper(new ScaledRelativeLayout(context), 112, 352, 48, 48);
        	key7 = (EdgeMatchImageView) holder7.placeView(new EdgeMatchImageView(context), -2, -2, new int[]{RelativeLayout.CENTER_IN_PARENT});
        	key7.setSizeDp(26, 26);
        	key7.setImageResource(R.drawable.secret_keypad_number_7);
        	
        	highlight8 = (ImageView) keypadPanel.placeViewWithWrapper(new ImageView(context), 256, 311, 130, 130);
        	highlight8.setBackgroundResource(R.drawable.pin_onpress);
        	highlight8.setVisibility(View.GONE);
        	pinViews.add(highlight8);
        	
        	ScaledRelativeLayout holder8 = (ScaledRelativeLayout) keypadPanel.placeViewWithWrapper(new ScaledRelativeLayout(context), 297, 352, 48, 48);
        	key8 = (EdgeMatchImageView) holder8.placeView(new EdgeMatchImageView(context), -2, -2, new int[]{RelativeLayout.CENTER_IN_PARENT});
        	key8.setSizeDp(26, 26);
        	key8.setImageResource(R.drawable.secret_keypad_number_8);
        	
        	highlight9 = (ImageView) keypadPanel.placeViewWithWrapper(new ImageView(context), 441, 311, 130, 130);
        	highlight9.setBackgroundResource(R.drawable.pin_onpress);
        	highlight9.setVisibility(View.GONE);
        	pinViews.add(highlight9);
        	
        	ScaledRelativeLayout holder9 = (ScaledRelativeLayout) keypadPanel.placeViewWithWrapper(new ScaledRelativeLayout(context), 482, 352, 48, 48);
        	key9 = (EdgeMatchImageView) holder9.placeView(new EdgeMatchImageView(context), -2, -2, new int[]{RelativeLayout.CENTER_IN_PARENT});
        	key9.setSizeDp(26, 26);
        	key9.setImageResource(R.drawable.secret_keypad_number_9);
        	
        	// Placed after highlight9 so it takes position 10 in pinViews. The separator lines
        	// added next fall in the gaps between highlight rows, e.g. y 149 lies between 141 and
        	// 161.
        	highlightBack = (ImageView) keypadPanel.placeViewWithWrapper(new ImageView(context), 441, 461, 130, 130);
        	highlightBack.setBackgroundResource(R.drawable.pin_onpress);
        	highlightBack.setVisibility(View.GONE);
        	pinViews.add(highlightBack);
        	
        	ScaledRelativeLayout holderBack = (ScaledRelativeLayout) keypadPanel.placeViewWithWrapper(new ScaledRelativeLayout(context), 482, 502, 48, 48);
        	keyBack = (EdgeMatchImageView) holderBack.placeView(new EdgeMatchImageView(context), -2, -2, new int[]{RelativeLayout.CENTER_IN_PARENT});
        	keyBack.setSizeDp(26, 26);
        	keyBack.setImageResource(R.drawable.secret_keypad_back);
        	
        	// row separator lines
        	((ImageView) keypadPanel.placeViewWithWrapper(new ImageView(context), 0,0, 640, 1)).setBackgroundColor(-8286559);
        	((ImageView) keypadPanel.placeViewWithWrapper(new ImageView(context), 0, 149, 640, 1)).setBackgroundColor(-8286559);
        	((ImageView) keypadPanel.placeViewWithWrapper(new ImageView(context), 0, 301, 640, 1)).setBackgroundColor(-8286559);
        	((ImageView) keypadPanel.placeViewWithWrapper(new ImageView(context), 0, 452, 640, 1)).setBackgroundColor(-8286559);
        	
        }
        
        contentPanel = (ScaledRelativeLayout) placeView(new ScaledRelativeLayout(context), -1, -1, keypadPanel, new int[]{RelativeLayout.ABOVE});
        
        {
        	// The inner panel wraps the message and slot row and is centred, so both stay in the
        	// middle of the space above the keys.
        	ScaledRelativeLayout panel = (ScaledRelativeLayout) contentPanel.placeView(new ScaledRelativeLayout(context), -2, -2, new int[]{RelativeLayout.CENTER_IN_PARENT});
	        messageView = (SizeableTextView) panel.placeView(new SizeableTextView(context), -2, -2, new int[]{RelativeLayout.CENTER_HORIZONTAL});
	        messageView.setGravity(Gravity.CENTER);
	        messageView.setTextSize(16);
	        // Centred and placed below messageView, with a top margin of 30 passed to
	        // setScaledMargins.
	        LinearLayout linear = (LinearLayout) panel.placeView(new LinearLayout(context), -2, -2, new int[]{RelativeLayout.CENTER_HORIZONTAL}, messageView, new int[]{RelativeLayout.BELOW});
	        linear.setOrientation(LinearLayout.HORIZONTAL);
	        setScaledMargins(linear, 0, 30, 0, 0);
	        
	        // Each 102 by 102 slot keeps its empty background, while padding of 34 on every side
	        // leaves a 102 - 68 = 34 square for the filled image, which FIT_XY stretches to fill.
	        pinSlot1 = (ImageView) placeInLinear(linear, new ImageView(context), 102, 102);
	        pinSlot1.setBackgroundResource(R.drawable.pin_empty);
	        pinSlot1.setScaleType(ImageView.ScaleType.FIT_XY);
	        setScaledPadding(pinSlot1, 34, 34, 34, 34);
	        
	        // Spacer views 29 wide separate the slots.
	        placeInLinear(linear, new View(context), 29, 117);
	        
	        pinSlot2 = (ImageView) placeInLinear(linear, new ImageView(context), 102, 102);
	        pinSlot2.setBackgroundResource(R.drawable.pin_empty);
	        pinSlot2.setScaleType(ImageView.ScaleType.FIT_XY);
	        setScaledPadding(pinSlot2, 34, 34, 34, 34);
	        
	        placeInLinear(linear, new View(context), 29, 117);
	        
	        pinSlot3 = (ImageView) placeInLinear(linear, new ImageView(context), 102, 102);
	        pinSlot3.setBackgroundResource(R.drawable.pin_empty);
	        pinSlot3.setScaleType(ImageView.ScaleType.FIT_XY);
	        setScaledPadding(pinSlot3, 34, 34, 34, 34);
	        
	        placeInLinear(linear, new View(context), 29, 117);
	        
	        pinSlot4 = (ImageView) placeInLinear(linear, new ImageView(context), 102, 102);
	        pinSlot4.setBackgroundResource(R.drawable.pin_empty);
	        pinSlot4.setScaleType(ImageView.ScaleType.FIT_XY);
	        setScaledPadding(pinSlot4, 34, 34, 34, 34);
        }
        
        // Setting a click listener marks the root clickable, and that is what makes it consume
        // taps that miss its children instead of letting them reach the activity content
        // underneath.
        setOnClickListener(new KeypadClickListener(this));
        // Touches on keypadPanel go to this listener, which returns true, so they are consumed
        // there and never become clicks on the root.
        keypadPanel.setOnTouchListener(new KeypadTouchListener(this));
    }
}
