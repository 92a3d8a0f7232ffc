package the.nuntius.util;

import com.google.android.mms.pdu.GenericPdu;

/**
 * A loaded PDU; content is the multimedia body when a slideshow was asked for, else null.
 */
public final class PduResult
{
    public final GenericPdu pdu;
    public final Object content;

    /**
     * Both fields are final and set once, so the holder can be read from any thread.
     */
    public PduResult(GenericPdu pdu, Object content)
    {
        this.pdu = pdu;
        this.content = content;
    }
}
