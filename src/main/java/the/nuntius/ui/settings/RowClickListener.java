/*
 * Click handler attached to every settings row; the mode set by the constructor picks the action.
 * Text rows flash and notify the owner; checkbox rows flip their checkbox, save the boolean and
 * notify. Choice rows open a ListViewDialog whose selection ChoiceClickListener handles through
 * this object's key, options, selectionView and owner fields.
 */
package the.nuntius.ui.settings;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import the.nuntius.ui.adapter.ChoiceAdapter;
import the.nuntius.ui.dialog.ListViewDialog;

final class RowClickListener implements View.OnClickListener
{
	private Context context;
	// 1: text row, 2: checkbox row, 3: choice row
	private int mode;
	String key;
	TextView selectionView;
	private Animation anim;
	ArrayList<Pair<String,Object>> options;


	final BasePreferenceFragment owner;

	RowClickListener( BasePreferenceFragment owner, Context context, int mode, String key, TextView selectionView)
	{
	    this.owner = owner;
	    this.context = context;
	    this.mode = mode;
	    this.key = key;
	    this.selectionView = selectionView;
	    // Fades to 30% opacity over 200 ms; without fillAfter the view returns to full opacity
	    // when it ends, giving a brief flash.
	    anim = new AlphaAnimation( 1, 0.3f );
	    anim.setDuration( 200 );
	}

	@SuppressWarnings( "unchecked" )
	RowClickListener( BasePreferenceFragment owner, Context context, String key, ArrayList<?> options, TextView selectionView )
	{
		this.owner = owner;
		this.context = context;
		this.mode = 3;
		this.key = key;
		this.selectionView = selectionView;
		anim = new AlphaAnimation( 1, 0.3f );
		anim.setDuration( 200 );
		this.options = ( ArrayList<Pair<String,Object>> ) options;
	}

	@Override
	public final void onClick( View v )
	{
		CheckBox cb;
		switch( mode )
		{
			case 1:
				v.startAnimation( anim );
				owner.onPreferenceChanged( key, null );
				break;

			case 2:
				cb = null;
				RelativeLayout rl = ( RelativeLayout ) v;
				// The last CheckBox child wins; rows built by addCheckboxRow hold exactly one.
				for( int i = 0; i < rl.getChildCount(); i++ )
					if( rl.getChildAt( i ) instanceof CheckBox )
						cb = ( CheckBox ) rl.getChildAt( i );
				cb.setChecked( !cb.isChecked() );
				// Saved before notifying, so the owner sees the new value if it reads preferences.
				BasePreferenceFragment.setPreference( owner.getActivity(), key, cb.isChecked() );
				owner.onPreferenceChanged( key, cb.isChecked() );
				break;
			case 3:
				v.startAnimation( anim );
				ArrayList<String> arrayItem = new ArrayList<String>();
				// -1 leaves no option pre-marked when the stored value matches none, for example
				// when the key was never saved.
				int selected = -1;

				for( int i = 0; i < options.size(); i++ ) {
					arrayItem.add( options.get( i ).first );
					Object value = BasePreferenceFragment.getPreference(context, key);
					if( options.get( i ).second.equals( value ) )
						selected = i;
				}
				ListViewDialog dialog = new ListViewDialog( context );
				ChoiceAdapter adapter = new ChoiceAdapter( context, arrayItem, selected );
				dialog.setItems( adapter , new ChoiceClickListener( this ));
				dialog.show();
				break;
		}
	}
}
