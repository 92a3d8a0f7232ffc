package the.nuntius;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import the.nuntius.actionbar.ToolbarActivity;
import the.nuntius.ui.ConversationFragment;
import the.nuntius.ui2.Conversation;

/**
 * Picks conversations for the secret box. The hosted list starts in selection mode and returns the
 * chosen thread ids as "selected_convs"; with a typed number ("key_number_input") it returns the
 * threads of that number at once.
 */
public class ConversationSelectionActivity extends ToolbarActivity {
	private ConversationFragment fragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		getActionBarView().setIcon(R.drawable.titlebar_logo_secret);
		getActionBarView().setTitle(getString(R.string.__secret_empty_add_log));

		// A new fragment on every create; replace swaps out any fragment the system restored after
		// a configuration change.
		fragment = new ConversationFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("selection_mode", true);
		// Stored as null when the intent carries no typed number.
		bundle.putString("key_number_input", getIntent().getStringExtra("key_number_input"));
		fragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction().replace(R.id.conversation_main_layout, fragment).commit();
	}

	public final void updateConversationItem(Conversation conv, ImageView attachmentView, TextView snippetView) {
		// Calls made before onCreate has built the fragment are ignored.
		if (fragment != null) {
			fragment.bindConversationView(conv, attachmentView, snippetView);
		}
	}
}
