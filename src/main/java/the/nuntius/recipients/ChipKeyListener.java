/*
 * Turns Delete key-down events in a chip's input into onChipDeleted calls. If the editor has a
 * selected chip, that chip is reported. Otherwise, if this input is empty, this chip is reported.
 */
package the.nuntius.recipients;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

final class ChipKeyListener implements View.OnKeyListener {

	final RecipientChip chip ;

	ChipKeyListener(RecipientChip chip){
		this.chip = chip ;
	}

	@Override public final boolean onKey(View v, int keyCode, KeyEvent event) {
		if(event.getAction() == KeyEvent.ACTION_DOWN) {
			EditText editTextView = (EditText) v;
			RecipientChip selectedChip = chip.editor.getSelectedRecipientChip();

			if((keyCode == KeyEvent.KEYCODE_DEL) && (selectedChip != null)){
				if(chip.listener != null){
					chip.listener.onChipDeleted(selectedChip);
				}
			} else if((keyCode == KeyEvent.KEYCODE_DEL) && TextUtils.isEmpty(editTextView.getText().toString())){
				if(chip.listener != null) chip.listener.onChipDeleted(chip);
			}
		}

		// Always false, so the key event still reaches the EditText and its normal handling runs.
		return false;
	}

}
