package the.nuntius.layout;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Keeps the current configuration, replaced on every change the application sees.
 */
public final class LayoutManager
{
    /**
     * Public and never set here; getInstance returns null until something assigns it.
     */
    public static LayoutManager instance;

    private Configuration configuration;

    public LayoutManager(Context context)
    {
        // The configuration is copied, so later changes to the resources' configuration do not
        // alter the one stored here.
        configuration = new Configuration(context.getResources().getConfiguration());
    }

    public static LayoutManager getInstance()
    {
        return instance;
    }

    public final void onConfigurationChanged(Configuration config)
    {
        configuration = new Configuration(config);
    }
}
