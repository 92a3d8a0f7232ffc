package the.nuntius.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import the.nuntius.ui2.ContactCache;
import the.nuntius.ui2.RecipientList;

/**
 * Hidden text field behind the chip editor: the chip being typed is copied into it, and its
 * adapter filters the contacts by that text.
 */
public class RecipientsEditor extends AutoCompleteTextView {

    public RecipientsEditor(Context context) {
        super(context);
        // Suggestions start from the first typed character.
        setThreshold(1);
    }

    public RecipientsEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        setThreshold(1);
    }

    @Override
    public RecipientAdapter getAdapter() {
        // Fails with a ClassCastException if an adapter of another type was set.
        return (RecipientAdapter) super.getAdapter();
    }

    /**
     * Shows the numbers of the list, without filtering on them.
     */
    public void populate(RecipientList list) {
        StringBuilder text = new StringBuilder();
        for (ContactCache contact : list) {
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append(contact.getNumber());
        }
        // Passing false keeps this text from starting a filter or opening suggestions.
        setText(text, false);
    }
}
