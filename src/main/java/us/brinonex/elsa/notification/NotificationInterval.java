package us.brinonex.elsa.notification;

public enum NotificationInterval {
    DAILY("Daily"),
    TUES_AND_THURS("Tues & Thurs"),
    MON_WEDS_AND_FRI("Mon, Weds & Fri"),
    WEEKENDS("Weekends");
    
    private final String interval;

    NotificationInterval(String interval) {
        this.interval = interval;
    }

    /**
     * Matches the display label exactly and case-sensitively; an unknown or null label returns
     * null.
     */
    public static NotificationInterval fromInterval(String interval) {
        for (NotificationInterval scheduleInterval: NotificationInterval.values()) {
            if (scheduleInterval.getInterval().equals(interval)) {
                return scheduleInterval;
            }
        }
        return null;
    }

    public String getInterval() {
        return interval;
    }

    @Override
    public String toString() {
        // Returns the label, so it can be shown as is.
        return interval;
    }
}
