/*
 * Placeholder screen with only a background view: creating its view hides the unread-conversation
 * counter and enables the overflow button on the host's action bar, and its menu offers a settings
 * entry that asks the host to show settings.
 */
package the.nuntius.ui.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import the.nuntius.MainActivity;
import the.nuntius.R;
import the.nuntius.ui.screen.BackgroundLayout;

public final class EmptyFragment extends BaseFragment
{
	@Override
	public final void onCreateOptionsMenu( Menu menu, MenuInflater inflater )
	{
		inflater.inflate( R.menu.secretbox_empty_menu, menu );
	}


	@Override
	public final View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle saved )
	{
		getAppComponent().getUnreadConvCountText().setVisibility( View.INVISIBLE );
		getAppComponent().setOverflowButtonEnabled( true );
		return new BackgroundLayout( getActivity() );
	}


	@Override
	public final boolean onOptionsItemSelected( MenuItem item )
	{
		boolean result = false;
		switch( item.getItemId() )
		{
			// Casts the host to MainActivity, so this fragment must be attached to one; the menu
			// is then invalidated so the host rebuilds its options menu after the switch.
			case R.id.action_setting:
				( ( MainActivity )this.activity ).showSettings();
				( ( MainActivity )this.activity ).invalidateOptionsMenu();
				result = true;
				break;

			default:
				result = super.onOptionsItemSelected( item );
				break;
		}
		return result;
	}
}
