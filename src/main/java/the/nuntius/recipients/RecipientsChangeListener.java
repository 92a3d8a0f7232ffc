/*
 * Callback the recipient editor fires after chip text edits, completions and deletions.
 */
package the.nuntius.recipients;

public interface RecipientsChangeListener {
	public void onRecipientsChanged();
}
