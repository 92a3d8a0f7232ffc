package the.nuntius.developmode;

import android.app.ActionBar;
import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import the.nuntius.R;

public class DbResultActivity extends Activity
{

	private WebView webView;
	private ProgressBar progressBar;
	private ActionBar actionBar;
	private SQLiteDatabase database;

	/**
	 * Create Function.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		actionBar = this.getActionBar();
		actionBar.setTitle("Database");
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);

		setContentView(R.layout.web_activity);

		getActionBar().setTitle("Database");
		getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

		progressBar = (ProgressBar) this.findViewById(R.id.progressbar);
		progressBar.setVisibility(View.GONE);

		webView = (WebView) this.findViewById(R.id.webview);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setScrollbarFadingEnabled(false);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.setVisibility(View.VISIBLE);
		webView.setInitialScale(200);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		if (database != null)
			database.close();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		if (getIntent().getExtras() != null)
		{
			outState.putAll(getIntent().getExtras());
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

}
