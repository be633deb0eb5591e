package com.quadania.mobileappsdk.sharesdk;

/** The kinds of share a game asks for. */
public class GAShareType {
    /** Sharing the screen recording, done by the record plugin instead of the share plugin. */
    public static final int GAShareTypeUploadShare = 4;

    /** The share plugin takes the game's platform number as its share target. */
    public static int getShareType(int platform) {
        return platform;
    }
}
