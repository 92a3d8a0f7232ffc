/*
 * Shows the message database as a read-only HTML dump in a WebView. onCreate sets up the action
 * bar and the WebView, then builds the whole page synchronously through buildDatabaseHtml. That
 * method opens the database, lists its tables and writes each table's column header and rows into
 * an HTML table. The open database is kept in a field so onDestroy can close it, and the action
 * bar home button finishes the activity.
 */
package the.nuntius.developmode;

import android.app.ActionBar;
import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import java.io.File;

import the.nuntius.R;
import the.nuntius.provider.MsgDbHelper;

public class DbResultActivity extends Activity
{

	private WebView webView;
	private ProgressBar progressBar;
	private ActionBar actionBar;
	/**
	 * Stays null when the database file is missing, which onDestroy checks before closing.
	 */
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
		// Starts at 200 percent zoom over a wide viewport, with built-in zoom controls to shrink
		// or enlarge wide tables.
		webView.setInitialScale(200);
		webView.loadDataWithBaseURL(null, buildDatabaseHtml(), "text/html", "utf-8", null);
	}

	/**
	 * Opens the app's message database read-only and renders each of its tables as an HTML table.
	 */
	private String buildDatabaseHtml()
	{
		StringBuilder html = new StringBuilder("<html><body>");
		File file = getDatabasePath(MsgDbHelper.DATABASE_NAME);
		if (!file.exists())
		{
			return html.append("No database ").append(MsgDbHelper.DATABASE_NAME).append("</body></html>").toString();
		}

		database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		// sqlite_master holds the schema; filtering on type table leaves out indexes, views and
		// triggers, and the results come sorted by name.
		Cursor tables = database.rawQuery("SELECT name FROM sqlite_master WHERE type = ? ORDER BY name", new String[] { "table" });
		try
		{
			while (tables.moveToNext())
			{
				String table = tables.getString(0);
				html.append("<h3>").append(TextUtils.htmlEncode(table)).append("</h3><table border=\"1\">");
				// Table names are quoted as identifiers with any embedded quote doubled, so a name
				// like a"b is queried as "a""b".
				Cursor rows = database.rawQuery("SELECT * FROM \"" + table.replace("\"", "\"\"") + "\"", null);
				try
				{
					html.append("<tr>");
					for (String column : rows.getColumnNames())
						html.append("<th>").append(TextUtils.htmlEncode(column)).append("</th>");
					html.append("</tr>");
					while (rows.moveToNext())
					{
						html.append("<tr>");
						for (int i = 0; i < rows.getColumnCount(); i++)
						{
							// Blob cells are shown as a placeholder rather than read as text; an
							// SQL NULL yields a null string and so an empty cell.
							String value = rows.getType(i) == Cursor.FIELD_TYPE_BLOB ? "(blob)" : rows.getString(i);
							html.append("<td>").append(value == null ? "" : TextUtils.htmlEncode(value)).append("</td>");
						}
						html.append("</tr>");
					}
				}
				finally
				{
					// Closed in finally so a failing row read doesn't leave this cursor open while
					// the outer tables cursor is closed.
					rows.close();
				}
				html.append("</table>");
			}
		}
		finally
		{
			tables.close();
		}
		return html.append("</body></html>").toString();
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
		super.onSaveInstanceState(outState);
		// Copies the launching intent's extras into the saved state, so they are present in the
		// bundle restored after recreation.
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
