/*
 * Forwards a row click to the DialogInterface listener with the dialog and the row index fixed at
 * creation. It never dismisses, and a null listener makes clicks do nothing.
 */
package the.nuntius.ui.dialog;

import android.content.DialogInterface;
import android.view.View;

final class ListItemClickListener implements View.OnClickListener {

	final ListDialog dialog;
	final DialogInterface.OnClickListener listener;
	final int index;
	
	ListItemClickListener(ListDialog dialog, DialogInterface.OnClickListener listener, int index) {
		this.dialog = dialog;
		this.listener = listener;
		this.index = index;
	}
	
    @Override
    public final void onClick(View view) {
		if (listener != null)
			listener.onClick(dialog, index);
    }

}
