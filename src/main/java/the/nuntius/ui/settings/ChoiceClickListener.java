/*
 * Handles a pick in the choice dialog: the tapped position indexes the row's options, whose label
 * goes into the value view and whose stored object is saved and reported to the owning fragment
 * before the dialog is dismissed.
 */
package the.nuntius.ui.settings;

import android.content.DialogInterface;
import android.view.View;

final class ChoiceClickListener implements DialogInterface.OnClickListener
{
	final RowClickListener rowClick;

	ChoiceClickListener(RowClickListener rowClick) { this.rowClick = rowClick; }
	
	@Override
	public final void onClick(DialogInterface dialog, int position)
	{
		Object preference = rowClick.options.get( position ).second;
		String displayName = rowClick.options.get( position ).first;
		rowClick.selectionView.setText( displayName );
		rowClick.selectionView.setVisibility( View.VISIBLE );
		BasePreferenceFragment.setPreference( rowClick.owner.getActivity(), rowClick.key, preference );
		rowClick.owner.onPreferenceChanged( rowClick.key, preference );
		dialog.dismiss();
	}
}
