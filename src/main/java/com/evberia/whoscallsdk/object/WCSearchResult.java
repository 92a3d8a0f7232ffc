package com.evberia.whoscallsdk.object;

/**
 * Name found for a number and where it came from: SOURCE_CONTACT (the number is a device
 * contact, no request made), SOURCE_SERVER or SOURCE_CACHE (an earlier server answer).
 * The name may be empty when the number is not known.
 */
public final class WCSearchResult {
    public static final int SOURCE_CONTACT = 1;
    public static final int SOURCE_SERVER = 2;
    public static final int SOURCE_CACHE = 3;

    private final int source;
    private final String name;

    public WCSearchResult(int source, String name) {
        this.source = source;
        this.name = name;
    }

    public int getSource() {
        return source;
    }

    /**
     * Null for SOURCE_CONTACT; for the other sources a string, empty when the server had no name.
     */
    public String getName() {
        return name;
    }
}
