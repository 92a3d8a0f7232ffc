/*
 * Adapts a list item click to DialogInterface.OnClickListener, passing the ListViewDialog and the
 * clicked position as the which argument. With a null listener, taps do nothing.
 */
package the.nuntius.ui.dialog;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

final class ListViewItemClickListener implements AdapterView.OnItemClickListener {
	final ListViewDialog dialog;
	final DialogInterface.OnClickListener listener;

	ListViewItemClickListener(ListViewDialog dialog,
			DialogInterface.OnClickListener listener) {
		this.dialog = dialog;
		this.listener = listener;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (listener != null) {
			listener.onClick(dialog, position);
		}
	}
}
