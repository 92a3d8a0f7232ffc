package the.nuntius.recipients;

import android.text.Editable;

/** These listeners are alerted when the text of a recipient chip is entered or edited. */
public interface ChipEditListener {

	/** Called whenever the text changes and does not end with a separator. */
	void onTextEdited(Editable e);

	/** Called when the text ends with a separator (',' or ';'). */
	void onChipCompleted(RecipientChip chip);

	/** Called when the user initiates a delete event on a chip. */
	void onChipDeleted(RecipientChip chip);
}
