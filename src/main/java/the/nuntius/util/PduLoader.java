package the.nuntius.util;

import android.content.Context;
import android.net.Uri;

import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.MultimediaMessagePdu;
import com.google.android.mms.pdu.PduPersister;

/**
 * Loads MMS PDUs (content://mms/<id>) off the main thread and caches them as PduResult.
 */
public final class PduLoader extends UriProcessor
{
    private final Context context;

    public PduLoader(Context context)
    {
        this.context = context;
    }

    @Override
    protected Object loadInBackground(Uri uri, boolean slideshow) throws Exception
    {
        // Runs on the processor's single loading thread, never on the main thread.
        GenericPdu pdu = PduPersister.getPduPersister(context).load(uri);
        Object content = null;
        // Other PDU kinds carry no body here, so content stays null.
        if (slideshow && pdu instanceof MultimediaMessagePdu)
            content = ((MultimediaMessagePdu)pdu).getBody();
        return new PduResult(pdu, content);
    }

    /**
     * The message store broadcasts CONTENT_CHANGED with the deleted message's URI.
     */
    public final void onContentsDeleted(Uri uri)
    {
        // Only the cached result is dropped. The next load of the uri reads the store again.
        removeCached(uri);
    }
}
