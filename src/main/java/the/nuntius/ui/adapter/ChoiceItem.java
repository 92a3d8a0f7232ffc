package the.nuntius.ui.adapter;

/**
 * One entry of a ListDialog: its text and icon.
 */
public final class ChoiceItem {
	public final String text;
	public final int iconResId;

	/**
	 * Both fields are set once here; the dialog reads them directly.
	 */
	public ChoiceItem(String text, int iconResId) {
		this.text = text;
		this.iconResId = iconResId;
	}
}
