package com.quadania.mobileappsdk.datasdk.api;

import android.content.Context;
import android.content.SharedPreferences;

/** One session of use: when it started and when its last event was, kept on disk between starts. */
public class GADCSessionInfo {
    private static final String PREFS = "GADCSession";
    private final long sessionStartTime;
    private Long sessionLastEventTime;
    private Long diskRestoreTime;

    public GADCSessionInfo(long sessionStartTime, Long sessionLastEventTime) {
        this.sessionStartTime = sessionStartTime;
        this.sessionLastEventTime = sessionLastEventTime;
    }

    public long getSessionStartTime() {
        return sessionStartTime;
    }

    public Long getSessionLastEventTime() {
        return sessionLastEventTime;
    }

    public void setSessionLastEventTime(Long time) {
        sessionLastEventTime = time;
    }

    public Long getSessionLength() {
        return sessionLastEventTime == null ? 0L : sessionLastEventTime - sessionStartTime;
    }

    /** When the session was read back from disk; null for one made in this process. */
    public Long getDiskRestoreTime() {
        return diskRestoreTime;
    }

    public void writeSessionToDisk(Context context) {
        prefs(context).edit().putLong("start", sessionStartTime)
                .putLong("last", sessionLastEventTime == null ? 0 : sessionLastEventTime).apply();
    }

    /** The session stored by an earlier process, or null when there is none. */
    public static GADCSessionInfo getStoredSessionInfo(Context context) {
        SharedPreferences prefs = prefs(context);
        if (!prefs.contains("start")) return null;
        long last = prefs.getLong("last", 0);
        GADCSessionInfo session = new GADCSessionInfo(prefs.getLong("start", 0), last == 0 ? null : last);
        session.diskRestoreTime = System.currentTimeMillis();
        return session;
    }

    public static void clearSavedSessionFromDisk(Context context) {
        prefs(context).edit().clear().apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
