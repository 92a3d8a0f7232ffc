/*
 * List fragment base that stores its host Activity at attach time and exposes it through guarded
 * helpers for UI-thread posting, system services, the content resolver, the package manager, the
 * application context, menu invalidation and the action-bar view. Each helper throws
 * IllegalStateException while the stored activity is null, that is, before onAttach. getListView
 * is overridden so callers receive null instead of an exception when no list view exists yet.
 */
package the.nuntius.ui.settings;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import the.nuntius.R;
import the.nuntius.actionbar.ActionBarView;
import the.nuntius.actionbar.ToolbarActivity;

public class BaseListFragment extends ListFragment
{
	/**
	 * Public and written only in onAttach, so other classes may read the host directly.
	 */
	public Activity activity;


	@Override
	public final ListView getListView()
	{
		// ListFragment.getListView throws IllegalStateException when the content view has not been
		// created; that case is caught and reported as null, so callers must null-check the
		// result.
		ListView listview = null;
		try {
			listview = super.getListView();
		}
		catch( IllegalStateException exception ) {
		}
		return listview;
	}


	public final void runOnUi( Runnable action )
	{
		if( activity == null ) {
			throw new IllegalStateException( "Fragment " + this + " not attached to Activity" );
		}
		activity.runOnUiThread( action );
	}


	public final Object getService( String name )
	{
		if( activity == null ) {
			throw new IllegalStateException( "Fragment " + this + " not attached to Activity" );
		}
		return activity.getSystemService( name );
	}


	public final ContentResolver getResolver()
	{
		if( activity == null ) {
			throw new IllegalStateException( "Fragment " + this + " not attached to Activity" );
		}
		return activity.getContentResolver();
	}


	public final ActionBarView getAppComponentHost()
	{
		if( activity == null ) {
			throw new IllegalStateException( "Fragment " + this + " not attached to Activity" );
		}
		// Works only when the host is a ToolbarActivity; for any other host the cast throws.
		return ( ( ToolbarActivity ) activity ).getActionBarView();
	}


	public final ComponentName getComponentName()
	{
		if( activity == null ) {
			throw new IllegalStateException( "Fragment " + this + " not attached to Activity" );
		}
		return activity.getComponentName();
	}


	protected final PackageManager getPackageManager()
	{
		if( activity == null ) {
			throw new IllegalStateException( "Fragment " + this + " not attached to Activity" );
		}
		return activity.getPackageManager();
	}


	public final Context getAppContext()
	{
		if( activity == null ) {
			throw new IllegalStateException( "Fragment " + this + " not attached to Activity" );
		}
		return activity.getApplicationContext();
	}


	public final void invalidateMenu()
	{
		if( activity == null ) {
			throw new IllegalStateException( "Fragment " + this + " not attached to Activity" );
		}
		activity.invalidateOptionsMenu();
	}


	public final View getMainLayout()
	{
		if( activity == null ) {
			throw new IllegalStateException( "Fragment " + this + " not attached to Activity" );
		}
		// Searches the whole activity's view hierarchy, not this fragment's view, and yields null
		// when no view with that id is present.
		return activity.findViewById( R.id.conversation_main_layout );
	}


	public static void notifyActionModeClosing() {}
	public static void notifyActionModeFinished() {}
	public static void notifyActionModeStarted() {}


	@Override
	public void onAttach( Activity activity )
	{
		super.onAttach( activity );
		this.activity = activity;
	}


	@Override
	public void onCreate( Bundle bundle ) {
		super.onCreate( bundle );
		// Enables option-menu callbacks for subclasses; invalidateMenu then makes the host rebuild
		// that menu on demand.
		setHasOptionsMenu( true );
	}
}
