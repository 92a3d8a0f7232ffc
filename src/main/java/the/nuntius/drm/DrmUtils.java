/*
 * Wraps the app's shared DRM client to ask whether a content URI has valid rights for an action
 * and whether a MIME type can be handled by DRM.
 */
package the.nuntius.drm;

import android.drm.DrmManagerClient;
import android.drm.DrmStore;
import android.net.Uri;
import android.util.Log;

import the.nuntius.MmsApp;

public final class DrmUtils
{
    /**
     * Starts true, so content the client can't handle, or a failure before canHandle answers,
     * counts as valid; once canHandle says yes, only a RIGHTS_VALID status gives true.
     */
    public static boolean isRightsValid(Uri drmUri, int action)
    {
        boolean rightsValid = true;
        DrmManagerClient manager = MmsApp.getInstance().getDrmClient();
        try
        {
            if (manager.canHandle(drmUri.toString(), null))
            {
                rightsValid = false;
                if (manager.checkRightsStatus(drmUri.toString(), action) == DrmStore.RightsStatus.RIGHTS_VALID)
                    rightsValid = true;
            }
        }
        catch (Exception e)
        {}
        return rightsValid;
    }

    public static boolean canHandle(String mimeType)
    {
        boolean handlible = false;
        DrmManagerClient manager = MmsApp.getInstance().getDrmClient();
        if (manager != null)
            try
            {
                // An empty path makes the check depend on the MIME type alone.
                if (manager.canHandle("", mimeType))
                    handlible = true;
            }
            catch (IllegalArgumentException e)
            {
                Log.w("DrmUtils", "canHandle called with wrong parameters");
            }
            catch (IllegalStateException e)
            {
                Log.w("DrmUtils", "DrmManagerClient didn't initialize properly");
            }
        return handlible;
    }
}
