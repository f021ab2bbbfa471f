/*
 * Holds the invite-a-friend popup state as plain fields with getters and setters. Nothing is
 * checked or derived here, so callers decide what the counts and times mean.
 */
package elsa.app.core.prefs.model;

/**
 * What the home screen remembers of the invite-a-friend popup: how often it was left with "later",
 * whether it is off for good, and the campaign and time it was last shown for.
 */
public class InviteFriendInfo {
    /**
     * Starts at zero in a new object and changes only through setExitCount, so counting up is left
     * to the caller.
     */
    private int exitCount;
    private boolean disabled;
    private String campaignId;
    private long lastShownTime;

    public int getExitCount() {
        return exitCount;
    }

    public void setExitCount(int exitCount) {
        this.exitCount = exitCount;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public long getLastShownTime() {
        return lastShownTime;
    }

    public void setLastShownTime(long lastShownTime) {
        this.lastShownTime = lastShownTime;
    }
}
