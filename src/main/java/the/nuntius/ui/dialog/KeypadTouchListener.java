/*
 * Turns touches on the keypad panel into key presses. A press picks the key whose cell in a 3 by 4
 * grid holds the touch point and lights its highlight. The release hides every highlight and
 * passes that key to the owner's keyListener. Because the key is fixed on press, where the finger
 * lifts does not matter.
 */
package the.nuntius.ui.dialog;

import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.Iterator;

final class KeypadTouchListener implements View.OnTouchListener {
	final PinKeypadView owner;
    /**
     * Key picked by the latest press, or -99 if that press hit none; only the next press resets
     * it.
     */
    private int pressedKey;

    KeypadTouchListener(PinKeypadView keypad) {
    	owner = keypad;
        pressedKey = -99;
    }

    /**
     * Walks owner.pinViews, showing the entry at position index and hiding the rest; digit
     * highlights sit at positions 0 to 9, so a digit is its own position. -1 matches no position,
     * so it only shows highlightBack and leaves the rest unchanged, while -99 matches none and
     * hides all.
     */
    private void highlightKey(int index) {
        Iterator<ImageView> iterator = owner.pinViews.iterator();
        do {
            if (!iterator.hasNext())
                break;
            ImageView highlight = iterator.next();
            if (owner.pinViews.indexOf(highlight) == index) {
                highlight.setVisibility(View.VISIBLE);
            } else if (index == -1) {
            	owner.highlightBack.setVisibility(View.VISIBLE);
            } else {
                highlight.setVisibility(View.GONE);
            }
        } while (true);
    }

    // maps the touch point onto the 3x4 key grid; -1 is the back key, -99 no key
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            	pressedKey = -99;
                // Edges use integer division, e.g. a 640 by 594 view has column edges 213 and 426
                // and row edges 148, 297 and 445, so a touch at (300, 500) is key 0.
                if (new RectF(0.0F, 0.0F, view.getWidth() / 3, view.getHeight() / 4).contains(event.getX(), event.getY())) {
                    pressedKey = 1;
                } else if (new RectF(view.getWidth() / 3, 0.0F, 2 * view.getWidth() / 3, view.getHeight() / 4).contains(event.getX(), event.getY())) {
                    pressedKey = 2;
                } else if (new RectF(2 * view.getWidth() / 3, 0.0F, view.getWidth(), view.getHeight() / 4).contains(event.getX(), event.getY())) {
                    pressedKey = 3;
                } else if (new RectF(0.0F, view.getHeight() / 4, view.getWidth() / 3, 2 * view.getHeight() / 4).contains(event.getX(), event.getY())) {
                    pressedKey = 4;
                } else if (new RectF(view.getWidth() / 3, view.getHeight() / 4, 2 * view.getWidth() / 3, 2 * view.getHeight() / 4).contains(event.getX(), event.getY())) {
                    pressedKey = 5;
                } else if (new RectF(2 * view.getWidth() / 3, view.getHeight() / 4, view.getWidth(), 2 * view.getHeight() / 4).contains(event.getX(), event.getY())) {
                    pressedKey = 6;
                } else if (new RectF(0.0F, 2 * view.getHeight() / 4, view.getWidth() / 3, 3 * view.getHeight() / 4).contains(event.getX(), event.getY())) {
                    pressedKey = 7;
                } else if (new RectF(view.getWidth() / 3, 2 * view.getHeight() / 4, 2 * view.getWidth() / 3, 3 * view.getHeight() / 4).contains(event.getX(), event.getY())) {
                    pressedKey = 8;
                } else if (new RectF(2 * view.getWidth() / 3, 2 * view.getHeight() / 4, view.getWidth(), 3 * view.getHeight() / 4).contains(event.getX(), event.getY())) {
                    pressedKey = 9;
                } else if (new RectF(view.getWidth() / 3, 3 * view.getHeight() / 4, 2 * view.getWidth() / 3, view.getHeight()).contains(event.getX(), event.getY())) {
                    pressedKey = 0;
                } else if (new RectF(2 * view.getWidth() / 3, 3 * view.getHeight() / 4, view.getWidth(), view.getHeight()).contains(event.getX(), event.getY())) {
                    pressedKey = -1;
                }
                // A press in no key cell, such as the bottom-left one, keeps -99, which
                // highlightKey treats as hiding every highlight.
                highlightKey(pressedKey);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            	highlightKey(-99);
                if (owner.keyListener != null && pressedKey != -99)
                	owner.keyListener.onKeyPress(pressedKey);
        }
        // Returning true claims the gesture, so the panel goes on to receive the ACTION_UP that
        // reports the key.
        return true;
    }
}
