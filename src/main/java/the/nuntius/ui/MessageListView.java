/*
 * A list view that passes each new and old size to the listener set on it. The compose screen can
 * then react when the keyboard or the layout resizes the list.
 */
package the.nuntius.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The compose screen's message list; reports its size changes, e.g. when the keyboard opens.
 */
public class MessageListView extends ListView {
    private SizeChangeListener sizeChangeListener;

    public MessageListView(Context context) {
        super(context);
    }

    public MessageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSizeChangedListener(SizeChangeListener listener) {
        sizeChangeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The listener is optional. The new and old sizes are passed through unchanged after the
        // list has handled the change itself.
        if (sizeChangeListener != null) {
            sizeChangeListener.setBounds(w, h, oldw, oldh);
        }
    }
}
