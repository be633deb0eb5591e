/*
 * Holds one game and zone selection with a timestamp, stored as a row by SelectedZoneBeanDao. Two
 * beans count as equal when their gameId and zoneId match.
 */
package com.dorsara.mobile.sqlmodel;

import com.dorsara.assistlib.common.NoProguard;

public class SelectedZoneBean implements NoProguard {
    /**
     * Stays null until the bean is inserted; SelectedZoneBeanDao then sets it from the generated
     * row id.
     */
    private Long id;

    public int gameId = 0;
    public String gameName = "";
    public String zoneId = "";
    public String zoneName = "";
    public long timeStamp = 0;

    public SelectedZoneBean() {
    }

    /**
     * Leaves id null, so inserting this bean gets a new row id from the database.
     */
    public SelectedZoneBean(int gameId, String gameName, String zoneId, String zoneName, long timeStamp) {
        this.gameId = gameId;
        this.gameName = gameName;
        this.zoneId = zoneId;
        this.zoneName = zoneName;
        this.timeStamp = timeStamp;
    }

    /**
     * Takes arguments in table column order; SelectedZoneBeanDao uses it when building a bean from
     * a cursor row.
     */
    public SelectedZoneBean(Long id, int gameId, String gameName, String zoneId, String zoneName, long timeStamp) {
        this.id = id;
        this.gameId = gameId;
        this.gameName = gameName;
        this.zoneId = zoneId;
        this.zoneName = zoneName;
        this.timeStamp = timeStamp;
    }

    @Override
    public String toString() {
        // The two names are joined by seven spaces; a null name prints as "null".
        return gameName + "       " + zoneName;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof SelectedZoneBean)) {
            return false;
        }
        SelectedZoneBean newObj = (SelectedZoneBean) obj;
        // Only gameId and zoneId are compared, and id, names and timeStamp are ignored. For
        // example, two beans with gameId 5 and zoneId "a" but different timestamps are equal.
        return newObj.gameId == gameId && newObj.zoneId.equals(zoneId);
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getGameId() {
        return this.gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public String getGameName() {
        return this.gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getZoneId() {
        return this.zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneName() {
        return this.zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

}
