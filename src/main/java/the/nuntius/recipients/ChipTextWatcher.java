/*
 * After each text change, reports the chip as completed when its text ends with ',' or ';', and
 * otherwise passes the text to onTextEdited. Nothing is reported without a listener. For example,
 * "bob," completes the chip and "bob" is an edit.
 */
package the.nuntius.recipients;

import android.text.Editable;
import android.text.TextWatcher;

final class ChipTextWatcher implements TextWatcher {

	final RecipientChip chip ;

	ChipTextWatcher(RecipientChip chip){
		this.chip = chip ;
	}

	@Override
	public final void afterTextChanged(Editable s) {
		if(!s.toString().endsWith(",") && !s.toString().endsWith(";")){
			if(chip.listener != null)
				chip.listener.onTextEdited(s);
		}else{
			if(chip.listener != null)
				chip.listener.onChipCompleted(chip);
		}
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

}
