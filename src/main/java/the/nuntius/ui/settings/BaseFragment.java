/*
 * Support-library fragment base that keeps the Activity handed to onAttach and routes receiver
 * registration, broadcasts, system-service lookups and action-bar access through it. Each helper
 * first checks that field and throws IllegalStateException when the fragment has not been attached
 * yet, so subclasses may call them only after onAttach. onCreate turns on the options menu for
 * every subclass.
 */
package the.nuntius.ui.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import the.nuntius.actionbar.ActionBarView;
import the.nuntius.actionbar.ToolbarActivity;

public class BaseFragment extends Fragment
{
	/**
	 * Set in onAttach and null until then; the null test in each helper relies on this.
	 */
	protected Activity activity;


	protected final Intent registerReceiver( BroadcastReceiver receiver, IntentFilter filter )
	{
		if( activity == null ) {
			throw new IllegalStateException( "Fragment " + this + " not attached to Activity" );
		}
		return activity.registerReceiver( receiver, filter );
	}


	protected final void unregisterReceiver( BroadcastReceiver receiver )
	{
		if( activity == null ) {
			throw new IllegalStateException( "Fragment " + this + " not attached to Activity" );
		}
		activity.unregisterReceiver( receiver );
	}


	protected final void broadcast( Intent intent )
	{
		if( activity == null ) {
			throw new IllegalStateException( "Fragment " + this + " not attached to Activity" );
		}
		activity.sendBroadcast( intent );
	}


	protected final ActionBarView getAppComponent()
	{
		if( activity == null ) {
			throw new IllegalStateException( "Fragment " + this + " not attached to Activity" );
		}
		// The cast requires the host to be a ToolbarActivity; any other host throws
		// ClassCastException here.
		return ( ( ToolbarActivity ) activity ).getActionBarView();
	}


	protected final Object getSystemServiceByName( String name )
	{
		if( activity == null ) {
			throw new IllegalStateException( "Fragment " + this + " not attached to Activity" );
		}
		return activity.getSystemService( name );
	}


	@Override
	public void onAttach( Activity activity ) {
		super.onAttach( activity );
		this.activity = activity;
	}


	@Override
	public void onCreate( Bundle bundle ) {
		super.onCreate( bundle );
		// Without this the framework never calls onCreateOptionsMenu or onOptionsItemSelected on
		// subclasses such as EmptyFragment.
		setHasOptionsMenu( true );
	}
}
