package com.evberia.whoscallsdk.net;

import com.evberia.whoscallsdk.object.WCSearchResult;

/**
 * Receives the outcome of one number lookup, on the main thread.
 */
public abstract class WCSearchCallback {
    /**
     * Called at most once per lookup; the name is null for SOURCE_CONTACT.
     */
    public abstract void onSuccess(WCSearchResult result);

    /**
     * @param errorCode negative code of the failure, see WCApiManager
     */
    public abstract void onError(int errorCode);
}
