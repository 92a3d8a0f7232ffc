/*
 * A line-height span that adds 10 pixels of room above the text of each line it covers.
 */
package the.nuntius.ui;

import android.graphics.Paint;
import android.text.style.LineHeightSpan;

final class ExtraAscentSpan implements LineHeightSpan {
    final MessageListItem item;

    ExtraAscentSpan(MessageListItem messageListItem) {
        this.item = messageListItem;
    }

    @Override
    public final void chooseHeight(CharSequence text, int start, int end, int spanstartv, int lineHeight, Paint.FontMetricsInt fontMetricsInt) {
        // Ascent is negative, so subtracting 10 makes it larger in size and raises the line's top.
        fontMetricsInt.ascent -= 10;
    }
}
