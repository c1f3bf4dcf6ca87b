// Stand-in for the host app's reading channel setting: which book channel the reader prefers. The
// stand-in host reads it from the system property host.channel (0 = male, the default; 1 =
// female; other values are passed on as they are).
package com.torbedor.iReader.bookLibrary.model;

public final class ChannelManager {

    /** The system property holding the preferred channel index. */
    public static final String PROPERTY_CHANNEL = "host.channel";

    private static final ChannelManager INSTANCE = new ChannelManager();

    private ChannelManager() {
    }

    public static ChannelManager getInstance() {
        return INSTANCE;
    }

    /** The preferred channel: 0 male (default), 1 female. */
    public int getPreferenceIndex() {
        String value = System.getProperty(PROPERTY_CHANNEL);
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
