package the.nuntius;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

import the.nuntius.ui.screen.IntroView;
import the.nuntius.ui.screen.LinkHandler;
import the.nuntius.util.AppPreferences;

/**
 * First-run intro pages. The start button on the last page ends the intro for good.
 */
public final class IntroDynamicActivity extends Activity implements LinkHandler
{
    private IntroView introView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The intro pages fill the whole window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature above must stay ahead of setContentView, because feature requests
        // made after the content is set throw.
        introView = new IntroView(this);
        introView.startBar.setOnClickListener(new IntroClickListener(this));
        introView.setOnUrlClickListener(this);
        setContentView(introView);
    }

    @Override
    public void openUrl(String url)
    {
        // If no app can handle the link, startActivity throws ActivityNotFoundException.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Page 3 is the last one.
     */
    final void finishIfLastPage()
    {
        if (introView.getCurrentPage() == 3)
        {
            // Stored as false before finishing, so the intro counts as done.
            AppPreferences.putBoolean("first_install_time", false);
            finish();
        }
    }
}
