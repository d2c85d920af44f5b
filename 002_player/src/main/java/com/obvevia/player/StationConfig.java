package com.obvevia.player;

public final class StationConfig {
    public static String stationName = "";

    public static String streamUrl = "";

    // label of the browse command when an ad is stored
    public static String buttonTitle = "";

    /**
     * True only when both the name and URL are non-empty.
     */
    public static boolean isConfigured() {
        if (stationName.length() > 0 && streamUrl.length() > 0)
            return true;

        return false;
    }
}
