/*
 * Builds a settings screen in code. onCreateView creates a ScrollContainer, then the subclass's
 * buildContent calls addHeader and the add*Row methods, each appending a RelativeLayout row and a
 * one-pixel divider to container.content. Rows read their initial state from the default
 * SharedPreferences and attach a RowClickListener, which saves changes through setPreference and
 * reports them via onPreferenceChanged. Text and checkbox row views are kept in the rows map so
 * updateRow, updateRowState, setRowEnabled and getRow can find them later; row methods need
 * container to be set first.
 */
package the.nuntius.ui.settings;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import the.nuntius.R;
import the.nuntius.util.DisplayUtils;
import the.nuntius.ui.screen.ScrollContainer;
import the.nuntius.ui.widget.SizeableTextView;

public abstract class BasePreferenceFragment extends BaseFragment
{
	public static Object getPreference( Context context, String key )
	{
		// Returns the raw stored object (Boolean, Integer, String and so on) or null when the key
		// is absent, so callers can compare it with equals against option values.
		return PreferenceManager.getDefaultSharedPreferences( context ).contains(  key )?PreferenceManager.getDefaultSharedPreferences( context ).getAll().get( key ):null;
	}


	/**
	 * Only Boolean, Integer, Float, String and Long values are written; any other type, including
	 * null, is ignored. commit writes synchronously, so the value is stored before the caller goes
	 * on to notify the fragment.
	 */
	public static void setPreference( Context context, String key, Object value )
	{
		if( value instanceof Boolean )
			PreferenceManager.getDefaultSharedPreferences( context ).edit().putBoolean( key, ( Boolean )value ).commit(  );
		else if( value instanceof Integer )
			PreferenceManager.getDefaultSharedPreferences( context ).edit().putInt( key, ( Integer )value ).commit(  );
		else if( value instanceof Float )
			PreferenceManager.getDefaultSharedPreferences( context ).edit().putFloat( key, ( Float )value ).commit(  );
		else if( value instanceof String )
			PreferenceManager.getDefaultSharedPreferences( context ).edit().putString( key, ( String )value ).commit(  );
		else if( value instanceof Long )
			PreferenceManager.getDefaultSharedPreferences( context ).edit().putLong( key, ( Long )value ).commit(  );
	}


	/**
	 * Keyed by the row key plus _1 (title), _2 (subtitle), _select (value text) or _check
	 * (checkbox); adding a second row with the same key overwrites the first row's entries.
	 */
	HashMap<String,View> rows = new HashMap<String,View>(  );
	ScrollContainer container;

	/**
	 * Called by the click listeners after a change: value is null for text rows, the new Boolean
	 * for checkbox rows and the chosen option's stored object for choice rows.
	 */
	protected abstract boolean onPreferenceChanged( String key, Object value );

	protected abstract void buildContent(  );


	/**
	 * Converts a size designed for a 640-pixel-wide screen to the current width, multiplying
	 * before dividing to keep precision; on a 1080-pixel screen scale(33) = 1080*33/640 = 55 after
	 * integer truncation.
	 */
	final int scale( int px )
	{
		return DisplayUtils.getScreenWidth( getActivity() ) * px / 640;
	}


	@Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		this.container = new ScrollContainer( getActivity() );

		buildContent(  );

