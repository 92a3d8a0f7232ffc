package the.nuntius.actionbar;

import the.nuntius.ui2.Conversation;

/**
 * One entry of the long-press menu. A non-null title is shown instead of titleResId.
 */
public final class MenuEntry {
	public final int id;
	public final int iconResId;
	public final int titleResId;
	/**
	 * These can change after construction; the constructor leaves title, data and conversation
	 * null.
	 */
	public CharSequence title;
	public Object data;
	public Conversation conversation;

	public MenuEntry(int id, int iconResId, int titleResId) {
		this.id = id;
		this.iconResId = iconResId;
		this.titleResId = titleResId;
	}
}
