/*
 * Focuses the tapped chip label and toggles it: a selected chip is deselected, otherwise every
 * chip in the editor is deselected and this one is selected.
 */
package the.nuntius.recipients;

import android.view.View;

final class ChipClickListener implements View.OnClickListener {

	final RecipientChip chip ;

	ChipClickListener(RecipientChip chip){
		this.chip = chip ;
	}

	@Override public final void onClick(View v) {
		chip.label.requestFocus();
		if(chip.isChipSelected()){
			chip.deselect();
		}else{
			chip.editor.deselectAllChips();
			chip.select();
		}
	}
}
