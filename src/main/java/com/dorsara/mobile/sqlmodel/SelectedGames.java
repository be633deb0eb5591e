package com.dorsara.mobile.sqlmodel;

import java.util.List;

/**
 * The zones of one game that the user took offline, as the offline history lists them per game.
 */
public class SelectedGames {
    private final int gameId;
    private final String gameName;
    private final int countZone;
    private final String zoneName;
    private final List<SelectedZoneBean> mSelectedZoneBean;

    public SelectedGames(int gameId, String gameName, int countZone, String zoneName, List<SelectedZoneBean> selectedZoneBean) {
        this.gameId = gameId;
        this.gameName = gameName;
        this.countZone = countZone;
        this.zoneName = zoneName;
        this.mSelectedZoneBean = selectedZoneBean;
    }

    public int getGameId() {
        return gameId;
    }

    public String getGameName() {
        return gameName;
    }

    public int getCountZone() {
        return countZone;
    }

    public String getZoneName() {
        return zoneName;
    }

    public List<SelectedZoneBean> getmSelectedZoneBean() {
        return mSelectedZoneBean;
    }
}
