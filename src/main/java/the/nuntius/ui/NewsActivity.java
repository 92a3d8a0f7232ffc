/*
 * Shows one centered text view holding the news setting string, which also serves as the window
 * title.
 */
package the.nuntius.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import the.nuntius.R;

/**
 * The "News" page opened from settings.
 */
public final class NewsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.__setting_news);
        // Built in code, so no layout resource is inflated.
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText(R.string.__setting_news);
        setContentView(text);
    }
}