		return this.container;
	}


	/**
	 * Replaces the title and value text of a row built by addTextRow; the subtitle's text is not
	 * changed, it is only shown or hidden by what it already holds. An empty or null selection
	 * clears the value text.
	 */
	public final void updateRow( String key, String title, String selection )
	{
		TextView t1 = ( TextView )rows.get( key + "_1" );
		TextView t2 = ( TextView )rows.get( key + "_2" );
		TextView sel = ( TextView )rows.get( key + "_select" );
		if( t1 != null ) t1.setText( Html.fromHtml( title ) );
		if( t2 != null ) if( TextUtils.isEmpty( t2.getText() ) ) { t2.setText( null ); t2.setVisibility( View.GONE ); } else { t2.setVisibility( View.VISIBLE ); }
		if( TextUtils.isEmpty( selection ) ) sel.setText( null ); else sel.setText( Html.fromHtml( selection ) );
	}


	public final void addHeader( String title )
	{
		// Every row ends with a divider view, so when the last child came from a row this removes
		// that divider and the header sits directly below the row.
		if( container.content.getChildCount(  ) != 0 ) container.content.removeViewAt( container.content.getChildCount(  ) - 1 );
		SizeableTextView v = new SizeableTextView( getActivity() );
		v.setText( title );
			v.setTextColor( 0xFF818F95 );
			v.setTextSize( 15 );
		v.setPadding( scale( 33 ), scale( 11 ), scale( 33 ), scale( 13 ) );
			v.setBackgroundColor( 0xFFEDF4F5 );
		container.content.addView( v );
	}


	public final void addPreferenceRow( String key, String title )
	{
		// Any stored type is shown through toString, for example an Integer 5 appears as 5; an
		// absent key becomes an empty string, which addTextRow displays as no value.
		String value = PreferenceManager.getDefaultSharedPreferences( getActivity() ).getAll().get( key ) != null ? PreferenceManager.getDefaultSharedPreferences( getActivity() ).getAll().get( key ).toString() : null;
		addTextRow( key, title, null, value == null ? "" : value );
	}


	/**
	 * Checkbox row that shows unchecked when nothing is stored for the key.
	 */
	public final void addBasicRow( String key, String title )
	{
		addCheckboxRow( key, title, null, false ); 
	}


	public final void addCheckRow( String key, String title, boolean enabled)
	{
		addCheckboxRow( key, title, null, enabled ); 
	}


	public final void addTextRow( String key, String title, String extra, String selection )
	{
		RelativeLayout ll = new RelativeLayout( getActivity() );
			ll.setPadding( scale( 33 ), scale( 40 ), scale( 31 ), scale( 42 ) );
		container.content.addView( ll );

		TextView t1 = new SizeableTextView( getActivity() );
		// The subtitle and value view's RelativeLayout rules refer to this id; each row has its
		// own RelativeLayout, so reusing the same id in every row does not clash.
		t1.setId( 0x1001 );
			t1.setText( Html.fromHtml( title ) );
			t1.setTextColor( 0xFF333333 );
			t1.setTextSize( 18 );
		ll.addView( t1 );
		rows.put( key + "_1", t1 );
		
		TextView t2 = new SizeableTextView( getActivity() );
		    t2.setLayoutParams( new RelativeLayout.LayoutParams( scale( 490 ), LayoutParams.WRAP_CONTENT ) );
			( ( RelativeLayout.LayoutParams )t2.getLayoutParams() ).addRule( RelativeLayout.BELOW, t1.getId() );
			t2.setTextColor( 0xFF818EA1 );
			t2.setTextSize( 14 );
		ll.addView( t2 );
			// An empty extra hides the subtitle with GONE, so it takes no space and the row
			// shrinks to the title line.
			if( TextUtils.isEmpty( extra ) ) { t2.setVisibility( View.GONE ); t2.setText( null ); } else { t2.setVisibility( View.VISIBLE ); t2.setText( Html.fromHtml( extra ) ); }
		rows.put( key + "_2", t2 );

		TextView selectionView = new SizeableTextView( getActivity() );
		    selectionView.setLayoutParams( new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT ) );
			( ( RelativeLayout.LayoutParams )selectionView.getLayoutParams() ).addRule( RelativeLayout.ALIGN_BOTTOM, t1.getId() );
			( ( RelativeLayout.LayoutParams )selectionView.getLayoutParams() ).addRule( RelativeLayout.RIGHT_OF, t1.getId() );
			( ( RelativeLayout.LayoutParams )selectionView.getLayoutParams() ).setMargins( 70, 0, 0, 1 );
			selectionView.setTextSize( 16 );
			selectionView.setTextColor( 0xFF3BCBBB );
			selectionView.setSingleLine( true );
			selectionView.setEllipsize( TextUtils.TruncateAt.END );
			selectionView.setGravity( Gravity.RIGHT );
		ll.addView( selectionView );
		if( TextUtils.isEmpty( selection ) ) selectionView.setText( null ); else selectionView.setText( Html.fromHtml( selection ) );
		rows.put( key + "_select", selectionView );

		View line = new View( getActivity() );
			line.setLayoutParams( new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, 1 ) );
			line.setBackgroundColor( 0xFFE8ECED );
		container.content.addView( line );
		
		// Mode 1: a click only animates the row and calls onPreferenceChanged with a null value,
		// leaving the action to the subclass.
		ll.setOnClickListener( new RowClickListener( this, getActivity() , 1 , key, selectionView ) );
	}



	/**
	 * For checkbox rows: greys both texts and hides the checkbox when enable is false, with
	 * INVISIBLE keeping its space so the row does not shift. Making the parent RelativeLayout
	 * unclickable stops taps from reaching its RowClickListener.
	 */
	public final void updateRowState( boolean enable, String key )
	{
		TextView t1 = ( TextView )rows.get( key + "_1" );
		TextView t2 = ( TextView )rows.get( key + "_2" );
		CheckBox checkBox = ( CheckBox )rows.get( key + "_check" );

		if( t1 != null ) { if( enable ) t1.setTextColor( 0xFF333333 ); else t1.setTextColor( 0xFF999999 ); }
		if( t2 != null ) { if( enable ) t2.setTextColor( 0xFF818EA1 ); else t2.setTextColor( 0xFF999999 ); }
		if( checkBox != null ) { if( enable ) checkBox.setVisibility( View.VISIBLE ); else checkBox.setVisibility( View.INVISIBLE );}

		( (View) t1.getParent() ).setClickable( enable );
	}


	/**
	 * Same greying as updateRowState, but for text rows: the value text, not a checkbox, is hidden
	 * while disabled.
	 */
	public final void setRowEnabled( boolean enable, String key )
	{
		TextView t1 = ( TextView )rows.get( key + "_1" );
		TextView t2 = ( TextView )rows.get( key + "_2" );
		TextView sel = ( TextView )rows.get( key + "_select" );
		if( t1 != null ) { if( enable ) t1.setTextColor( 0xFF333333 ); else t1.setTextColor( 0xFF999999 ); }
		if( t2 != null ) { if( enable ) t2.setTextColor( 0xFF818EA1 ); else t2.setTextColor( 0xFF999999 ); }
		if( sel != null ) { if( enable ) sel.setVisibility( View.VISIBLE ); else sel.setVisibility( View.INVISIBLE );}
		((View)t1.getParent()).setClickable( enable );
	}


	/**
	 * Choice rows put none of their views into rows, so getRow and the update and enable methods
	 * find nothing for their key.
	 */
	public final void addChoiceRow( String key, String title, ArrayList<Pair<String,Object>> options )
	{
		RelativeLayout ll = new RelativeLayout( getActivity() );
			ll.setPadding( scale( 33 ), scale( 40 ), scale( 31 ), scale( 42 ) );
		container.content.addView( ll );

		TextView t1 = new SizeableTextView( getActivity() );
		t1.setId( 0x1001 );
			t1.setText( Html.fromHtml( title ) );
			t1.setTextColor( 0xFF333333 );
			t1.setTextSize( 18 );
		ll.addView( t1 );
		
		String value = null;
		Object obj = PreferenceManager.getDefaultSharedPreferences( getActivity() ).getAll().get( key );
		// The label whose stored object equals the saved value is shown, the last match winning;
		// equals is type-sensitive, so a saved Integer 1 does not match an option value of Long 1.
		// With no match the value view stays hidden.
		if( obj != null )
			for( Pair<String,Object> p : options )
				if( p.second.equals( obj ) ) value = p.first;

		TextView t2 = new SizeableTextView( getActivity() );
		    t2.setLayoutParams( new RelativeLayout.LayoutParams( scale( 490 ), LayoutParams.WRAP_CONTENT ) );
			( ( RelativeLayout.LayoutParams )t2.getLayoutParams() ).addRule( RelativeLayout.BELOW, t1.getId() );
			t2.setTextColor( 0xFF3BCBBB );
			t2.setTextSize( 14 );
		ll.addView( t2 );
			t2.setVisibility( View.GONE );

		TextView selectionView = new SizeableTextView( getActivity() );
		    selectionView.setLayoutParams( new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT ) );
			( ( RelativeLayout.LayoutParams )selectionView.getLayoutParams() ).addRule( RelativeLayout.ALIGN_BOTTOM, t1.getId() );
			( ( RelativeLayout.LayoutParams )selectionView.getLayoutParams() ).addRule( RelativeLayout.RIGHT_OF, t1.getId() );
			( ( RelativeLayout.LayoutParams )selectionView.getLayoutParams() ).setMargins( 70, 0, 0, 1 );
			selectionView.setTextSize( 16 );
			selectionView.setTextColor( 0xFF3BCBBB );
			selectionView.setSingleLine( true );
			selectionView.setEllipsize( TextUtils.TruncateAt.END );
			selectionView.setGravity( Gravity.RIGHT );
		ll.addView( selectionView );
			if( TextUtils.isEmpty( value ) ) { selectionView.setVisibility( View.GONE ); selectionView.setText( null ); } else { selectionView.setVisibility( View.VISIBLE ); selectionView.setText( Html.fromHtml( value ) ); }

		View line = new View( getActivity() );
			line.setLayoutParams( new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, 1 ) );
			line.setBackgroundColor( 0xFFE8ECED );
		container.content.addView( line );
		
		// The same options list object is kept by the listener and indexed by dialog position, so
		// its order is the order shown in the dialog.
		ll.setOnClickListener( new RowClickListener( this, getActivity(), key, options, selectionView ) );
	}



	public final void addCheckboxRow( String key, String title, String extra, boolean enabled )
	{
		RelativeLayout ll = new RelativeLayout( getActivity() );
			ll.setPadding( scale( 33 ), scale( 40 ), scale( 31 ), scale( 42 ) );
		container.content.addView( ll );

		TextView t1 = new SizeableTextView( getActivity() );
		t1.setId( 0x1001 );
			t1.setText( Html.fromHtml( title ) );
			t1.setTextColor( 0xFF333333 );
			t1.setTextSize( 18 );
		ll.addView( t1 );
		rows.put( key + "_1", t1 );
		
		TextView t2 = new SizeableTextView( getActivity() );
		    t2.setLayoutParams( new RelativeLayout.LayoutParams( scale( 490 ), LayoutParams.WRAP_CONTENT ) );
			( ( RelativeLayout.LayoutParams )t2.getLayoutParams() ).addRule( RelativeLayout.BELOW, t1.getId() );
			t2.setTextColor( 0xFF818EA1 );
			t2.setTextSize( 14 );
		ll.addView( t2 );
			if( TextUtils.isEmpty( extra ) ) { t2.setVisibility( View.GONE ); t2.setText( null ); } else { t2.setVisibility( View.VISIBLE ); t2.setText( Html.fromHtml( extra ) ); }
		rows.put( key + "_2", t2 );
		
		CheckBox checkBox = new CheckBox( getActivity() );
		    checkBox.setLayoutParams( new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT ) );
			( ( RelativeLayout.LayoutParams )checkBox.getLayoutParams() ).addRule( RelativeLayout.ALIGN_PARENT_RIGHT );
			( ( RelativeLayout.LayoutParams )checkBox.getLayoutParams() ).addRule( RelativeLayout.CENTER_VERTICAL );
			// The checkbox ignores taps itself, so the row's listener does the toggling and
			// saving.
			checkBox.setClickable( false );
			// The stored boolean decides the initial state; enabled is used only when the key is
			// absent.
			checkBox.setChecked( PreferenceManager.getDefaultSharedPreferences( getActivity() ).getBoolean( key, enabled ) );
			checkBox.setButtonDrawable( R.drawable.style_checkbox );
		ll.addView( checkBox );
		rows.put( key + "_check", checkBox );
		
		View line = new View( getActivity() );
			line.setLayoutParams( new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, 1 ) );
			line.setBackgroundColor( 0xFFE8ECED );
		container.content.addView( line );

		// Mode 2 toggles the checkbox found among the row's children; t2 is passed only to fill
		// the listener's selectionView field.
		ll.setOnClickListener( new RowClickListener( this, getActivity(), 2, key, t2 ) );
	}


	public final View getRow( String key )
	{
		// Returns the row container, the title's parent RelativeLayout, or null for keys never
		// registered in rows.
		TextView t = ( TextView )rows.get( key + "_1" );
		return t == null ? null : (View) t.getParent();
	}

}
