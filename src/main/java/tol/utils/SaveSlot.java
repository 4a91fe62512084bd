/*
 * Holds the summary of one save slot as read by SaveManager, with defaults for any value the file
 * does not provide, and formats it either as a display line or as a one-line XML-style record.
 */
package tol.utils;

/**
 * Store basic informations about the current save slot.
 * This informations will be shown on the "Load game" screen.
 */
public class SaveSlot   {

    boolean active=false;
    String zone="";    
    String zoneScreen="";
    int level=0;
    int money=0;
    String date="";
    int lookType=0;
    long totalTimeInGame=0;
    /**
     * Defaults to 2 rather than 0 when the save file has no gameMode attribute.
     */
    int gameMode=2;
    
    
    public int getGameMode() {
        return gameMode;
    }

    public void setGameMode(int gameMode) {
        this.gameMode = gameMode;
    }    
    
    public long getTotalTimeInGame() {
        return totalTimeInGame;
    }

    public void setTotalTimeInGame(long totalTimeInGame) {
        this.totalTimeInGame = totalTimeInGame;
    }    
    
    public int getLookType() {
        return lookType;
    }

    public void setLookType(int lookType) {
        this.lookType = lookType;
    }    
    
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date=date;
    }    
    
    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }


    /**
     * Writes only zone, level, money, date and active, inserting each value as it stands;
     * zoneScreen, look type, play time and game mode are left out.
     */
    public String getSaveString()   {
        return "<Slot zone=\"" + zone + "\" level=\"" + level + "\" money=\"" + money + "\" date=\"" + date + "\" active=\"" + active + "\" />";
    }
    
    public String toString()    {

        // An inactive slot shows as -Free- whatever its other fields hold; an active one with zone
        // Docks, level 3, money 150 and date d gives "Docks Level 3 150 KK    d".
        if (!isActive()) {
            return "-Free-";
        }
        
        return zone + " Level " + level + " " + money + " KK    " + date;

    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getZoneScreen() {
        return zoneScreen;
    }

    public void setZoneScreen(String zoneScreen) {
        this.zoneScreen = zoneScreen;
    }

    
}
